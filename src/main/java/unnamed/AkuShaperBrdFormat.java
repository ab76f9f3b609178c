/*
 * Describes the Aku Shaper .brd format, pairing BrdReader for loading with PlainBoardWriter for
 * saving through the FileFormat contract.
 */
package unnamed;

public final class AkuShaperBrdFormat extends FileFormat {
  @Override
  public final String getName() {
    return "Aku Shaper";
  }

  @Override
  public final String getExtension() {
    return ".brd";
  }

  @Override
  public final BoardReader createReader() {
    return new BrdReader();
  }

  @Override
  public final BoardWriter createWriter() {
    return new PlainBoardWriter();
  }
}
