package unnamed;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Repaints the window whose model fired "noseDirectionChanged" (the event source is the frame).
 * The program has no nose-direction setting, so nothing fires it today.
 */
final class NoseDirectionListener implements PropertyChangeListener {
  @Override
  public final void propertyChange(PropertyChangeEvent event) {
    ((Component) event.getSource()).repaint();
  }
}
