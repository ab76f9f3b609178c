/*
 * Tests the slice editor's viewing operations on a ShaperFrame2 showing a 180 cm board with six
 * slices: selecting a slice in the strip, stepping between slices, status text in each length
 * unit, rectangle zoom, alignment, a new board length and loading a new board. All Swing work goes
 * through edt, which runs a step with invokeAndWait and rethrows the step's own exception or
 * error, so a failed assertion on the event thread fails the test. sixSliceBoard and edt are
 * static because SliceEditingTest reuses them.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hui.surf.editor.ShaperFrame2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The viewing jobs of the slice editor, driven as a user drives them: mouse events on the panel,
 * keys, and the commands the menus run. Needs a display (xvfb-run).
 */
final class SliceViewerTest {
  private ShaperFrame2 frame;
  private SliceEditorPanel panel;

  /** A 180 cm board with six slices at 0, 30, 60, 90, 120 and 180. */
  static Board sixSliceBoard() {
    Board board = new Board();
    // Length 180 matches the span of each curve built by curve.
    board.setLength(180, false);
    board.setOutline(curve(0, 5, 90, 28, 180, 8, 0));
    board.setUpperProfile(curve(0, 9, 90, 7, 180, 6, 1), false);
    board.setLowerProfile(curve(0, 6, 90, 0, 180, 3, 1), false);
    List<Slice> slices = new ArrayList<>();
    // All six slices start as the same unit shape; setSlices then fits each to the outline and
    // profiles at its station.
    for (double x : new double[] {0, 30, 60, 90, 120, 180}) {
      List<Vertex> v = new ArrayList<>();
      v.add(new Vertex(0, 0, 0, 0, 0.5, 0, false, false));
      v.add(new Vertex(1, 0.4, 1, 0.1, 1, 0.7, false, false));
      v.add(new Vertex(0, 1, 0.5, 1, 0, 1, false, false));
      slices.add(new Slice(x, v));
    }
    board.setSlices(slices);
    return board;
  }

  private static ProfileCurve curve(double x0, double y0, double x1, double y1, double x2, double y2,
      int kind) {
    List<Vertex> v = new ArrayList<>();
    // Each control point lies 30 units along x from its vertex; at the two ends the outer control
    // coincides with the point.
    v.add(new Vertex(x0, y0, x0, y0, x0 + 30, y0, false, false));
    v.add(new Vertex(x1, y1, x1 - 30, y1, x1 + 30, y1, true, false));
    v.add(new Vertex(x2, y2, x2 - 30, y2, x2, y2, false, false));
    // The curve's length is the span x2 - x0, 180 for every curve here.
    return new ProfileCurve(x2 - x0, v, kind);
  }

  @BeforeEach
  void open() throws Exception {
    edt(() -> {
      frame = new ShaperFrame2();
      frame.setSize(1000, 700);
      frame.setVisible(true);
      // setBoard selects slice index 1, as newBoardResetsPanel checks.
      frame.setBoard(sixSliceBoard());
      panel = frame.getSlicePanel();
      // Painted once, so the tests can convert between board units and pixels.
      paint();
    });
  }

  @AfterEach
  void close() throws Exception {
    edt(() -> frame.dispose());
  }

  /** Paints once off screen, so the views hold their transforms as after a real paint. */
  private void paint() {
    panel.paint(new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB)
        .createGraphics());
  }

  private MouseEvent mouse(int id, int x, int y) {
    // Left button pressed and held, click count 1, at the given panel pixel.
    return new MouseEvent(panel, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y,
        1, false, MouseEvent.BUTTON1);
  }

  @Test
  void clickInStripSelectsSlice() throws Exception {
    edt(() -> {
      // Board x = 90 mapped to a pixel in the slice strip; the slice at 90 is index 3.
      Point2D at = panel.sliceView.affine.transform(new Point2D.Double(90, 0), null);
      panel.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, (int) at.getX(), (int) at.getY()));
      assertEquals(3, panel.getSliceIndex());
      assertEquals("Looking at slice number 3 at x = 90.0 cm", frame.getStatus().getText());
    });
  }

  @Test
  void nextAndPreviousWrapAroundInnerSlices() throws Exception {
    edt(() -> {
      // Left arrow from index 1 wraps to 4: only the inner slices 1 to 4 are visited, and the end
      // slices at 0 and 180 are skipped.
      KeyEvent left = new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT,
          KeyEvent.CHAR_UNDEFINED);
      // Calls the panel's first key listener directly instead of dispatching the event.
      panel.getKeyListeners()[0].keyPressed(left);
      assertEquals(4, panel.getSliceIndex());
      Commands.run(Command.NEXT_SLICE, panel);
      assertEquals(1, panel.getSliceIndex());
      Commands.run(Command.NEXT_SLICE, panel);
      assertEquals(2, panel.getSliceIndex());
    });
  }

  @Test
  void statusDescribesSliceInEachUnit() throws Exception {
    edt(() -> {
      panel.setSliceIndex(3);
      Commands.run(Command.UNITS_MM, panel);
      // 90 cm is 900 mm.
      assertEquals("Looking at slice number 3 at x = 900 mm", frame.getStatus().getText());
      Commands.run(Command.UNITS_FT_IN, panel);
      // 90 cm is 35.43 inches, 2 feet 11.43; the status shows decimals for both foot-and-inch
      // units.
      assertEquals("Looking at slice number 3 at x = 2' 11.43", frame.getStatus().getText());
      Commands.run(Command.UNITS_FT_IN_DEC, panel);
      assertEquals("Looking at slice number 3 at x = 2' 11.43", frame.getStatus().getText());
      Commands.run(Command.UNITS_CM, panel);
      assertEquals("Looking at slice number 3 at x = 90.0 cm", frame.getStatus().getText());
      // format rounds to eighths: 11.43 inches becomes 11 3/8.
      assertEquals("2' 11 3/8\"", UnitFormat.format(90, LengthUnit.FT_IN));
      // -12.5 cm is -4.92 inches, rounded to -4 7/8, with no feet part.
      assertEquals("-4 7/8\"", UnitFormat.format(-12.5, LengthUnit.FT_IN));
    });
  }

  @Test
  void zoomRectangleThenResetView() throws Exception {
    edt(() -> {
      // The rectangle's start corner in board units, taken before zooming.
      Point2D corner = panel.view.inverseTransform().transform(new Point2D.Double(200, 150), null);
      // A straight-down drag has no width to zoom to, so the view stays.
      View before = panel.view;
      Commands.run(Command.ZOOM, panel);
      panel.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 200, 150));
      panel.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 200, 300));
      panel.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 200, 300));
      // The view compares equal to the one before the zero-width drag.
      assertEquals(before, panel.view);
      Commands.run(Command.ZOOM, panel);
      panel.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 200, 150));
      panel.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 400, 300));
      panel.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 400, 300));
      // Zoom mode ends with the rectangle's release.
      assertEquals(ShaperFrame2.Mode.NORMAL, frame.getMode());
      // Repainted so the transform reflects the new view.
      paint();
      // The rectangle's left edge is now the left edge of the panel.
      Point2D left = panel.view.inverseTransform().transform(new Point2D.Double(0, 0), null);
      assertEquals(corner.getX(), left.getX(), 1e-9);
      assertNotEquals(panel.getDefaultView(), panel.view);
      Commands.run(Command.RESET_VIEW, panel);
      // The reset view compares equal to the default view again.
      assertEquals(panel.getDefaultView(), panel.view);
    });
  }

  @Test
  void alignmentIsReappliedAfterNextSlice() throws Exception {
    edt(() -> {
      panel.setSliceIndex(3);
      Commands.run(Command.ALIGN_RIGHT, panel);
      // Each alignment command sets the panel's alignment to match.
      assertEquals(Alignment.RIGHT, panel.alignment);
      Commands.run(Command.ALIGN_LEFT, panel);
      assertEquals(Alignment.LEFT, panel.alignment);
      Commands.run(Command.NEXT_SLICE, panel);
      Slice slice = panel.getSlice();
      double w = slice.getTrueHeight();
      // Built from the slice now selected, index 4: x from -1.1 to 0.1 times its extent, with half
      // its deck height; a match means left alignment was reapplied to the new slice.
      assertEquals(new View(new double[] {-w * 1.1, w * 0.1}, slice.lastVertex().getPoint().getY() / 2,
          true, 0), panel.view);
      Commands.run(Command.RESET_VIEW, panel);
      // Resetting the view also clears the alignment.
      assertEquals(Alignment.NEITHER, panel.alignment);
    });
  }

  @Test
  void boardLengthRescalesBoardAndStrip() throws Exception {
    // The strip view before the change, to check that a new one is built afterwards.
    View strip = panel.sliceView;
    // Run with invokeLater so this thread goes on to awaitDialog instead of waiting for the
    // command to finish.
    SwingUtilities.invokeLater(() -> Commands.run(Command.BOARD_LENGTH, panel));
    JDialog dialog = awaitDialog();
    edt(() -> {
      find(dialog, JTextField.class, null).setText("200");
      find(dialog, JButton.class, "OK").doClick();
    });
    // Waits up to five seconds for the dialog to close after OK.
    for (int i = 0; i < 100 && dialog.isShowing(); i++)
      Thread.sleep(50);
    // An empty step lets events queued by the OK click run before the checks.
    edt(() -> { });
    edt(() -> {
      assertEquals(200, frame.getBoard().getLength(), 1e-6);
      // Slice stations scale with the length: 90 · 200 / 180 = 100.
      assertEquals(100, ((Slice) frame.getBoard().getSlices().get(3)).getX(), 1e-6);
      assertTrue(frame.isChanged());
      paint();
      assertNotEquals(strip, panel.sliceView);
    });
  }

  @Test
  void newBoardResetsPanel() throws Exception {
    edt(() -> {
      panel.setSliceIndex(3);
      Commands.run(Command.ALIGN_LEFT, panel);
      // Marker set before loading, to check that loading a board clears it.
      panel.markerX = 50;
      frame.setBoard(sixSliceBoard());
      // Loading a board selects index 1, clears the alignment, strip view and marker, and leaves
      // the frame unchanged.
      assertEquals(1, panel.getSliceIndex());
      assertEquals(Alignment.NEITHER, panel.alignment);
      assertEquals(panel.getDefaultView(), panel.view);
      assertNull(panel.sliceView);
      assertFalse(panel.markerX > 0);
      assertFalse(frame.isChanged());
    });
  }

  private static JDialog awaitDialog() throws InterruptedException {
    // 100 polls with 50 ms pauses, about five seconds.
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing())
          return (JDialog) w;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog appeared");
  }

  private static <T extends Component> T find(Container root, Class<T> type, String text) {
    for (Component c : root.getComponents()) {
      // With a non-null text the component is cast to JButton, so text may be passed only when
      // searching for buttons.
      if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText())))
        return type.cast(c);
      if (c instanceof Container) {
        T found = find((Container) c, type, text);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * Unlike Runnable, a step may throw checked exceptions.
   */
  interface Step {
    void run() throws Exception;
  }

  /** Runs step on the event thread and rethrows what it throws. */
  static void edt(Step step) throws Exception {
    try {
      SwingUtilities.invokeAndWait(() -> {
        try {
          step.run();
        } catch (Exception e) {
          // Checked exceptions are wrapped to leave the Runnable; the handler below unwraps them.
          throw new RuntimeException(e);
        }
      });
    } catch (InvocationTargetException e) {
      // invokeAndWait wraps what the runnable threw; a RuntimeException holding an Exception is
      // the wrapper from above, so its cause, the step's own exception, is rethrown.
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException && cause.getCause() instanceof Exception)
        throw (Exception) cause.getCause();
      // Errors such as AssertionError are rethrown as they are, so failures report normally.
      if (cause instanceof Error)
        throw (Error) cause;
      // What remains is a RuntimeException that reached invokeAndWait unwrapped, rethrown
      // unchanged.
      throw (Exception) cause;
    }
  }
}
