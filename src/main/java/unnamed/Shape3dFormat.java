/*
 * Describes the Shape3D (.s3d) binary format, read through Shape3dReader; it has no writer, so
 * createWriter returns null.
 */
package unnamed;

public final class Shape3dFormat extends FileFormat {
  @Override
  public final String getName() {
    return "Shape3D";
  }

  @Override
  public final String getExtension() {
    return ".s3d";
  }

  @Override
  public final BoardReader createReader() {
    return new Shape3dReader();
  }

  @Override
  public final BoardWriter createWriter() {
    return null;
  }
}
