package unnamed;

import hui.surf.editor.ShaperFrame2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base of the editors in the main window: keeps the view, the mouse state and the selected
 * handles, and draws the parts that an editor paints (rulers, grid, curves, slices, handles,
 * labels, the zoom rectangle). It listens to its own mouse events; subclasses handle presses,
 * drags, releases and moves.
 */
public abstract class EditorPanel extends JPanel implements MouseListener, MouseMotionListener {

	/** Pick distance for handles and guide points, in pixels. */
	private static final double PICK_DISTANCE = 4;

	private static final Stroke DASHED = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
			new float[] {4, 4}, 0);

	final ShaperFrame2 tool;

	/** Board-to-screen view of the editor, and the one shown before the last reset. */
	View view, lastView;

	boolean dragged, ghostMode, moved;

	/** Colour of the reference curves, and of the ghost board. */
	Color curveStyle = Color.LIGHT_GRAY;
	Color guideStyle = Application.palette.guideColor;

	/** Corners of the zoom rectangle being dragged, in screen pixels. */
	Point zoomStart, zoomEnd;

	String cursorXLabel, cursorYLabel, inchesLabel, markerLabel;

	/** The curve as it was when the current drag began. */
	Curve dragStartCurve;

	/** A held guide point, and a held vertex point or control. */
	Handle activeHandle, sliceHandle;

	public EditorPanel(ShaperFrame2 tool) {
		this.tool = tool;
		addMouseListener(this);
		addMouseMotionListener(this);
		setFocusable(true);
	}

	public abstract View getDefaultView();

	public abstract View getCurrentView();

	public abstract History getCurrentHistory();

	public abstract void undo();

	public abstract void redo();

	/** Records the current curve in the current history. */
	public abstract void copySlice();

	public abstract void resetViewState();

	public abstract void clearAlignment(boolean onlyIfNotSticky);

	public abstract int getKind();

	/** A press gives the editor the keyboard, so the shortcut keys reach it. */
	@Override
	protected final void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			requestFocusInWindow();
		}
		super.processMouseEvent(e);
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
	}

	final ShaperFrame2 frame() {
		return tool;
	}

	final Board board() {
		return tool.getBoard();
	}

	/**
	 * The view a reset returns to. A wide frame shows board x from -165 to 165 with the slice a
	 * quarter of the height below the middle. Otherwise the view spans 1.3 times the board's
	 * widest half-width on each side of the centre line, with half the board's thickness at the
	 * middle, so every slice fits and the view stays the same from slice to slice.
	 */
	final View defaultView() {
		if (frame().isWide()) {
			return new View(new double[] {-165.0, 165.0}, 0, true, 0.25);
		}
		final double halfWidth = board().getWidth() / 2;
		return new View(new double[] {-halfWidth * 1.3, halfWidth * 1.3}, board().getThickness() / 2, true, 0);
	}

	/**
	 * Takes hold of the vertex point or control of slice nearest to the press, within 4 pixels
	 * (sliceHandle, remembering a clone of the slice for undo). Failing that it takes hold of a
	 * guide point within 4 pixels (activeHandle).
	 */
	final void selectHandle(MouseEvent e, Slice slice, View view) {
		sliceHandle = null;
		final AffineTransform tx = view.toTransform(getWidth(), getHeight());
		final List handles = slice.getHandles();
		int best = -1;
		double bestDistance = PICK_DISTANCE;
		for (int i = 0; i < handles.size(); i++) {
			final double d = tx.transform((Point2D) handles.get(i), null).distance(e.getPoint());
			if (d < bestDistance || (best < 0 && d == bestDistance)) {
				best = i;
				bestDistance = d;
			}
		}
		if (best >= 0) {
			// getHandles gives point, controlIn and controlOut for each vertex in turn
			final Vertex vertex = (Vertex) slice.getVertices().get(best / 3);
			sliceHandle = new Handle((Point2D) handles.get(best), vertex, (Curve) slice.clone());
			return;
		}
		for (Iterator it = slice.getBoundary().getGuidePoints().iterator(); it.hasNext();) {
			final GuidePoint guide = (GuidePoint) it.next();
			if (tx.transform(guide.position, null).distance(e.getPoint()) <= PICK_DISTANCE) {
				activeHandle = new Handle(guide.position, null, null);
				return;
			}
		}
	}

	/**
	 * Keeps current as the held handle when the press is within 4 pixels of it and it belongs to
	 * slice; its undo clone is then taken afresh. Otherwise nothing is held.
	 */
	final void selectHandle(MouseEvent e, Slice slice, Handle current) {
		if (current != null && slice.getVertices().contains(current.vertex)
				&& view.toTransform(getWidth(), getHeight()).transform(current.point, null)
						.distance(e.getPoint()) <= PICK_DISTANCE) {
			current.startCurve = (Curve) slice.clone();
			sliceHandle = current;
		} else {
			sliceHandle = null;
		}
	}

	/** Lets go of every handle. */
	final void clearSelection() {
		activeHandle = null;
		sliceHandle = null;
	}

	/**
	 * Adds a vertex to the deck side (flag true) or bottom side of slice at the board x under the
	 * screen point p, and refits the slice.
	 */
	final void addPoint(Point p, Slice slice, View view, boolean flag) {
		final Point2D boardPoint = view.inverseTransform().transform(p, null);
		slice.addPointAtY(boardPoint.getX(), flag);
		slice.recompute();
	}

	/** Adds a guide point to slice at the board position under the screen point p. */
	final void addGuidePoint(Point p, Slice slice, View view) {
		final Point2D boardPoint = view.inverseTransform().transform(p, null);
		slice.addConstraint(boardPoint.getX(), boardPoint.getY());
	}

	/**
	 * Bezier path through the vertices: from each point along its controlOut and the next
	 * vertex's controlIn to the next point. No vertices give an empty path.
	 */
	static GeneralPath curvePath(List vertices) {
		final GeneralPath path = new GeneralPath();
		final Iterator it = vertices.iterator();
		if (!it.hasNext()) {
			return path;
		}
		Vertex previous = (Vertex) it.next();
		path.moveTo(previous.getPoint().x, previous.getPoint().y);
		while (it.hasNext()) {
			final Vertex vertex = (Vertex) it.next();
			path.curveTo(previous.controlOut.x, previous.controlOut.y, vertex.controlIn.x, vertex.controlIn.y,
					vertex.getPoint().x, vertex.getPoint().y);
			previous = vertex;
		}
		return path;
	}

	/**
	 * Continues path backwards through reversed (the vertices in reverse order), with each x
	 * multiplied by xSign and each y by ySign.
	 */
	private static void appendReversed(GeneralPath path, List reversed, int xSign, int ySign) {
		final Iterator it = reversed.iterator();
		Vertex previous = (Vertex) it.next();
		path.lineTo(xSign * previous.getPoint().x, ySign * previous.getPoint().y);
		while (it.hasNext()) {
			final Vertex vertex = (Vertex) it.next();
			path.curveTo(xSign * previous.controlIn.x, ySign * previous.controlIn.y, xSign * vertex.controlOut.x,
					ySign * vertex.controlOut.y, xSign * vertex.getPoint().x, ySign * vertex.getPoint().y);
			previous = vertex;
		}
	}

	/**
	 * The whole cross-section as one closed path: through points (a slice's vertices, bottom
	 * centre to top centre) and, when sides is 2 or more, back through reverse (the same vertices
	 * reversed) mirrored across x = 0.
	 */
	final Shape mirrorSlices(List points, List reverse, int sides) {
		final GeneralPath path = curvePath(points);
		if (sides > 1) {
			appendReversed(path, reverse, -1, 1);
		}
		path.closePath();
		return path;
	}

	/**
	 * The board outline in board coordinates as a closed path: the outline curve and its mirror
	 * below the centre line. Without a board or outline it is an empty path.
	 */
	final Shape getOutline() {
		if (board() == null || board().getOutline() == null) {
			return new GeneralPath();
		}
		return outlinePath(board().getOutline());
	}

	private static GeneralPath outlinePath(ProfileCurve profile) {
		final List vertices = profile.getVertices();
		final GeneralPath path = curvePath(vertices);
		if (vertices.isEmpty()) {
			return new GeneralPath();
		}
		final List reverse = new ArrayList(vertices);
		Collections.reverse(reverse);
		appendReversed(path, reverse, 1, -1);
		path.closePath();
		return path;
	}

	/**
	 * The rectangle spanned by two corners in any order, cut to the w by h panel.
	 */
	final Rectangle2D zoomRectangle(double x0, double y0, double x1, double y1, int w, int h) {
		final Rectangle2D area = new Rectangle2D.Double(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0),
				Math.abs(y1 - y0));
		return area.createIntersection(new Rectangle(0, 0, w, h));
	}

	/**
	 * Rulers along the bottom and left edges in board units: a short tick every unit when units
	 * are at least 4 pixels apart, and a long, labelled tick every 10.
	 */
	final void drawRulers(Graphics2D g) {
		if (view == null) {
			return;
		}
		final AffineTransform tx = view.toTransform(getWidth(), getHeight());
		final AffineTransform inverse = view.inverseTransform();
		final Point2D topLeft = inverse.transform(new Point2D.Double(0, 0), null);
		final Point2D bottomRight = inverse.transform(new Point2D.Double(getWidth(), getHeight()), null);
		final double pixels = Math.abs(tx.getScaleX());
		final int step = pixels >= 4 ? 1 : 10;
		g.setColor(Color.GRAY);
		final int bottom = getHeight() - 1;
		for (long x = (long) Math.ceil(Math.min(topLeft.getX(), bottomRight.getX()) / step) * step; x <= Math
				.max(topLeft.getX(), bottomRight.getX()); x += step) {
			final int sx = (int) Math.round(tx.transform(new Point2D.Double(x, 0), null).getX());
			final boolean major = x % 10 == 0;
			g.drawLine(sx, bottom, sx, bottom - (major ? 8 : 4));
			if (major) {
				g.drawString(Long.toString(x), sx + 2, bottom - 8);
			}
		}
		for (long y = (long) Math.ceil(Math.min(topLeft.getY(), bottomRight.getY()) / step) * step; y <= Math
				.max(topLeft.getY(), bottomRight.getY()); y += step) {
			final int sy = (int) Math.round(tx.transform(new Point2D.Double(0, y), null).getY());
			final boolean major = y % 10 == 0;
			g.drawLine(0, sy, major ? 8 : 4, sy);
			if (major) {
				g.drawString(Long.toString(y), 10, sy + 4);
			}
		}
	}

	/** Light lines that cut the panel into n equal columns and n equal rows. */
	final void drawGridLines(Graphics2D g, int n) {
		g.setColor(new Color(230, 230, 230));
		for (int i = 1; i < n; i++) {
			final int x = getWidth() * i / n;
			final int y = getHeight() * i / n;
			g.drawLine(x, 0, x, getHeight());
			g.drawLine(0, y, getWidth(), y);
		}
	}

	/** A horizontal line across the panel at screen y, following the mouse. */
	final void drawCursorLine(double y, Graphics2D g) {
		g.setColor(Color.LIGHT_GRAY);
		g.draw(new Line2D.Double(0, y, getWidth(), y));
	}

	/** The panel's border. */
	final void drawOutline(Graphics2D g) {
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}

	/** Shown instead of the drawing while a slice has bad points. */
	final void drawPlaceholder(Graphics g) {
		final String text = "Slice has bad points";
		final FontMetrics metrics = g.getFontMetrics();
		g.setColor(Color.RED);
		g.drawString(text, (getWidth() - metrics.stringWidth(text)) / 2, getHeight() / 2);
	}

	/**
	 * A vertical line at board x across the whole board width, in the strip of slice positions
	 * (tx is the strip's transform).
	 */
	final void drawMarker(double x, Graphics2D g, AffineTransform tx) {
		final double halfWidth = board().getWidth() / 2;
		final Point2D top = tx.transform(new Point2D.Double(x, halfWidth), null);
		final Point2D bottom = tx.transform(new Point2D.Double(x, -halfWidth), null);
		g.setColor(Color.BLUE);
		g.draw(new Line2D.Double(top, bottom));
	}

	/**
	 * The slice's bottom and top at the cursor's board x (either side of the centre line), joined
	 * by a line and labelled with the thickness there. Nothing is drawn past the rail.
	 */
	final void drawSliceInfo(double cursorX, Slice slice, Graphics2D g, AffineTransform tx) {
		final double x = Math.abs(cursorX);
		if (x > slice.getTrueHeight()) {
			return;
		}
		final double top = slice.getTopAt(x);
		final double bottom = slice.getBottomAt(x);
		final Point2D topPoint = tx.transform(new Point2D.Double(cursorX, top), null);
		final Point2D bottomPoint = tx.transform(new Point2D.Double(cursorX, bottom), null);
		g.setColor(Color.MAGENTA);
		g.draw(new Line2D.Double(topPoint, bottomPoint));
		g.fillOval((int) topPoint.getX() - 2, (int) topPoint.getY() - 2, 5, 5);
		g.fillOval((int) bottomPoint.getX() - 2, (int) bottomPoint.getY() - 2, 5, 5);
		g.drawString(tool.format(top - bottom), (int) topPoint.getX() + 5, (int) topPoint.getY() - 5);
	}

	/**
	 * A scale bar in the lower right corner: 10 board units long at scale pixels per unit,
	 * labelled in the chosen units.
	 */
	final void drawRulerMarker(Graphics2D g, double scale) {
		final int length = (int) Math.round(Math.abs(scale) * 10);
		final int x = getWidth() - length - 20;
		final int y = getHeight() - 30;
		g.setColor(Color.DARK_GRAY);
		g.drawLine(x, y, x + length, y);
		g.drawLine(x, y - 4, x, y + 4);
		g.drawLine(x + length, y - 4, x + length, y + 4);
		g.drawString(tool.format(10), x, y - 6);
	}

	/** The curve's Bezier path under tx, closed when closed is true. */
	final void drawCurve(Curve curve, AffineTransform tx, Graphics2D g, boolean closed, Color color) {
		final GeneralPath path = curvePath(curve.getVertices());
		if (closed) {
			path.closePath();
		}
		g.setColor(color);
		g.draw(tx.createTransformedShape(path));
	}

	final void drawSlice(Slice slice, AffineTransform tx, Graphics2D g, boolean showHeight) {
		drawSlice(slice, tx, g, showHeight, Color.BLACK);
	}

	/**
	 * The slice's Bezier path and its mirror across the centre line (Slice.getMirrorTransform)
	 * under tx. With showHeight, the thickness line on the centre line and its length.
	 */
	final void drawSlice(Slice slice, AffineTransform tx, Graphics2D g, boolean showHeight, Color color) {
		final GeneralPath path = curvePath(slice.getVertices());
		path.append(slice.getMirrorTransform().createTransformedShape(path), false);
		g.setColor(color);
		g.draw(tx.createTransformedShape(path));
		if (showHeight) {
			final Point2D.Double bottom = slice.firstVertex().getPoint();
			final Point2D.Double top = slice.lastVertex().getPoint();
			final Point2D from = tx.transform(bottom, null);
			final Point2D to = tx.transform(top, null);
			final Stroke stroke = g.getStroke();
			g.setStroke(DASHED);
			g.draw(new Line2D.Double(from, to));
			g.setStroke(stroke);
			g.drawString(tool.format(top.y - bottom.y), (int) to.getX() + 4, (int) (from.getY() + to.getY()) / 2);
		}
	}

	final void drawProfile(ProfileCurve profile, AffineTransform tx, Graphics2D g, boolean closed) {
		drawProfile(profile, tx, g, closed, Color.DARK_GRAY);
	}

	/**
	 * The outline curve (half-width against board x) above the centre line and its mirror below
	 * it, under tx; closed joins the two into one path.
	 */
	final void drawProfile(ProfileCurve profile, AffineTransform tx, Graphics2D g, boolean closed, Color color) {
		final Shape shape;
		if (closed) {
			shape = outlinePath(profile);
		} else {
			final GeneralPath path = curvePath(profile.getVertices());
			path.append(AffineTransform.getScaleInstance(1, -1).createTransformedShape(path), false);
			shape = path;
		}
		g.setColor(color);
		g.draw(tx.createTransformedShape(shape));
	}

	/**
	 * The handles of a curve, given as point, controlIn and controlOut per vertex: a square at
	 * each point, a circle at each control and a line from the point to each control. Then the
	 * guide points of the frame's selected slice, as crosses. The held handle is filled.
	 */
	final void drawHandles(List handles, AffineTransform tx, Graphics2D g) {
		for (int i = 0; i + 2 < handles.size(); i += 3) {
			final Point2D point = tx.transform((Point2D) handles.get(i), null);
			g.setColor(Color.GRAY);
			for (int j = 1; j <= 2; j++) {
				final Point2D control = tx.transform((Point2D) handles.get(i + j), null);
				g.draw(new Line2D.Double(point, control));
				final boolean held = sliceHandle != null && sliceHandle.point == handles.get(i + j);
				if (held) {
					g.fillOval((int) control.getX() - 3, (int) control.getY() - 3, 7, 7);
				} else {
					g.drawOval((int) control.getX() - 3, (int) control.getY() - 3, 6, 6);
				}
			}
			g.setColor(Color.BLUE);
			if (sliceHandle != null && sliceHandle.point == handles.get(i)) {
				g.fillRect((int) point.getX() - 3, (int) point.getY() - 3, 7, 7);
			} else {
				g.drawRect((int) point.getX() - 3, (int) point.getY() - 3, 6, 6);
			}
		}
		g.setColor(Application.palette.guideColor);
		for (Iterator it = tool.getSlicePanel().getSlice().getBoundary().getGuidePoints().iterator(); it.hasNext();) {
			final GuidePoint guide = (GuidePoint) it.next();
			final int x = (int) tx.transform(guide.position, null).getX();
			final int y = (int) tx.transform(guide.position, null).getY();
			g.drawLine(x - 4, y - 4, x + 4, y + 4);
			g.drawLine(x - 4, y + 4, x + 4, y - 4);
			if (activeHandle != null && activeHandle.point == guide.position) {
				g.fillOval(x - 3, y - 3, 7, 7);
			}
		}
	}

	/**
	 * The slice position and the cursor position labels in the upper left corner; in feet and
	 * inches the position shows feet, then inches.
	 */
	final void drawLabels(Graphics2D g) {
		g.setColor(Color.BLACK);
		final LengthUnit units = tool.getUnits();
		final boolean feet = units == LengthUnit.FT_IN || units == LengthUnit.FT_IN_DEC;
		int y = 20;
		if (markerLabel != null) {
			g.drawString("Slice at " + markerLabel + (feet && inchesLabel != null ? "' " + inchesLabel : ""), 10, y);
			y += 15;
		}
		if (cursorXLabel != null) {
			g.drawString("x: " + cursorXLabel, 10, y);
			y += 15;
		}
		if (cursorYLabel != null) {
			g.drawString("y: " + cursorYLabel, 10, y);
		}
	}

	/** The zoom rectangle while one is being dragged. */
	final void drawOverlays(Graphics2D g) {
		if (zoomStart == null || zoomEnd == null) {
			return;
		}
		final Stroke stroke = g.getStroke();
		g.setColor(Color.BLACK);
		g.setStroke(DASHED);
		g.draw(zoomRectangle(zoomStart.getX(), zoomStart.getY(), zoomEnd.getX(), zoomEnd.getY(), getWidth(),
				getHeight()));
		g.setStroke(stroke);
	}

	/** Draws shape, already in screen pixels, as a light line. */
	final void drawShape(Shape shape, Graphics2D g) {
		g.setColor(Color.LIGHT_GRAY);
		g.draw(shape);
	}

	/** A dashed line across the panel at board y = 0 under tx. */
	final void drawCenterLine(Graphics2D g, AffineTransform tx) {
		final double y = tx.transform(new Point2D.Double(0, 0), null).getY();
		final Stroke stroke = g.getStroke();
		g.setColor(Color.GRAY);
		g.setStroke(DASHED);
		g.draw(new Line2D.Double(0, y, getWidth(), y));
		g.setStroke(stroke);
	}
}
