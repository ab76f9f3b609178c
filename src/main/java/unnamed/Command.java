package unnamed;

/**
 * Every job a user can start from the main window's menus or the slice editor's keys. Each runs
 * through {@link Commands#run}. label is the menu text; needsBoard commands do nothing until a
 * board is open.
 */
public enum Command {
  OPEN("Open...", false),
  OPEN_GHOST("Open Ghost...", true),
  SAVE_AS("Save As...", true),
  BACKGROUND_IMAGE("Background Image...", false),
  UNDO("Undo", true),
  REDO("Redo", true),
  INSERT_SLICE("Insert Slice at Marker", true),
  INSERT_GHOST_SLICE("Insert Ghost Slice at Marker", true),
  REMOVE_SLICE("Remove Slice", true),
  MOVE_SLICE("Move Slice to Marker", true),
  BOARD_LENGTH("Board Length...", true),
  SHOW_CURSOR("Cursor", false),
  SHOW_CURVES("Original Curves", false),
  SHOW_GHOST("Ghost", false),
  SHOW_HEIGHT("Height", false),
  SHOW_MIRROR("Mirror", false),
  SHOW_DIMENSIONS("Dimensions", false),
  SHOW_RAILS("Rails", false),
  EDIT_GHOST("Edit Ghost", false),
  CONVEXITY_LEFT("Convexity Check Left", false),
  CONVEXITY_RIGHT("Convexity Check Right", false),
  UNITS_CM("Centimetres", false),
  UNITS_MM("Millimetres", false),
  UNITS_FT_IN("Feet and Inches", false),
  UNITS_FT_IN_DEC("Feet and Decimal Inches", false),
  ALIGN_LEFT("Align Left", true),
  ALIGN_RIGHT("Align Right", true),
  RESET_VIEW("Reset View", true),
  NEXT_SLICE("Next Slice", true),
  PREVIOUS_SLICE("Previous Slice", true),
  ZOOM("Zoom", true),
  ADD_POINT("Add Point", true),
  ADD_GUIDE_POINT("Add Guide Point", true),
  NORMAL_MODE("Normal", false),
  ABOUT("About Wave Forge", false),
  CHECK_UPDATES("Check for Updates", false);

  public final String label;

  final boolean needsBoard;

  Command(String label, boolean needsBoard) {
    this.label = label;
    this.needsBoard = needsBoard;
  }
}
