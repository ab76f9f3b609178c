package unnamed;

/**
 * Which half of the slice the view is zoomed onto; NEITHER is the plain view.
 */
public enum Alignment {
  NEITHER, LEFT, RIGHT
}
