/*
 * Reads the entered credentials when Log In is pressed, switches the dialog to a wait cursor, and
 * runs the sign-in as a LoginTask on a new thread, so the Swing event thread stays responsive
 * while the account manager works.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoginListener implements ActionListener {
  private LoginDialog dialog;

  LoginListener(LoginDialog loginDialog) {
    this.dialog = loginDialog;
  }

  public final void actionPerformed(ActionEvent event) {
    // Only the username is trimmed; the password is used exactly as typed, spaces included.
    String username = this.dialog.usernameField.getText().trim();
    String password = new String(this.dialog.passwordField.getPassword());
    // LoginResultHandler resets the wait cursor.
    this.dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    (new Thread(new LoginTask(this.dialog, username, password))).start();
  }
}
