/*
 * Closes the update dialog from the Cancel button on its pending card by hiding it and then
 * releasing its window resources.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelUpdateListener implements ActionListener {
  private UpdateDialog dialog;

  CancelUpdateListener(UpdateDialog updateDialog) {
    this.dialog = updateDialog;
  }

  public final void actionPerformed(ActionEvent event) {
    this.dialog.setVisible(false);
    this.dialog.dispose();
  }
}
