/*
 * Parses a Shape3D binary board via BinaryBoardParser.parseShape3d.
 */
package unnamed;

import java.io.InputStream;

public final class Shape3dReader extends BoardReader {
  @Override
  public final Board parse(InputStream in) {
    return BinaryBoardParser.parseShape3d(in);
  }
}
