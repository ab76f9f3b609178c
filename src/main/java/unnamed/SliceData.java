package unnamed;

import java.io.Serializable;

/**
 * Samples of a slice, one row {normalX, normalY, x, y} per sample.
 */
public final class SliceData implements Serializable {
    private static final long serialVersionUID = 1L;

    public double[][] values;

    public SliceData(double[][] values) {
        this.values = values;
    }
}
