package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * On "ghostBoardChanged", drops the per-slice transforms of the old ghost and shows the new
 * ghost's first inner slice.
 */
final class GhostBoardListener implements PropertyChangeListener {
  private final SliceEditorPanel panel;

  GhostBoardListener(SliceEditorPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent event) {
    panel.sliceTransforms = null;
    panel.altSliceIndex = 1;
    panel.repaint();
  }
}
