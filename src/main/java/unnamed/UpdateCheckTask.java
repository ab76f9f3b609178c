package unnamed;

import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * Runs the update check off the event thread, then switches the dialog to the matching card (or
 * reports the server error) on the event thread.
 */
final class UpdateCheckTask implements Runnable {
  private final UpdateDialog dialog;

  UpdateCheckTask(UpdateDialog dialog) {
    this.dialog = dialog;
  }

  public final void run() {
    int outcome;
    try {
      UpdateInfo update = Application.updateChecker.fetchLatest();
      outcome = Application.updateChecker.isNewer(update) ? UpdateResult.AVAILABLE : UpdateResult.CURRENT;
    } catch (IOException e) {
      Application.logger.warning("Update check failed: " + e.getMessage());
      outcome = UpdateResult.ERROR;
    }
    SwingUtilities.invokeLater(new UpdateResult(this.dialog, outcome));
  }

  /**
   * Shows the outcome of the check in the dialog.
   */
  static final class UpdateResult implements Runnable {
    static final int AVAILABLE = 0;
    static final int CURRENT = 1;
    static final int ERROR = 2;
    private final UpdateDialog dialog;
    private final int outcome;

    UpdateResult(UpdateDialog dialog, int outcome) {
      this.dialog = dialog;
      this.outcome = outcome;
    }

    public final void run() {
      if (this.outcome == AVAILABLE) {
        this.dialog.showUpdateAvailable();
      } else if (this.outcome == CURRENT) {
        this.dialog.showUpToDate();
      } else {
        this.dialog.showServerError();
      }
    }
  }
}
