/*
 * Closes the update dialog from the Close button on its "current" card by hiding it and then
 * disposing it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseCurrentListener implements ActionListener {
  private UpdateDialog dialog;

  CloseCurrentListener(UpdateDialog dialog) {
    this.dialog = dialog;
  }

  public final void actionPerformed(ActionEvent event) {
    this.dialog.setVisible(false);
    this.dialog.dispose();
  }
}
