package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Convexity check of one run of a slice: the sampled rows {normalX, normalY, x, y} in slice order
 * and the rows where the surface turns concave.
 */
public final class Convexity {
    /** Turns of the normal smaller than this count as straight. */
    private static final double TOLERANCE = 1e-9;

    public double[][] points;
    public Indices indices;

    /**
     * bottom says the rows are the bottom run (from the centre out to the widest point); otherwise
     * they are the deck run (from the widest point back to the centre).
     */
    public Convexity(double[][] points, boolean bottom) {
        this.points = points;
        int[] concave = concaveRows(points);
        int[] none = new int[] {-1};
        indices = bottom ? new Indices(concave, none) : new Indices(none, concave);
    }

    /**
     * Rows whose outward normal turns clockwise from the row before: walking the slice in order,
     * the surface bends inwards there. {-1} when there is none.
     */
    private static int[] concaveRows(double[][] points) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 1; i < points.length; i++) {
            double[] a = points[i - 1];
            double[] b = points[i];
            if (a[0] * b[1] - a[1] * b[0] < -TOLERANCE) {
                rows.add(i);
            }
        }
        if (rows.isEmpty()) {
            return new int[] {-1};
        }
        int[] result = new int[rows.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = rows.get(i);
        }
        return result;
    }

    /**
     * Concave rows of the bottom run (left) and of the deck run (right); a side that was not
     * checked holds {-1}.
     */
    public static final class Indices {
        private final int[] left;
        private final int[] right;

        Indices(int[] left, int[] right) {
            this.left = left;
            this.right = right;
        }

        public final int[] leftIndices() {
            return left;
        }

        public final int[] rightIndices() {
            return right;
        }
    }
}
