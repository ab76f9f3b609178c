package unnamed;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.xml.sax.SAXException;

/**
 * Opens a board file with the reader of its format. The format is picked by the file's
 * extension, ignoring case; .brd is shared by two formats, and a .brd file whose first non-blank
 * byte is '&lt;' is read as XML, any other as a serialized board.
 */
public final class FileBoardLoader {
  /** Every board file format of the program, each once. */
  public static final List<FileFormat> FORMATS = List.of(
      new AkuShaperXmlFormat(),
      new AkuShaperBrdFormat(),
      new AkuShaperBrxFormat(),
      new Shape3dFormat(),
      new Shape3dXFormat(),
      new DsdFormat());

  private final File file;

  public FileBoardLoader(File file) {
    this.file = file;
  }

  /**
   * Reads the board. It returns null when the reader gives none, as the .brx reader does when
   * its password prompt is cancelled or answered wrongly.
   *
   * @throws BoardFormatException when the extension is unknown, the file type needs a licence
   *     that is not held, or the content cannot be read
   * @throws PasswordException when the file is password protected and no password was asked for
   */
  public final Board load() throws IOException, ParserConfigurationException, SAXException,
      PasswordException {
    FileFormat format = findFormat();
    try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
      return format.createReader().parse(in);
    } catch (SAXException | EOFException | RuntimeException e) {
      Throwable cause = e instanceof UncheckedIOException ? e.getCause() : e;
      if (cause instanceof BoardFormatException) throw (BoardFormatException) cause;
      BoardFormatException bad = new BoardFormatException(
          "Cannot read " + file.getName() + " as " + format.getName() + ": " + cause.getMessage());
      bad.initCause(cause);
      throw bad;
    }
  }

  /**
   * The format for the file's extension; for .brd the content decides between XML and binary.
   * The formats beyond the program's own board files (ExtensionFileFilter.BOARD_EXTENSIONS) need
   * feature 4 of a licence, as in the Open dialog's filters.
   */
  private FileFormat findFormat() throws IOException {
    String extension = "." + FilenameUtils.getExtension(file.getName()).toLowerCase(Locale.ROOT);
    boolean xml = ".brd".equals(extension) && isXml();
    for (FileFormat format : FORMATS) {
      if (format.getExtension().equals(extension) && format instanceof AkuShaperXmlFormat == xml) {
        if (!List.of(ExtensionFileFilter.BOARD_EXTENSIONS).contains(extension.substring(1))
            && !Application.isFeatureEnabled("4")) {
          throw new BoardFormatException("This file type needs a licence");
        }
        return format;
      }
    }
    throw new BoardFormatException("Unknown board file type: " + file.getName());
  }

  /**
   * Whether the first byte that is not white space (after a UTF-8 byte-order mark) is '&lt;'.
   */
  private boolean isXml() throws IOException {
    try (InputStream in = new DecodingInputStream(new BufferedInputStream(new FileInputStream(file)))) {
      int b = in.read();
      while (b != -1 && Character.isWhitespace(b)) b = in.read();
      return b == '<';
    }
  }
}
