/*
 * Applies a finished login on the Swing event thread: it restores the normal cursor that
 * LoginListener switched to waiting, then either disposes the login dialog or explains in a
 * message box why it stays open.
 */
package unnamed;

import java.awt.Cursor;

import javax.swing.JOptionPane;

final class LoginResultHandler implements Runnable {
  private ExportOptions result;
  private LoginTask task;

  LoginResultHandler(LoginTask loginTask, ExportOptions result) {
    this.task = loginTask;
    this.result = result;
  }

  public final void run() {
    this.task.dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    // flag marks a successful login; content.isValid then tells an active subscription, which
    // closes the dialog, from an expired one, while a failed login shows the label text inside the
    // error message.
    if (this.result.flag) {
      if (this.result.content.isValid()) {
        this.task.dialog.dispose();
      } else {
        JOptionPane.showMessageDialog(this.task.dialog, "<html><p><strong>Subscription Expired</strong</p><p>Please renew your subscription at waveforge.example.</p></html>");
      }
    } else {
      JOptionPane.showMessageDialog(this.task.dialog, "<html><p><strong>Login Failed</strong</p><p>" + this.result.label + "</p><br /><p>Please make sure your username and password are correct,<br />" + "and that your computer's time is current.</p></html>");
    }
  }
}
