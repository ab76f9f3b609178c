/*
 * Disposes the license dialog when its OK button is pressed, or when Enter triggers it as the
 * default button.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseOkListener implements ActionListener {
  private LicenseDialog dialog;

  LicenseOkListener(LicenseDialog dialog) {
    this.dialog = dialog;
  }

  public final void actionPerformed(ActionEvent event) {
    this.dialog.dispose();
  }
}
