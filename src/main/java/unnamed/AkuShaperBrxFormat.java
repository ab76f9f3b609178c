/*
 * Describes the password-protected Aku Shaper .brx format, which loads through BrxReader (it
 * prompts for a password) and saves through PasswordBoardWriter.
 */
package unnamed;

public final class AkuShaperBrxFormat extends FileFormat {
  @Override
  public final String getName() {
    return "Aku Shaper BRX";
  }

  @Override
  public final String getExtension() {
    return ".brx";
  }

  @Override
  public final BoardReader createReader() {
    return new BrxReader();
  }

  @Override
  public final BoardWriter createWriter() {
    return new PasswordBoardWriter();
  }
}
