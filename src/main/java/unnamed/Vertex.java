package unnamed;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * One node of a piecewise cubic Bezier curve: a point with an incoming and an outgoing control.
 * The segment from this vertex to the next runs through this point, this controlOut, the next
 * vertex's controlIn and the next vertex's point, for t from 0 to 1.
 */
public final class Vertex implements Serializable, Cloneable {
    private final Point2D.Double point;

    /** Control on the side of the previous vertex; a live object, also given by getLeftTangent. */
    public Point2D.Double controlIn;

    /** Control on the side of the next vertex; a live object, also given by getRightTangent. */
    public Point2D.Double controlOut;

    /** A smooth vertex keeps its two controls on one line through its point. */
    private boolean smooth;

    /** Second flag, carried along by copies. */
    private boolean locked;

    /** Creates a vertex at (x, y) with controlIn (inX, inY) and controlOut (outX, outY). */
    public Vertex(double x, double y, double inX, double inY, double outX, double outY,
            boolean smooth, boolean locked) {
        point = new Point2D.Double(x, y);
        controlIn = new Point2D.Double(inX, inY);
        controlOut = new Point2D.Double(outX, outY);
        this.smooth = smooth;
        this.locked = locked;
    }

    /** The vertex point itself (live: moving it moves the vertex but not its controls). */
    public final Point2D.Double getPoint() {
        return point;
    }

    /** The incoming control, the same object as controlIn. */
    public final Point2D.Double getLeftTangent() {
        return controlIn;
    }

    /** The outgoing control, the same object as controlOut. */
    public final Point2D.Double getRightTangent() {
        return controlOut;
    }

    public final boolean isSmooth() {
        return smooth;
    }

    public final void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    /**
     * Power-basis coefficients {a0, a1, a2, a3} of x(t) = a0 + a1 t + a2 t² + a3 t³ on the
     * segment from this vertex to next.
     */
    public final double[] xCoefficients(Vertex next) {
        return coefficients(point.x, controlOut.x, next.controlIn.x, next.point.x);
    }

    /** Power-basis coefficients {a0, a1, a2, a3} of y(t) on the segment to next. */
    public final double[] yCoefficients(Vertex next) {
        return coefficients(point.y, controlOut.y, next.controlIn.y, next.point.y);
    }

    private static double[] coefficients(double p0, double p1, double p2, double p3) {
        return new double[] {p0, 3 * (p1 - p0), 3 * (p0 - 2 * p1 + p2), -p0 + 3 * p1 - 3 * p2 + p3};
    }

    /** Coefficients of the derivative of the polynomial c; the result is one shorter. */
    public static double[] derivative(double[] c) {
        double[] d = new double[Math.max(c.length - 1, 0)];
        for (int i = 0; i < d.length; i++) {
            d[i] = (i + 1) * c[i + 1];
        }
        return d;
    }

    /** Value of the polynomial c at t by Horner's rule; an empty c gives 0. */
    public static double evaluate(double t, double[] c) {
        double value = 0;
        for (int i = c.length - 1; i >= 0; i--) {
            value = value * t + c[i];
        }
        return value;
    }

    /**
     * {largest x on the segment to next, y there}. Looks at t = 0, t = 1 and the turning points
     * of x(t) inside (0, 1); on a tie the earliest t wins.
     */
    public final double[] maxPoint(Vertex next) {
        double[] xc = xCoefficients(next);
        double bestT = 0;
        double bestX = evaluate(0, xc);
        double[] candidates = turningPoints(xc);
        for (int i = 0; i <= candidates.length; i++) {
            double t = i < candidates.length ? candidates[i] : 1;
            double x = evaluate(t, xc);
            if (x > bestX) {
                bestX = x;
                bestT = t;
            }
        }
        return new double[] {bestX, evaluate(bestT, yCoefficients(next))};
    }

    /** {largest dy/dt on the segment to next, t there}, from both ends and the root of y''(t). */
    public final double[] maxDerivative(Vertex next) {
        return extremeDerivative(next, 1);
    }

    /** {smallest dy/dt on the segment to next, t there}, from both ends and the root of y''(t). */
    public final double[] minDerivative(Vertex next) {
        return extremeDerivative(next, -1);
    }

    /** sign 1 looks for the largest dy/dt, -1 for the smallest. */
    private double[] extremeDerivative(Vertex next, int sign) {
        double[] d = derivative(yCoefficients(next));
        double bestT = 0;
        double best = evaluate(0, d);
        double end = evaluate(1, d);
        if (sign * end > sign * best) {
            best = end;
            bestT = 1;
        }
        // y''(t) = d[1] + 2 d[2] t is zero at the vertex of the parabola dy/dt
        if (d[2] != 0) {
            double t = -d[1] / (2 * d[2]);
            if (t > 0 && t < 1 && sign * evaluate(t, d) > sign * best) {
                best = evaluate(t, d);
                bestT = t;
            }
        }
        return new double[] {best, bestT};
    }

    /**
     * The y where the segment to next has x = h. top takes the last crossing (largest t),
     * otherwise the first. An h outside the segment's x range takes the nearest end.
     */
    public final double valueAt(double h, Vertex next, boolean top) {
        return evaluate(parameterAt(h, next, top), yCoefficients(next));
    }

    /**
     * {y, nx, ny} at the crossing valueAt picks, with (nx, ny) the unit normal there: the tangent
     * (x', y') turned clockwise, (y', -x') normalised. On a slice that runs outward along the
     * bottom and back along the deck it points away from the inside (down on the bottom, up on
     * the deck, outward at the rail). Where the tangent vanishes the chord to next gives the
     * direction; a segment of zero length gives the normal (0, 0).
     */
    public final double[] valueAndNormal(double h, Vertex next, boolean top) {
        double t = parameterAt(h, next, top);
        double[] xc = xCoefficients(next);
        double[] yc = yCoefficients(next);
        double dx = evaluate(t, derivative(xc));
        double dy = evaluate(t, derivative(yc));
        if (dx == 0 && dy == 0) {
            dx = next.point.x - point.x;
            dy = next.point.y - point.y;
        }
        double length = Math.hypot(dx, dy);
        if (length == 0) {
            return new double[] {evaluate(t, yc), 0, 0};
        }
        return new double[] {evaluate(t, yc), dy / length, -dx / length};
    }

    /**
     * The t in [0, 1] where x(t) = h, first or last (top) crossing. The turning points of x(t)
     * cut [0, 1] into monotone pieces; the first (or last) piece whose x range holds h is
     * bisected. With no piece holding h, the end or turning point whose x is nearest h is used,
     * which for a monotone segment is the nearest end.
     */
    private double parameterAt(double h, Vertex next, boolean top) {
        double[] xc = xCoefficients(next);
        double[] turns = turningPoints(xc);
        double[] bounds = new double[turns.length + 2];
        bounds[0] = 0;
        System.arraycopy(turns, 0, bounds, 1, turns.length);
        bounds[bounds.length - 1] = 1;
        for (int k = 0; k < bounds.length - 1; k++) {
            int i = top ? bounds.length - 2 - k : k;
            double lo = bounds[i];
            double hi = bounds[i + 1];
            double xLo = evaluate(lo, xc);
            double xHi = evaluate(hi, xc);
            if (h < Math.min(xLo, xHi) || h > Math.max(xLo, xHi)) {
                continue;
            }
            // an end on h: the one nearer the searched side wins
            if ((top ? xHi : xLo) == h) {
                return top ? hi : lo;
            }
            if ((top ? xLo : xHi) == h) {
                return top ? lo : hi;
            }
            boolean rising = xHi > xLo;
            for (int n = 0; n < 60; n++) {
                double mid = (lo + hi) / 2;
                if ((evaluate(mid, xc) < h) == rising) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
            return (lo + hi) / 2;
        }
        double bestT = 0;
        double bestGap = Math.abs(evaluate(0, xc) - h);
        for (int i = 1; i < bounds.length; i++) {
            double gap = Math.abs(evaluate(bounds[i], xc) - h);
            if (gap < bestGap) {
                bestGap = gap;
                bestT = bounds[i];
            }
        }
        return bestT;
    }

    /** Roots of x'(t) strictly inside (0, 1), ascending. */
    private static double[] turningPoints(double[] xc) {
        double a = 3 * xc[3];
        double b = 2 * xc[2];
        double c = xc[1];
        double r1 = Double.NaN;
        double r2 = Double.NaN;
        if (a == 0) {
            if (b != 0) {
                r1 = -c / b;
            }
        } else {
            double disc = b * b - 4 * a * c;
            if (disc >= 0) {
                // stable form: q = -(b + sign(b)·√disc)/2, roots q/a and c/q
                double q = -0.5 * (b + (b < 0 ? -Math.sqrt(disc) : Math.sqrt(disc)));
                r1 = q / a;
                r2 = q == 0 ? Double.NaN : c / q;
            }
        }
        boolean in1 = r1 > 0 && r1 < 1;
        boolean in2 = r2 > 0 && r2 < 1;
        if (in1 && in2) {
            return new double[] {Math.min(r1, r2), Math.max(r1, r2)};
        } else if (in1) {
            return new double[] {r1};
        } else if (in2) {
            return new double[] {r2};
        }
        return new double[0];
    }

    /**
     * Splits the segment to next at its first crossing of x = h (de Casteljau), so the shape
     * stays the same: this controlOut and next's controlIn shrink in place, and the returned
     * smooth vertex lies on the curve with the two middle intermediates as its controls.
     */
    public final Vertex splitAt(double h, Vertex next) {
        double t = parameterAt(h, next, false);
        Point2D.Double q0 = lerp(point, controlOut, t);
        Point2D.Double q1 = lerp(controlOut, next.controlIn, t);
        Point2D.Double q2 = lerp(next.controlIn, next.point, t);
        Point2D.Double r0 = lerp(q0, q1, t);
        Point2D.Double r1 = lerp(q1, q2, t);
        Point2D.Double s = lerp(r0, r1, t);
        controlOut.setLocation(q0);
        next.controlIn.setLocation(q2);
        return new Vertex(s.x, s.y, r0.x, r0.y, r1.x, r1.y, true, false);
    }

    private static Point2D.Double lerp(Point2D.Double a, Point2D.Double b, double t) {
        return new Point2D.Double(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
    }

    /** Moves the point and both controls by (dx, dy). */
    public final void translate(double dx, double dy) {
        point.setLocation(point.x + dx, point.y + dy);
        controlIn.setLocation(controlIn.x + dx, controlIn.y + dy);
        controlOut.setLocation(controlOut.x + dx, controlOut.y + dy);
    }

    /** Multiplies every x of the point and both controls by fx and every y by fy. */
    public final void scale(double fx, double fy) {
        point.setLocation(point.x * fx, point.y * fy);
        controlIn.setLocation(controlIn.x * fx, controlIn.y * fy);
        controlOut.setLocation(controlOut.x * fx, controlOut.y * fy);
    }

    /** Applies at to the point and both controls in place. */
    public final void transform(AffineTransform at) {
        at.transform(point, point);
        at.transform(controlIn, controlIn);
        at.transform(controlOut, controlOut);
    }

    /** Moves the point to p and both controls by the same offset. */
    public final void setPoint(Point2D.Double p) {
        translate(p.x - point.x, p.y - point.y);
    }

    /**
     * For a smooth vertex, puts controlIn on the line from controlOut through the point, on the
     * far side, at its own distance from the point. Nothing changes for a corner, or when either
     * control sits on the point.
     */
    public final void update() {
        if (!smooth) {
            return;
        }
        double outX = controlOut.x - point.x;
        double outY = controlOut.y - point.y;
        double outLength = Math.hypot(outX, outY);
        double inLength = point.distance(controlIn);
        if (outLength == 0 || inLength == 0) {
            return;
        }
        controlIn.setLocation(point.x - outX / outLength * inLength,
                point.y - outY / outLength * inLength);
    }

    /** A copy; a smooth one with its controls realigned as update() does. */
    public final Vertex converted() {
        Vertex copy = (Vertex) clone();
        copy.update();
        return copy;
    }

    /**
     * A copy; a smooth one gets its controls on the line through its point along next.point -
     * prev.point (controlOut towards next), each keeping its distance from the point. When prev
     * and next share a point the copy is left as it is.
     */
    public final Vertex convert(Vertex prev, Vertex next) {
        Vertex copy = (Vertex) clone();
        if (!smooth) {
            return copy;
        }
        double dx = next.point.x - prev.point.x;
        double dy = next.point.y - prev.point.y;
        double length = Math.hypot(dx, dy);
        if (length == 0) {
            return copy;
        }
        dx /= length;
        dy /= length;
        double inLength = point.distance(controlIn);
        double outLength = point.distance(controlOut);
        copy.controlIn.setLocation(point.x - dx * inLength, point.y - dy * inLength);
        copy.controlOut.setLocation(point.x + dx * outLength, point.y + dy * outLength);
        return copy;
    }

    /** True when the points and both controls agree within 1e-6 in each coordinate. */
    public final boolean isCompatible(Vertex other) {
        return close(point, other.point) && close(controlIn, other.controlIn)
                && close(controlOut, other.controlOut);
    }

    private static boolean close(Point2D.Double a, Point2D.Double b) {
        return Math.abs(a.x - b.x) <= 1e-6 && Math.abs(a.y - b.y) <= 1e-6;
    }

    /** True when controlIn has a NaN or infinite coordinate. */
    public final boolean isBadIn() {
        return !Double.isFinite(controlIn.x) || !Double.isFinite(controlIn.y);
    }

    /** True when controlOut has a NaN or infinite coordinate. */
    public final boolean isBadOut() {
        return !Double.isFinite(controlOut.x) || !Double.isFinite(controlOut.y);
    }

    /** A deep copy: new point and control objects, same flags. */
    @Override
    public final Object clone() {
        return new Vertex(point.x, point.y, controlIn.x, controlIn.y, controlOut.x, controlOut.y,
                smooth, locked);
    }

    /** "(x, y)[inX, inY][outX, outY]". */
    @Override
    public final String toString() {
        return "(" + point.x + ", " + point.y + ")[" + controlIn.x + ", " + controlIn.y + "]["
                + controlOut.x + ", " + controlOut.y + "]";
    }
}
