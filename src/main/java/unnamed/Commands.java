/*
 * Dispatches each Command to the slice editor panel and the frame that holds it. run drops
 * commands that need a board while the frame has none, then either flips a display flag, sets
 * units or a mouse mode, or hands off to a private helper. Board edits (undo, redo, inserting,
 * removing or moving a slice, length changes) end with frame.refreshSlices() after the panel or
 * board has changed. The marker commands share panel.markerX through hasMarker, and a length
 * change reaches other views only through the "boardLengthModified" event that setBoardLength
 * fires.
 */
package unnamed;

import hui.surf.editor.ShaperFrame2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Runs a {@link Command} on the slice editor and its frame. Menus and keys come here, so each job
 * of the editor has one way in.
 */
public final class Commands {
  private Commands() {
  }

  /**
   * Runs command; commands that need a board do nothing while none is open.
   */
  public static void run(Command command, SliceEditorPanel panel) {
    final ShaperFrame2 frame = panel.frame();
    // Because this check runs before the switch, helpers for needsBoard commands, such as
    // changeBoardLength, can use getBoard() without testing it for null.
    if (command.needsBoard && frame.getBoard() == null)
      return;

    switch (command) {
      case OPEN:
        openBoard(frame, false);
        break;
      case OPEN_GHOST:
        openBoard(frame, true);
        break;
      case SAVE_AS:
        saveAs(frame);
        break;
      case BACKGROUND_IMAGE:
        chooseBackground(frame);
        break;
      case UNDO:
        // Only the panel's current history is consulted, so nothing is logged or refreshed when it
        // has no step to undo.
        if (panel.getCurrentHistory().canUndo()) {
          panel.undo();
          frame.logAction("Undo");
          frame.refreshSlices();
        }
        break;
      case REDO:
        if (panel.getCurrentHistory().canRedo()) {
          panel.redo();
          frame.logAction("Redo");
          frame.refreshSlices();
        }
        break;
      case INSERT_SLICE:
        if (hasMarker(panel)) {
          panel.insertSlice(panel.markerX);
          frame.refreshSlices();
        }
        break;
      case INSERT_GHOST_SLICE:
        insertGhostSlice(panel);
        break;
      case REMOVE_SLICE:
        removeSlice(panel);
        break;
      case MOVE_SLICE:
        if (hasMarker(panel)) {
          // A false result only shows the message; no refresh follows.
          if (panel.moveSplitPoint(panel.markerX)) {
            frame.refreshSlices();
          } else {
            frame.showMessage("The marker must lie between the neighbouring slices.");
          }
        }
        break;
      case BOARD_LENGTH:
        changeBoardLength(panel);
        break;
      case SHOW_CURSOR:
        frame.setShowCursor(!frame.isShowCursor());
        break;
      case SHOW_CURVES:
        frame.setShowCurves(!frame.isShowCurves());
        break;
      case SHOW_GHOST:
        frame.setShowGhost(!frame.isShowGhost());
        break;
      case SHOW_HEIGHT:
        frame.setShowHeight(!frame.isShowHeight());
        break;
      case SHOW_MIRROR:
        frame.setShowMirror(!frame.isShowMirror());
        break;
      case SHOW_DIMENSIONS:
        frame.setShowDimensions(!frame.isShowDimensions());
        break;
      case SHOW_RAILS:
        frame.setShowRails(!frame.isShowRails());
        break;
      case EDIT_GHOST:
        // The flag is written directly rather than through a setter, so the repaint has to be
        // asked for here.
        panel.ghostMode = !panel.ghostMode;
        panel.repaint();
        break;
      case CONVEXITY_LEFT:
        panel.setShowLeftConvexity(!panel.isShowLeftConvexity());
        panel.repaint();
        break;
      case CONVEXITY_RIGHT:
        panel.setShowRightConvexity(!panel.isShowRightConvexity());
        panel.repaint();
        break;
      case UNITS_CM:
        frame.setUnits(LengthUnit.CM);
        break;
      case UNITS_MM:
        frame.setUnits(LengthUnit.MM);
        break;
      case UNITS_FT_IN:
        frame.setUnits(LengthUnit.FT_IN);
        break;
      case UNITS_FT_IN_DEC:
        frame.setUnits(LengthUnit.FT_IN_DEC);
        break;
      case ALIGN_LEFT:
        align(panel, Alignment.LEFT);
        break;
      case ALIGN_RIGHT:
        align(panel, Alignment.RIGHT);
        break;
      case RESET_VIEW:
        // Clearing the alignment first ends the re-zoom onto each newly selected slice that align
        // sets up.
        panel.clearAlignment(false);
        panel.resetViewState();
        break;
      case NEXT_SLICE:
        panel.selectNextSlice();
        panel.repaint();
        break;
      case PREVIOUS_SLICE:
        panel.selectPreviousSlice();
        panel.repaint();
        break;
      case ZOOM:
        frame.setMode(ShaperFrame2.Mode.ZOOM);
        break;
      case ADD_POINT:
        frame.setMode(ShaperFrame2.Mode.ADD_POINT);
        break;
      case ADD_GUIDE_POINT:
        frame.setMode(ShaperFrame2.Mode.ADD_GUIDE_POINT);
        break;
      case NORMAL_MODE:
        // Drops any unfinished zoom drag before the frame leaves its current mode.
        panel.zoomEnd = null;
        frame.resetMode();
        panel.repaint();
        break;
      case ABOUT:
        new AboutDialog().setVisible(true);
        break;
      case CHECK_UPDATES:
        new UpdateDialog().setVisible(true);
        break;
    }
  }

  /**
   * Zooms onto one half of the selected slice: its half-width plus a tenth on each side, centred
   * on half its thickness. The alignment is kept, so a slice change zooms onto the new slice.
   */
  private static void align(SliceEditorPanel panel, Alignment side) {
    final Slice slice = panel.getSlice();
    // Worked example: a value of 30 gives a LEFT range of -33 to 3 and a RIGHT range of -3 to 33,
    // so the chosen half plus a tenth of it on the other side of zero stays in view.
    final double halfWidth = slice.getTrueHeight();
    // The vertical centre is half the y of the slice's last vertex.
    final double centreY = slice.lastVertex().getPoint().getY() / 2;
    final double[] range = side == Alignment.LEFT
        ? new double[] {-halfWidth * 1.1, halfWidth * 0.1}
        : new double[] {-halfWidth * 0.1, halfWidth * 1.1};
    panel.view = new View(range, centreY, true, 0);
    panel.alignment = side;
    panel.repaint();
  }

  /**
   * The marker is set by a shift-drag in the strip; a plain slice click clears it to -1.
   */
  private static boolean hasMarker(SliceEditorPanel panel) {
    // Only a strictly positive marker counts, so both the cleared value -1 and 0 read as no
    // marker.
    if (panel.markerX > 0)
      return true;
    panel.frame().showMessage("Shift-drag in the slice strip to place the marker first.");
    return false;
  }

  private static void insertGhostSlice(SliceEditorPanel panel) {
    final Board ghost = panel.board().getGhost();
    if (ghost == null) {
      panel.frame().showMessage("Open a ghost board first.");
      return;
    }
    if (hasMarker(panel)) {
      // altSliceIndex must be a valid index into the ghost board's slice list; the copied slice is
      // placed at the marker.
      panel.insertSliceFrom(panel.markerX, ghost.getSlices().get(panel.altSliceIndex));
      panel.frame().refreshSlices();
    }
  }

  private static void removeSlice(SliceEditorPanel panel) {
    // The size is read before and after because removeSelectedSlice returns nothing; an unchanged
    // count is taken as a refused removal, and only then is the message shown.
    final List slices = panel.board().getSlices();
    final int before = slices.size();
    panel.removeSelectedSlice();
    if (slices.size() == before) {
      panel.frame().showMessage("A board keeps at least three slices.");
      return;
    }
    panel.frame().logAction("Removed a slice");
    panel.frame().refreshSlices();
  }

  /**
   * Asks the new length as a number in the current units (inches for feet and inches), scales the
   * board and its slices to it and fires "boardLengthModified".
   */
  private static void changeBoardLength(SliceEditorPanel panel) {
    final ShaperFrame2 frame = panel.frame();
    final Board board = frame.getBoard();
    final LengthUnit units = frame.getUnits();
    // Locale.ROOT gives a '.' decimal point, which Double.parseDouble below accepts; with 2.54 cm
    // per input unit, 200 cm is offered as "78.74".
    final String current = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT))
        .format(board.getLength() / units.cmPerInput);
    final String answer = (String) JOptionPane.showInputDialog(frame,
        "Board length in " + units.inputName + ":", "Board Length",
        JOptionPane.QUESTION_MESSAGE, null, null, current);
    // A null answer means the dialog was cancelled.
    if (answer == null)
      return;
    final double length;
    try {
      // The typed value is in input units and is multiplied back to centimetres, the unit
      // setBoardLength takes.
      length = Double.parseDouble(answer.trim()) * units.cmPerInput;
    } catch (NumberFormatException e) {
      frame.showMessage("\"" + answer + "\" is not a number.", true);
      return;
    }
    // Zero and negative lengths are turned away before the board is touched.
    if (length <= 0) {
      frame.showMessage("The length must be above zero.", true);
      return;
    }
    setBoardLength(frame, length);
  }

  /**
   * Scales the board to length (cm), refits its slices and tells the listeners.
   */
  static void setBoardLength(ShaperFrame2 frame, double length) {
    final Board board = frame.getBoard();
    final double old = board.getLength();
    board.setLength(length, true);
    // Setting the board's own slice list again is what refits the slices, so it has to come after
    // the new length is set.
    board.setSlices(board.getSlices());
    frame.markChanged(true);
    frame.logAction("Board length changed from " + old + " to " + length);
    // The event is fired only after the length and slices are final, so listeners that rebuild
    // views or clear undo histories see the new board.
    frame.getModel().firePropertyChange("boardLengthModified", null, length);
    frame.refreshSlices();
  }

  private static void openBoard(ShaperFrame2 frame, boolean ghost) {
    // The frame's shared chooser is reused, so both open dialogs start in the folder last used;
    // only the title tells them apart.
    final JFileChooser chooser = frame.getBoardFileChooser().fileChooser;
    chooser.setDialogTitle(ghost ? "Open Ghost Board" : "Open Board");
    if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
      return;
    if (ghost) {
      frame.openGhost(chooser.getSelectedFile());
    } else {
      frame.openBoard(chooser.getSelectedFile());
    }
  }

  /**
   * Offers one filter per format that has a writer; the chosen filter's format writes the file.
   */
  private static void saveAs(ShaperFrame2 frame) {
    final JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("Save Board As");
    // With the accept-all filter off, the chosen filter is always one added here, which the
    // FormatFileFilter cast below relies on.
    chooser.setAcceptAllFileFilterUsed(false);
    for (FileFormat format : FileBoardLoader.FORMATS) {
      // Formats whose createWriter() returns null are left out of the list, so only formats that
      // can be written are offered.
      if (format.createWriter() != null) {
        chooser.addChoosableFileFilter(format.createFilter());
      }
    }
    if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
      return;
    final FileFormat format = ((FormatFileFilter) chooser.getFileFilter()).getFormat();
    frame.saveBoard(chooser.getSelectedFile(), format);
  }

  private static void chooseBackground(ShaperFrame2 frame) {
    final JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle("Background Image");
    // The suffix list comes from the image readers installed in ImageIO.
    chooser.setFileFilter(new FileNameExtensionFilter("Images", ImageIO.getReaderFileSuffixes()));
    if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
      return;
    final File file = chooser.getSelectedFile();
    try {
      final BufferedImage image = ImageIO.read(file);
      // ImageIO.read returns null when no reader accepts the file, which is a separate case from
      // an IOException while reading.
      if (image == null) {
        frame.showMessage(file.getName() + " is not an image this program can read.", true);
        return;
      }
      frame.setBackgroundImage(image);
    } catch (IOException e) {
      frame.showMessage("Unable to read " + file.getName() + ": " + e.getMessage(), true);
    }
  }
}
