package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The board model. x runs along the board from the nose (0) to the tail; the outline gives the
 * half-width at x and the upper (deck) and lower (bottom) profiles the height at x, in cm.
 * Width, thickness and volume are derived from the curves; the cut and machine settings are
 * stored as they are read.
 */
public final class Board implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Distance from each end at which the 12" rockers are measured: one foot. */
    private static final double ROCKER_12_DISTANCE = 30.48;

    /** Samples along x for thickness and volume. */
    private static final int SAMPLES = 400;

    /** Set once a password-protected design has been opened. */
    private static boolean decrypted;

    private ProfileCurve outline = new ProfileCurve(0);
    private ProfileCurve upperProfile = new ProfileCurve(1);
    private ProfileCurve lowerProfile = new ProfileCurve(1);
    private List<Slice> slices = new ArrayList<>();
    /** A second board shown for comparison; not part of the design. */
    private transient Board ghost;

    private double length;
    private double noseRocker;
    private double tailRocker;
    private int format;
    private double spacing = 2.54;

    private final List<String> leftIssues = new ArrayList<>();
    private final List<String> rightIssues = new ArrayList<>();

    private String author;
    private String customer;
    private String modelName;
    private String comments;

    private double[] strut1 = new double[3];
    private double[] strut2 = new double[3];
    private double actuator1X;
    private double actuator2X;
    private double actuator3X;
    private String cutPath;
    private String blankPath;
    private double blankPivot;
    private double[] blankCoordinates = new double[3];
    private double boardPivot;
    private double[] boardCoordinates = new double[3];
    private int topCuts;
    private int topShoulderCuts;
    private int railCuts;
    private int bottomRailCuts;
    private int bottomCuts;
    private boolean doubleCutsEnabled;
    private double topDy;
    private double topDz;
    private double bottomDy;
    private double bottomDz;
    private double extraStringerTop;
    private double extraStringerBottom;
    private int regularSpeed;
    private int stringerTopSpeed;
    private int stringerBottomSpeed;
    private int railSpeed;
    private double maxAngle;
    private double safetyAngle;
    private double startAngle;
    private double stopTopAngle;
    private double stopBottomAngle;

    /** Records that a password-protected design was opened. */
    public static void markDecrypted() {
        decrypted = true;
    }

    // Curves and slices

    public final ProfileCurve getOutline() {
        return outline;
    }

    public final void setOutline(ProfileCurve outline) {
        this.outline = outline;
    }

    public final ProfileCurve getUpperProfile() {
        return upperProfile;
    }

    /** scaleToLength stretches the curve in x so that it spans the board length. */
    public final void setUpperProfile(ProfileCurve curve, boolean scaleToLength) {
        if (scaleToLength) {
            fitToLength(curve);
        }
        upperProfile = curve;
    }

    public final ProfileCurve getLowerProfile() {
        return lowerProfile;
    }

    /** scaleToLength stretches the curve in x so that it spans the board length. */
    public final void setLowerProfile(ProfileCurve curve, boolean scaleToLength) {
        if (scaleToLength) {
            fitToLength(curve);
        }
        lowerProfile = curve;
    }

    private void fitToLength(ProfileCurve curve) {
        double[] range = curve.xRange();
        double extent = range[1] - range[0];
        if (length > 0 && extent > 0) {
            curve.scale(length / extent, 1);
        }
    }

    /** The live list. */
    public final List<Slice> getSlices() {
        return slices;
    }

    /**
     * Takes the slices and fits each to the outline and profiles at its x: aligned to the origin,
     * then spanned to thicknessAt(x) and widthAt(x). Slices where the board has no width or
     * thickness, as at the nose and tail, collapse to the origin.
     */
    public final void setSlices(List<Slice> slices) {
        this.slices = new ArrayList<>(slices);
        refitSlices();
    }

    /**
     * recompute after setDimensions, as the editor does, so the extrema (and the height at the
     * widest point) are those of the scaled slice.
     */
    private void fit(Slice slice) {
        double x = slice.getX();
        slice.alignToOrigin();
        slice.setDimensions(thicknessAt(x), widthAt(x));
        slice.recompute();
    }

    /** The first slice, or an empty slice at 0 when there is none. */
    public final Slice getSlice() {
        if (slices.isEmpty()) {
            return Slice.createEmpty(0);
        }
        return slices.get(0);
    }

    public final Board getGhost() {
        return ghost;
    }

    public final void setGhost(Board ghost) {
        this.ghost = ghost;
    }

    /** Clears the sampled data of every slice. */
    public final void invalidate() {
        for (Slice slice : slices) {
            slice.clearDataCache();
        }
    }

    /** Tells the observers of Application.boardObservable that the board changed. */
    public final void notifyChanged() {
        Application.boardObservable.fire();
    }

    /** What the last Slice.between found wrong with its left slice. */
    public final List<String> getLeftIssues() {
        return leftIssues;
    }

    /** What the last Slice.between found wrong with its right slice. */
    public final List<String> getRightIssues() {
        return rightIssues;
    }

    /** Nothing in this program locks a board. */
    public final int getLockLevel() {
        return 0;
    }

    // Derived dimensions

    /** Half-width of the outline at x. */
    public final double widthAt(double x) {
        return outline.widthAt(x);
    }

    /** Deck height minus bottom height at x. */
    public final double thicknessAt(double x) {
        return upperProfile.widthAt(x) - lowerProfile.widthAt(x);
    }

    /** Twice the widest half-width of the outline. */
    public final double getWidth() {
        double widest = 0;
        for (double[] p : outline.sample(64)) {
            widest = Math.max(widest, p[1]);
        }
        return 2 * widest;
    }

    /** The largest thicknessAt, sampled along the deck. */
    public final double getThickness() {
        double[] range = upperProfile.xRange();
        double thickest = 0;
        for (int i = 0; i <= SAMPLES; i++) {
            double x = range[0] + (range[1] - range[0]) * i / SAMPLES;
            thickest = Math.max(thickest, thicknessAt(x));
        }
        return thickest;
    }

    /**
     * Scales the outline in y so that getWidth() becomes width, and refits the slices. A board
     * without width is left as it is.
     */
    public final void setWidth(double width) {
        double current = getWidth();
        if (current > 0) {
            outline.scale(1, width / current);
            refitSlices();
        }
    }

    /**
     * Scales both profiles in y so that getThickness() becomes thickness, and refits the slices.
     * A board without thickness is left as it is.
     */
    public final void setThickness(double thickness) {
        double current = getThickness();
        if (current > 0) {
            double factor = thickness / current;
            upperProfile.scale(1, factor);
            lowerProfile.scale(1, factor);
            refitSlices();
        }
    }

    private void refitSlices() {
        for (Slice slice : slices) {
            fit(slice);
        }
    }

    /** The stored length. */
    public final double getLength() {
        return length;
    }

    /** alongBottom: the length measured along the bottom curve; otherwise the stored length. */
    public final double getLength(boolean alongBottom) {
        if (!alongBottom) {
            return length;
        }
        double[][] points = lowerProfile.sample(64);
        double sum = 0;
        for (int i = 1; i < points.length; i++) {
            sum += Math.hypot(points[i][0] - points[i - 1][0], points[i][1] - points[i - 1][1]);
        }
        return sum;
    }

    /**
     * Stores the length. With scale, and a length already stored, the outline, the profiles and
     * the slice positions are first stretched in x to it.
     */
    public final void setLength(double length, boolean scale) {
        if (scale && this.length > 0) {
            double factor = length / this.length;
            outline.scale(factor, 1);
            upperProfile.scale(factor, 1);
            lowerProfile.scale(factor, 1);
            for (Slice slice : slices) {
                slice.setX(slice.getX() * factor);
            }
        }
        this.length = length;
    }

    /** The x extent of the outline. */
    public final double getOutlineLength() {
        double[] range = outline.xRange();
        return range[1] - range[0];
    }

    /**
     * The integral over the length of the cross-section area. The area at x is
     * widthAt · thicknessAt · computeIntegral() of the nearest slice that has an area, since
     * computeIntegral() is twice the half-section's area over half-width · thickness.
     */
    public final double getVolume() {
        List<Slice> measured = new ArrayList<>();
        List<Double> integrals = new ArrayList<>();
        for (Slice slice : slices) {
            double integral = slice.isTrivial() ? 0 : slice.computeIntegral();
            if (integral > 0 && !Double.isInfinite(integral)) {
                measured.add(slice);
                integrals.add(integral);
            }
        }
        if (measured.isEmpty()) {
            return 0;
        }
        double end = length > 0 ? length : getOutlineLength();
        double step = end / SAMPLES;
        double volume = 0;
        for (int i = 0; i <= SAMPLES; i++) {
            double x = i * step;
            int nearest = 0;
            for (int k = 1; k < measured.size(); k++) {
                if (Math.abs(measured.get(k).getX() - x) < Math.abs(measured.get(nearest).getX() - x)) {
                    nearest = k;
                }
            }
            double area = widthAt(x) * thicknessAt(x) * integrals.get(nearest);
            volume += (i == 0 || i == SAMPLES) ? area / 2 : area;
        }
        return volume * step;
    }

    public final double getNoseRocker() {
        return noseRocker;
    }

    public final void setNoseRocker(double noseRocker) {
        this.noseRocker = noseRocker;
    }

    public final double getTailRocker() {
        return tailRocker;
    }

    public final void setTailRocker(double tailRocker) {
        this.tailRocker = tailRocker;
    }

    /** Bottom height one foot from the nose above the lowest point of the bottom. */
    public final double getNoseRocker12() {
        return lowerProfile.widthAt(ROCKER_12_DISTANCE) - lowestBottom();
    }

    /** Bottom height one foot from the tail above the lowest point of the bottom. */
    public final double getTailRocker12() {
        return lowerProfile.widthAt(length - ROCKER_12_DISTANCE) - lowestBottom();
    }

    private double lowestBottom() {
        double lowest = Double.POSITIVE_INFINITY;
        for (double[] p : lowerProfile.sample(64)) {
            lowest = Math.min(lowest, p[1]);
        }
        return lowest == Double.POSITIVE_INFINITY ? 0 : lowest;
    }

    public final int getFormat() {
        return format;
    }

    public final void setFormat(int format) {
        this.format = format;
    }

    /** Sampling distance across a slice (cm); the convexity checks sample at half of it. */
    public final double getSpacing() {
        return spacing;
    }

    // Meta

    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final String getCustomer() {
        return customer;
    }

    public final void setCustomer(String customer) {
        this.customer = customer;
    }

    public final String getModelName() {
        return modelName;
    }

    public final void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public final String getComments() {
        return comments;
    }

    public final void setComments(String comments) {
        this.comments = comments;
    }

    // Machine and cut settings

    public final double[] getStrut1() {
        return strut1;
    }

    public final void setStrut1(double[] strut1) {
        this.strut1 = strut1;
    }

    public final double[] getStrut2() {
        return strut2;
    }

    public final void setStrut2(double[] strut2) {
        this.strut2 = strut2;
    }

    public final double getActuator1X() {
        return actuator1X;
    }

    public final void setActuator1X(double actuator1X) {
        this.actuator1X = actuator1X;
    }

    public final double getActuator2X() {
        return actuator2X;
    }

    public final void setActuator2X(double actuator2X) {
        this.actuator2X = actuator2X;
    }

    public final double getActuator3X() {
        return actuator3X;
    }

    public final void setActuator3X(double actuator3X) {
        this.actuator3X = actuator3X;
    }

    public final String getCutPath() {
        return cutPath;
    }

    public final void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public final String getBlankPath() {
        return blankPath;
    }

    public final void setBlankPath(String blankPath) {
        this.blankPath = blankPath;
    }

    public final double getBlankPivot() {
        return blankPivot;
    }

    public final void setBlankPivot(double blankPivot) {
        this.blankPivot = blankPivot;
    }

    public final double[] getBlankCoordinates() {
        return blankCoordinates;
    }

    public final void setBlankCoordinates(double[] blankCoordinates) {
        this.blankCoordinates = blankCoordinates;
    }

    public final double getBoardPivot() {
        return boardPivot;
    }

    public final void setBoardPivot(double boardPivot) {
        this.boardPivot = boardPivot;
    }

    public final double[] getBoardCoordinates() {
        return boardCoordinates;
    }

    public final void setBoardCoordinates(double[] boardCoordinates) {
        this.boardCoordinates = boardCoordinates;
    }

    public final int getTopCuts() {
        return topCuts;
    }

    public final void setTopCuts(int topCuts) {
        this.topCuts = topCuts;
    }

    public final int getTopShoulderCuts() {
        return topShoulderCuts;
    }

    public final void setTopShoulderCuts(int topShoulderCuts) {
        this.topShoulderCuts = topShoulderCuts;
    }

    public final int getRailCuts() {
        return railCuts;
    }

    public final void setRailCuts(int railCuts) {
        this.railCuts = railCuts;
    }

    public final int getBottomRailCuts() {
        return bottomRailCuts;
    }

    public final void setBottomRailCuts(int bottomRailCuts) {
        this.bottomRailCuts = bottomRailCuts;
    }

    public final int getBottomCuts() {
        return bottomCuts;
    }

    public final void setBottomCuts(int bottomCuts) {
        this.bottomCuts = bottomCuts;
    }

    public final boolean isDoubleCutsEnabled() {
        return doubleCutsEnabled;
    }

    public final void setDoubleCutsEnabled(boolean doubleCutsEnabled) {
        this.doubleCutsEnabled = doubleCutsEnabled;
    }

    public final double getTopDy() {
        return topDy;
    }

    public final void setTopDy(double topDy) {
        this.topDy = topDy;
    }

    public final double getTopDz() {
        return topDz;
    }

    public final void setTopDz(double topDz) {
        this.topDz = topDz;
    }

    public final double getBottomDy() {
        return bottomDy;
    }

    public final void setBottomDy(double bottomDy) {
        this.bottomDy = bottomDy;
    }

    public final double getBottomDz() {
        return bottomDz;
    }

    public final void setBottomDz(double bottomDz) {
        this.bottomDz = bottomDz;
    }

    public final double getExtraStringerTop() {
        return extraStringerTop;
    }

    public final void setExtraStringerTop(double extraStringerTop) {
        this.extraStringerTop = extraStringerTop;
    }

    public final double getExtraStringerBottom() {
        return extraStringerBottom;
    }

    public final void setExtraStringerBottom(double extraStringerBottom) {
        this.extraStringerBottom = extraStringerBottom;
    }

    public final int getRegularSpeed() {
        return regularSpeed;
    }

    public final void setRegularSpeed(int regularSpeed) {
        this.regularSpeed = regularSpeed;
    }

    public final int getStringerTopSpeed() {
        return stringerTopSpeed;
    }

    public final void setStringerTopSpeed(int stringerTopSpeed) {
        this.stringerTopSpeed = stringerTopSpeed;
    }

    public final int getStringerBottomSpeed() {
        return stringerBottomSpeed;
    }

    public final void setStringerBottomSpeed(int stringerBottomSpeed) {
        this.stringerBottomSpeed = stringerBottomSpeed;
    }

    public final int getRailSpeed() {
        return railSpeed;
    }

    public final void setRailSpeed(int railSpeed) {
        this.railSpeed = railSpeed;
    }

    public final double getMaxAngle() {
        return maxAngle;
    }

    public final void setMaxAngle(double maxAngle) {
        this.maxAngle = maxAngle;
    }

    public final double getSafetyAngle() {
        return safetyAngle;
    }

    public final void setSafetyAngle(double safetyAngle) {
        this.safetyAngle = safetyAngle;
    }

    public final double getStartAngle() {
        return startAngle;
    }

    public final void setStartAngle(double startAngle) {
        this.startAngle = startAngle;
    }

    public final double getStopTopAngle() {
        return stopTopAngle;
    }

    public final void setStopTopAngle(double stopTopAngle) {
        this.stopTopAngle = stopTopAngle;
    }

    public final double getStopBottomAngle() {
        return stopBottomAngle;
    }

    public final void setStopBottomAngle(double stopBottomAngle) {
        this.stopBottomAngle = stopBottomAngle;
    }
}
