package unnamed;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * A point the user holds with the mouse: a vertex point, one of a vertex's controls, or a guide
 * point (then vertex is null).
 */
public final class Handle {

	/** The live point being moved. */
	final Point2D point;

	/** The vertex that point belongs to; null for a guide point. */
	final Vertex vertex;

	/** A clone of the curve as it was when the drag began; the undo entry of the drag. */
	Curve startCurve;

	public Handle(Point2D point, Vertex vertex, Curve startCurve) {
		this.point = point;
		this.vertex = vertex;
		this.startCurve = startCurve;
	}

	/**
	 * Moves the handle to the board position under screen. A vertex point carries its controls
	 * along; a control moves alone, and on a smooth vertex the opposite control turns to stay on
	 * one line through the point.
	 */
	public final void moveTo(Point screen, View view) {
		final Point2D target = view.inverseTransform().transform(screen, null);
		if (vertex == null) {
			point.setLocation(target);
		} else if (point == vertex.getPoint()) {
			vertex.setPoint(new Point2D.Double(target.getX(), target.getY()));
		} else {
			point.setLocation(target);
			if (vertex.isSmooth()) {
				if (point == vertex.controlOut) {
					vertex.update();
				} else {
					alignOut();
				}
			}
		}
	}

	/** Puts controlOut on the line from controlIn through the point, keeping its own distance. */
	private void alignOut() {
		final Point2D.Double p = vertex.getPoint();
		final double inX = vertex.controlIn.x - p.x;
		final double inY = vertex.controlIn.y - p.y;
		final double inLength = Math.hypot(inX, inY);
		final double outLength = p.distance(vertex.controlOut);
		if (inLength == 0 || outLength == 0) {
			return;
		}
		vertex.controlOut.setLocation(p.x - inX / inLength * outLength, p.y - inY / inLength * outLength);
	}
}
