/*
 * Builds the modal sign-in window and decides which choices it offers. A note under the logo
 * changes with the license state read from the account manager, a FormLayout grid holds the
 * username and password fields, and a right-aligned row offers Demo, an optional Offline and Log
 * In. Log In passes the dialog to LoginListener, which reads the two package-visible fields and
 * signs in on a worker thread; Demo and Offline each dispose the dialog directly, and Offline also
 * opens the editor window. A saved login prefills the username.
 */
package unnamed;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class LoginDialog extends JDialog {
  private final JPanel contentPanel = new JPanel();
  private JButton offlineButton;
  private JButton demoButton;
  /**
   * Package-private so LoginListener can read the entered username and password straight from the
   * dialog.
   */
  JTextField usernameField;
  JPasswordField passwordField;

  public LoginDialog() {
    this.setTitle("Wave Forge");
    // Being modal, showing this dialog blocks the caller until one of the button handlers or the
    // login result disposes it.
    this.setModal(true);
    this.setBounds(100, 100, 356, 502);
    this.getContentPane().setLayout(new BorderLayout());
    this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    this.getContentPane().add(this.contentPanel, "Center");
    this.contentPanel.setLayout(null);

    JPanel logoPanel = new JPanel();
    logoPanel.setBounds(6, 6, 344, 256);
    this.contentPanel.add(logoPanel);
    logoPanel.setLayout(null);
    JLabel noteLabel = new JLabel("Note");
    noteLabel.setFont(new Font("Lucida Grande", Font.BOLD, 16));
    noteLabel.setBounds(6, 218, 97, 16);
    logoPanel.add(noteLabel);

    String noteText;
    // A user with no license is asked to log in before saving; with a license, a stale one gets a
    // refresh prompt for its expiry and a current one a prompt for new features.
    if (Application.accountManager.hasLicense()) {
      boolean isLicenseStale = Application.accountManager.isLicenseStale();
      if (isLicenseStale) {
        noteText = "License is stale. Refresh to pick up new expriation.";
      } else {
        noteText = "Refresh your license to pick up any new features.";
      }
    } else {
      noteText = "You'll need to log in before you can save your designs!";
    }

    JLabel note = new JLabel(noteText);
    note.setFont(new Font("Lucida Grande", Font.BOLD, 11));
    note.setBounds(6, 234, 313, 16);
    logoPanel.add(note);
    JLabel headerImage = new JLabel();
    headerImage.setHorizontalAlignment(SwingConstants.CENTER);
    headerImage.setIcon(new ImageIcon(LicenseDialog.class.getResource("/images/logo.png")));
    headerImage.setBounds(6, 6, 344, 209);
    logoPanel.add(headerImage);
    JPanel formPanel = new JPanel();
    formPanel.setBounds(6, 274, 344, 78);
    this.contentPanel.add(formPanel);
    // Columns are gap, label, gap, a growing field, and a fifth default-width column used only by
    // Reset; rows alternate gap and content, so username sits on row 2, password on row 4, and row
    // 6 stays empty.
    formPanel.setLayout(new FormLayout(new ColumnSpec[]{FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow"), FormFactory.DEFAULT_COLSPEC}, new RowSpec[]{FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC}));
    // Constraints read column, row, horizontal alignment, vertical alignment, so each label sits
    // right-aligned against its field.
    formPanel.add(new JLabel("Username"), "2, 2, right, default");
    this.usernameField = new JTextField();
    this.usernameField.setColumns(10);
    formPanel.add(this.usernameField, "4, 2, fill, default");
    formPanel.add(new JLabel("Password"), "2, 4, right, default");
    this.passwordField = new JPasswordField();
    this.passwordField.setColumns(10);
    formPanel.add(this.passwordField, "4, 4, fill, default");
    JButton resetPassButton = new JButton("Reset");
    // Reset opens a password-reset address through Application.openUrl and changes nothing
    // locally.
    resetPassButton.addActionListener(new ResetPasswordListener());
    formPanel.add(resetPassButton, "5, 4");

    JPanel youtubeInstructions = new JPanel();
    // The hand cursor shows that the whole panel can be clicked to open the tutorials link.
    youtubeInstructions.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    youtubeInstructions.addMouseListener(new YoutubeLinkListener());
    youtubeInstructions.setBounds(6, 412, 344, 49);
    this.contentPanel.add(youtubeInstructions);

    JLabel youtubeLogo = new JLabel();
    youtubeLogo.setIcon(new ImageIcon(LoginDialog.class.getResource("/images/youtube.png")));
    youtubeLogo.setHorizontalAlignment(SwingConstants.CENTER);
    youtubeInstructions.add(youtubeLogo);
    youtubeInstructions.add(new JLabel("youtube.com/waveforgetutorials"));
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBounds(6, 348, 344, 39);
    this.contentPanel.add(buttonPanel);
    // Right-aligned, the buttons appear in the order they are added: Demo, Offline, Log In.
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    JButton loginBtn = new JButton("Log In");
    loginBtn.addActionListener(new LoginListener(this));
    this.demoButton = new JButton("Demo");
    demoButton.addActionListener(new DemoListener(this));
    this.demoButton.setActionCommand("Cancel");
    buttonPanel.add(this.demoButton);
    this.offlineButton = new JButton("Offline");
    // Offline shows only when the application reports feature "24" enabled; when hidden, the
    // right-aligned row shows just Demo and Log In.
    this.offlineButton.setVisible(Application.isFeatureEnabled("24"));
    this.offlineButton.addActionListener(new OfflineListener(this));
    buttonPanel.add(this.offlineButton);
    loginBtn.setActionCommand("OK");
    buttonPanel.add(loginBtn);
    // As the default button, Log In is triggered by pressing Enter in either field.
    this.getRootPane().setDefaultButton(loginBtn);
    JSeparator separator = new JSeparator();
    separator.setBounds(6, 388, 344, 12);
    this.contentPanel.add(separator);
    // With a saved login the username is filled in and focus is requested for the password field,
    // so only the password needs typing.
    SavedLogin savedLogin = Application.accountManager.getSavedLogin();
    if(savedLogin != null) {
      this.usernameField.setText(savedLogin.getUsername());
      this.passwordField.requestFocus();
    }

  }
}
