package unnamed;

import java.awt.Cursor;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public final class AboutDialog extends JDialog {
  public AboutDialog() {
    this.setBounds(100, 100, 450, 418);
    // A null layout means each component below is placed only by its setBounds rectangle, so
    // moving or resizing one means editing its numbers by hand inside the 450 by 418 window.
    this.getContentPane().setLayout(null);
    JLabel logo = new JLabel();
    // The hand cursor signals that the logo can be clicked.
    logo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    logo.addMouseListener(new LogoClickListener());
    logo.setIcon(new ImageIcon(LicenseDialog.class.getResource("/images/logo.png")));
    logo.setBounds(93, 36, 128, 128);
    // The panel's default FlowLayout centres the logo, so the logo's own setBounds has no effect
    // once it is added here.
    JPanel logoPanel = new JPanel();
    logoPanel.setBounds(6, 6, 438, 219);
    logoPanel.add(logo);
    this.getContentPane().add(logoPanel);
    JLabel developedBy = new JLabel("Developed by Alex Doe, Sam Doe, and Pat Roe");
    developedBy.setFont(new Font("Lucida Grande", Font.BOLD, 12));
    developedBy.setHorizontalAlignment(SwingConstants.CENTER);
    developedBy.setBounds(6, 246, 438, 16);
    this.getContentPane().add(developedBy);
    JTextArea contributions = new JTextArea();
    contributions.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
    // Transparent, read-only, word-wrapped text areas act as multi-line labels that blend with the
    // dialog background.
    contributions.setOpaque(false);
    contributions.setWrapStyleWord(true);
    contributions.setEditable(false);
    contributions.setLineWrap(true);
    contributions.setText("With significant contributions by Chris Lee, Dana Park, Lee Morgan, Robin and Kim Sato, Jordan (Jay) Blake, and many many others. Aloha guys and thanks for your support!\n\nIcons courtesy of www.glyphicons.com");
    contributions.setBounds(50, 274, 359, 88);
    this.getContentPane().add(contributions);
    JTextArea copyright = new JTextArea();
    copyright.setAlignmentX(0.5F);
    copyright.setWrapStyleWord(true);
    copyright.setText("Copyright © Wave Forge 2002 - 2013, All Rights Reserved");
    copyright.setOpaque(false);
    copyright.setLineWrap(true);
    copyright.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
    copyright.setEditable(false);
    copyright.setBounds(79, 361, 289, 16);
    this.getContentPane().add(copyright);
  }
}
