package unnamed;

/**
 * The parts of a slice's rail that the mouse can take hold of in the slice editor.
 */
public enum RailPart {
	/** The rail itself, between bottom and deck past the rail start: dragging it moves those points up or down. */
	RAIL,
	/** The dot under the x threshold (Slice.getXThreshold). */
	RAIL_DIVIDER,
	/** The dot under the threshold point (Slice.findThresholdX). */
	RAIL_LINE
}
