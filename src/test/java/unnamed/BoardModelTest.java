package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The board model: curves give width and thickness, slices are fitted to them, volume. */
class BoardModelTest {
  static Vertex corner(double x, double y) {
    return new Vertex(x, y, x, y, x, y, false, false);
  }

  /** A slice made of straight segments through the given (x, y) pairs. */
  static Slice polygon(double sliceX, double... xy) {
    List<Vertex> vertices = new ArrayList<>();
    for (int i = 0; i < xy.length; i += 2) {
      vertices.add(corner(xy[i], xy[i + 1]));
    }
    return new Slice(sliceX, vertices);
  }

  /** Bottom, rounded rail, deck; one unit wide and high. */
  static Slice round(double sliceX) {
    return new Slice(sliceX, new ArrayList<>(Arrays.asList(
        new Vertex(0, 0, 0, 0, 0.6, 0, false, false),
        new Vertex(1, 0.5, 1, 0.1, 1, 0.9, true, false),
        new Vertex(0, 1, 0.6, 1, 0, 1, false, false))));
  }

  /**
   * A 100 long board with straight curves: half-width from w0 at the nose to w1 at the tail, flat
   * bottom at 0, deck from t0 to t1.
   */
  static Board board(double w0, double w1, double t0, double t1, Slice... slices) {
    Board board = new Board();
    board.setOutline(new ProfileCurve(100, new ArrayList<>(Arrays.asList(corner(0, w0), corner(100, w1))), 0));
    board.setUpperProfile(new ProfileCurve(100, new ArrayList<>(Arrays.asList(corner(0, t0), corner(100, t1))), 1), false);
    board.setLowerProfile(new ProfileCurve(100, new ArrayList<>(Arrays.asList(corner(0, 0), corner(100, 0))), 1), false);
    board.setLength(100, false);
    board.setSlices(new ArrayList<>(Arrays.asList(slices)));
    return board;
  }

  @Test
  void widthAndThicknessFollowTheCurves() {
    Board board = board(10, 20, 4, 6);
    assertEquals(12.5, board.widthAt(25), 1e-9);
    assertEquals(4.5, board.thicknessAt(25), 1e-9);
    assertEquals(40, board.getWidth(), 1e-9);
    assertEquals(6, board.getThickness(), 1e-9);
  }

  @Test
  void setSlicesFitsEachSliceToOutlineAndProfiles() {
    Slice lifted = polygon(40, 0, 3, 1, 3.5, 0, 4); // first point not at y = 0
    board(10, 20, 4, 6, lifted);
    List<Vertex> v = lifted.getVertices();
    assertEquals(0, v.get(0).getPoint().getY(), 1e-9);
    assertEquals(14, v.get(1).getPoint().getX(), 1e-9); // half-width at 40
    assertEquals(4.8, v.get(2).getPoint().getY(), 1e-9); // thickness at 40
    assertEquals(14, lifted.getTrueHeight(), 1e-9);
  }

  @Test
  void volumeTakesTheSectionOfTheNearestSlice() {
    // Box of half-width 10 and thickness 5: a rectangular section (area 2·10·5) near the nose,
    // a triangular one (area 10·5) near the tail.
    Board board = board(10, 10, 5, 5,
        polygon(20, 0, 0, 1, 0, 1, 1, 0, 1), polygon(80, 0, 0, 1, 0.5, 0, 1));
    assertEquals(100 * 50 + 50 * 50, board.getVolume(), 75);
  }

  @Test
  void resizingScalesTheCurvesAndRefitsTheSlices() {
    Slice slice = round(40);
    Board board = board(10, 20, 4, 6, slice);
    board.setLength(200, true);
    assertEquals(80, slice.getX(), 1e-9);
    assertEquals(14, board.widthAt(80), 1e-9);
    board.setWidth(20);
    board.setThickness(3);
    assertEquals(7, slice.getTrueHeight(), 1e-9);
    assertEquals(2.4, slice.lastVertex().getPoint().getY(), 1e-9);
    board.setLength(50, false);
    assertEquals(200, board.getOutlineLength(), 1e-9);
  }
}
