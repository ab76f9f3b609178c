package unnamed;

import java.util.List;

/**
 * A piecewise cubic Bezier curve made of vertices, with its guide points kept in a Boundary.
 */
public interface Curve {
    /** The vertices in order; the live list. */
    List<Vertex> getVertices();

    void setVertices(List<Vertex> vertices);

    Vertex firstVertex();

    Vertex lastVertex();

    /** Adds a guide point at (x, y) to the boundary. */
    void addConstraint(double x, double y);

    Boundary getBoundary();

    /** A copy that shares no vertex with this curve. */
    Object clone();
}
