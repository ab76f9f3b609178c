package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The guide points of a curve.
 */
public final class Boundary implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<GuidePoint> guidePoints;

    /** Keeps a copy of the given guide points. */
    public Boundary(List<GuidePoint> guidePoints) {
        this.guidePoints = new ArrayList<>(guidePoints);
    }

    public final void addGuidePoint(GuidePoint point) {
        guidePoints.add(point);
    }

    /** The live list. */
    public final List<GuidePoint> getGuidePoints() {
        return guidePoints;
    }
}
