/*
 * Shows a thank-you window once a license is installed: a large image on the left, an HTML label
 * with contact addresses on the right, and an OK button in a right-aligned bottom row. Pressing OK
 * runs LicenseOkListener, which disposes this dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class LicenseDialog extends JDialog {
  private final JPanel contentPanel = new JPanel();

  public LicenseDialog() {
    this.setTitle("License Installed");
    this.setBounds(100, 100, 463, 321);
    this.getContentPane().setLayout(new BorderLayout());
    this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    this.getContentPane().add(this.contentPanel, "Center");
    this.contentPanel.setLayout(null);
    // Swing renders label text that starts with an html tag as HTML, so the br tags break the
    // lines and the anchors appear as styled text; no listener is attached, so clicking them does
    // nothing.
    JLabel label = new JLabel("<html>\nThanks for the support! If you need anything just ask.<br><br>\n\n<a href=\"mailto:alex@waveforge.example\">alex@waveforge.example</a><br>\n<a href=\"mailto:sam@waveforge.example\">sam@waveforge.example</a>\n</html>\n");
    label.setBounds(275, 38, 182, 154);
    this.contentPanel.add(label);
    JLabel image = new JLabel("New label");
    image.setIcon(new ImageIcon(LicenseDialog.class.getResource("/images/TheBird256.png")));
    image.setBounds(6, 6, 257, 254);
    this.contentPanel.add(image);
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    this.getContentPane().add(buttonPanel, "South");
    JButton okBtn = new JButton("OK");
    okBtn.addActionListener(new LicenseOkListener(this));
    okBtn.setActionCommand("OK");
    buttonPanel.add(okBtn);
    // Making OK the root pane's default button lets Enter close the dialog.
    this.getRootPane().setDefaultButton(okBtn);
  }
}
