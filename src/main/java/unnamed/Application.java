package unnamed;

import hui.surf.editor.ShaperFrame2;

import java.awt.Color;
import java.awt.Desktop;
import java.net.URI;
import java.util.Observable;
import java.util.logging.Logger;

/**
 * Static holder of the program's shared state: the main window, the logger, the colours, the
 * account and update services and the server they talk to. main starts the program.
 */
public final class Application {
  public static final String VERSION = "1.0.0";

  public static final Logger logger = Logger.getLogger("waveforge");

  public static final Palette palette = new Palette();

  public static final BoardObservable boardObservable = new BoardObservable();

  public static final Links links = new Links();

  public static final AccountManager accountManager = new AccountManager();

  public static final UpdateChecker updateChecker = new UpdateChecker();

  /** The main window; null until showWindow opens it. */
  public static ShaperFrame2 frame;

  private Application() {
  }

  /**
   * Shows the login dialog, which blocks until it is closed, then opens the main window unless
   * the dialog's Offline button opened it already.
   */
  public static void main(String[] args) {
    LoginDialog dialog = new LoginDialog();
    dialog.setVisible(true);
    if (frame == null) {
      showWindow(new ShaperFrame2());
    }
  }

  public static void showWindow(ShaperFrame2 window) {
    frame = window;
    window.setVisible(true);
  }

  /**
   * Base URL of the account and update server, from the system property waveforge.server; it
   * defaults to the product site.
   */
  public static String serverUrl() {
    String url = System.getProperty("waveforge.server", links.getWebsiteUrl());
    return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
  }

  /**
   * True when the saved licence is valid and lists the feature id.
   */
  public static boolean isFeatureEnabled(String id) {
    return accountManager.isFeatureEnabled(id);
  }

  /**
   * Logs the failure and, once the main window is open, shows the message there.
   */
  public static void report(Exception e, String message) {
    logger.warning(message + ": " + e);
    if (frame != null) {
      frame.showMessage(message, true);
    }
  }

  /**
   * Opens the url in the desktop browser where Java supports it, else through xdg-open.
   */
  public static void openUrl(String url) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
      } else {
        new ProcessBuilder("xdg-open", url).start();
      }
    } catch (Exception e) {
      logger.warning("Unable to open " + url + ": " + e);
    }
  }

  /**
   * Colours shared by the editors.
   */
  public static final class Palette {
    public final Color guideColor = new Color(255, 153, 0);
    public final Color templateColor = new Color(0, 153, 255);
  }

  /**
   * An Observable whose observers hear of every board change.
   */
  public static final class BoardObservable extends Observable {
    public final void fire() {
      setChanged();
      notifyObservers();
    }
  }

  /**
   * Addresses of the product's web pages.
   */
  public static final class Links {
    public final String getWebsiteUrl() {
      return "https://www.waveforge.example";
    }
  }
}
