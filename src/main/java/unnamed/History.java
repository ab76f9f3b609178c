package unnamed;

import hui.surf.editor.ShaperFrame2;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Undo and redo for one slice: two stacks of snapshots (clones). Recording a new snapshot
 * empties the redo stack. Undo and redo also put the slice back where the snapshot they hand back
 * was, so a Move Slice is undone and redone with the shape.
 */
public final class History {

	private final ShaperFrame2 frame;
	private final Deque<Curve> undoStack = new ArrayDeque<Curve>();
	private final Deque<Curve> redoStack = new ArrayDeque<Curve>();

	public History(ShaperFrame2 frame) {
		this.frame = frame;
	}

	/** Pushes a clone of curve as the newest undo entry and forgets everything that could be redone. */
	public final void record(Curve curve) {
		undoStack.push((Curve) curve.clone());
		redoStack.clear();
	}

	/**
	 * Returns the newest undo entry, with current moved to it, and keeps a clone of current for
	 * redo. With nothing to undo it returns a clone of current and both stacks stay as they are.
	 */
	public final Curve undo(Slice current) {
		if (undoStack.isEmpty()) {
			return (Curve) current.clone();
		}
		redoStack.push((Curve) current.clone());
		return moveTo(undoStack.pop(), current);
	}

	/**
	 * Returns the newest redo entry, with current moved to it, and keeps a clone of current for
	 * undo. With nothing to redo it returns a clone of current and both stacks stay as they are.
	 */
	public final Curve redo(Slice current) {
		if (redoStack.isEmpty()) {
			return (Curve) current.clone();
		}
		undoStack.push((Curve) current.clone());
		return moveTo(redoStack.pop(), current);
	}

	/**
	 * Puts slice at the x of the slice entry, with the board's thickness and width there, and
	 * returns entry. Slices are fitted to the board at their x, so these are the thickness and
	 * width entry had when it was recorded (a clone keeps none of its own).
	 */
	private Curve moveTo(Curve entry, Slice slice) {
		final double x = ((Slice) entry).getX();
		slice.setGeometry(x, frame.getBoard().thicknessAt(x), frame.getBoard().widthAt(x));
		return entry;
	}

	public final boolean canUndo() {
		return !undoStack.isEmpty();
	}

	public final boolean canRedo() {
		return !redoStack.isEmpty();
	}

	/** Empties both stacks. */
	public final void clear() {
		undoStack.clear();
		redoStack.clear();
	}

	/** Ends an edit step: the frame's board now has unsaved changes. */
	public final void commit() {
		frame.markChanged(true);
	}
}
