/*
 * Holds six direction constants, declared in left/right, top/bottom, front/back pairs.
 */
package unnamed;

public enum Side {
  LEFT,
  RIGHT,
  TOP,
  BOTTOM,
  FRONT,
  BACK;
}
