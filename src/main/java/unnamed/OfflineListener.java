/*
 * Lets the user skip login: it disposes the login dialog, ending its modal wait, then opens a new
 * ShaperFrame2 through Application.showWindow.
 */
package unnamed;

import hui.surf.editor.ShaperFrame2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OfflineListener implements ActionListener {
  private LoginDialog dialog;

  OfflineListener(LoginDialog loginDialog) {
    this.dialog = loginDialog;
  }

  public final void actionPerformed(ActionEvent event) {
    this.dialog.dispose();
    Application.showWindow(new ShaperFrame2());
  }
}
