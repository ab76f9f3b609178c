package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * On "boardLengthModified", drops the strip view so the next paint fits it to the new length, and
 * the undo histories, whose entries hold the slices at their old stations.
 */
final class BoardLengthListener implements PropertyChangeListener {
  private final SliceEditorPanel panel;

  BoardLengthListener(SliceEditorPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent event) {
    panel.sliceView = null;
    panel.resetHistories();
    panel.repaint();
  }
}
