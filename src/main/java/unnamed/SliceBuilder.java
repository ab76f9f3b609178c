package unnamed;

/**
 * Samples a slice into rows {normalX, normalY, x, y}: (normalX, normalY) is the outward unit
 * normal and (x, y) the point, x being the distance from the centre line. Uses the slice's own
 * engine (getBotAndNormal, getTopAndNormal).
 */
public final class SliceBuilder {
    /** Rows of a whole slice when no count is given; the same for every slice. */
    public static final int DEFAULT_COUNT = 100;

    private final double spacing;

    public SliceBuilder(Board board) {
        this(board, board.getSpacing());
    }

    /** spacing is the distance in x between the samples of buildLeft and buildRight. */
    public SliceBuilder(Board board, double spacing) {
        this.spacing = spacing;
    }

    /** The whole slice in DEFAULT_COUNT rows. */
    public final SliceData build(Slice slice) {
        return build(slice, DEFAULT_COUNT);
    }

    /**
     * The whole slice in n rows, in slice order: the first half (rounded up) along the bottom at
     * even steps from x = 0 to the widest point, the rest along the deck at even steps back to
     * x = 0. Slices of equal n pair row by row at the same fractions of their width.
     */
    public final SliceData build(Slice slice, int n) {
        double width = slice.getTrueHeight();
        int bottomCount = (n + 1) / 2;
        int deckCount = n - bottomCount;
        double[][] rows = new double[n][];
        for (int i = 0; i < bottomCount; i++) {
            double x = bottomCount == 1 ? 0 : width * i / (bottomCount - 1);
            rows[i] = row(x, slice.getBotAndNormal(x));
        }
        for (int j = 0; j < deckCount; j++) {
            double x = width * (deckCount - 1 - j) / deckCount;
            rows[bottomCount + j] = row(x, slice.getTopAndNormal(x));
        }
        return new SliceData(rows);
    }

    /** The bottom run, from x = 0 out to the widest point, every spacing and at the widest point. */
    public final SliceData buildLeft(Slice slice) throws SliceException {
        double[] xs = stations(slice);
        double[][] rows = new double[xs.length][];
        for (int i = 0; i < xs.length; i++) {
            rows[i] = row(xs[i], slice.getBotAndNormal(xs[i]));
        }
        return new SliceData(rows);
    }

    /** The deck run, from the widest point back to x = 0, at the same x as buildLeft. */
    public final SliceData buildRight(Slice slice) throws SliceException {
        double[] xs = stations(slice);
        double[][] rows = new double[xs.length][];
        for (int i = 0; i < xs.length; i++) {
            double x = xs[xs.length - 1 - i];
            rows[i] = row(x, slice.getTopAndNormal(x));
        }
        return new SliceData(rows);
    }

    /** 0, spacing, 2 spacing ... below the widest point, then the widest point. */
    private double[] stations(Slice slice) throws SliceException {
        if (slice.isTrivial()) {
            throw new SliceException("slice at x = " + slice.getX() + " is empty");
        }
        double width = slice.getTrueHeight();
        int steps = (int) Math.ceil(width / spacing);
        double[] xs = new double[Math.max(steps, 0) + 1];
        for (int i = 0; i < xs.length - 1; i++) {
            xs[i] = i * spacing;
        }
        xs[xs.length - 1] = width;
        return xs;
    }

    /** {normalX, normalY, x, y} from the engine's {y, normalX, normalY}. */
    private static double[] row(double x, double[] valueAndNormal) {
        return new double[] {valueAndNormal[1], valueAndNormal[2], x, valueAndNormal[0]};
    }
}
