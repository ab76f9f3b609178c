/*
 * Runs a check-for-updates window as three cards in one CardLayout: "pending" with an
 * indeterminate progress bar and Cancel, "available" with a Download button, and "current"
 * confirming the latest version. The constructor builds all three cards, then starts an
 * UpdateCheckTask thread that is given this dialog. The package-private show methods switch to the
 * matching card or report a server error. Each card's button handler hides and disposes the
 * dialog, and Download first asks the update checker to fetch the update.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public final class UpdateDialog extends JDialog {
  private final JPanel contentPanel = new JPanel();
  final CardLayout cardLayout;
  private JLabel updateLabel;
  JButton downloadButton;

  public UpdateDialog() {
    this.setBounds(100, 100, 418, 154);
    // CardLayout starts on the first card added, so "pending" shows until a show method switches;
    // the names given to add must match those given to show.
    this.cardLayout = new CardLayout(0, 0);
    this.getContentPane().setLayout(this.cardLayout);

    JPanel pendingPanel = new JPanel();
    this.getContentPane().add(pendingPanel, "pending");
    pendingPanel.setLayout(new BorderLayout(0, 0));
    JPanel pendingButtonPanel = new JPanel();
    pendingPanel.add(pendingButtonPanel, "South");
    pendingButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new CancelUpdateListener(this));
    cancelButton.setActionCommand("Cancel");
    pendingButtonPanel.add(cancelButton);
    pendingPanel.add(this.contentPanel, "Center");
    this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    this.contentPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    JPanel checkingForUpdatesPanel = new JPanel();
    this.contentPanel.add(checkingForUpdatesPanel);
    checkingForUpdatesPanel.setLayout(new MigLayout("", "[][]", "[][]"));
    checkingForUpdatesPanel.add(new JLabel("Checking for updates..."), "cell 0 0");
    JProgressBar progress = new JProgressBar();
    checkingForUpdatesPanel.add(progress, "cell 0 1");
    // As an indeterminate bar, it animates without a percentage while the pending card is up.
    progress.setIndeterminate(true);
    JPanel availablePanel = new JPanel();
    this.getContentPane().add(availablePanel, "available");
    availablePanel.setLayout(new BorderLayout(0, 0));
    JPanel buttonPanel = new JPanel();
    availablePanel.add(buttonPanel, "South");
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    JButton cancelAvailableButton = new JButton("Close");
    cancelAvailableButton.addActionListener(new CloseUpdateListener(this));
    cancelAvailableButton.setActionCommand("Cancel");
    buttonPanel.add(cancelAvailableButton);
    JPanel updateAvailablePanel = new JPanel();
    availablePanel.add(updateAvailablePanel, "Center");
    // One column and two rows: the message sits in row 0 and the Download button, centred and
    // stretched vertically, in row 1.
    updateAvailablePanel.setLayout(new MigLayout("", "[418px]", "[16px][49px]"));
    this.updateLabel = new JLabel("A new version of Wave Forge has been released!");
    this.updateLabel.setHorizontalAlignment(SwingConstants.CENTER);
    updateAvailablePanel.add(this.updateLabel, "cell 0 0,growx,aligny top");
    this.downloadButton = new JButton("Download Update");
    this.downloadButton.addActionListener(new DownloadUpdateListener(this));
    updateAvailablePanel.add(this.downloadButton, "cell 0 1,alignx center,growy");
    JPanel currentPanel = new JPanel();
    this.getContentPane().add(currentPanel, "current");
    currentPanel.setLayout(new BorderLayout(0, 0));
    JPanel currentButtonPanel = new JPanel();
    currentPanel.add(currentButtonPanel, "South");
    currentButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    JButton cancel = new JButton("Close");
    cancel.addActionListener(new CloseCurrentListener(this));
    currentButtonPanel.add(cancel);
    JPanel currentContentPanel = new JPanel();
    currentPanel.add(currentContentPanel, "Center");
    currentContentPanel.setLayout(new MigLayout("", "[297px]", "[16px]"));
    currentContentPanel.add(new JLabel("You\'re already running the latest version of Wave Forge"), "cell 0 0,alignx center,aligny top");
    (new Thread(new UpdateCheckTask(this))).start();
  }

  /**
   * The checker's getLatestUpdate must return a non-null update here, since its version field is
   * read straight into the button text before the available card is shown.
   */
  void showUpdateAvailable() {
    UpdateInfo update = Application.updateChecker.getLatestUpdate();
    this.downloadButton.setText("Download v" + update.version);
    this.cardLayout.show(this.getContentPane(), "available");
  }

  void showUpToDate() {
    this.cardLayout.show(this.getContentPane(), "current");
  }

  /**
   * The message box is modal, so disposal happens only after the user dismisses it.
   */
  void showServerError() {
    JOptionPane.showMessageDialog(this, "Unable to reach server.  Please check again later.");
    this.dispose();
  }
}
