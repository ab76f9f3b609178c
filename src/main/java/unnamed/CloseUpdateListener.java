/*
 * Closes the update dialog from the Close button on its "available" card without downloading
 * anything, hiding it and then disposing it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseUpdateListener implements ActionListener {
  private UpdateDialog dialog;

  CloseUpdateListener(UpdateDialog updateDialog) {
    this.dialog = updateDialog;
  }

  public final void actionPerformed(ActionEvent event) {
    this.dialog.setVisible(false);
    this.dialog.dispose();

  }
}
