package unnamed;

import java.text.DecimalFormat;

/**
 * Formats a length given in centimetres in one of the LengthUnits, without a unit suffix for cm
 * and mm: 12.345 cm gives "12.35" in CM, "123.5" in MM, "0' 4 7/8\"" in FT_IN and "0' 4.86\"" in
 * FT_IN_DEC.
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
        return sign + UnitConversion.formatFeet(size) + "' " + inches + "\"";
      default:
        return new DecimalFormat("0.0#").format(cm);
    }
  }
}
