/*
 * Describes the DSD (.srf) format, which opens through DsdReader but has no writer, so
 * createWriter returns null.
 */
package unnamed;

public final class DsdFormat extends FileFormat {
  @Override
  public final String getName() {
    return "DSD";
  }

  @Override
  public final String getExtension() {
    return ".srf";
  }

  @Override
  public final BoardReader createReader() {
    return new DsdReader();
  }

  @Override
  public final BoardWriter createWriter() {
    return null;
  }
}
