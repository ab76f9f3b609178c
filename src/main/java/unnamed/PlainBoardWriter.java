package unnamed;

import java.io.OutputStream;

/**
 * Writes a board model into an output stream without options or checks.
 */
public final class PlainBoardWriter extends BoardWriter
{
    @Override
    public final void write(Board board, OutputStream out)
    {
        // There is no catch here, so any failure from the serializer reaches the caller.
        BoardSerializer.write(board, out);
    }
}
