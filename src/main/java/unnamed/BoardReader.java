/*
 * Defines the base for format-specific board parsers, plus static helpers that load a board from a
 * path or a File by delegating to FileBoardLoader.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads {@link Board}s from {@link InputStream}s.
 */
public abstract class BoardReader {
  public abstract Board parse(InputStream in) throws IOException,
      ParserConfigurationException, SAXException, PasswordException;

  /**
   * Wraps the path in a File and uses the File overload.
   */
  public static Board readBoard(String board) throws IOException,
      ParserConfigurationException, SAXException, PasswordException {
    return readBoard(new File(board));
  }

  public static Board readBoard(File board) throws IOException,
      ParserConfigurationException, SAXException, PasswordException {
    return new FileBoardLoader(board).load();
  }
}
