/*
 * Builds a cross-section at an x between two slices of a board, either by blending their indexed
 * data or, when one side has fewer than two vertices, by scaling the other side alone. Each side's
 * (x, z) pairs are divided by that side's board width and thickness. They are then mixed by
 * distance weights and multiplied by the width and thickness at the new x. Besides the values, it
 * records a z range and the first point that reaches the blended threshold x. All work happens in
 * the constructors, and results are read through the public fields.
 */
package unnamed;

import java.awt.geom.Point2D;

/**
 * Slice interpolated between two neighbouring slices of a board.
 */
public final class InterpolatedSlice {
  /**
   * Interpolated x and z values, one pair for each entry of the slice data.
   */
  public double[][] values;

  /** our x-coordinate */
  public double x;

  /** maximum z-coordinate of computed full slice */
  double maxZ;
  /** minimum z-coordinate of computed full slice */
  double minZ;
  

  /** The point where the values first come within 0.05 of the threshold
      or pass it. */
  public Point2D matchPoint;
  
  private InterpolatedSlice(Slice left, Slice right, Board board, double interX) {
    this.x = interX;
    // -1 makes getIndexedData return the slice's default cached build rather than one made for a
    // row count.
    interpolate(left, right, board, interX, -1);
  }
  
  /** indexLimit is ignored. */
  private InterpolatedSlice(Slice left, Slice right, Board board, double interX, int indexLimit) {
    this.x = interX;
    interpolate(left, right, board, interX, -1);
  }

  /**
   * The byte marker only selects this overload, which Slice.createIntermediate uses; it delegates
   * to the four-argument constructor.
   */
  InterpolatedSlice(Slice left, Slice right, Board board, double interX, byte marker) {
    this(left, right, board, interX);
  }

  /**
   * The char marker only selects this overload, which Slice.createIntermediateAt uses; both routes
   * end in interpolate with -1.
   */
  InterpolatedSlice(Slice left, Slice right, Board board, double interX, char marker) {
    this(left, right, board, interX, -1);
  }

  /**
   * A trivial side is replaced by scaling the other slice alone. Otherwise interX must lie within
   * [leftX, rightX]. rightWeight weights the right slice: leftX 0, rightX 10 and interX 2.5 give
   * rightWeight 0.25 and leftWeight 0.75.
   */
  private void interpolate(Slice left, Slice right, Board board, double interX, int indexLimit) {
    if (left.isTrivial()) {
      extrapolate(right, board, interX, indexLimit);
      return;
    } else if (right.isTrivial()) {
      extrapolate(left, board, interX, indexLimit);
      return;
    }
    
    double leftX = left.getX();
    double rightX = right.getX();
    // The negated form also rejects a NaN interX, since every comparison with NaN is false.
    if (!(interX <= rightX && leftX <= interX)) {
      throw new IllegalArgumentException("x = " + interX + " is "
          + "not between the slices (" + leftX + ", " + rightX);
    }
    
    double rightWeight = (interX - leftX) / (rightX - leftX);
    double leftWeight = 1 - rightWeight;            
    
    double[][] leftValues = left.getIndexedData(board, indexLimit).values;
    double[][] rightValues = right.getIndexedData(board, indexLimit).values;
    // The row count follows the left data; the right data is read at the same indices, so it needs
    // at least as many rows.
    final int length = leftValues.length;
    final double xFactor = board.widthAt(interX);
    final double yFactor = board.thicknessAt(interX);
    final double leftWidth = board.widthAt(leftX);
    final double leftThickness = board.thicknessAt(leftX);
    final double rightWidth = board.widthAt(rightX);
    final double rightThickness = board.thicknessAt(rightX);
    
    // Each side's x is divided by the board width at that side and z by its thickness, and the
    // blend is then multiplied by the width and thickness at interX. Example: widths 10 and 20,
    // width 15 at interX, equal weights, left x 4 and right x 6 give 15·(0.5·4/10 + 0.5·6/20) =
    // 5.25.
    final double leftXWeight = leftWeight / leftWidth;
    final double rightXWeight = rightWeight / rightWidth;
    final double leftYWeight = leftWeight / leftThickness;
    final double rightYWeight = rightWeight / rightThickness;

    final double[][] combined = new double[length][2];
    
    // Each slice's findThresholdX is blended with the same width weights, so the threshold is on
    // the same scale as combined[i][0].
    double threshold = xFactor * (leftXWeight * left.findThresholdX()
        + rightXWeight * right.findThresholdX());
    for (int i = 0; i < length; i ++) {
      // A row that is null on either side stays {0, 0} and takes no part in the z range or the
      // match search.
      if (leftValues[i] != null && rightValues[i] != null) {
        combined[i][0] = xFactor * (leftXWeight * leftValues[i][2]
            + rightXWeight * rightValues[i][2]);
        combined[i][1] = yFactor * (leftYWeight * leftValues[i][3]
            + rightYWeight * rightValues[i][3]);

        // minZ and maxZ start at 0 and only move outward, so the recorded range always includes 0.
        if (combined[i][1] < minZ) {
            minZ = combined[i][1];
        }
        if (combined[i][1] > maxZ) {
            maxZ = combined[i][1];
        }
      
        // The first row whose x is within 0.05 of the threshold, or at or past it, fixes
        // matchPoint; later rows leave it unchanged.
        boolean isMatch = (Math.abs(threshold - combined[i][0]) < 0.05d);
        
        // match point
        if (matchPoint == null && (isMatch || combined[i][0] >= threshold)) {
          double x, y;
          // The first row has no previous row to interpolate from, so the row itself is used.
          if (i == 0) {
            x = combined[i][0];
            y = combined[i][1];
          } else {
            // Linear interpolation between the previous row and this one at the threshold; a
            // previous x of 4, this x of 6 and threshold 5 give factor 0.5 and a point midway
            // between the two rows.
            double factor = (threshold - combined[i - 1][0])
                / (combined[i][0] - combined[i - 1][0]);
            x = factor*combined[i][0] + (1 - factor)*combined[i - 1][0];
            y = factor*combined[i][1] + (1 - factor)*combined[i - 1][1];
          }
          matchPoint = new Point2D.Double(x, y);
        }

        
      }
    }
    
    this.values = combined;
  }
  

  
  private void extrapolate(Slice slice, Board board, double interX, int indexLimit) {
    double sliceX = slice.getX();
    double[][] oldValues = slice.getIndexedData(board, indexLimit).values;
    final int length = oldValues.length;
    // Ratios of the board's width and thickness at interX to those at the slice's own x; a width
    // of 24 at the slice and 12 at interX give xFactor 0.5.
    double xFactor = board.widthAt(interX) / board.widthAt(sliceX);
    double yFactor = board.thicknessAt(interX) / board.thicknessAt(sliceX);
    double[][] combined = new double[length][2];
    for (int i = 0; i < length; i ++) {
      // Columns 2 and 3 of the slice data give the x and z pair, as in interpolate.
      combined[i][0] = xFactor * oldValues[i][2];
      combined[i][1] = yFactor * oldValues[i][3];
      
      if (combined[i][1] < minZ) {
          minZ = combined[i][1];
      }
      if (combined[i][1] > maxZ) {
          maxZ = combined[i][1];
      }
    }
    this.values = combined;
    
    // match point
    Point2D originalMatchPoint = slice.thresholdPoint();
    matchPoint = new Point2D.Double(xFactor * originalMatchPoint.getX(),
        yFactor * originalMatchPoint.getY());
  }
  

    
}
