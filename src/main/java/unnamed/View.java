package unnamed;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Arrays;

/**
 * What part of the board an editor shows: a range of board x that fills the panel width, the
 * board y that sits at the middle of the panel (moved by verticalOffset times the panel height)
 * and whether y grows upward on screen. Both axes use the same scale.
 */
public final class View {

	private final double[] xRange;
	private final double centerY;
	private final boolean flipY;
	private final double verticalOffset;

	/** The board-to-screen transform last made by toTransform; null until then. */
	AffineTransform affine;

	public View(double[] xRange, double centerY, boolean flipY, double verticalOffset) {
		this.xRange = xRange.clone();
		this.centerY = centerY;
		this.flipY = flipY;
		this.verticalOffset = verticalOffset;
	}

	/**
	 * Builds the board-to-screen transform for a panel of w by h pixels, keeps it in affine and
	 * returns a copy, so callers may concatenate onto the result.
	 */
	public final AffineTransform toTransform(int w, int h) {
		affine = build(w, h);
		return new AffineTransform(affine);
	}

	/** Screen-to-board transform: the inverse of affine. */
	public final AffineTransform inverseTransform() {
		return invert(affine);
	}

	/** Screen-to-board transform for a w by h panel, made without touching affine. */
	public final AffineTransform fallbackTransform(int w, int h) {
		return invert(build(w, h));
	}

	/** Screen position of the board point (x, y) under affine. */
	public final Point2D pointAt(double x, double y) {
		return affine.transform(new Point2D.Double(x, y), null);
	}

	private AffineTransform build(int w, int h) {
		final double scale = w / (xRange[1] - xRange[0]);
		final double scaleY = flipY ? -scale : scale;
		final double middleY = h / 2.0 + verticalOffset * h;
		return new AffineTransform(scale, 0, 0, scaleY, -xRange[0] * scale, middleY - scaleY * centerY);
	}

	private static AffineTransform invert(AffineTransform tx) {
		try {
			return tx.createInverse();
		} catch (NoninvertibleTransformException e) {
			throw new IllegalStateException("View has no size yet", e);
		}
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof View)) {
			return false;
		}
		final View other = (View) o;
		return Arrays.equals(xRange, other.xRange) && centerY == other.centerY && flipY == other.flipY
				&& verticalOffset == other.verticalOffset;
	}

	@Override
	public final int hashCode() {
		return Arrays.hashCode(new double[] {xRange[0], xRange[1], centerY, flipY ? 1 : 0, verticalOffset});
	}
}
