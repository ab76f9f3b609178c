/*
 * Asks for a password in a dialog, derives a key from it and writes the board encrypted through
 * BoardSerializer; cancelling the dialog writes nothing.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;

/**
 * Asks the user for a password and writes the board model into a brx file.
 */
public final class PasswordBoardWriter extends BoardWriter
{
    @Override
    public final void write(Board board, OutputStream out)
    {
        String password = JOptionPane.showInputDialog(
                Application.frame,
                "Give a password",
                "Create BRX",
                JOptionPane.WARNING_MESSAGE);

        // A null result means the dialog was dismissed, so nothing is written and out is left
        // untouched.
        if (password == null) return;

        // The entered text is trimmed and lowercased before a fixed suffix is appended, so "
        // Secret " and "secret" give the same key.
        final String key = password.trim().toLowerCase() + "ukadrib";
        board.setFormat(4);

        try
        {
            BoardSerializer.writeEncrypted(board, out, key);
        }
        catch (IOException ex)
        {
            // IO failures are logged and shown to the user rather than rethrown.
            Application.logger.warning("IO error in making brx file: " + ex.getMessage());
            Application.frame.showMessage("IO Error. Unable to make brx file.", true);
        }
    }
}
