/*
 * Tests the slice editor's editing operations on a ShaperFrame2 showing SliceViewerTest's
 * six-slice board, with the slice at index 2 (x = 60) selected. Each test runs on the event thread
 * through SliceViewerTest.edt and feeds synthetic MouseEvents straight to the panel's listener
 * methods, converting between board units and pixels with panel.view. The off-screen paint in
 * setup gives the view its transform before any event is built. showMessage is overridden so
 * messages land in a list the tests can inspect. The tests cover vertex and rail-divider drags,
 * adding points, inserting, removing and moving slices, and undo and redo of these edits.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hui.surf.editor.ShaperFrame2;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The editing jobs of the slice editor, driven with mouse events on the panel and the panel's
 * edit methods, on the six-slice board of SliceViewerTest. Needs a display (xvfb-run).
 */
final class SliceEditingTest {
  /**
   * Filled by the overridden showMessage; checked when inserting a slice too close to the board's
   * end is refused.
   */
  private final List<String> messages = new ArrayList<>();
  private ShaperFrame2 frame;
  private SliceEditorPanel panel;

  @BeforeEach
  void open() throws Exception {
    // The frame is built and shown on the event thread, as Swing requires.
    SliceViewerTest.edt(() -> {
      // Messages are collected instead of shown in a modal box.
      frame = new ShaperFrame2() {
        @Override
        public void showMessage(String message, boolean error) {
          messages.add(message);
        }
      };
      frame.setSize(1000, 700);
      frame.setVisible(true);
      frame.setBoard(SliceViewerTest.sixSliceBoard());
      panel = frame.getSlicePanel();
      // Index 2 is the slice at x = 60, between neighbours at 30 and 90; the move and insert tests
      // rely on these stations.
      panel.setSliceIndex(2);
      // Without this paint, pointAt and inverseTransform would not yet hold the panel's transform.
      paint();
    });
  }

  @AfterEach
  void close() throws Exception {
    SliceViewerTest.edt(() -> frame.dispose());
  }

  private void paint() {
    // Paints into an image of the panel's current size, so the transform matches the laid-out
    // panel without drawing on screen.
    panel.paint(new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB)
        .createGraphics());
  }

  private MouseEvent mouse(int id, Point2D p) {
    // Left button pressed and held, click count 1; coordinates are rounded to whole pixels because
    // MouseEvent takes ints.
    return new MouseEvent(panel, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
        (int) Math.round(p.getX()), (int) Math.round(p.getY()), 1, false, MouseEvent.BUTTON1);
  }

  /** The rail vertex (the second) of the selected slice. */
  private Vertex rail() {
    return (Vertex) panel.getSlice().getVertices().get(1);
  }

  /**
   * Presses on the rail vertex, drags it 20 pixels up and releases at release (or there);
   * returns the board y under the end of the drag.
   */
  private double dragRailUp(Point2D release) {
    // Board coordinates of the rail converted to panel pixels, so the press lands on the vertex.
    Point2D start = panel.view.pointAt(rail().getPoint().x, rail().getPoint().y);
    // Screen y grows downwards, so 20 pixels less moves the point up on the board; the test sees
    // this as a larger board y.
    MouseEvent end = mouse(MouseEvent.MOUSE_DRAGGED, new Point2D.Double(start.getX(), start.getY() - 20));
    panel.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, start));
    panel.mouseDragged(end);
    // A release point away from the drag end lets releaseOutsidePanelReverts drop outside the
    // panel.
    panel.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, release != null ? release : end.getPoint()));
    // The drag end mapped back to board units: where the vertex should rest after a release inside
    // the panel.
    return panel.view.inverseTransform().transform(end.getPoint(), null).getY();
  }

  @Test
  void handleDragThenUndoAndRedo() throws Exception {
    SliceViewerTest.edt(() -> {
      double y = rail().getPoint().y;
      // Offset of the outgoing control from the point, compared after the drag.
      double control = rail().controlOut.y - y;
      double dropped = dragRailUp(null);
      assertTrue(dropped > y);
      assertEquals(dropped, rail().getPoint().y, 1e-9);
      // The controls went along with the point.
      assertEquals(control, rail().controlOut.y - rail().getPoint().y, 1e-9);
      // A completed drag marks the board as changed.
      assertTrue(frame.isChanged());

      panel.undo();
      assertEquals(y, rail().getPoint().y, 1e-9);
      panel.redo();
      assertEquals(dropped, rail().getPoint().y, 1e-9);
    });
  }

  @Test
  void releaseOutsidePanelReverts() throws Exception {
    SliceViewerTest.edt(() -> {
      double y = rail().getPoint().y;
      // (-5, -5) lies outside the panel, so the release cancels the drag and the vertex returns to
      // its start.
      dragRailUp(new Point2D.Double(-5, -5));
      assertEquals(y, rail().getPoint().y, 1e-9);
      // No handle stays selected and the cancelled drag leaves nothing to undo.
      assertNull(panel.sliceHandle);
      assertFalse(panel.getCurrentHistory().canUndo());
    });
  }

  /** Hovers over the rail divider's dot of the selected slice and presses on it; returns the dot. */
  private Point2D pressDivider() {
    Slice slice = panel.getSlice();
    // The divider sits at the slice's x threshold; its dot is drawn 30 pixels below the slice's
    // lowest point.
    Point2D dot = panel.view.pointAt(slice.getXThreshold(), slice.getLowest());
    dot.setLocation(dot.getX(), dot.getY() + 30);
    // Hovering before the press, as a real pointer does, so the panel sees the dot under the
    // pointer when the press arrives.
    panel.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, dot));
    panel.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, dot));
    return dot;
  }

  @Test
  void railDividerDragIsClampedToSliceAndFollowsThePointerUnderACommaLocale() throws Exception {
    Locale locale = Locale.getDefault();
    // The German locale writes decimals with a comma; the divider must still follow the pointer
    // while it is the default.
    Locale.setDefault(Locale.GERMANY);
    try {
      SliceViewerTest.edt(() -> {
        Slice slice = panel.getSlice();
        Point2D dot = pressDivider();
        // Dragging to the panel's far right goes past the slice, so the threshold is clamped to
        // getTrueHeight, the slice's extent along x.
        panel.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, new Point2D.Double(panel.getWidth() - 2, dot.getY())));
        assertEquals(slice.getTrueHeight(), slice.getXThreshold(), 1e-9);
        // Dragging to the far left clamps the threshold to 0.
        panel.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, new Point2D.Double(2, dot.getY())));
        assertEquals(0, slice.getXThreshold(), 1e-9);
        MouseEvent inside = mouse(MouseEvent.MOUSE_DRAGGED, new Point2D.Double(dot.getX() - 10, dot.getY()));
        panel.mouseDragged(inside);
        double x = panel.view.inverseTransform().transform(inside.getPoint(), null).getX();
        // The tolerance, a ten-thousandth of the slice's extent, allows for pixel rounding.
        assertEquals(x, slice.getXThreshold(), 1e-4 * slice.getTrueHeight());
        panel.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, inside.getPoint()));
      });
    } finally {
      // Restored in finally, so a failure does not leave other tests under the German locale.
      Locale.setDefault(locale);
    }
  }

  @Test
  void addPointThenUndo() throws Exception {
    SliceViewerTest.edt(() -> {
      Slice slice = panel.getSlice();
      // Target: the deck at half the slice's extent.
      Point2D at = panel.view.pointAt(slice.getTrueHeight() / 2, slice.getTopAt(slice.getTrueHeight() / 2));
      // ADD_POINT switches the panel into adding mode; the following press and release add one
      // vertex.
      Commands.run(Command.ADD_POINT, panel);
      panel.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, at));
      panel.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, at));
      assertEquals(4, slice.getVertices().size());
      // The new vertex lies on the deck side, at the board x under the click.
      double x = panel.view.inverseTransform().transform(mouse(0, at).getPoint(), null).getX();
      assertEquals(x, ((Vertex) slice.getVertices().get(2)).getPoint().x, 1e-6);
      // The frame goes back to NORMAL mode after a single point.
      assertEquals(ShaperFrame2.Mode.NORMAL, frame.getMode());
      panel.undo();
      assertEquals(3, slice.getVertices().size());
    });
  }

  /** Rail height over thickness: tells slices of different shape apart after refitting. */
  private static double railShape(Slice slice) {
    // Rail y over deck y stays the same when a slice is only rescaled, so it tells different
    // shapes apart.
    return ((Vertex) slice.getVertices().get(1)).getPoint().y / slice.lastVertex().getPoint().y;
  }

  @Test
  void insertSliceClonesNearerNeighbourAndRefusesNearEnds() throws Exception {
    SliceViewerTest.edt(() -> {
      List<Slice> slices = frame.getBoard().getSlices();
      // Give the slice at 90 its own shape, with the rail higher.
      ((Vertex) slices.get(3).getVertices().get(1)).translate(0, 1);
      // 80 lies between 60 and 90 and nearer 90, so the new slice is cloned from the slice at 90,
      // inserted at index 3 and selected, pushing that slice to index 4.
      panel.insertSlice(80);
      assertEquals(7, slices.size());
      Slice inserted = slices.get(3);
      assertEquals(80, inserted.getX(), 1e-9);
      assertEquals(3, panel.getSliceIndex());
      assertEquals(railShape(slices.get(4)), railShape(inserted), 1e-9);
      // A difference of more than 0.01 from the slice at 60 shows the clone did not come from the
      // farther neighbour.
      assertTrue(Math.abs(railShape(slices.get(2)) - railShape(inserted)) > 0.01);
      // Painting draws the inserted slice's template without moving its anchor.
      Point2D anchor = (Point2D) inserted.template.anchor.clone();
      paint();
      // A second paint checks that painting again does not shift the anchor either.
      paint();
      assertEquals(anchor, inserted.template.anchor);

      // A station 0.4 before the board's end is refused; the list keeps 7 slices and the message
      // says why.
      panel.insertSlice(frame.getBoard().getLength() - 0.4);
      assertEquals(7, slices.size());
      assertTrue(messages.contains("Could not make new Slice. X-coordinate may not be within the board length."));
    });
  }

  @Test
  void removeSelectedSliceKeepsEndSlicesAndAtLeastThree() throws Exception {
    SliceViewerTest.edt(() -> {
      List<Slice> slices = frame.getBoard().getSlices();
      // Each call removes the selected slice; from six slices, three removals leave the two end
      // slices and one inner slice.
      for (int i = 0; i < 3; i++) {
        panel.removeSelectedSlice();
      }
      assertEquals(3, slices.size());
      assertEquals(0, slices.get(0).getX(), 1e-9);
      assertEquals(180, slices.get(2).getX(), 1e-9);
      // A fourth removal is refused, keeping three slices.
      panel.removeSelectedSlice();
      assertEquals(3, slices.size());
    });
  }

  @Test
  void moveSliceThenUndoAndRedo() throws Exception {
    SliceViewerTest.edt(() -> {
      Slice slice = panel.getSlice();
      Point2D before = (Point2D) rail().getPoint().clone();
      // 75 lies between the neighbours at 30 and 90, so the move is allowed.
      panel.moveSplitPoint(75);
      Point2D moved = (Point2D) rail().getPoint().clone();
      // Run through the command table, the way the menu runs it.
      Commands.run(Command.UNDO, panel);
      assertEquals(60, slice.getX(), 1e-9);
      assertEquals(0, before.distance(rail().getPoint()), 1e-9);
      assertEquals("Looking at slice number 2 at x = 60.0 cm", frame.getStatus().getText());
      Commands.run(Command.REDO, panel);
      assertEquals(75, slice.getX(), 1e-9);
      assertEquals(0, moved.distance(rail().getPoint()), 1e-9);
      // A new board length moves the slices, so the entries at the old stations are dropped.
      frame.getModel().firePropertyChange("boardLengthModified", null, null);
      // The history is emptied, so the move can no longer be undone.
      assertFalse(panel.getCurrentHistory().canUndo());
    });
  }

  @Test
  void dividerDragAfterVertexDragRecordsNoStaleShape() throws Exception {
    SliceViewerTest.edt(() -> {
      // Changes the slice at 60 first, so its shape differs from the one it had at the start.
      dragRailUp(null);
      // The slice inserted at 65 clones the dragged slice at 60 and is selected.
      panel.insertSlice(65);
      double shape = railShape(panel.getSlice());
      Point2D dot = pressDivider();
      MouseEvent left = mouse(MouseEvent.MOUSE_DRAGGED, new Point2D.Double(dot.getX() - 10, dot.getY()));
      panel.mouseDragged(left);
      panel.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, left.getPoint()));
      // Undoing the divider drag must restore the shape just before that drag, the dragged
      // clone's, not an older one.
      panel.undo();
      assertEquals(shape, railShape(panel.getSlice()), 1e-9);
    });
  }

  @Test
  void moveSplitPointStaysBetweenNeighbours() throws Exception {
    SliceViewerTest.edt(() -> {
      Slice slice = panel.getSlice();
      // 90 and 30 are the neighbours' stations, so both moves are refused and x stays 60.
      assertFalse(panel.moveSplitPoint(90));
      assertFalse(panel.moveSplitPoint(30));
      assertEquals(60, slice.getX(), 1e-9);
      assertTrue(panel.moveSplitPoint(75));
      assertEquals(75, slice.getX(), 1e-9);
      // After the move the slice is refitted to the board's width at its new station.
      assertEquals(frame.getBoard().widthAt(75), slice.getTrueHeight(), 1e-9);
    });
  }
}
