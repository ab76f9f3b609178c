package unnamed;

/**
 * A slice cannot be sampled.
 */
public final class SliceException extends Exception {
    private static final long serialVersionUID = 1L;

    public SliceException(String message) {
        super(message);
    }
}
