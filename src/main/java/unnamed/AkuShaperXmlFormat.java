/*
 * Describes the Aku Shaper XML format, which shares the .brd extension with AkuShaperBrdFormat but
 * loads via XmlBoardReader and saves via DefaultXmlBoardWriter.
 */
package unnamed;

public final class AkuShaperXmlFormat extends FileFormat {
  @Override
  public final String getName() {
    return "Aku Shaper XML";
  }

  @Override
  public final String getExtension() {
    return ".brd";
  }

  @Override
  public final BoardReader createReader() {
    return new XmlBoardReader();
  }

  @Override
  public final BoardWriter createWriter() {
    return new DefaultXmlBoardWriter();
  }
}
