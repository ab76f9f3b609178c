package unnamed;

/**
 * The username saved by the last successful sign-in, offered again by the login dialog.
 */
public final class SavedLogin {
  private final String username;

  SavedLogin(String username) {
    this.username = username;
  }

  public final String getUsername() {
    return this.username;
  }
}
