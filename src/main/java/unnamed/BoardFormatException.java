package unnamed;

import java.io.IOException;

/**
 * A board file whose content does not fit its format.
 */
public final class BoardFormatException extends IOException {
    private static final long serialVersionUID = 1L;

    public BoardFormatException(String message) {
        super(message);
    }
}
