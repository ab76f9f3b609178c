/*
 * Builds a Board from an already parsed DOM document of one format version.
 */
package unnamed;

import org.w3c.dom.Document;

public interface VersionedBoardReader {
  public Board read(Document doc);
}
