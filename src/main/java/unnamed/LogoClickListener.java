/*
 * Opens the website address from the application's link settings when the about-dialog logo is
 * clicked.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class LogoClickListener extends MouseAdapter {
  public final void mouseClicked(MouseEvent event) {
    Application.openUrl(Application.links.getWebsiteUrl());
  }
}
