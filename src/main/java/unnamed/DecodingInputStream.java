package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Passes the bytes of another stream through unchanged, except a UTF-8 byte-order mark
 * (EF BB BF) at the very start, which is skipped.
 */
public final class DecodingInputStream extends InputStream {
  private final PushbackInputStream in;

  private boolean started;

  public DecodingInputStream(InputStream in) {
    this.in = new PushbackInputStream(in, 3);
  }

  /**
   * Reads up to three bytes on the first call and pushes them back unless they are the mark.
   */
  private void skipMark() throws IOException {
    if (started) return;
    started = true;
    byte[] head = new byte[3];
    int n = 0;
    while (n < 3) {
      int r = in.read(head, n, 3 - n);
      if (r < 0) break;
      n += r;
    }
    boolean mark = n == 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB
        && (head[2] & 0xFF) == 0xBF;
    if (!mark && n > 0) in.unread(head, 0, n);
  }

  @Override
  public final int read() throws IOException {
    skipMark();
    return in.read();
  }

  @Override
  public final int read(byte[] b, int off, int len) throws IOException {
    skipMark();
    return in.read(b, off, len);
  }

  @Override
  public final void close() throws IOException {
    in.close();
  }
}
