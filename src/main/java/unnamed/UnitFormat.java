package unnamed;

import java.text.DecimalFormat;

/**
 * Formats a length given in centimetres in one of the LengthUnits, without a unit suffix for cm
 * and mm. 12.5 cm gives "12.5" in CM, "125" in MM, "4 7/8\"" in FT_IN (nearest eighth) and
 * "4.92\"" in FT_IN_DEC; 100 cm in FT_IN gives "3' 3 3/8\"". Feet are left out below a foot.
 */
public final class UnitFormat {
  private UnitFormat() {
  }

  public static String format(double cm, LengthUnit unit) {
    switch (unit) {
      case MM:
        return new DecimalFormat("0.#").format(UnitConversion.cmToMm(cm));
      case FT_IN:
      case FT_IN_DEC:
        // UnitConversion works on the magnitude only, so the sign goes in front.
        String sign = cm < 0 ? "-" : "";
        double size = Math.abs(cm);
        String inches = unit == LengthUnit.FT_IN
            ? UnitConversion.formatInchesFraction(size)
            : UnitConversion.formatInchesDecimal(size);
        String feet = UnitConversion.formatFeet(size);
        // Lengths under a foot show inches only.
        return sign + (feet.equals("0") ? "" : feet + "' ") + inches + "\"";
      default:
        return new DecimalFormat("0.0#").format(cm);
    }
  }
}
