/*
 * Holds one cross-section of a board as an ordered list of vertices, each consecutive pair forming
 * a segment. It answers queries on that shape: top and bottom z at a given height, curvature, an
 * estimated area ratio and threshold positions. The constructors shift the vertices so the first
 * point's y is 0. rescale then scales them so maxY, the largest value from the segments' maxPoint,
 * matches trueHeight and the first-to-last y span matches volumeScale. Segment coefficients and
 * SliceBuilder results are cached lazily and dropped by clearCache, clearDataCache or recompute.
 * Static methods turn slices into InterpolatedSlice and ShapeTemplate objects, reporting failures
 * through the board's issue lists.
 */
package unnamed;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Slices can be made out of a single vertex.
 *  isTrivial() and isDegenerate() both return true if the slice is made
 *   from fewer than two vertices
 */
public final class Slice implements Serializable, SliceContainer {
    /**
     * Positions of the outline's first and last vertex in vertices, set by setOutline; -1 until
     * then, or when indexOf finds no equal vertex.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    
    private Outline outline;
    
    private double sliceX;
    
    /** vertices forming the shape of the slice */
    private List vertices;

    /** mirror transform for slices */
    private static AffineTransform mirrorTransform = AffineTransform.getScaleInstance(-1, 1);
    
    /**
     * Targets for rescale: maxY is scaled to trueHeight and spanY to volumeScale; both stay 0
     * until setDimensions.
     */
    private double trueHeight, volumeScale;

    public double xFraction = -1; // fraction of trueHeight giving the x threshold; -1 uses the default
    public double thresholdFraction = -1; // fraction of trueHeight giving the threshold point; -1 searches for it
    
    /** Extrema of the derivative over the slice as a whole */
    private double maxDerivative, minDerivative;
    /** Largest y reached by the slice and the span between its first and last vertex */
    private double maxY, spanY;
    /** z at maxY */
    private double maxYZ;
    
    /**
     * Last segment index before the maximum y is reached;
     *  used by the index searches
     */
    private int lastValidIndex = 1;
    
    // cached data comes afterward
    
    // per-segment coefficients and their derivatives
    private double[][] leftValues, leftNormals, rightValues, rightNormals;
    
    /**
     * Receives a copy of the vertices before addPointAtY changes them.
     */
    private Deque undoStack = new ArrayDeque();
    
    private Boundary boundary;

    /** intermediate slice corresponding to this slice */
    public InterpolatedSlice intermediate;

    /** Template drawn behind this slice while it is edited; set when the slice is inserted. */
    public ShapeTemplate template;
    
    /**
     * 0 means not yet computed; computeIntegral reuses only a positive value, and setVertices and
     * resetCachedIntegral set it back to 0.
     */
    private double cachedIntegral = 0;
    
    /**
     * cachedIndexed holds the latest getIndexedData build, whatever row count it was made for;
     * cachedLeft and cachedRight hold the buildLeft and buildRight results.
     */
    private SliceData cachedIndexed;
    private SliceData cachedLeft;
    private SliceData cachedRight;
    
    /**
     * Leaves vertices null, so methods that read them need setVertices first.
     */
    public Slice(double sX) {
        sliceX = sX;
    }
    
    /**
     * The list is kept rather than copied, needs at least one vertex, and is shifted so its first
     * point's y is 0.
     */
    public Slice(double sX, List verts) {
        sliceX = sX;
        vertices = verts;
        alignToOrigin();
    }
    
    public Slice(double sX, List verts, List guidePoints) {
        this(sX, verts);
        boundary = new Boundary(guidePoints);
    }
    
    public final void updateVertices() {
        // Only calls update on each vertex; caches and extrema keep their values.
        for (Vertex v : (List<Vertex>) vertices) {
            v.update();
        }
    }
    
    public final void alignToOrigin() {
        // Every vertex moves in y by minus the first point's y; a first y of 3 moves all vertices
        // down by 3. Extrema are recomputed either way.
        double yTranslate = -((Vertex) vertices.get(0)).getPoint().getY();
        if (yTranslate != 0) {
            for (Vertex v : (List<Vertex>) vertices) {
                v.translate(0, yTranslate);
            }
        }
        recomputeExtrema();
    }

    /**
     * The copy holds cloned vertices realigned by the constructor, and a copy of the outline at
     * the same start and end index. Dimensions, fractions, boundary, caches and undo history start
     * at their defaults.
     */
    @Override
    public final Object clone() {
        List newVertices = new ArrayList(vertices.size());
        for (Vertex vertex : (List<Vertex>) vertices) {
            newVertices.add(vertex.clone());
        }
        Slice clone = new Slice(sliceX, newVertices);
        if (outline != null) {
            clone.outline = (Outline)outline.clone();
            clone.startIndex = startIndex;
            clone.endIndex = endIndex;
        }
        return clone;
    }
    
    /** Create an empty slice at the given x-coordinate. */
    public static Slice createEmpty(double sliceX) {
        // A single vertex at the origin, so the slice is trivial, and an interpolation with it as
        // one side scales the other side instead.
        List newVertices = new ArrayList();
        newVertices.add(new Vertex(0, 0, 0, 0, 0, 0, false, false));
        return new Slice(sliceX, newVertices);
    }
    
    public final void addPointAtY(double y, boolean goingDown) {
        // This local startIndex is a segment index from the height searches and is distinct from
        // the outline field of that name; -1 arises only when y exceeds maxY.
        int startIndex = goingDown ? findIndexDescending(y) : findIndexAscending(y);
        if (startIndex < 0) {
            throw new IllegalArgumentException("addPointAtY: y = " + y + " out of range");
        }
        // The snapshot is taken after the range check, so a rejected y leaves the undo stack
        // unchanged.
        undoStack.push(takeSnapshot());
        // The new vertex splits segment startIndex and goes between its two ends.
        Vertex newVertex = vertexAt(startIndex).splitAt(y, vertexAt(startIndex + 1));
        vertices.add(startIndex + 1, newVertex);
    }

    @Override
    public final List getVertices() {
        return vertices;
    }
    
    public final List verticesBeyondThreshold() {
    	// The comparison is strict, so a vertex exactly at the x threshold is left out; with the
    	// default fraction and trueHeight 20 the threshold is 13.2.
    	double x = getXThreshold();
    	List result = new ArrayList();
    	for (Vertex vert : (List<Vertex>) vertices) {
    		if (vert.getPoint().getX() > x) {
    			result.add(vert);
    		}
    	}
    	return result;
    }

    public final Point2D thresholdPoint() {
        double x = findThresholdX();
        // z comes from getBottomAt, so the ascending segment search decides which segment is read.
        return new Point2D.Double(x, getBottomAt(x));
    }

    public final Vertex secondVertex() {
        // A one-vertex slice answers with its only vertex; setSecondVertex has no such fallback
        // and needs two vertices.
        if (vertices.size() == 1) {
            return (Vertex) vertices.get(0);
        }
        return (Vertex) vertices.get(1);
    }
    
    public final void setSecondVertex(Point2D.Double p) {
        ((Vertex) vertices.get(1)).setPoint(p);
    }
    
    @Override
    public final Boundary getBoundary() {
        // Created lazily and empty, so callers never receive null.
        if (boundary == null) {
            boundary = new Boundary(new ArrayList());
        }
        return boundary;
    }
    
    @Override
    public final void setVertices(List newVertices) {
        // Only the integral cache is reset; coefficient and data caches and the extrema keep their
        // old values until clearCache or recompute.
        vertices = newVertices;
        cachedIntegral = 0;
    }
    
    private Vertex vertexAt(int index) {
        return (Vertex)vertices.get(index);
    }

    @Override
    public final void removeVertex(final int index) {
        vertices.remove(index);
    }

    @Override
    public final Vertex firstVertex() {
        return vertexAt(0);
    }
    
    @Override
    public final Vertex lastVertex() {
        return vertexAt(vertices.size() - 1);
    }
    
    @Override
    public final int indexOf(Vertex query) {
        // Vertices match by equal coordinates of point, controlIn and controlOut, not by identity,
        // and the first equal vertex wins; an index that reaches the size means no match.
        Point2D origin = query.getPoint();
        Point2D queryIn = query.controlIn;
        Point2D queryOut = query.controlOut;
        int index = 0;
        for (Vertex vertex : (List<Vertex>) vertices) {
            if (origin.equals(vertex.getPoint())) {
                if (queryIn.equals(vertex.controlIn)) {
                    if (queryOut.equals(vertex.controlOut)) break;
                }
            }
            index ++;
        }
        if (index < vertices.size()) {
            return index;
        }
        // didn't find it
        return -1;
    }

    @Override
    public final void addConstraint(double x, double y) {
        getBoundary().addGuidePoint(new GuidePoint(new Point2D.Double(x, y)));
    }
    
    private Snapshot takeSnapshot() {
        List newVertices = new ArrayList(vertices.size());
        for (Vertex vertex : (List<Vertex>) vertices) {
            newVertices.add(vertex.clone());
        }
        return new Snapshot(newVertices);
    }
    
    /**
     * Every slice returns the same static instance, a scale of -1 on x, so changing it affects all
     * slices.
     */
    @Override
    public final AffineTransform getMirrorTransform() {
        return mirrorTransform;
    }
    
    /**
     * Returns true if this slice has fewer than two vertices.
     */
    public final boolean isTrivial() {
        return (vertices.size() <= 1);
    }
    
    /**
     * Returns true if this slice has at most one vertex.
     */
    public final boolean isDegenerate() {
        return (vertices.size() <= 1);
    }
    
    /**
     * Fixed answers: a slice is always closed and never flat, editable or locked.
     */
    @Override
    public final boolean isClosed() {
        return true;
    }
    
    @Override
    public final boolean isFlat() {
        return false;
    }
    
    @Override
    public final boolean isEditable() {
        return false;
    }
    
    @Override
    public final boolean isLocked() {
        return false;
    }
    
    public final void setXFractionFromValue(double xValue) {
        this.xFraction = fractionOfTrueHeight(xValue);
    }
    
    public final void setXFraction(double xFraction) {
        this.xFraction = xFraction;
    }
    
    public final void setThresholdFromValue(double xValue) {
        this.thresholdFraction = fractionOfTrueHeight(xValue);
    }
    
    public final void setThresholdFraction(double fraction) {
        this.thresholdFraction = fraction;
    }

    /** xValue as a fraction of trueHeight, rounded to at most five decimals whatever the locale. */
    private double fractionOfTrueHeight(double xValue) {
        // Example: xValue 12 and trueHeight 18 give 0.666666…, formatted as 0.66667 and parsed
        // back; Locale.ROOT keeps the decimal separator a dot, which parseDouble needs.
        return Double.parseDouble(new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(xValue/trueHeight));
    }
    
    public final double getXThreshold() {
        // -1 marks the fraction as unset; trueHeight 20 gives the default 13.2, while xFraction
        // 0.5 gives 10.
        if (xFraction == -1) {
            return trueHeight * .66;
        }
        return xFraction * trueHeight;
    }
    
    public final double getXFractionValue() {
        return xFraction;
    }
    
    public final Point2D xThresholdPoint() {
        double x = getXThreshold();
        return new Point2D.Double(x, getBottomAt(x));            
    }
    
    public final double findThresholdX() {
        // With trueHeight 20, vertex x values 0, 10 and 18.5 give 18.5, the first in list order
        // with ratio ≥ 0.9 (0.925). With only 0 and 10, the fallback of 95% gives 19.
        if (thresholdFraction == -1) {
            // first vertex at or beyond 90% of the height
            for (Vertex v : (List<Vertex>) vertices) {
                double x = v.getPoint().getX();
                if (x / trueHeight >= 0.9) {
                    return x;
                }
            }
            return trueHeight * 0.95;
        }
        return thresholdFraction * trueHeight;
    }

    public final double getThresholdFraction() {
        return thresholdFraction;
    }
    
    public final double getTrueHeight() {
        return trueHeight;
    }
    
    public final double getHeight() {
        return trueHeight;
    }
    
    public final double getMinDerivative() {
        return minDerivative;
    }
    
    @Override
    public final double getSliceHeight() {
        return trueHeight;
    }
    
    public final void setDimensions(double newThickness, double newHalfWidth) {
        // The thickness goes to volumeScale and the half width to trueHeight, and rescale then
        // scales the vertices to both at once.
        volumeScale = newThickness;
        trueHeight = newHalfWidth;
        rescale();
    }
    
    /** Return the x-coordinate of the slice. */
    public final double getX() {
        return sliceX;
    }
    
    /** Set the x-coordinate of the slice. */
    public final void setX(double nx) {
        sliceX = nx;
    }
    
    public final void setGeometry(double nx, double newThickness, double newHalfWidth) {
        sliceX = nx;
        setDimensions(newThickness, newHalfWidth);
    }



    // "Engine" Methods


    /** i should be [0..vertices.size() - 2]. */
    public final double[] getForwardValues(int i) {
        // A trivial slice has no segments, so each of these getters throws EmptySliceException
        // instead of computing.
        if (isTrivial()) {
        	throw new EmptySliceException();
        }
        // Segment i runs from vertex i to vertex i+1. The first getter to find its array null
        // builds all four arrays in one computeValues pass.
        if (leftValues == null) {
            computeValues();
        }
        return leftValues[i];
    }

    /** i should be [0..vertices.size() - 2]. */
    public final double[] getBackwardValues(int i) {
        if (isTrivial()) {
        	throw new EmptySliceException();
        }
        if (rightValues == null) {
            computeValues();
        }
        return rightValues[i];
    }
    
    public final double[] getBackwardNormals(int i) {
        if (isTrivial()) {
        	throw new EmptySliceException();
        }
        if (rightNormals == null) {
            computeValues();
        }
        return rightNormals[i];
    }
    
    public final double[] getForwardNormals(int i) {
        if (isTrivial()) {
        	throw new EmptySliceException();
        }
        if (leftNormals == null) {
            computeValues();
        }
        return leftNormals[i];
    }
    
    private void computeValues() {
        // Arrays are sized by vertex count, but only indices 0 to size-2 are filled, one per
        // segment, and the last entry stays null. x coefficients go to the left arrays, y
        // coefficients to the right arrays, and each one's derivative to the matching normals.
        int size = vertices.size();
        leftValues = new double[size][];
        rightValues = new double[size][];
        leftNormals = new double[size][];
        rightNormals = new double[size][];
        int i = 0;
        Iterator iter = vertices.iterator();
        // Needs at least one vertex; the getters call this only for non-trivial slices.
        Vertex lastVertex = (Vertex)iter.next();
        while (iter.hasNext()) {
            Vertex thisVertex = (Vertex)iter.next();
            double[] values = lastVertex.xCoefficients(thisVertex);
            leftValues[i] = values;
            leftNormals[i] = Vertex.derivative(values);
            values = lastVertex.yCoefficients(thisVertex);
            rightValues[i] = values;
            rightNormals[i] = Vertex.derivative(values);
            lastVertex = thisVertex;
            i++;
        }
    }

    public final double[] findInflection(double factor) {
        if (isTrivial()) {
        	return null;
        }
        // A segment qualifies when its most negative curvature is below -1/factor, so factor 10
        // gives -0.1. A factor of 0 gives negative infinity, which nothing passes, so the result
        // is null.
        final double fThresh = -1d/factor;
        Iterator iter = vertices.iterator();
        Vertex start = (Vertex)iter.next();
        while (iter.hasNext()) {
            Vertex end = (Vertex)iter.next();
            // First and second derivatives of both coordinates feed the signed curvature (x'y'' -
            // x''y') / (x'^2 + y'^2)^(3/2).
            final double[] seg = Vertex.derivative(start.xCoefficients(end));
            double[] segRight = Vertex.derivative(start.yCoefficients(end));
            double[] segNormal = Vertex.derivative(seg);
            double[] segNormalRight = Vertex.derivative(segRight);
            double xt = 0d;
            double minCurvature = 0d;
            double step = 0.01d;
            // Samples t from 0.01 in steps of 0.01 while below 0.99, skipping both ends; a sample
            // with zero speed counts as curvature 0.
            for (double t = step; t < 0.99d; t += step) {
                double x = Vertex.evaluate(t, seg);
                double y = Vertex.evaluate(t, segRight);
                double denom = x*x + y*y;
                if (denom == 0) {
                    denom = 0d;
                } else {
                    // signed curvature of the segment at t
                    double xNormal = Vertex.evaluate(t, segNormal);
                    double yNormal = Vertex.evaluate(t, segNormalRight);
                    denom = (x*yNormal - xNormal*y)/Math.pow(denom, 3d/2d);
                }
                // minCurvature starts at 0, so only negative curvature is tracked, and xt stays 0
                // when no sample is negative.
                if (denom < minCurvature) {
                    minCurvature = denom;
                    xt = t;
                }
            }
            if (minCurvature < fThresh) {
                double x = Vertex.evaluate(xt, start.xCoefficients(end));
                double y = Vertex.evaluate(xt, start.yCoefficients(end));
                // Returns the segment point at xt, then xt and the curvature; segments are
                // searched in order and the first one that qualifies wins.
                return new double[] {x, y, xt, minCurvature};
            } else {
                start = end;
            }
        }
        return null;
    }
    
    private int findIndexAscending(final double y) {
        // Returns -1 only when y exceeds maxY. Otherwise it finds the first vertex from index 1
        // whose point x is at least y and returns the segment ending there: point x values 0, 4,
        // 9, 7 and y 6 give segment 1.
        if (y > maxY) return -1;
        int size = vertices.size();
        int index = 1;
        while (index < size) {
            if (y <= vertexAt(index).getPoint().getX()) break;
            index ++;
        }
        // No vertex reaches y, so lastValidIndex is used; it is -1 when recomputeExtrema found no
        // segment raising maxY, and the callers treat -1 as out of range.
        if (index == size) {
            return lastValidIndex;
        }
        return index - 1;
    }

    private int findIndexDescending(final double y) {
        if (y > maxY) return -1;
        // Same test scanned from the end, so later segments are checked first. With x values 0, 4,
        // 9, 7 and y 6, vertex 2 (9 ≥ 6) is the first hit from the back, giving segment 2 rather
        // than the ascending search's 1.
        int index = vertices.size() - 1;
        while (index > 0) {
            if (y <= vertexAt(index - 1).getPoint().getX()) break;
            index --;
        }
        if (index == 0) {
            return lastValidIndex;
        }
        return index - 1;
    }

    public final double[] getTopAndNormal(double y) {
        // Fewer than two vertices give z 0 with normal (0, 1); a y exactly equal to maxY returns
        // the stored maxYZ with normal (1, 0) and skips the search.
        if (vertices.size() < 2) {
            return new double[] {0, 0, 1};
        } else if (y == maxY) {
            return new double[] {maxYZ, 1d, 0d};
        } else {
            // The top uses the descending search and passes true to valueAndNormal;
            // getBotAndNormal mirrors this with the ascending search and false.
            final int index = findIndexDescending(y);
            if (index == -1) {
                Application.logger.warning("topAndNormal: index was -1; using z of maxY. y was "
                        + y + "\n    maxY and trueMaxY are " + maxY + " and " + trueHeight);
                return new double[] {maxYZ, 1d, 0d};
            }
            return vertexAt(index).valueAndNormal(y, vertexAt(index + 1), true);
        }
    }
    
    public final double[] getBotAndNormal(final double y) {
        if (vertices.size() < 2) {
            return new double[] {0, 0, -1};
        } else if (y == maxY) {
            return new double[] {maxYZ, 1d, 0d};
        } else {
            final int index = findIndexAscending(y);
            if (index == -1) {
                Application.logger.warning("botAndNormal: index was -1; using z of maxY. y was "
                        + y + "\n    maxY and trueMaxY are " + maxY + " and " + trueHeight);
                return new double[] {maxYZ, 1d, 0d};
            }
            return vertexAt(index).valueAndNormal(y, vertexAt(index + 1), false);
        }
    }
    
    public final double getTopAt(final double y) {
        // Same segment choice as getTopAndNormal, except that a y equal to maxY is not handled
        // separately.
        if (vertices.size() < 2) {
            return 0;
        }
        final int index = findIndexDescending(y);
        if (index == -1) {
            Application.logger.warning("top: index was -1; using z of maxY. y was " + y);
            return maxYZ;
        }
        return vertexAt(index).valueAt(y, vertexAt(index + 1), true);
    }
    
    public final double getBottomAt(final double y) {
        if (vertices.size() < 2) {
            return 0;
        }
        final int index = findIndexAscending(y);
        if (index == -1) {
            Application.logger.warning("bottom: index was -1; using z of maxY. y was " + y);
            return maxYZ;
        }
        final Vertex vertex = vertexAt(index);
        final Vertex next = vertexAt(index + 1);
        return vertex.valueAt(y, next, false);
    }
    
    // Done with finding methods
    
    /** Recompute maxY, its z, spanY, the derivative extrema and lastValidIndex. */
    private void recomputeExtrema() {
        // Scans segments in order while each one's maxPoint exceeds the running maxY. The first
        // that does not ends the scan, so it and all later segments affect neither maxY nor the
        // derivative extrema.
        maxY = 0;
        lastValidIndex = -1;
        Vertex first = null;
        Iterator i = vertices.iterator();
        Vertex lastVertex = first = (Vertex)i.next();
        // spanY uses the first and last vertex wherever the scan stops; maxDerivative starts at
        // spanY and minDerivative at 0, and both only move outward from there.
        spanY = vertexAt(vertices.size() - 1).getPoint().getY() - first.getPoint().getY();
        minDerivative = 0;
        maxDerivative = spanY;
        while (i.hasNext()) {
            Vertex vertex = (Vertex)i.next();
            // lastValidIndex ends at the index of the last segment that raised maxY. Segment
            // maxima 2, 5, 4 give 0, then 1, then 2 undone back to 1; if the first maximum is not
            // above 0, it ends at -1.
            lastValidIndex ++;
            double[] tMax = lastVertex.maxPoint(vertex);
            double[] der = lastVertex.maxDerivative(vertex);
            double[] der2 = lastVertex.minDerivative(vertex);
            if (tMax[0] > maxY) {
                maxY = tMax[0];
                maxYZ = tMax[1];
            } else {
                lastValidIndex --;
                break;
            }
            if (der[0] > maxDerivative) {
                maxDerivative = der[0];
            }
            if (der2[0] < minDerivative) {
                minDerivative = der2[0];
            }
            lastVertex = vertex;
        }
    }
    
    /**
     * Erase the cached coefficients, normals and slice data.
     */
    public final void clearCache() {
        leftValues = null;
        leftNormals = null;
        rightValues = null;
        rightNormals = null;
        cachedIndexed = null;
        cachedLeft = null;
        cachedRight = null;
    }

    /** Clear the caches, recompute the extrema and rescale to the current dimensions. */
    public final void recompute() {
        // Clearing first makes the lazy coefficients rebuild from the rescaled vertices. The
        // extrema must come before rescale, which compares against maxY and spanY and divides by
        // them.
        clearCache();
        recomputeExtrema();
        rescale();
    }
    
    /**
     * Scales the vertices so that the slice matches trueHeight and volumeScale.
     */
    public final void rescale() {
        // Skips scaling when both targets already match. maxY 5, trueHeight 20, spanY 2 and
        // volumeScale 3 give yFactor 4 and zFactor 1.5; a zero maxY or spanY uses the target
        // itself as the factor.
        if (trueHeight == maxY && spanY == volumeScale) return;
        final double yFactor, zFactor;
        if (maxY == 0) {
            yFactor = trueHeight;
        } else {
            yFactor = trueHeight/maxY;
        }
        if (spanY == 0) {
            zFactor = volumeScale;
        } else {
            zFactor = volumeScale/spanY;
        }
        maxY = trueHeight;
        // The derivative extrema scale with z, while maxY and spanY are set straight to the
        // targets rather than recomputed.
        maxDerivative *= zFactor;
        minDerivative *= zFactor;
        spanY = volumeScale;
        // scale the points accordingly
        Iterator i = vertices.iterator();
        while (i.hasNext()) {
            Vertex vertex = (Vertex)i.next();
            vertex.scale(yFactor, zFactor);
        }
    }
    
    /**
     *  Replaces every vertex by its converted form.
     */
    public final void convertVertices() {
        // Fewer than two vertices are left as they are. The ends use converted(), and each inner
        // vertex is converted from the already converted previous vertex and the original next
        // one.
        if (vertices.size() < 2) return;
        Iterator iter = vertices.iterator();
        Vertex p0 = ((Vertex)iter.next()).converted();
        vertices.set(0, p0);
        Vertex p1 = (Vertex)iter.next();
        int index = 1;
        while (iter.hasNext()) {
            Vertex p2 = (Vertex)iter.next();
            Vertex converted = p1.convert(p0, p2);
            vertices.set(index, converted);
            p0 = converted;
            p1 = p2;
            index ++;
        }
        // After the loop, index is the last position and p1 the original last vertex.
        vertices.set(index, p1.converted());
    }

    /**
     * Returns false if a vertex does not match its converted form.
     */
    public final boolean validateVertices() {
        // The first vertex is checked against its own converted form. Each inner vertex is then
        // converted from the previous result and its next neighbour and must be compatible with
        // its original.
        if (vertices.size() < 2) return true;
        Iterator iter = vertices.iterator();
        Vertex p0 = (Vertex)iter.next();
        if (!p0.isCompatible(p0.converted())) {
            Application.logger.info("first cp is bad: " + p0 + ", conv: " + p0.converted());
            return false;
        }
        Vertex p1 = p0;
        p0 = (Vertex)iter.next();
        int index = 1;
        while (iter.hasNext()) {
            Vertex p2 = (Vertex)iter.next();
            p1 = p0.convert(p1, p2);
            if (!p1.isCompatible(p0)) {
                Application.logger.info(index + "th cp is bad: " + p0 + ", conv: " + p0.converted());
                return false;
            }
            p0 = p2;
            index ++;
        }
        return true;
    }
    
    public final boolean hasBadVertex() {
        // The first vertex is checked on its outgoing side, the last on its incoming side and
        // inner vertices on both; a one-vertex slice has both sides of its single vertex checked.
        if (vertexAt(0).isBadOut()) {
            return true;
        }
        final int beforeLast = vertices.size() - 1;
        if (vertexAt(beforeLast).isBadIn()) {
            return true;
        }
        for (int i = 1; i < beforeLast; i ++) {
            Vertex thisVertex = vertexAt(i);
            boolean bad = thisVertex.isBadIn() || thisVertex.isBadOut();
            if (bad) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final void transform(AffineTransform at) {
        for (Vertex v : (List<Vertex>) vertices) {
            v.transform(at);
        }
    }
    
    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer("[Slice");
        buf.append(" (x = ").append(sliceX).append("): ");
        Iterator iter = vertices.iterator();
        while (iter.hasNext()) {
            Vertex vertex = (Vertex)iter.next();
            buf.append(vertex);
            if (iter.hasNext()) {
                buf.append(", ");
            }
        }
        buf.append("]");
        return buf.toString();
    }

    // cached utility methods
    
    public final void resetCachedIntegral() {
        cachedIntegral = 0;
    }
    
    public final double computeIntegral() {
        // Only a positive result is reused, so a zero or negative one is recomputed on every call.
        if (cachedIntegral > 0) {
            return cachedIntegral;
        }
        // Samples top minus bottom every 0.05 in y below trueHeight with weights 4, 2, 4, … in the
        // pattern of Simpson's rule, and volumeScale opens the sum. With trueHeight 1 the samples
        // run from about 0.05 to 0.95.
        double sum = volumeScale;
        double step = .05;
        double lastY = trueHeight;
        double factor = 4;
        for (double y = step; y < lastY; y += step) {
            double z = getTopAt(y);
            z -= getBottomAt(y);
            sum += factor*z;
            // 4, 2, 4, 2, 4, 2.....
            factor = (factor == 4d) ? 2d : 4d;
        }
        // step·sum/(1.5·trueHeight·volumeScale) equals step/3·sum divided by half of
        // trueHeight·volumeScale.
        cachedIntegral = step*sum/(lastY*1.5d*volumeScale);
        return cachedIntegral;
    }
    
    public final SliceData getLeftData(Board board) throws SliceException {
        if (cachedLeft == null) {
            // Built once at half the board spacing and kept until clearCache or clearDataCache; a
            // SliceException leaves nothing cached, so the next call tries again.
            cachedLeft = new SliceBuilder(board, board.getSpacing()/2.0).buildLeft(this);
        }
        return cachedLeft;
    }
    
    public final SliceData getRightData(Board board) throws SliceException {
        if (cachedRight == null) {
            cachedRight = new SliceBuilder(board, board.getSpacing()/2.0).buildRight(this);
        }
        return cachedRight;
    }
    
    public final SliceData getIndexedData(Board board, int i) {
        // A count of 0 or less reuses any cached build, even one made for a positive count. A
        // positive count reuses the cache only when its values length equals that count and
        // otherwise replaces it.
        if (i <= 0) {
            if (cachedIndexed == null) {
                cachedIndexed = new SliceBuilder(board).build(this);
            }
            return cachedIndexed;
        }
        if (cachedIndexed != null && cachedIndexed.values.length == i) {
            return cachedIndexed;
        }
        cachedIndexed = new SliceBuilder(board).build(this, i);
        return cachedIndexed;
    }    
    
    public final void clearDataCache() {
        // Drops only the built slice data; the segment coefficients stay.
        cachedIndexed = null;
        cachedLeft = null;
        cachedRight = null;
    }
    
    // Intermediate creators    

    public static InterpolatedSlice createIntermediate(Slice left, Slice right, Board board, double interX) {
        return new InterpolatedSlice(left, right, board, interX, (byte) 0);
    }
    
    public static InterpolatedSlice createIntermediateAt(Board board, double x) {
        List slices = board.getSlices();
        final int sliceCount = slices.size();
        int index = -1;
        
        // Takes the first slice in list order whose x is at or beyond x. With slices at 0, 10 and
        // 20, x 12 pairs the slices at 10 and 20, and x 10 pairs 0 and 10.
        for (int i = 0; i < sliceCount; i++) {
            if (x <= ((Slice) slices.get(i)).sliceX) {
                index = i;
                break;
            }
        }
        if (index == -1 || index >= sliceCount) {
            Application.logger.warning("makeIntermediateSlice failed to find x = " + x);
            return null;
        }
        Slice leftSlice, rightSlice;
        // At the first slice both sides are the same slice, so interpolate accepts only an x equal
        // to that slice's x, unless the slice is trivial and is scaled instead.
        if (index == 0) {
            leftSlice = rightSlice = (Slice) slices.get(index);
        } else {
            leftSlice = (Slice) slices.get(index - 1);
            rightSlice = (Slice) slices.get(index);
        }
        return new InterpolatedSlice(leftSlice, rightSlice, board, x, '\0');
    }

    /**
     * Template at x interpolated between left and right (createIntermediate). The board's issue
     * lists are cleared first; when the engine fails, or finds no point on the rail line (as next
     * to a slice of zero width, such as a pointed nose's end slice), they name what is wrong with
     * each side and the failure becomes a GeometryException.
     */
    public static ShapeTemplate between(Slice left, Slice right, Board board, double x) throws GeometryException {
        List leftIssues = board.getLeftIssues();
        List rightIssues = board.getRightIssues();
        leftIssues.clear();
        rightIssues.clear();
        try {
            InterpolatedSlice slice = createIntermediate(left, right, board, x);
            // A missing match point becomes an exception here so the catch below reports it like
            // any other failure.
            if (slice.matchPoint == null) {
                throw new IllegalStateException("the interpolated slice has no point on the rail line");
            }
            return new ShapeTemplate(slice.values, slice.matchPoint, slice.x);
        } catch (RuntimeException e) {
            // Each side is flagged as outside only when x lies past it; slices at 10 and 20 with x
            // 25 flag only the right one.
            left.describeIssues(leftIssues, x < left.sliceX, x);
            right.describeIssues(rightIssues, x > right.sliceX, x);
            throw new GeometryException("No template at x = " + x + ": " + e, e);
        }
    }

    /**
     * Template at x from the board's slices (createIntermediateAt); null past the last slice, and
     * when the interpolated slice has no point on the rail line.
     */
    public static ShapeTemplate createTemplate(Board board, double x) {
        // Unlike between, no issues are recorded, and a RuntimeException from the interpolation
        // reaches the caller.
        InterpolatedSlice slice = createIntermediateAt(board, x);
        if (slice == null || slice.matchPoint == null) {
            return null;
        }
        return new ShapeTemplate(slice.values, slice.matchPoint, slice.x);
    }

    /** Adds to issues what keeps this slice from taking part in an interpolation at x. */
    private void describeIssues(List issues, boolean outside, double x) {
        // An empty slice is reported instead of bad points, since hasBadVertex is not consulted
        // for it.
        if (outside) {
            issues.add("x = " + x + " is outside the slices (slice at x = " + sliceX + ")");
        }
        if (isTrivial()) {
            issues.add("slice at x = " + sliceX + " is empty");
        } else if (hasBadVertex()) {
            issues.add("slice at x = " + sliceX + " has bad points");
        }
    }

    /** Lowest y among the vertex points. */
    public final double getLowest() {
        // An empty list gives positive infinity.
        double lowest = Double.POSITIVE_INFINITY;
        for (Vertex v : (List<Vertex>) vertices) {
            lowest = Math.min(lowest, v.getPoint().getY());
        }
        return lowest;
    }

    /** For each vertex in order: its point, controlIn and controlOut, the live objects. */
    public final List<Point2D> getHandles() {
        List<Point2D> handles = new ArrayList<>(vertices.size() * 3);
        for (Vertex v : (List<Vertex>) vertices) {
            handles.add(v.getPoint());
            handles.add(v.controlIn);
            handles.add(v.controlOut);
        }
        return handles;
    }

    /**
     * Convexity of the bottom run (getLeftData). A failure fills the board's left issues and
     * becomes a GeometryException.
     */
    public final Convexity convexityLeft(Board board) throws GeometryException {
        try {
            return new Convexity(getLeftData(board).values, true);
        } catch (SliceException | RuntimeException e) {
            throw convexityFailure(board.getLeftIssues(), e);
        }
    }

    /**
     * Convexity of the deck run (getRightData). A failure fills the board's right issues and
     * becomes a GeometryException.
     */
    public final Convexity convexityRight(Board board) throws GeometryException {
        try {
            return new Convexity(getRightData(board).values, false);
        } catch (SliceException | RuntimeException e) {
            throw convexityFailure(board.getRightIssues(), e);
        }
    }

    private GeometryException convexityFailure(List issues, Exception e) {
        // The list is cleared and filled with this slice's own problems, never marked as outside;
        // when none apply, the exception message is the only entry. The exception is returned, so
        // callers write throw.
        issues.clear();
        describeIssues(issues, false, sliceX);
        if (issues.isEmpty()) {
            issues.add("slice at x = " + sliceX + ": " + e.getMessage());
        }
        return new GeometryException("No convexity check for the slice at x = " + sliceX + ": " + e, e);
    }

    @Override
    public final Outline getOutline() {
        return outline;
    }

    /**
     * Also records where the outline's first and last vertex stand in this slice (indexOf), the
     * run that applyOutline overwrites.
     */
    @Override
    public final void setOutline(Outline outline) {
        this.outline = outline;
        // indexOf matches by value, so either index is -1 when this slice holds no equal vertex.
        startIndex = indexOf(outline.getVertices().get(0));
        endIndex = indexOf(outline.getVertices().get(outline.getVertices().size() - 1));
    }

    @Override
    public final int getStartIndex() {
        return startIndex;
    }

    @Override
    public final int getEndIndex() {
        return endIndex;
    }

    @Override
    public final void applyOutline() {
        // refresh runs before the outline's vertices are read. They overwrite consecutive
        // positions from startIndex, one per outline vertex, and endIndex is not read. An outline
        // must be set and startIndex must not be -1.
        outline.refresh();
        List newVertices = outline.getVertices();
        // apply the new vertices
        int index = startIndex;
        for (Vertex v : (List<Vertex>) newVertices) {
            vertices.set(index ++, v);
        }
    }
    
}
