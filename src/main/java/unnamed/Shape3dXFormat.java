/*
 * Describes the Shape3D X (.s3dx) XML format, read through GroovyBoardReader; it has no writer, so
 * createWriter returns null.
 */
package unnamed;

public final class Shape3dXFormat extends FileFormat {
  @Override
  public final String getName() {
    return "Shape3D X";
  }

  @Override
  public final String getExtension() {
    return ".s3dx";
  }

  @Override
  public final BoardReader createReader() {
    return new GroovyBoardReader();
  }

  @Override
  public final BoardWriter createWriter() {
    return null;
  }
}
