package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;

public final class BrxReader extends BoardReader {
  @Override
  public final Profile parse2(InputStream in) throws IOException {
    // Cancelling the dialog gives a null password, and the method then returns null without
    // reading the stream.
    String password =
        JOptionPane
            .showInputDialog(Application.mainFrame, "Enter the password",
                "Open BRX", JOptionPane.WARNING_MESSAGE);
    if (password != null) {
      // Trimmed and lowercased, so " Key " and "key" open the same file.
      password = password.trim().toLowerCase() + "PASSWORD_SUFFIX_PLACEHOLDER";

      try {
        Profile profile = BoardSerializer.deserialize(in, password);
        Profile.markDecrypted();
        return profile;
      } catch (PasswordException e) {
        Application.mainFrame.showMessage("Password incorrect", true);
      }
    }
    return null;
  }
}
