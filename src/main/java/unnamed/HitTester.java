package unnamed;

import java.awt.geom.Point2D;

/**
 * Finds which rail part of the selected slice lies under the mouse in a SliceEditorPanel.
 */
public final class HitTester {

	/** The rail part under the mouse after the last move, or null. */
	RailPart hovered;

	final SliceEditorPanel panel;

	public HitTester(SliceEditorPanel panel) {
		this.panel = panel;
	}

	/**
	 * Screen position of the dot drawn for part: under the part's x on the slice, 30 pixels below
	 * the slice's lowest point. RAIL_DIVIDER sits at the x threshold, every other part at the
	 * threshold point.
	 */
	public final Point2D railPoint(RailPart part) {
		final Slice slice = panel.getSelectedSlice();
		final double position = part == RailPart.RAIL_DIVIDER ? slice.getXThreshold() : slice.findThresholdX();
		final Point2D point = panel.view.pointAt(position, slice.getLowest());
		point.setLocation(point.getX(), point.getY() + 30);
		return point;
	}
}
