package unnamed;

/**
 * A protected design was opened without its password, or with a wrong one.
 */
public final class PasswordException extends Exception {
    private static final long serialVersionUID = 1L;

    public PasswordException(String message) {
        super(message);
    }
}
