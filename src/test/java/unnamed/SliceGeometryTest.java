/*
 * Tests slice geometry on the boards and slices built by BoardModelTest: blending a template
 * between two slices at an intermediate station, adding a point on a segment, applying an outline,
 * refitting after an edit, and finding concave rows. When between or the convexity methods fail,
 * they throw GeometryException and also record a message in the board's left or right issue list,
 * and the tests check both.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Slice geometry: templates between slices, splitting a segment, refitting. */
class SliceGeometryTest {
  @Test
  void templateBetweenTwoSlicesLiesBetweenThemAndIsAnchoredAtTheMatchPoint() throws Exception {
    Slice left = BoardModelTest.round(20);
    Slice right = BoardModelTest.round(60);
    // Both thresholds at half of each slice's width, so the blended threshold is half the width at
    // 40 too.
    left.setThresholdFraction(0.5);
    right.setThresholdFraction(0.5);
    Board board = BoardModelTest.board(10, 20, 4, 6, left, right);
    // x = 40 lies midway between the slices at 20 and 60.
    ShapeTemplate template = Slice.between(left, right, board, 40);
    // In each row, columns 2 and 3 hold a sampled point; the board widens and thickens towards the
    // tail, so the slice at 60 has the larger values.
    double[][] l = left.getIndexedData(board, 0).values;
    double[][] r = right.getIndexedData(board, 0).values;
    assertEquals(l.length, template.points.length);
    for (int i = 0; i < l.length; i++) {
      assertTrue(l[i][2] <= template.points[i][0] + 1e-9 && template.points[i][0] <= r[i][2] + 1e-9);
      assertTrue(l[i][3] <= template.points[i][1] + 1e-9 && template.points[i][1] <= r[i][3] + 1e-9);
    }
    // threshold: half the half-width 14 at x = 40; the bottom there, like the left slice's at 6.
    assertEquals(7, template.anchor.getX(), 1e-9);
    // The bottom is scaled by the thickness at 40 (4 + 2·0.4 = 4.8) over that at 20 (4 + 2·0.2 =
    // 4.4).
    assertEquals(left.getBottomAt(6) * 4.8 / 4.4, template.anchor.getY(), 1e-3);
    assertEquals(40, template.positionX, 0);
    assertTrue(board.getLeftIssues().isEmpty() && board.getRightIssues().isEmpty());
  }

  @Test
  void betweenFailsOutsideTheSlicesAndNextToAPointedNose() {
    Slice left = BoardModelTest.round(20);
    Slice right = BoardModelTest.round(60);
    Board board = BoardModelTest.board(10, 20, 4, 6, left, right);
    // 70 lies past the right slice at 60, so the failure is recorded only among the right issues.
    assertThrows(GeometryException.class, () -> Slice.between(left, right, board, 70));
    assertTrue(board.getLeftIssues().isEmpty());
    assertEquals(1, board.getRightIssues().size());
    assertTrue(board.getRightIssues().get(0).contains("outside"));
    // A nose end slice has no width, so no point of the blend reaches the rail line.
    Slice nose = BoardModelTest.round(0);
    // Half-width 0 at the nose makes the slice at 0 a point.
    Board pointed = BoardModelTest.board(0, 20, 4, 6, nose, right);
    assertThrows(GeometryException.class, () -> Slice.between(nose, right, pointed, 30));
    // createTemplate reports the same failure by returning null instead of throwing.
    assertNull(Slice.createTemplate(pointed, 30));
  }

  @Test
  void addPointAtYSplitsASegmentWithoutChangingTheShape() {
    Slice slice = BoardModelTest.round(0);
    // Fits the unit slice to deck height 4 and rail x 10, the values recompute restores below.
    slice.setDimensions(4, 10);
    // Samples of the bottom and deck before the new vertex, compared afterwards.
    double[] before = {slice.getBottomAt(3), slice.getBottomAt(8), slice.getTopAt(5)};
    // The new vertex becomes index 1, between the centre-bottom point and the rail, at x = 6.
    slice.addPointAtY(6, false);
    List<Vertex> v = slice.getVertices();
    assertEquals(4, v.size());
    assertEquals(6, v.get(1).getPoint().getX(), 1e-9);
    assertEquals(before[0], slice.getBottomAt(3), 1e-9);
    assertEquals(before[1], slice.getBottomAt(8), 1e-9);
    assertEquals(before[2], slice.getTopAt(5), 1e-9);
  }

  @Test
  void anOutlineIsAppliedAtItsPlaceInTheSliceAndKeptByAClone() {
    Slice slice = BoardModelTest.round(0);
    // A clone, so the outline does not share a Vertex with the slice's own list.
    Vertex rail = (Vertex) ((Vertex) slice.getVertices().get(1)).clone();
    slice.setOutline(new Outline(new java.util.ArrayList<>(List.of(rail))));
    // Moved after being handed to the Outline; both the slice and its clone apply the moved
    // position.
    rail.translate(2, 0);
    Slice copy = (Slice) slice.clone();
    slice.applyOutline();
    copy.applyOutline();
    assertEquals(rail.getPoint().getX(), ((Vertex) slice.getVertices().get(1)).getPoint().getX(), 0);
    assertEquals(rail.getPoint().getX(), ((Vertex) copy.getVertices().get(1)).getPoint().getX(), 0);
    // Applying the outline moves the rail in place; the clone keeps three vertices.
    assertEquals(3, copy.getVertices().size());
  }

  @Test
  void recomputeFitsAnEditedSliceToItsDimensions() {
    Slice slice = BoardModelTest.round(0);
    slice.setDimensions(4, 10);
    // The rail is dragged to x = 15, past width 10; recompute brings it back to 10 and the deck to
    // 4.
    slice.setSecondVertex(new java.awt.geom.Point2D.Double(15, 2)); // rail dragged outwards
    slice.recompute();
    List<Vertex> v = slice.getVertices();
    assertEquals(10, v.get(1).getPoint().getX(), 1e-9);
    assertEquals(4, v.get(2).getPoint().getY(), 1e-9);
  }

  @Test
  void convexityFindsTheConcaveRowsOfTheBottom() throws Exception {
    // The bottom falls away from the centre line before it turns up to the rail.
    Slice concave = new Slice(40, new java.util.ArrayList<>(java.util.Arrays.asList(
        new Vertex(0, 0, 0, 0, 0.3, 0, false, false),
        new Vertex(0.5, -0.1, 0.4, -0.1, 0.6, -0.1, true, false),
        new Vertex(1, 0.5, 1, 0.1, 1, 0.9, true, false),
        new Vertex(0, 1, 0.6, 1, 0, 1, false, false))));
    Slice round = BoardModelTest.round(60);
    Board board = BoardModelTest.board(10, 20, 4, 6, concave, round);
    Convexity bottom = concave.convexityLeft(board);
    // leftIndices lists the concave rows; -1 as the first entry means there are none.
    int[] rows = bottom.indices.leftIndices();
    assertEquals(1, rows[0]);
    // The last concave row lies under x = 7, half the half-width 14 at 40.
    assertTrue(bottom.points[rows[rows.length - 1]][2] < 7); // only near the centre line
    assertEquals(-1, round.convexityLeft(board).indices.leftIndices()[0]);
    // The deck side of the same slice has no concave rows.
    assertEquals(-1, concave.convexityRight(board).indices.rightIndices()[0]);
  }

  @Test
  void convexityOfAnEmptySliceFailsWithTheIssueOnTheBoard() {
    // An empty slice has nothing to sample, so the convexity check fails.
    Slice empty = Slice.createEmpty(30);
    Board board = BoardModelTest.board(10, 20, 4, 6, empty);
    assertThrows(GeometryException.class, () -> empty.convexityRight(board));
    assertEquals(1, board.getRightIssues().size());
  }
}
