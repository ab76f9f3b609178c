package unnamed;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A curve along the board: the outline (kind 0, half-width y at x) or a profile (kind 1, height
 * at x). Its vertices run along x.
 */
public final class ProfileCurve implements Curve, Serializable {
    private static final long serialVersionUID = 1L;

    private final int kind;
    private double length;
    private List<Vertex> vertices;
    private Boundary boundary = new Boundary(new ArrayList<GuidePoint>());

    /** An empty curve of the given kind. */
    public ProfileCurve(int kind) {
        this(0, new ArrayList<Vertex>(), kind);
    }

    /** Keeps vertices itself, not a copy. */
    public ProfileCurve(double length, List<Vertex> vertices, int kind) {
        this.length = length;
        this.vertices = vertices;
        this.kind = kind;
    }

    @Override
    public final List<Vertex> getVertices() {
        return vertices;
    }

    @Override
    public final void setVertices(List<Vertex> vertices) {
        this.vertices = vertices;
    }

    @Override
    public final Vertex firstVertex() {
        return vertices.get(0);
    }

    @Override
    public final Vertex lastVertex() {
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public final void addConstraint(double x, double y) {
        boundary.addGuidePoint(new GuidePoint(new Point2D.Double(x, y)));
    }

    @Override
    public final Boundary getBoundary() {
        return boundary;
    }

    /**
     * The curve's y at x, on the first segment whose end points' x range holds x. Outside the
     * curve the y of the nearer end point; an empty curve gives 0.
     */
    public final double widthAt(double x) {
        if (vertices.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < vertices.size() - 1; i++) {
            Vertex v = vertices.get(i);
            Vertex next = vertices.get(i + 1);
            double x0 = v.getPoint().x;
            double x1 = next.getPoint().x;
            if (x >= Math.min(x0, x1) && x <= Math.max(x0, x1)) {
                return v.valueAt(x, next, false);
            }
        }
        Point2D.Double first = firstVertex().getPoint();
        Point2D.Double last = lastVertex().getPoint();
        return Math.abs(x - first.x) <= Math.abs(x - last.x) ? first.y : last.y;
    }

    /** Smallest and largest x of the vertex points, {0, 0} for an empty curve. */
    final double[] xRange() {
        if (vertices.isEmpty()) {
            return new double[] {0, 0};
        }
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Vertex v : vertices) {
            min = Math.min(min, v.getPoint().x);
            max = Math.max(max, v.getPoint().x);
        }
        return new double[] {min, max};
    }

    /**
     * Points along the curve, perSegment of them per segment plus the last point: {x, y} rows.
     */
    final double[][] sample(int perSegment) {
        if (vertices.isEmpty()) {
            return new double[0][];
        }
        double[][] points = new double[(vertices.size() - 1) * perSegment + 1][];
        int k = 0;
        for (int i = 0; i < vertices.size() - 1; i++) {
            double[] xc = vertices.get(i).xCoefficients(vertices.get(i + 1));
            double[] yc = vertices.get(i).yCoefficients(vertices.get(i + 1));
            for (int j = 0; j < perSegment; j++) {
                double t = (double) j / perSegment;
                points[k++] = new double[] {Vertex.evaluate(t, xc), Vertex.evaluate(t, yc)};
            }
        }
        Point2D.Double last = lastVertex().getPoint();
        points[k] = new double[] {last.x, last.y};
        return points;
    }

    /** Multiplies every x (and the length) by fx and every y by fy, guide points included. */
    final void scale(double fx, double fy) {
        for (Vertex v : vertices) {
            v.scale(fx, fy);
        }
        for (GuidePoint g : boundary.getGuidePoints()) {
            g.position.setLocation(g.position.getX() * fx, g.position.getY() * fy);
        }
        length *= fx;
    }

    /** A deep copy: cloned vertices and guide points. */
    @Override
    public final Object clone() {
        List<Vertex> copy = new ArrayList<>(vertices.size());
        for (Vertex v : vertices) {
            copy.add((Vertex) v.clone());
        }
        ProfileCurve curve = new ProfileCurve(length, copy, kind);
        for (GuidePoint g : boundary.getGuidePoints()) {
            curve.addConstraint(g.position.getX(), g.position.getY());
        }
        return curve;
    }

}
