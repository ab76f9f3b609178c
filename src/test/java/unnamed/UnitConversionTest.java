/*
 * Tests UnitConversion's centimetre-to-inch formatting: eighths that never carry into feet,
 * sixteenths that round the magnitude and carry into inches, and a feet/inches/sixteenths split
 * that carries upward.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** UnitConversion's rounding as it is, including its quirks. */
class UnitConversionTest {
  @Test
  void inchFractionRoundsToEighthsWithinTheFoot() {
    // 30 / 2.54 = 11.811 in; 0.811 × 8 = 6.49 rounds to 6 eighths, so 3/4.
    assertEquals("11 3/4", UnitConversion.formatInchesFraction(30)); // 11.811 in: below 13/16
    assertEquals("6", UnitConversion.formatInchesFraction(2.54 * 5.97));
    // 0.97 × 8 = 7.76 rounds to 8 eighths, giving whole inch 12.
    assertEquals("12", UnitConversion.formatInchesFraction(2.54 * 11.97)); // no carry into feet
    assertEquals("-2 1/2", UnitConversion.formatInchesFraction(-3.81)); // floor of -1.5 in
  }

  @Test
  void sixteenthsRoundTheMagnitudeAndCarry() {
    assertEquals("2 3/16", UnitConversion.formatInchesSixteenths(2.54 * 2.2));
    // 0.98 × 16 = 15.68 rounds to 16 and carries to 4; the whole-inch result keeps its trailing
    // space.
    assertEquals("4 ", UnitConversion.formatInchesSixteenths(2.54 * 3.98));
    assertEquals("-1 1/2", UnitConversion.formatInchesSixteenths(-3.81));
  }

  @Test
  void feetInchesSixteenthsCarryUpAndSignTheHighestUnit() {
    // 100 cm = 39.37 in = 3 ft 3.37 in; 0.37 × 16 = 5.92 rounds to 6.
    assertArrayEquals(new int[] {3, 3, 6}, UnitConversion.toFeetInchesSixteenths(100));
    // 15.84 sixteenths round to 16, carrying to 12 inches and then to 1 foot.
    assertArrayEquals(new int[] {1, 0, 0}, UnitConversion.toFeetInchesSixteenths(2.54 * 11.99));
    assertArrayEquals(new int[] {-3, 3, 6}, UnitConversion.toFeetInchesSixteenths(-100));
    // With zero feet, the minus sign moves down to the highest nonzero unit.
    assertArrayEquals(new int[] {0, -2, 8}, UnitConversion.toFeetInchesSixteenths(-2.54 * 2.5));
    assertArrayEquals(new int[] {0, 0, -8}, UnitConversion.toFeetInchesSixteenths(-1.27));
  }
}
