/*
 * Parses a plain .brd board by handing the stream to BoardSerializer without a password.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class BrdReader extends BoardReader {
  @Override
  public final Board parse(InputStream in) throws IOException, PasswordException {
    return BoardSerializer.deserialize(in);
  }
}
