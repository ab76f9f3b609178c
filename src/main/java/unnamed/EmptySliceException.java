package unnamed;

/**
 * Thrown by the slice engine when a slice has fewer than two vertices.
 */
public final class EmptySliceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EmptySliceException() {
        super("slice has fewer than two vertices");
    }
}
