/*
 * Edits one cross-section slice of a board and shows where every slice sits along the board's
 * outline. Two views share the panel: `view` maps the selected slice's cross-section to the
 * screen, and `sliceView` maps the plan strip of outline and slice positions. `paint` draws the
 * cross-section layers first and the plan strip after them. The mouse handlers hit-test slice
 * positions in the strip, move handles, and drag the rail divider, the rail line or the rail
 * vertices. `sliceIndex` indexes three lists, the board's slices, `histories` and `sliceCopies`,
 * so every insertion or removal changes all three at the same index.
 */
package unnamed;

import hui.surf.editor.ShaperFrame2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SliceEditorPanel extends EditorPanel {
	
	/**
	 * Colour for the ghost board's slice lines in the plan strip.
	 */
	private static Color aquaColor = new Color(0, 255, 204);
	/**
	 * Read once, when the class loads, so a palette changed later is not seen here.
	 */
	private static Color templateColor = Application.palette.templateColor;

	/**
	 * Re-applied by `applyAlignment` after each step to another slice, unless the default view is
	 * showing.
	 */
	Alignment alignment = Alignment.NEITHER;
	
	/**
	 * Plan-strip view with board length along x and half-widths along y; `initSliceView` builds it
	 * on first use.
	 */
	View sliceView;
	/**
	 * The same index selects the matching entry of `histories` and `sliceCopies`.
	 */
	private int  sliceIndex; // between 0 and slices.size() - 2;
	int altSliceIndex = 1; // which slice of ghost we're looking at
	/**
	 * One transform per ghost slice, each the identity when created; only the entry at
	 * `altSliceIndex` is concatenated onto the view when the ghost slice is drawn.
	 */
	AffineTransform [] sliceTransforms;
	/**
	 * Preview of a slice placed between two neighbours, built by snap hit-testing; null means no
	 * preview is shown.
	 */
	ShapeTemplate shapeTemplate;
	/**
	 * Index of the left neighbour of the preview; `recomputeSplit` pairs it with `insertIndex +
	 * 1`.
	 */
	private int insertIndex;
	/**
	 * `markerX` is a plan-strip board x, and only values above 0 draw a marker, so the code stores
	 * -1 to clear it; `cursorX` is the pointer's board x under the slice view.
	 */
	double markerX, cursorX;
	/**
	 * Raw screen y of the pointer, used for the cursor line.
	 */
	private double cursorY;
	boolean showConvexityChecks = false;
	private boolean showRightConvexity = false;
	private boolean showLeftConvexity = false;
	/**
	 * Holds one cloned `Curve` per board slice, taken once by `ensureSliceCopies`; slices inserted
	 * later get a null entry at their index.
	 */
	ArrayList sliceCopies;
	/**
	 * One `History` per board slice, in slice order; stays null if the frame had no board at
	 * construction.
	 */
	private List histories;
	private HitTester hitTester;
	/**
	 * Part under the pointer when the button went down, taken from `hitTester.hovered`; cleared on
	 * release.
	 */
	private RailPart dragTarget;
	/**
	 * Vertices that a RAIL drag moves; set only when a press starts a RAIL drag.
	 */
	List movablePoints;
	/**
	 * Pointer movement in screen pixels since the previous drag event.
	 */
	private Point2D dragDelta;
	private Point2D lastMousePoint;
	
	/**
	 * Four listeners on the frame's model react to board, length, ghost and nose-direction
	 * changes. Histories are built only when a board already exists, and `getCurrentHistory`
	 * retries later if it does not.
	 */
	public SliceEditorPanel(final ShaperFrame2 frame, int index) {
		super(frame);
		this.sliceIndex = index;	
		frame.getModel().addPropertyChangeListener("newBoardSet", new NewBoardListener(this));
		frame.getModel().addPropertyChangeListener("boardLengthModified", new BoardLengthListener(this));
		frame.getModel().addPropertyChangeListener("ghostBoardChanged", new GhostBoardListener(this));
		frame.getModel().addPropertyChangeListener("noseDirectionChanged", new NoseDirectionListener());
		initHistories(frame);
		this.hitTester = new HitTester(this);
		addKeyListener(new ShortcutKeyListener(this));
	}

	/**
	 * With `onlyIfNotSticky`, the alignment is cleared only while the default view is showing, so
	 * any other view keeps it.
	 */
	@Override
	public final void clearAlignment(boolean onlyIfNotSticky) {
		if (onlyIfNotSticky && !view.equals(defaultView())) 
			return;
		alignment = Alignment.NEITHER;
	}
	
	/**
	 * Does nothing in the default view; otherwise it runs the stored alignment command again on
	 * the newly selected slice.
	 */
	final void applyAlignment() {
		if (view.equals(defaultView())) 
			return;
		if (alignment == Alignment.RIGHT)
			Commands.run(Command.ALIGN_RIGHT, this);
		else if (alignment == Alignment.LEFT)
			Commands.run(Command.ALIGN_LEFT, this);
	}
	
	@Override
	public final View getDefaultView() {
		return defaultView();
	}

	@Override
	public final View getCurrentView() {
		return this.view;
	}

	@Override
	public final int getKind() {
		return 2;
	}
		
	final void resetHistories() {
		initHistories(frame());
	}

	/**
	 * Replaces the list with one fresh `History` per current slice, so all earlier undo state is
	 * dropped; without a board the old list is kept.
	 */
	private void initHistories(ShaperFrame2 frame) {
		if (frame.getBoard() != null) {
			int n = frame.getBoard().getSlices().size();
			this.histories = new ArrayList(n);
			
			for (int i = 0; i < n; i++) {
				histories.add(new History(frame));
			}
			
		}
	}
	
	/**
	 * The array is sized from the ghost's slice count on the first call and kept afterwards.
	 */
	final AffineTransform getAltSliceTransform() {
		if (this.sliceTransforms == null) {
			int n = board().getGhost().getSlices().size();
			this.sliceTransforms = new AffineTransform [n];
			for (int i = 0; i < n; i++) {
				this.sliceTransforms[i] = new AffineTransform();
			}
		}
		return this.sliceTransforms[altSliceIndex];
	}

	/**
	 * Layers are drawn in order, so later layers cover earlier ones: background, rulers, grid and
	 * cursor line, then the cross-section layers in `view`, then the plan strip in `sliceView`,
	 * then the convexity overlays.
	 */
	@Override
	public final void paint(Graphics gr) {
		Graphics2D g = (Graphics2D)gr;
		
		tool.paintBackground(g);
		
		drawRulers(g);
		
		drawGridLines(g, 2);
	
		if (frame().isShowCursor())
			drawCursorLine(this.cursorY, g);
		
		final LengthUnit units = tool.getUnits();

		// With no board `getSlice` returns null, so only the outline is drawn.
		if (getSlice() == null) {
			drawOutline(g);
			return;
		}
		
		// While the frame reports errors, a placeholder takes the place of all slice drawing.
		if (frame().getErrorCount() > 0) {
			drawPlaceholder(g);
			return;	
		}
		
		// Feet units set both `markerLabel` and `inchesLabel`; other units set only `markerLabel`
		// and leave `inchesLabel` unchanged.
		if (units == LengthUnit.FT_IN || units == LengthUnit.FT_IN_DEC) {
			markerLabel = UnitConversion.formatFeet(getSlice().getX());
			inchesLabel = UnitConversion.formatInchesDecimal(getSlice().getX());
		} else {
			markerLabel = UnitFormat.format(getSlice().getX(), units);
		}

		drawOutline(g);

		// Both views are created lazily here, because the panel can be painted before any mouse
		// event has built them.
		if (sliceView == null) {
			initSliceView();
		}				
		
		if (view == null)
			initBoardView();
		
		// The mirrored slice is built from the vertex list plus a reversed copy of it, so the
		// original vertex list is not reordered.
		if (tool.isShowMirror()) {
			AffineTransform viewTx = view.toTransform(getWidth(), getHeight());
			List sliceSourcePoints = getSlice().getVertices();
			List reverse = new ArrayList(sliceSourcePoints);
			Collections.reverse(reverse);
			drawShape(viewTx.createTransformedShape(mirrorSlices(sliceSourcePoints, reverse, 2)), g);
			drawShape(sliceView.toTransform(getWidth(), getHeight()).createTransformedShape(getOutline()), g);
		}
		
		final Image image;

		// Integer halves centre the image, e.g. a 200×100 image on an 800×600 panel is drawn at
		// (300, 250).
		if ((image = frame().getBackgroundImage()) != null) {
			g.drawImage(image, getWidth() / 2 - image.getWidth(null) /2,
					getHeight() / 2 - image.getHeight(null) / 2, null);
		}
		
		// A positive `markerX` from a shift-drag wins; otherwise the selected slice's own x is
		// marked, but only for indices from 1 to size-1.
		if (this.markerX > 0) {
			drawMarker(markerX, g, sliceView.toTransform(getWidth(), getHeight()));
		} else if (this.sliceIndex > 0 && this.sliceIndex < board().getSlices().size()) {
			drawMarker(getSlice().getX(), g, sliceView.toTransform(getWidth(), getHeight()));
		}
					
		if (tool.isShowDimensions()) {
			view.toTransform(getWidth(), getHeight());
			drawDimensions(g);
		}

		// A failure while writing slice info is logged and the rest of the picture is still
		// painted.
		try {
		
			drawSliceInfo(cursorX, getSlice(), g, view.toTransform(getWidth(), getHeight()));

		} catch (Exception e) {
			Application.logger.warning("Error printing slice info at y=" + cursorX);
			e.printStackTrace();
		}
		
		// The divider is drawn closed, up to the top surface, and the threshold line is drawn
		// open.
		drawRail(g, RailPart.RAIL_DIVIDER, getSlice().getXThreshold(), true);
		drawRail(g, RailPart.RAIL_LINE, getSlice().findThresholdX(), false);
		
		// The copies are snapshots taken on first paint, so the curve drawn below shows the slice
		// as it was then, not its current shape.
		ensureSliceCopies();
		
		if (tool.isShowRails()) {		
			drawRulerMarker(g, view.toTransform(getWidth(), getHeight()).getScaleX());
		}
		
		if (frame().isShowCurves()) {
			final Curve sliceCopy;
			ensureSliceCopies();
			if ((sliceCopy = (Curve)sliceCopies.get(sliceIndex)) != null) {
				drawCurve(sliceCopy, view.toTransform(getWidth(), getHeight()), g, false, curveStyle);
			}
		}

		// The ghost slice gets the cross-section view transform followed by its own per-slice
		// transform.
		if (board().getGhost() != null && frame().isShowGhost()) {
			AffineTransform viewTransform = view.toTransform(getWidth(), getHeight());
			viewTransform.concatenate(getAltSliceTransform());
			drawSlice((Slice)board().getGhost().getSlices().get(altSliceIndex), viewTransform, g, ghostMode, guideStyle);
		}
		
		if (getSlice().template != null) {
			drawShapeTemplate(getSlice().template, g, view.toTransform(getWidth(), getHeight()), Application.palette.guideColor);
		}
				
		{
			drawSlice(getSlice(), view.toTransform(getWidth(), getHeight()), g, !ghostMode && frame().isShowHeight());
		}
		
		if (!ghostMode)
			drawLabels(g);
		
		drawHandles(getSlice().getHandles(), view.affine, g);
		
		drawOverlays(g);
		
		// The plan strip needs an outline; without one painting stops here.
		if (board().getOutline() == null)
			return;
		
		final ProfileCurve profile = board().getOutline();
		
		if (sliceView == null) {
			initSliceView();
		}		
		
		drawProfile(profile, this.sliceView.toTransform(getWidth(), getHeight()), g, false);
		
		if (board().getGhost() != null && frame().isShowGhost()) {
			drawProfile(board().getGhost().getOutline(), this.sliceView.toTransform(getWidth(), getHeight()), g, false, guideStyle);
		}

		final AffineTransform sliceTransform = sliceView.affine;
		
		// The list drawn second lands on top: in ghost mode the ghost's slice lines cover the
		// board's, otherwise the board's cover the ghost's.
		if (this.ghostMode) {
			drawSlices(g, board().getSlices(), profile, sliceIndex, Color.RED, Color.GRAY);
			if (board().getGhost() != null && frame().isShowGhost()) {
				drawSlices(g, board().getGhost().getSlices(), board().getGhost().getOutline(), altSliceIndex, aquaColor, guideStyle);
			}
		} else {
			if (board().getGhost() != null && frame().isShowGhost()) {
				drawSlices(g, board().getGhost().getSlices(), board().getGhost().getOutline(), altSliceIndex, aquaColor, guideStyle);
			}
			drawSlices(g, board().getSlices(), profile, sliceIndex, Color.RED, Color.GRAY);
		}
		
		// A vertical template-coloured line marks the preview position across the full outline
		// width at that x.
		if (shapeTemplate != null) {
			g.setColor(templateColor);
			double halfWidth = profile.widthAt(shapeTemplate.positionX);
			Point2D.Double coord0 = new Point2D.Double(shapeTemplate.positionX, halfWidth);
			Point2D.Double coord1 = new Point2D.Double(shapeTemplate.positionX, -halfWidth);
			
			sliceTransform.transform(coord0, coord0);
			sliceTransform.transform(coord1, coord1);
			g.draw(new Line2D.Double(coord0, coord1));
		}
		drawCenterLine(g, sliceView.affine);
		
		if (this.shapeTemplate != null) {			
			drawShapeTemplate(this.shapeTemplate, g, view.toTransform(getWidth(), getHeight()), templateColor);
		}

		
		// Convexity overlays are drawn in the cross-section view. The arc radius is half the board
		// thickness in screen units, e.g. thickness 6 at 20 pixels per unit gives 3 × 20 = 60
		// pixels.
		if (showConvexityChecks || showLeftConvexity || showRightConvexity) {
			AffineTransform toSlices = view.toTransform(getWidth(), getHeight());
			double halfThickness = board().getThickness() / 2.0;
			Point2D.Double edge = new Point2D.Double(halfThickness, 0);
			Point2D.Double origin = new Point2D.Double(0, 0);
			Point2D edgeOnScreen = toSlices.transform(edge, edge);
			Point2D originOnScreen = toSlices.transform(origin, origin);
			// half the board thickness, in screen units
			double circleRadius = edgeOnScreen.getX() - originOnScreen.getX();
		
			if (showLeftConvexity) {
				Convexity convexity = null;
				
				try {
				
					convexity = getSlice().convexityLeft(board());
				
				} catch (GeometryException e) {
					// A geometry failure shows a message and leaves that side undrawn.
					frame().showMessage("Check slices for convexity and dead points", false);
				}
				
				if (convexity != null) {
					drawConvexityCheck(g, toSlices, convexity, convexity.points.length, circleRadius, true);
				}
			}
			
			if (showRightConvexity) {
				Convexity convexity = null;
				try {
					convexity = getSlice().convexityRight(board());
				} catch (GeometryException e) {
					frame().showMessage("Check slices for convexity and dead points", false);
				}
				
				if (convexity != null) {
					drawConvexityCheck(g, toSlices, convexity, convexity.points.length, circleRadius, false);
				}
			}
		}
	}
	
	/**
	 * Draws a vertical rail marker at `railPosition`. It starts 30 screen pixels below the slice's
	 * lowest point and runs up to the bottom surface, or on to the top surface when `closed`. It
	 * is black while `hitTester` reports this part hovered, and an 8-pixel dot marks its lower
	 * end.
	 */
	private void drawRail(Graphics2D g, RailPart target, double railPosition, boolean closed) {
		final Slice slice = getSlice();
		final Point2D top = view.pointAt(railPosition, slice.getBottomAt(railPosition));
		Point2D bottom = view.pointAt(railPosition, slice.getLowest());
		bottom.setLocation(bottom.getX(), bottom.getY() + 30);
		GeneralPath path = new GeneralPath();
		path.moveTo(bottom.getX(), bottom.getY());
		path.lineTo(top.getX(), top.getY());
		
		if (closed) {
			Point2D spanLine = view.pointAt(railPosition, slice.getTopAt(railPosition));
			path.lineTo(spanLine.getX(), spanLine.getY());
		}
		
		g.setColor(hitTester.hovered == target ? Color.BLACK : Color.LIGHT_GRAY);
		g.draw(path);

		g.fillOval((int)bottom.getX() - 4, (int)bottom.getY() - 4, 8, 8);
	}
	
	
	/**
	 * Measures the top-to-bottom span at fixed distances back from the slice end. With
	 * getTrueHeight() at 10 the samples fall at 8.73, 7.46 and 4.92; a sample that would fall below
	 * 0 is skipped.
	 */
	private void drawDimensions(Graphics2D g) {
		// The slice's true height serves as the end position, so each sample x is that height
		// minus a sample distance.
		final Slice slice = getSlice();
		final double [] sampleDists = new double [] { 
				1.27, 2.54, 5.08, 
		}; 
		double distanceToEnd = slice.getTrueHeight();
		int n = sampleDists.length;
		for (int i = 0; i < n; i++) {
			double sampleDist = sampleDists[i];
			double x = distanceToEnd - sampleDist;
			
			if (x >= 0) {
				double y0 = slice.getTopAt(x);
				double y1 = slice.getBottomAt(x);
				// Leader lengths of 20, 40 and 60 pixels stagger the three labels so they do not
				// overlap.
				double labelOffset = 20 * (i + 1); 
				Point2D topPoint = view.pointAt(x, y0);
				Point2D bottomPoint = view.pointAt(x, y1);
				final String measuredSpan = tool.format(y0 - y1);
				final String locationLabel = "@ " + tool.format(sampleDist);
				GeneralPath underline = new GeneralPath();
				underline.moveTo(bottomPoint.getX(), bottomPoint.getY());
				underline.lineTo(topPoint.getX(), topPoint.getY());
				GeneralPath path = new GeneralPath();
				path.moveTo(topPoint.getX(), topPoint.getY());
				path.lineTo(topPoint.getX(), topPoint.getY() - labelOffset);
				path.lineTo(topPoint.getX() + 10, topPoint.getY() - labelOffset);
				g.setColor(Color.BLACK);
				g.draw(path);
				g.setColor(Color.RED);
				g.drawString(measuredSpan, (int)path.getCurrentPoint().getX() + 5,
						(int)path.getCurrentPoint().getY() + 5);
				// The small location label uses a copy of the graphics, so the smaller font never
				// reaches `g`; the copy is disposed at once.
				final Graphics2D buff = (Graphics2D)g.create();
				buff.setColor(Color.BLACK);
				buff.setFont(g.getFont().deriveFont(9f));
				buff.drawString(locationLabel, (int)path.getCurrentPoint().getX() + 5,
				(int)path.getCurrentPoint().getY() + 16);
				buff.dispose();
			}
		}
	}

	
	/**
	 * Draws a vertical line at each slice's x across plus and minus the curve's half-width there.
	 * The loop starts at 1 and stops before `n - 1`, so the two end slices are never drawn. Only
	 * `activeIndex` gets `activeStyle`.
	 */
	private void drawSlices(Graphics2D g, List slices, ProfileCurve curve, int activeIndex, Color activeStyle, Color inactiveStyle) {
		AffineTransform sliceTransform = sliceView.affine;
		int n = slices.size();
		
		for (int i = 1; i < n - 1; i++) {
			if (i == activeIndex) {
				g.setColor(activeStyle);
			} else {
				g.setColor(inactiveStyle);
			}
			double x = ((Slice)slices.get(i)).getX();
			double halfWidth = curve.widthAt(x);
			Point2D.Double coord0 = new Point2D.Double(x, halfWidth);
			Point2D.Double coord1 = new Point2D.Double(x, -halfWidth);
			
			sliceTransform.transform(coord0, coord0);
			sliceTransform.transform(coord1, coord1);
			g.draw(new Line2D.Double(coord0, coord1));
		}
	}

	/**
	 * Draws a line at board x spanning plus and minus half the board's thickness there, using the
	 * caller's current colour.
	 */
	public final static void drawSliceMarker(Graphics2D g, double x, Board board, AffineTransform toView) {
		double halfThickness = board.thicknessAt(x) / 2;
		Point2D.Double coord0 = new Point2D.Double(x, halfThickness);
		Point2D.Double coord1 = new Point2D.Double(x, -halfThickness);
		
		toView.transform(coord0, coord0);
		toView.transform(coord1, coord1);
		g.draw(new Line2D.Double(coord0, coord1));
	}
	
	/**
	 * Sets gray and draws from the view origin to (0, thickness at the slice's x).
	 */
	public final static void drawSliceLine(Graphics2D g, Board board, Slice slice, AffineTransform toView) {
		g.setColor(Color.GRAY);

		Point2D.Double coord0 = new Point2D.Double(0, 0);
		Point2D.Double coord1 = new Point2D.Double(0, board.thicknessAt(slice.getX()));
		
		toView.transform(coord0, coord0);
		toView.transform(coord1, coord1);
		g.draw(new Line2D.Double(coord0, coord1));
	}
	
	/**
	 * `points` is one half of a polyline, and negating x gives the mirrored half. Each step joins
	 * the previous point to the next on both sides, so n points give n-1 segment pairs, and at
	 * least one point is needed. A red 6-pixel cross marks the anchor, and the caller's style
	 * colour is restored at the end.
	 */
	public final static void drawShapeTemplate(ShapeTemplate template, Graphics2D g, AffineTransform viewTx, Color style) {
		g.setColor(style);

		double[][] points = template.points;
		int n = points.length;
		Line2D line = new Line2D.Double();
		Point2D topRight = new Point2D.Double(points[0][0], points[0][1]);
		Point2D topLeft = new Point2D.Double(-points[0][0], points[0][1]);

		viewTx.transform(topRight, topRight);
		viewTx.transform(topLeft, topLeft);
		
		Point2D bottomRight = new Point2D.Double(0, 0);
		Point2D bottomLeft = new Point2D.Double(0, 0);

		for (int i = 1; i < n; i++) {
			bottomRight.setLocation(points[i][0], points[i][1]);
			bottomLeft.setLocation(-points[i][0], points[i][1]);
			
			viewTx.transform(bottomRight, bottomRight);
			viewTx.transform(bottomLeft, bottomLeft);
			
			line.setLine(topRight.getX(), topRight.getY(), bottomRight.getX(), bottomRight.getY());
			g.draw(line);
			
			line.setLine(topLeft.getX(), topLeft.getY(), bottomLeft.getX(), bottomLeft.getY());
			g.draw(line);

			topRight.setLocation(bottomRight.getX(), bottomRight.getY());
			topLeft.setLocation(bottomLeft.getX(), bottomLeft.getY());
		}

		Point2D center = viewTx.transform(template.anchor, null);
		
		
		final int x = (int)center.getX();
		final int y = (int)center.getY();
		
		g.setColor(Color.RED);
		g.drawLine(x - 3, y - 3, x + 3, y + 3);
		g.drawLine(x + 3, y - 3, x - 3, y + 3);
		
		g.setColor(style);
	}
	
	/**
	 * The hover state is cleared on every move and then set again only for a pointer whose board x
	 * lies strictly inside the slice's true height. Below the bottom surface it tests the divider
	 * and line handles within 4 pixels. Between the surfaces and past the rail start it reports
	 * RAIL, e.g. with bottom 1 and top 3 at that x, y = 2 hits.
	 */
	@Override
	public final void mouseMoved(MouseEvent e) {
		final Board board = tool.getBoard();
		
		if (board == null)
			return;

		if (view == null) {
			return;
		}
		
		updateCursor(e);
		
		// find the rail part under the cursor
		final Slice slice = hitTester.panel.getSelectedSlice();
		final Point2D railStart = slice.xThresholdPoint();
		final Point2D point = e.getPoint();
		final Point2D boardPoint = hitTester.panel.toBoardPoint(point);
		double x = boardPoint.getX();
		double y = boardPoint.getY();
		double length = slice.getTrueHeight();
		hitTester.hovered = null;
		
		if (x > 0 && x < length) {
			double top = slice.getTopAt(x);
			double bottom = slice.getBottomAt(x);
			if (y <= bottom) {
				Point2D dividerPoint = hitTester.railPoint(RailPart.RAIL_DIVIDER);
				Point2D linePoint = hitTester.railPoint(RailPart.RAIL_LINE);
				if (point.distance(dividerPoint) <= 4) {
					hitTester.hovered = RailPart.RAIL_DIVIDER;
				} else if (point.distance(linePoint) <= 4) {
					hitTester.hovered = RailPart.RAIL_LINE;
				}
			} else if (x > railStart.getX() && bottom < y && y < top) {
				hitTester.hovered = RailPart.RAIL;
			}
		}
		
		this.repaint();
	}

	/**
	 * Uses the view's inverse when its matrix exists and the fallback transform otherwise. It also
	 * refreshes the marker and cursor labels in the current units.
	 */
	private void updateCursor(MouseEvent e) {
		final AffineTransform toBoard = 
			this.view.affine != null ? this.view.inverseTransform() : this.view.fallbackTransform(getWidth(), getHeight());

		Point2D point;
		
		this.cursorY = e.getY();
		point = toBoard.transform(e.getPoint(), null);
		this.cursorX = point.getX();
		
		final LengthUnit units = tool.getUnits();
		if (units == LengthUnit.FT_IN || units == LengthUnit.FT_IN_DEC) {
			markerLabel = UnitConversion.formatFeet(getSlice().getX());
			inchesLabel = UnitConversion.formatInchesDecimal(getSlice().getX());
			cursorXLabel = UnitConversion.formatTotalInches(point.getX());
			this.cursorYLabel = UnitConversion.formatTotalInches(point.getY());
		} else {
			markerLabel = UnitFormat.format(getSlice().getX(), units);
			cursorXLabel = UnitFormat.format(point.getX(), units);
			this.cursorYLabel = UnitFormat.format(point.getY(), units);
		}
	}
	

	/**
	 * Maps a screen point to cross-section board coordinates through the view's inverse.
	 */
	private Point2D toBoardPoint(Point2D p) {
		Point2D result = new Point2D.Double();
		view.inverseTransform().transform(p, result);
		return result;
	}

	/**
	 * Presses on a locked board are ignored. In NORMAL mode a slice hit in the plan strip takes
	 * priority; after that the slice handle, then view handles, then the hovered rail part decide
	 * what a drag will move. The press point seeds `lastMousePoint` for drag deltas.
	 */
	@Override
	public final void mousePressed(MouseEvent e) {
		if (board() == null)
			return;
		if (board().getLockLevel() > 0)
			return;
		
		lastMousePoint = e.getPoint();

		switch (tool.getMode()) {
			case NORMAL:
				
				if (view == null) {
					initBoardView();
				}
				
				// Shift or Ctrl asks for a snapped preview instead of selection, except Ctrl with
				// the middle button, which selects by exact hit without clearing the marker or the
				// selection.
				boolean middleClickWithCtrl =  ((e.getModifiersEx() & MouseEvent.BUTTON2_DOWN_MASK) == MouseEvent.BUTTON2_DOWN_MASK) && e.isControlDown();
				boolean onlySelect = e.isShiftDown() || e.isControlDown();
				
				// A plain click that selects a slice resets the marker and cursor, reports the
				// slice in the status bar and drops the handle selection.
				if (hitTestSlice(e.getPoint(), onlySelect && !middleClickWithCtrl)) {
					if (!onlySelect) {
						this.markerX = this.cursorX  = -1;
						frame().getStatus().setText(describeSlice(sliceIndex));
						clearSelection();
					}
					repaint();
					return;
				} 
				
				this.moved = false;
				this.activeHandle = null;
				selectHandle(e, this.getSlice(), this.sliceHandle);
				
				if (sliceHandle == null) {
					selectHandle(e, this.getSlice(), this.view);
				}

				// Only when no slice handle was picked can a rail part become the drag target. A
				// RAIL drag also keeps a clone of the slice for undo and collects the vertices
				// beyond the threshold.
				if (sliceHandle == null) {
					dragTarget = hitTester.hovered;
					if (dragTarget == RailPart.RAIL) {
						dragStartCurve = (Curve)getSlice().clone();
						movablePoints = getSlice().verticesBeyondThreshold();
					} else {
						movablePoints = null;
					}
					
				} else {
					dragTarget = null;
					movablePoints = null;
				}
				
				repaint();
				break;
				
			case ZOOM:
				zoomStart = e.getPoint();
				break;
			case ADD_GUIDE_POINT:
				if (view != null) {
					addGuidePoint(e.getPoint(), getSlice(), view);
					repaint();
				}
				break;
		}
	}
	
	/**
	 * Needs `lastMousePoint` from a press. The delta is taken before the mode switch, so every
	 * mode keeps it current. NORMAL mode reacts only while the left button is held.
	 */
	@Override
	public final void mouseDragged(MouseEvent e) {
		if (board() == null)
			return;
		if (board().getLockLevel() > 0)
			return;

		updateCursor(e);
		
		Point2D movingPoint = e.getPoint();

		dragDelta = new Point2D.Double(movingPoint.getX() - lastMousePoint.getX(), movingPoint.getY() - lastMousePoint.getY());
		lastMousePoint =  movingPoint;
		
		switch (tool.getMode()) {
		
			case NORMAL:
				if (((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != MouseEvent.BUTTON1_DOWN_MASK)) {
					return;
				}
				
				// Shift-drag moves the snapped preview and puts the marker at the pointer's
				// plan-strip x.
				if (e.isShiftDown()) {
					hitTestSlice(e.getPoint(), true);
					
					this.markerX = sliceView.inverseTransform().transform(e.getPoint(), null).getX();
					repaint();
					return;
				}
				
				if (activeHandle != null) {
				
					if (this.view == null) {
						initBoardView();
					}
					activeHandle.point.setLocation(view.inverseTransform().transform(e.getPoint(), null));
					frame().refreshView();
					repaint();
					return;
				}

				// Moving a slice handle commits the frame history on each drag step and takes the
				// handle's start curve as the undo snapshot.
				if (sliceHandle != null) {
					dragged = true;
					sliceHandle.moveTo(e.getPoint(), view);
					this.dragStartCurve = sliceHandle.startCurve;
			
					Point2D drawingMark = view.inverseTransform().transform(e.getPoint(), null);
	
					LengthUnit units = tool.getUnits();
	
					markerLabel = UnitFormat.format(drawingMark.getX(), units);
					cursorXLabel = UnitFormat.format(drawingMark.getY(), units);
					cursorYLabel = "0";
					
					frame().getHistory().commit();
					repaint();
				}
				
				if (dragTarget != null) {
					dragged = true;
					final Slice slice = getSlice();
					// Clamped to [0, true height], e.g. height 10 and pointer at board x 12 gives
					// 10.
					double positionX = Math.max(0, Math.min(toBoardPoint(e.getPoint()).getX(), slice.getTrueHeight()));
					
					if (dragTarget == RailPart.RAIL_DIVIDER) {
						slice.setXFractionFromValue(positionX);
					} else if (dragTarget == RailPart.RAIL_LINE) {
						slice.setThresholdFromValue(positionX);
					} else if (dragTarget == RailPart.RAIL) {
						// Mapping both (0, 0) and the pixel delta through the inverse and
						// subtracting cancels the translation, so only the scale applies, e.g. 10
						// pixels at 20 pixels per unit is 0.5 units in size; only the y part moves
						// the vertices.
						final Point2D zeroPoint = toBoardPoint(new Point2D.Double(0, 0));
						final Point2D movePoint = toBoardPoint(dragDelta);
						final Point2D deltaPoint =
							new Point2D.Double(movePoint.getX() - zeroPoint.getX(), movePoint.getY() - zeroPoint.getY());
						shiftMovablePoints(deltaPoint.getY());
					}
	
					repaint();
					return;
				}
				break;
			case ZOOM:
				zoomEnd = e.getPoint();
				repaint();
				break;
		}
	}
	
	/**
	 * Moves each collected vertex vertically only; `movablePoints` must be non-null, which holds
	 * only during a RAIL drag.
	 */
	private void shiftMovablePoints(final double delta) {
		for (Object o : movablePoints) {
			((Vertex)o).translate(0, delta);
		}
	}

	
	/**
	 * Finishes what the press and drags started. In NORMAL mode a finished drag records the start
	 * shape for undo, then recomputes the slice, the split preview and the cached integral, and
	 * notifies and commits, in that order.
	 */
	@Override
	public final void mouseReleased(MouseEvent e) {
		if (board() == null)
			return;
		if (board().getLockLevel() > 0)
			return;
		
		switch (tool.getMode()) {
			case NORMAL:
				boolean refresh = true;
				
				if (this.dragTarget != null || this.activeHandle != null) {
					frame().refreshView();
					frame().markChanged(true);
				}
				dragTarget = null;
				if (dragged) {
					dragged = false;
					final Slice slice = getSlice();
					
					if (movablePoints != null) {
						refresh = true;
					}
					
					// A slice handle released within 1 pixel of the panel edge, or outside it,
					// counts as cancelled: the start vertices are restored and nothing is
					// recorded.
					if (sliceHandle != null) {
						boolean inSlicePanel = 1 < e.getX() && e.getX() < getWidth() - 1 &&
								1 < e.getY() && e.getY() < getHeight() - 1;
		
						if (!inSlicePanel) {
							refresh = false;
							if (this.dragStartCurve != null) {
								getSlice().setVertices(dragStartCurve.getVertices());
							}
							clearSelection();
						}
						recomputeSplit();
					}

					if (refresh && dragStartCurve != null) {
						getCurrentHistory().record(dragStartCurve);
					}
					board().invalidate();

					slice.recompute();
					recomputeSplit();
					slice.resetCachedIntegral();
					board().notifyChanged();
					
					tool.getHistory().commit();
					
					repaint();
				}
				// The start shape belongs to this press alone, so a later drag that sets none of
				// its own records nothing.
				dragStartCurve = null;
				break;
				
			case ZOOM:
				if (this.zoomEnd != null) {
					if (view == null) {
						initBoardView();
					}
					
					if (view != null) {
						// The zoom rectangle's corners go back to board units. The new view spans
						// their x range and centres on their mid y; a rectangle with no width
						// inside the panel leaves the view as it is.
						Rectangle2D area = zoomRectangle(zoomStart.getX(), zoomStart.getY(), zoomEnd.getX(), zoomEnd.getY(),
								getWidth(), getHeight());
						double [] bds = new double [] { area.getX(), area.getY(), area.getX() + area.getWidth(), area.getY() + area.getHeight() };
						view.inverseTransform().transform(bds, 0, bds, 0, 2);
						if (area.getWidth() > 0)
							view = new View(new double [] { bds[0], bds[2]}, (bds[1] + bds[3])/ 2, true, 0.0);
					}			
				}
				dragged = false;
				zoomEnd = null;
				tool.resetMode();
				repaint();
				break;
				
			// The slice is recorded before the point is added, so undo returns to the shape
			// without it.
			case ADD_POINT:
				if (getSlice() != null) {
					copySlice();
					addPoint(e.getPoint(), getSlice(), view, true);
				}
				tool.resetMode();
				break;
		}
	}

	/**
	 * Retries building the list when no board existed earlier, and returns null when there is
	 * still none.
	 */
	@Override
	public final History getCurrentHistory() {
		if (this.histories == null) {
			resetHistories();
		}
		if (this.histories == null) {
			return null;
		}
		return (History)histories.get(sliceIndex);
	}
	
	/**
	 * Clones each board slice once, in slice order; later calls leave the list as it is.
	 */
	private void ensureSliceCopies() {
		if (sliceCopies == null) {
			final Board board = board();
			final int n = board.getSlices().size();
			sliceCopies = new ArrayList(n);
			for (Iterator i = board.getSlices().iterator(); i.hasNext();) {
				sliceCopies.add(((Curve)i.next()).clone());
			}
		}
	}
	
	public final Slice getSlice() {
		return getSelectedSlice();
	}
	
	/**
	 * Returns null without a board; otherwise it returns the board slice at `sliceIndex`.
	 */
	public final Slice getSelectedSlice() {
		final Board board = board();
		
		if (board == null)
			return null;
		
		return (Slice)board.getSlices().get(sliceIndex);
	}

	public final int getSliceIndex() {
		return sliceIndex;
	}

	/**
	 * Selecting a slice rebuilds the view, drops the pending undo snapshot and clears the history
	 * of the newly selected slice.
	 */
	public final void setSliceIndex(int sliceIndex) {
		this.sliceIndex = sliceIndex;
		resetViewState();
		this.dragStartCurve = null;
		this.getCurrentHistory().clear();
		frame().refreshSlices();
	}
	
	/**
	 * Only points whose screen y is at most that of board point (0, 0.6 × thickness) in the plan
	 * strip count. Without snap, the first slice within 6 pixels is selected, never slice 0. With
	 * snap, the walk keeps the last slice left of the pointer, e.g. slices at screen x 100, 200
	 * and 300 with the pointer at 250 give index 1, and the preview lies between slices 1 and 2.
	 * Returns true only when a slice is selected or a preview is built.
	 */
	private boolean hitTestSlice(Point2D point, boolean snap) {
		if (board() == null) 
			return false;
		if (board().getLockLevel() > 0)
			return false;
		double x = point.getX();
		double y = point.getY();
		
		if (this.sliceView == null) {
			initSliceView();
		}
		final AffineTransform tr = this.sliceView.affine;

		List slices = board().getSlices();
		final double maxDepth = board().getThickness();
		Point2D coord = new Point2D.Double(0, maxDepth * 0.6);
		tr.transform(coord, coord);
			
		if (y > coord.getY()) {
			return false;
		}
		
		int n = slices.size();
		int index = -1;
			
		// The last slice is never tested, so a snap always has a right neighbour at `index + 1`.
		for (int i = 0; i < n - 1; i++) {
			if (i == 0 && ! snap) {
				continue;
			}
			double sliceX = ((Slice)slices.get(i)).getX();
			
			coord =  new Point2D.Double(sliceX, 0);
			tr.transform(coord, coord);

			if (snap) {
				if (!(coord.getX() <= x)) {
					break;
				}
				index = i;
			} else if (coord.getX() - 6 < x && x < coord.getX() + 6) {
				setSliceIndex(i);
				return true;
			}
		}
		
		if (snap && index == -1) {
			this.shapeTemplate = null;
		}
			
		if (snap && index >= 0) {
			this.insertIndex = index;
			this.sliceView.inverseTransform().transform(point, coord);
			double dropPointX = coord.getX();
			// The drop point is clamped to [0, board length] before the preview is built.
			if (dropPointX < 0) 
				dropPointX = 0;
			double length = board().getLength();
			if (dropPointX > length) 
				dropPointX = length;

			try {
				shapeTemplate = Slice.between((Slice)slices.get(index), (Slice)slices.get(index + 1), board(), dropPointX);
				return true;
			} catch (GeometryException e) {
				final List left = board().getLeftIssues(); 
				final List right = board().getRightIssues();
				if (left.size() > 0 || right.size() > 0) {
					frame().reportIssues(left, right);
				}
				return false;
			}
		} 
		return false;
	}

	/**
	 * Rejects drop points within 0.5 of either board end. `i` ends as the index of the last slice
	 * left of the drop point. The new slice clones a neighbour, moves it to the drop point and
	 * sizes it to the outline there; it is then inserted at `i + 1` in all three parallel lists
	 * and becomes the selected slice.
	 */
	public final void insertSlice(double dropPointX) {
		if (dropPointX <= 0.5 ||  dropPointX >= board().getLength() - 0.5) {
			frame().showMessage("Could not make new Slice. X-coordinate may not be within the board length.");
			return;
		}
		
		int i = -1;
		Slice slice0 = null;
		List slices = board().getSlices();
		for(Iterator it = slices.iterator(); it.hasNext(); ) {
			Slice slice = (Slice)it.next();
			Application.logger.info("Slice x: " + slice.getX());
			if (slice.getX() < dropPointX) {
				i++;
			} else {
				break;
			}
		}
		
		int n = slices.size();
		slice0 = (Slice)slices.get(i);
		
		// An end slice is never the source. With slices at 0, 20, 50, 80 and 100, a drop at 60
		// gives i = 2, and 80 - 60 = 20 is not below 60 - 50 = 10, so slice 50 is copied; a drop
		// at 72 copies slice 80.
		if (i == 0) {
			slice0 = (Slice)slices.get(1);
		} else if (i == n - 2) {
			slice0 = (Slice)slices.get(n - 2);
		} else {
			Slice slice1 = (Slice)slices.get(i + 1);
			
			// copy the nearer of the two neighbouring slices
			if (slice1.getX() - dropPointX < dropPointX - slice0.getX()) {
				slice0 = slice1;
			}
		}
		
		final double srcX = slice0.getX();
		
		slice0 = (Slice)slice0.clone();

		slice0.setX(dropPointX);
		slice0.setDimensions(board().thicknessAt(dropPointX), board().widthAt(dropPointX));
		slice0.recompute();
		// A template failure is reported, and the insertion still goes ahead.
		try {
			slice0.template = Slice.createTemplate(board(), dropPointX);
		} catch (Exception e) {
			Application.report(e, "Unable to create slice template");
		}
		sliceIndex = i + 1;
		shapeTemplate = null;
		slices.add(i + 1, slice0);
		histories.add(i + 1, new History(frame()));
		ensureSliceCopies();
		sliceCopies.add(i + 1, null);
		frame().markChanged(true);
		frame().logAction("Added slice at x = " + dropPointX + " which is a clone of slice at " + srcX);
		
		// Every slice updates its vertices after the insertion.
		for (Iterator it = board().getSlices().iterator(); it.hasNext();) {
			((Slice)it.next()).updateVertices();
		}
	}
	
	/**
	 * Finds the insertion index as `insertSlice` does, but clones the given slice instead of a
	 * neighbour and gives it no template.
	 */
	public final void insertSliceFrom(double dropPointX, Slice slice) {
		if (dropPointX <= 0.5 ||  dropPointX >= board().getLength() - 0.5) {
			frame().showMessage("Could not make new Slice. X-coordinate may not be within the board length.");
			return;
		}
		
		int i = -1;
		List slices = board().getSlices();

		for(Iterator it = slices.iterator(); it.hasNext(); ) {
			Slice otherSlice = (Slice)it.next();
			if (otherSlice.getX() < dropPointX) {
				i++;
			} else {
				break;
			}
		}
		
		slice = (Slice)slice.clone();
		slice.setX(dropPointX);
		slice.setDimensions(board().thicknessAt(dropPointX), board().widthAt(dropPointX));
		slice.recompute();

		sliceIndex = i + 1;
		shapeTemplate = null;
		slices.add(i + 1, slice);
		histories.add(i + 1, new History(frame()));
		ensureSliceCopies();
		sliceCopies.add(i + 1, null);

		frame().markChanged(true);
		frame().logAction("Added slice at x = " + dropPointX);
		repaint();
	}
	
	/**
	 * Needs at least four slices, so one interior slice always remains. The same index is removed
	 * from the slices, the histories and the copies together.
	 */
	public final void removeSelectedSlice() {
		if (board().getSlices().size() < 4) {
			return;
		}
		
		board().getSlices().remove(sliceIndex);
		histories.remove(sliceIndex);
		ensureSliceCopies();
		sliceCopies.remove(sliceIndex);
		shapeTemplate = null;
		sliceIndex = 1; // the first interior slice, so a second removal never takes an end slice
		frame().markChanged(true);
		repaint();
	}
	
	/**
	 * The new x must lie strictly between the neighbouring slices, e.g. with neighbours at 20 and
	 * 50, x = 35 is accepted and 50 is refused. The old shape is recorded for undo before the
	 * slice is moved and resized to the outline at x.
	 */
	public final boolean moveSplitPoint(double x) {
		final Slice slice = getSlice();
		final Board board = board();
		final List slices = board.getSlices();
		if (sliceIndex <= 0 || sliceIndex >= slices.size()) {
			return false;
		}
		if (x <= ((Slice)slices.get(sliceIndex - 1)).getX() || 
				x >= ((Slice)slices.get(sliceIndex + 1)).getX())
			return false;
		
		getCurrentHistory().record((Curve)slice.clone());
		slice.setGeometry(x, board.thicknessAt(x), board.widthAt(x));
		slice.recompute();
		frame().markChanged(true);
		repaint();
		return true;
	}
	
	/**
	 * With the ghost shown in ghost mode, it steps the ghost index; otherwise it steps the board
	 * index. Either way it cycles over interior slices only and wraps from n-2 back to 1, e.g. 4
	 * to 1 when n = 6. Only a board step re-applies alignment and clears that slice's history.
	 */
	public final void selectNextSlice() {
		if (board().getGhost() != null && frame().isShowGhost() && ghostMode) {
			int n = board().getGhost().getSlices().size();
			if (this.altSliceIndex >= n - 2) {
				this.altSliceIndex = 1;
			} else {
				this.altSliceIndex++;
			}
		} else {		
			if (sliceIndex >= board().getSlices().size() - 2) {
				sliceIndex = 1;
			} else {
				sliceIndex++;
			}
			applyAlignment();
			this.dragStartCurve = null;
			getCurrentHistory().clear();
			frame().refreshSlices();
		}
	}
	
	/**
	 * Mirror of `selectNextSlice`: stepping back from index 1 wraps to n-2.
	 */
	public final void selectPreviousSlice() {
		if (board().getGhost() != null && frame().isShowGhost() && ghostMode) {
			int n = board().getGhost().getSlices().size();
			if (this.altSliceIndex <= 1) {
				this.altSliceIndex = n - 2;
			} else {
				this.altSliceIndex--;
			}
		} else {
			if (sliceIndex <= 1) {
				sliceIndex = board().getSlices().size() - 2;
			} else {
				sliceIndex--;
			}
			applyAlignment();
			this.dragStartCurve = null;
			getCurrentHistory().clear();
			frame().refreshSlices();
		}
	}
	
	/**
	 * Rebuilds the preview at its current x after the neighbouring slices change. On failure the
	 * issues are reported and the old preview stays.
	 */
	public final void recomputeSplit() {
		if (shapeTemplate == null) {
			return;
		}

		List slices = board().getSlices();
						
		try {
			shapeTemplate = Slice.between((Slice)slices.get(insertIndex), (Slice)slices.get(insertIndex + 1), board(),
					this.shapeTemplate.positionX);
			return;
		} catch (GeometryException e) {
			final List left = board().getLeftIssues(); 
			final List right = board().getRightIssues();
			if (left.size() > 0 || right.size() > 0) {
				frame().reportIssues(left, right);
			}
			return;
		}
	}
	
	/**
	 * Wide frames span (300 - L) / 2 + 15 on each side of the board length L, so the strip is 330
	 * units across for any length, e.g. L = 200 gives -65 to 265. Other frames span -0.4 L to 1.4
	 * L.
	 */
	public final void initSliceView() {
		if (board() == null)
			return;
		
		final double length = board().getLength();
		
		if (frame().isWide()) {
			final double x = (300.0 - length) / 2  + 15;
			sliceView = new View(new double [] {-x, length + x}, 0, false, -0.25);
			return;
		}
		sliceView = new View(new double [] {length * -0.4d, length * 1.4d}, 0, false, -0.3);
	}
	
	/**
	 * Does nothing without a selected slice; wide frames get a fixed span from -165 to 165.
	 */
	public final void initBoardView()  {
		if (this.getSlice() == null)
			return;
		
		if (this.frame().isWide()) {
			view = new View(new double [] { -165.0, 165.0}, 
					0, true, 0.25);
		} else {
			view = defaultView();
		}
	}
	
	/**
	 * Keeps the current view in `lastView` before rebuilding it.
	 */
	@Override
	public final void resetViewState() {
		this.lastView = view;
		initBoardView();
		repaint();
	}
	
	/**
	 * Copies the stored vertices into the live slice and recomputes it. The preview is dropped
	 * because the neighbouring geometry may no longer match it.
	 */
	@Override
	public final void undo() {
		Curve previous = getCurrentHistory().undo(getSlice());
		getSlice().setVertices(previous.getVertices());
		clearSelection();
		this.dragStartCurve = null;
		board().invalidate();
		getSlice().recompute();
		board().notifyChanged();
		getSlice().resetCachedIntegral();
		tool.getHistory().commit();
		this.shapeTemplate = null;
		repaint();
	}
	
	/**
	 * Same steps as `undo`, with the curve taken from the redo side of the history.
	 */
	@Override
	public final void redo() {
		Curve previous = getCurrentHistory().redo(getSlice());
		getSlice().setVertices(previous.getVertices());
		clearSelection();
		this.dragStartCurve = null;
		board().invalidate();
		getSlice().recompute();
		board().notifyChanged();
		getSlice().resetCachedIntegral();

		tool.getHistory().commit();
		this.shapeTemplate = null;

		repaint();
	}
	
	/**
	 * Each row holds a direction in columns 0 and 1 and a base point in columns 2 and 3: p0 is the
	 * base and p1 is base plus direction. The arc is 40 degrees wide around the direction from p1
	 * to p0; y is negated because Arc2D angles grow counter-clockwise on screen, e.g. p0 straight
	 * below p1 gives -90, so the arc spans -110 to -70.
	 */
	private void drawConvexityCheck(Graphics2D g, 
			AffineTransform toSlices,
			Convexity convexity, int maxIndex, double circleRadius, boolean left) {

		boolean doDraw = left && showLeftConvexity || !left && showRightConvexity;
		
		for (int i=0; i < maxIndex; i ++) {
			Point2D p1 = new Point2D.Double(convexity.points[i][0] + convexity.points[i][2], convexity.points[i][1] + convexity.points[i][3]);
			Point2D p0 = new Point2D.Double(convexity.points[i][2], convexity.points[i][3]);					
			double segmentLength = p0.distance(p1);
           
			double extended = board().thicknessAt(getSlice().getX()) * 0.4;
			double ke = extended / segmentLength;
            
			Point2D p2 = new Point2D.Double(p0.getX() + ke * (p0.getX() - p1.getX()),
					p0.getY() + ke * (p0.getY() - p1.getY()));

			toSlices.transform(p1, p1);
			toSlices.transform(p0, p0);
            toSlices.transform(p2, p2);
            
            g.setColor(Color.RED);
            
            if (showConvexityChecks) {
            	double dx = p0.getX() - p1.getX();
            	double dy = p0.getY() - p1.getY();
            	
            	double angle = 
            		Math.atan2(-dy, dx);
                	
            	angle =  angle  / Math.PI * 180;
            	
            	g.draw(new Arc2D.Double(p1.getX() - circleRadius, p1.getY() - circleRadius, circleRadius * 2, circleRadius * 2, angle - 20, 40, Arc2D.OPEN));
            }
                
			if (!doDraw)
				continue;
			
			// The first segment, the segment at the first side index and the last segment get
			// their own colours; every other segment is blue.
			int [] indices =  (left) ? convexity.indices.leftIndices() : convexity.indices.rightIndices();
	        if (i == 0) {
	        	g.setColor(left ? Color.YELLOW : Color.RED);
	        } else if (i == indices[0]) {
	        	g.setColor(Color.CYAN);
	        } else if (i == maxIndex - 1) {
	        	g.setColor(left ? Color.RED : Color.YELLOW);
	        } else {
	        	g.setColor(Color.BLUE);
	        }
	    
	        g.draw(new Line2D.Double(p1, p0));				
		}
	}

	/**
	 * Records a clone of the current slice in its own history, ready for the edit that follows.
	 */
	@Override
	public final void copySlice() {
		getCurrentHistory().record((Curve)getSlice().clone());
	}

	/**
	 * Feet units give feet plus decimal inches, MM gives a " mm" suffix, and every other unit gets
	 * " cm".
	 */
	public final String describeSlice(int sliceIndex) {
		final Slice slice = (Slice)board().getSlices().get(sliceIndex);
		final LengthUnit units = frame().getUnits();
		String locStr;

		if (units == LengthUnit.FT_IN || units == LengthUnit.FT_IN_DEC) {
			locStr = UnitConversion.formatFeet(slice.getX()) + "' " + UnitConversion.formatInchesDecimal(slice.getX());
		} else if (units == LengthUnit.MM) {
			locStr = UnitFormat.format(slice.getX(), units) + " mm";
		} else {
			locStr = UnitFormat.format(slice.getX(), units) + " cm";
		}
		return "Looking at slice number " + sliceIndex + " at x = " + locStr;
	}

	/**
	 * Takes effect on the next paint.
	 */
	public final void setShowLeftConvexity(boolean show) {
		this.showLeftConvexity = show;
	}

	/**
	 * @return the showLeftConvexity
	 */
	public final boolean isShowLeftConvexity() {
		return showLeftConvexity;
	}

	/**
	 * @param showRightConvexity the showRightConvexity to set
	 */
	public final void setShowRightConvexity(boolean showRightConvexity) {
		this.showRightConvexity = showRightConvexity;
	}

	/**
	 * @return the showRightConvexity
	 */
	public final boolean isShowRightConvexity() {
		return showRightConvexity;
	}

}
