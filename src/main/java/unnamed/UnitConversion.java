/*
 * Converts centimetre lengths into imperial display values in inches, feet and fractions. Each
 * method first divides by 2.54 to get inches. The fraction formatters then snap the leftover part
 * to the nearest eighth or sixteenth, using midpoint tables built once in the static initializer,
 * and round up into the next whole inch above the last midpoint. The other methods return raw or
 * two-decimal numbers, or split a length into feet, inches and sixteenths with the sign on the
 * largest nonzero part.
 */
package unnamed;

public final class UnitConversion {
  /**
   * Sixteenth thresholds: entry i is (2i+1)/32, the midpoint between i and i+1 sixteenths, so the
   * table runs 1/32, 3/32 up to 31/32.
   */
  private static double[] sixteenthBounds = new double[16];
  /**
   * Eighth thresholds, built the same way: entry i is (2i+1)/16, giving 1/16 up to 15/16.
   */
  private static double[] eighthBounds;

  static {
    int numerator = 1;

    for(int i = 0; i < sixteenthBounds.length; i++) {
      sixteenthBounds[i] = numerator / 32.0D;
      numerator += 2;
    }

    eighthBounds = new double[8];
    numerator = 1;

    for(int i = 0; i < eighthBounds.length; i++) {
      eighthBounds[i] = numerator / 16.0D;
      numerator += 2;
    }

  }

  public static double cmToMm(double value) {
    return value * 10.0D;
  }

  public static double cmPerFoot() {
    // One foot is exactly 12 × 2.54 = 30.48 cm.
    return 30.48D;
  }

  /**
   * Returns only the inches within the current foot, with the fraction rounded to the nearest
   * eighth. Example: 6.35 cm is 2.5 inches, and the remainder 0.5 lies between 7/16 and 9/16, so
   * the result is "2 1/2".
   */
  public static String formatInchesFraction(double value) {
    double inches = value / 2.54D;
    double subInches = inches % 12.0D;
    int finalInches = (int)Math.floor(subInches);
    double remainder = subInches - finalInches;
    String finalRemainder;

    // Each band runs from one midpoint up to the next; a remainder below 1/16 drops the fraction.
    if (remainder >= 0.0D && remainder < eighthBounds[0]) {
      finalRemainder = "";
    } else if (remainder >= eighthBounds[0] && remainder < eighthBounds[1]) {
      finalRemainder = "1/8";
    } else if (remainder >= eighthBounds[1] && remainder < eighthBounds[2]) {
      finalRemainder = "1/4";
    } else if (remainder >= eighthBounds[2] && remainder < eighthBounds[3]) {
      finalRemainder = "3/8";
    } else if (remainder >= eighthBounds[3] && remainder < eighthBounds[4]) {
      finalRemainder = "1/2";
    } else if (remainder >= eighthBounds[4] && remainder < eighthBounds[5]) {
      finalRemainder = "5/8";
    } else if (remainder >= eighthBounds[5] && remainder < eighthBounds[6]) {
      finalRemainder = "3/4";
    } else if (remainder >= eighthBounds[6] && remainder < eighthBounds[7]) {
      finalRemainder = "7/8";
    } else {
      // At 15/16 or more the fraction rounds up to the next whole inch; this happens after the
      // modulo, so 11.95 inches within a foot prints as "12".
      finalRemainder = "";
      ++finalInches;
    }

    String inchesStr;
    // With no fraction only the whole number is returned, with no trailing space.
    if(finalRemainder.equals("")) {
      inchesStr = Integer.toString(finalInches);
    } else {
      inchesStr = finalInches + " " + finalRemainder;
    }

    return inchesStr;
  }

  /**
   * Gives the inches within the current foot, rounded to two decimals: 100 cm is 39.370 inches,
   * which is 3.370 past three feet, so the result is "3.37".
   */
  public static String formatInchesDecimal(double value) {
    double inches = value / 2.54D;
    double subInches = inches % 12.0D;
    double rounded = Math.round(subInches * 100.0D) / 100.0D;
    return Double.toString(rounded);
  }

  /**
   * Gives all the inches, not reduced by feet, rounded to two decimals: 100 cm gives "39.37".
   */
  public static String formatTotalInches(double value) {
    double inches = value / 2.54D;
    double rounded = Math.round(inches * 100.0D) / 100.0D;
    return Double.toString(rounded);
  }

  /**
   * Pairs whole feet with the two-decimal inches left over: 100 cm gives {"3", "3.37"}.
   */
  public static String[] formatFeetAndInches(double value) {
    return new String[]{formatFeet(value), formatInchesDecimal(value)};
  }

  /**
   * Unrounded split into feet and inches: 100 cm gives {3.0, 3.370…}.
   */
  public static double[] toFeetAndInches(double value) {
    double inches = value / 2.54D;
    return new double[]{Math.floor(inches / 12.0D), inches % 12.0D};
  }

  public static String formatFeet(double value) {
    double inches = value / 2.54D;
    // The cast binds before the division, truncating to whole inches and then whole feet: 39.37
    // becomes 39, and 39 / 12 is 3.
    int finalFeet = (int)inches / 12;
    return Integer.toString(finalFeet);
  }

  /**
   * Gives total inches, not split into feet, with the fraction rounded to the nearest sixteenth.
   * The sign is stripped first and restored as a leading minus, so -3.81 cm (1.5 inches, remainder
   * between 15/32 and 17/32) gives "-1 1/2".
   */
  public static String formatInchesSixteenths(double value) {
    boolean isNegative = value < 0.0D;

    if (isNegative) {
      value = -value;
    }

    double inches = value / 2.54D;
    int finalInches = (int)Math.floor(inches);
    double remainder = inches - finalInches;
    String finalRemainder;

    if (remainder >= 0.0D && remainder < sixteenthBounds[0]) {
      finalRemainder = "";
    } else if (remainder >= sixteenthBounds[0] && remainder < sixteenthBounds[1]) {
      finalRemainder = "1/16";
    } else if (remainder >= sixteenthBounds[1] && remainder < sixteenthBounds[2]) {
      finalRemainder = "1/8";
    } else if (remainder >= sixteenthBounds[2] && remainder < sixteenthBounds[3]) {
      finalRemainder = "3/16";
    } else if (remainder >= sixteenthBounds[3] && remainder < sixteenthBounds[4]) {
      finalRemainder = "1/4";
    } else if (remainder >= sixteenthBounds[4] && remainder < sixteenthBounds[5]) {
      finalRemainder = "5/16";
    } else if (remainder >= sixteenthBounds[5] && remainder < sixteenthBounds[6]) {
      finalRemainder = "3/8";
    } else if (remainder >= sixteenthBounds[6] && remainder < sixteenthBounds[7]) {
      finalRemainder = "7/16";
    } else if (remainder >= sixteenthBounds[7] && remainder < sixteenthBounds[8]) {
      finalRemainder = "1/2";
    } else if (remainder >= sixteenthBounds[8] && remainder < sixteenthBounds[9]) {
      finalRemainder = "9/16";
    } else if (remainder >= sixteenthBounds[9] && remainder < sixteenthBounds[10]) {
      finalRemainder = "5/8";
    } else if (remainder >= sixteenthBounds[10] && remainder < sixteenthBounds[11]) {
      finalRemainder = "11/16";
    } else if (remainder >= sixteenthBounds[11] && remainder < sixteenthBounds[12]) {
      finalRemainder = "3/4";
    } else if (remainder >= sixteenthBounds[12] && remainder < sixteenthBounds[13]) {
      finalRemainder = "13/16";
    } else if (remainder >= sixteenthBounds[13] && remainder < sixteenthBounds[14]) {
      finalRemainder = "7/8";
    } else if (remainder >= sixteenthBounds[14] && remainder < sixteenthBounds[15]) {
      finalRemainder = "15/16";
    } else {
      finalRemainder = "";
      ++finalInches;
    }

    // A space always follows the whole number, so a length with no fraction comes out as, for
    // example, "2 ".
    String inchesStr = finalInches + " " + finalRemainder;
    if (isNegative) {
      inchesStr = "-" + inchesStr;
    }

    return inchesStr;
  }

  /**
   * Splits a length into feet, inches and sixteenths, rounding to the nearest sixteenth.
   */
  public static int[] toFeetInchesSixteenths(double value) {
    boolean isNegative = false;
    if(value < 0.0D) {
      isNegative = true;
      value = -value;
    }

    double inches = value / 2.54D;
    int finalInches = (int)Math.floor(inches);
    double fraction = inches - finalInches;
    // Math.round yields 0 to 16 here; 16 means the fraction rounded up to a whole inch.
    int finalSixteenths = (int)Math.round(fraction * 16.0D);
    int finalFeet = (int)Math.floor(finalInches / 12);
    finalInches %= 12;
    // Carries a full 16 sixteenths into inches and, if that reaches 12, into feet: 11.98 inches
    // rounds to 16 sixteenths, then to 12 inches, and ends as {1, 0, 0}.
    if(finalSixteenths == 16) {
      finalSixteenths = 0;
      ++finalInches;
      if(finalInches == 12) {
        finalInches = 0;
        ++finalFeet;
      }
    }

    int[] results;
    // Only the most significant nonzero part carries the sign: -2.54 cm gives {0, -1, 0}, while
    // -0.3175 cm (1/8 inch) gives {0, 0, -2}.
    if(isNegative) {
      if(finalFeet == 0) {
        if(finalInches == 0) {
          results = new int[]{finalFeet, finalInches, -finalSixteenths};
        } else {
          results = new int[]{finalFeet, -finalInches, finalSixteenths};
        }
      } else {
        results = new int[]{-finalFeet, finalInches, finalSixteenths};
      }
    } else {
      results = new int[]{finalFeet, finalInches, finalSixteenths};
    }

    return results;
  }

  /**
   * Turns a sixteenths count into fraction text, reducing even counts from 2 to 14 (4 becomes
   * "1/4"). Zero gives an empty string, and any other value prints over 16, so 3 becomes "3/16".
   */
  public static String sixteenthsFraction(int value) {
    String result;
    switch(value) {
      case 0:
        result = "";
        break;
      case 2:
        result = "1/8";
        break;
      case 4:
        result = "1/4";
        break;
      case 6:
        result = "3/8";
        break;
      case 8:
        result = "1/2";
        break;
      case 10:
        result = "5/8";
        break;
      case 12:
        result = "3/4";
        break;
      case 14:
        result = "7/8";
        break;
      default:
        result = value + "/16";
    }

    return result;
  }
}
