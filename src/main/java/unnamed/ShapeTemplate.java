package unnamed;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * The outline of an interpolated slice, drawn as a guide: points {x, y} in slice order, the anchor
 * where the rail line meets it, and the board x it belongs to.
 */
public final class ShapeTemplate implements Serializable {
    private static final long serialVersionUID = 1L;

    public double[][] points;
    public Point2D anchor;
    public double positionX;

    public ShapeTemplate(double[][] points, Point2D anchor, double positionX) {
        this.points = points;
        this.anchor = anchor;
        this.positionX = positionX;
    }
}
