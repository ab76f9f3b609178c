/*
 * Runs the account-manager login off the event thread, then queues a LoginResultHandler with the
 * result via SwingUtilities.invokeLater, so the dialog is only updated on the event thread.
 */
package unnamed;

import javax.swing.SwingUtilities;

final class LoginTask implements Runnable {
  /**
   * Package-visible so LoginResultHandler can reach the dialog it updates.
   */
  final LoginDialog dialog;
  private String username;
  private String password;

  LoginTask(LoginDialog loginDialog, String username, String password) {
    this.dialog = loginDialog;
    this.username = username;
    this.password = password;
  }

  public final void run() {
    ExportOptions options = Application.accountManager.loginAsync(this.username, this.password);
    SwingUtilities.invokeLater(new LoginResultHandler(this, options));
  }
}
