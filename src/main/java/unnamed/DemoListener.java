/*
 * Handles the login dialog's Demo button by disposing the dialog without logging in, which ends
 * its modal wait.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DemoListener implements ActionListener {
  private LoginDialog dialog;

  DemoListener(LoginDialog loginDialog) {
    this.dialog = loginDialog;
  }

  public final void actionPerformed(ActionEvent event) {
    this.dialog.dispose();
  }
}
