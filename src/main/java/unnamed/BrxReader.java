/*
 * Asks the user for a password and deserializes the board with it, returning null when the dialog
 * is cancelled or the password is rejected.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;

public final class BrxReader extends BoardReader {
  @Override
  public final Board parse(InputStream in) throws IOException {
    String password =
        JOptionPane
            .showInputDialog(Application.frame, "Enter the password",
                "Open BRX", JOptionPane.WARNING_MESSAGE);
    if (password != null) {
      // Trims and lower-cases the input before adding a fixed suffix, so surrounding spaces and
      // letter case do not matter.
      password = password.trim().toLowerCase() + "ukadrib";

      try {
        Board board = BoardSerializer.deserialize(in, password);
        Board.markDecrypted();
        return board;
      } catch (PasswordException e) {
        Application.frame.showMessage("Password incorrect", true);
      }
    }
    return null;
  }
}
