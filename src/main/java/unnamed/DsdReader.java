/*
 * Parses a DSD board by handing the stream to BinaryBoardParser.parseDsd.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class DsdReader extends BoardReader {
  @Override
  public final Board parse(InputStream in) throws IOException {
    return BinaryBoardParser.parseDsd(in);
  }
}
