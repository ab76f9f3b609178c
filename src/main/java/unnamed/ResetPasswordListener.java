/*
 * Sends the user to the password-reset web page through Application.openUrl when the login
 * dialog's Reset button is pressed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetPasswordListener implements ActionListener {
  public final void actionPerformed(ActionEvent event) {
    Application.openUrl("https://www.waveforge.example/resets/new");
  }
}
