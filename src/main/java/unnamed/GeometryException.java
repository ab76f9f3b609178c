package unnamed;

/**
 * A template or convexity check could not be computed from the slices; the board's issue lists
 * say what was wrong.
 */
public final class GeometryException extends Exception {
    private static final long serialVersionUID = 1L;

    public GeometryException(String message, Throwable cause) {
        super(message, cause);
    }
}
