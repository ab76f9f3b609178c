/*
 * Starts the update download through the shared update checker, then hides and disposes the update
 * dialog that offered it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DownloadUpdateListener implements ActionListener {
  private UpdateDialog dialog;

  DownloadUpdateListener(UpdateDialog updateDialog) {
    this.dialog = updateDialog;
  }

  public final void actionPerformed(ActionEvent event) {
    Application.updateChecker.downloadUpdate();
    this.dialog.setVisible(false);
    this.dialog.dispose();
  }
}
