package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * Pushed on a slice's undo stack before addPointAtY changes its vertices; it holds clones of the
 * vertices as they stood then.
 */
public final class Snapshot implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List vertices;

    public Snapshot(List vertices) {
        this.vertices = vertices;
    }
}
