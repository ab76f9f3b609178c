package unnamed;

/**
 * The units lengths are shown in. Lengths are always kept in centimetres; inputName and
 * cmPerInput say how a typed number in these units is read (feet-and-inches units take inches).
 */
public enum LengthUnit {
  CM("cm", 1.0),
  MM("mm", 0.1),
  FT_IN("inches", 2.54),
  FT_IN_DEC("inches", 2.54);

  final String inputName;

  final double cmPerInput;

  LengthUnit(String inputName, double cmPerInput) {
    this.inputName = inputName;
    this.cmPerInput = cmPerInput;
  }
}
