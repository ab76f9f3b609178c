package unnamed;

import java.awt.geom.AffineTransform;

/**
 * A closed curve holding the shape of a slice.
 */
public interface SliceContainer extends Curve {
    void applyOutline();

    int getStartIndex();

    int getEndIndex();

    AffineTransform getMirrorTransform();

    Outline getOutline();

    void setOutline(Outline outline);

    double getSliceHeight();

    /** Index of the first vertex equal to v in point and controls, or -1. */
    int indexOf(Vertex v);

    boolean isClosed();

    boolean isEditable();

    boolean isFlat();

    boolean isLocked();

    void removeVertex(int index);

    /** Applies at to every vertex in place. */
    void transform(AffineTransform at);
}
