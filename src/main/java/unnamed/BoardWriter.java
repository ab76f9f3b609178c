package unnamed;

import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Translates a board model into a file.
 */
public abstract class BoardWriter
{
    /**
     * Implementations write the whole board to out. Whether out is closed is left to the caller.
     */
    public abstract void write(Board board, OutputStream out) throws ParserConfigurationException, TransformerException;
}
