/*
 * Opens the video tutorials channel address through Application.openUrl when the login dialog's
 * tutorials panel is clicked.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class YoutubeLinkListener extends MouseAdapter {
  public final void mouseClicked(MouseEvent event) {
    Application.openUrl("http://www.youtube.com/waveforgetutorials");
  }
}
