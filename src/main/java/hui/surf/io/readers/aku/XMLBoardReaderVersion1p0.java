package hui.surf.io.readers.aku;

import org.w3c.dom.Document;

import unnamed.Board;
import unnamed.BoardXmlReader;
import unnamed.VersionedBoardReader;

/**
 * Reads version "1.0" XML board files; XmlBoardReader loads it by name. That version is the
 * layout BoardXmlReader reads.
 */
public final class XMLBoardReaderVersion1p0 implements VersionedBoardReader {
  @Override
  public final Board read(Document doc) {
    return new BoardXmlReader().read(doc);
  }
}
