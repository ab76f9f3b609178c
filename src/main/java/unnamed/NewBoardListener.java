package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * On "newBoardSet", drops everything the slice editor built from the previous board: slice
 * copies, ghost transforms, the pending template, the strip view, the marker, the alignment and the
 * undo histories. Slice 1 is then selected with a fresh view.
 */
final class NewBoardListener implements PropertyChangeListener {
  private final SliceEditorPanel panel;

  NewBoardListener(SliceEditorPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent event) {
    panel.sliceCopies = null;
    panel.sliceTransforms = null;
    panel.shapeTemplate = null;
    panel.sliceView = null;
    panel.view = null;
    panel.lastView = null;
    panel.markerX = -1;
    panel.altSliceIndex = 1;
    panel.alignment = Alignment.NEITHER;
    panel.resetHistories();
    if (panel.board() != null) {
      // Builds the default view and clears the new slice's history.
      panel.setSliceIndex(1);
    }
    panel.repaint();
  }
}
