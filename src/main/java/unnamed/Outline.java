package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A run of vertices that a slice copies over its own from its start index (Slice.applyOutline).
 */
public final class Outline implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private final List<Vertex> vertices;

    public Outline(List<Vertex> vertices) {
        this.vertices = vertices;
    }

    /** Re-aligns the controls of every smooth vertex. */
    public final void refresh() {
        for (Vertex v : vertices) {
            v.update();
        }
    }

    /** The live list. */
    public final List<Vertex> getVertices() {
        return vertices;
    }

    /** A copy with cloned vertices. */
    @Override
    public final Object clone() {
        List<Vertex> copy = new ArrayList<>(vertices.size());
        for (Vertex v : vertices) {
            copy.add((Vertex) v.clone());
        }
        return new Outline(copy);
    }
}
