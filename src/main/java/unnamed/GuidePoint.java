package unnamed;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A point the user places next to a curve as a drawing aid.
 */
public final class GuidePoint implements Serializable {
    private static final long serialVersionUID = 1L;

    public Point2D position;

    public GuidePoint(Point2D position) {
        this.position = position;
    }
}
