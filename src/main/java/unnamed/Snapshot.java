package unnamed;

import java.io.Serializable;

/**
 * Marker pushed on a slice's undo stack before addPointAtY changes its vertices; it carries no
 * data.
 */
public final class Snapshot implements Serializable {
    private static final long serialVersionUID = 1L;
}
