package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

/**
 * Signs in against the account server and keeps the saved username and licence in
 * java.util.prefs. The preferences node is the package node, or the node named by the system
 * property {@code waveforge.prefs}.
 */
public final class AccountManager {
  private static final String USERNAME = "username";
  private static final String EXPIRES = "licenseExpires";
  private static final String FEATURES = "licenseFeatures";

  /**
   * Blocking sign-in (called on LoginTask's worker thread). Posts the form to
   * {@code <server>/login} and reads the Properties answer: {@code flag} = ok, {@code label} =
   * the server's message or the connection's, {@code content} = the licence when the server
   * sent one. A successful sign-in saves the username and the licence, and a valid licence
   * opens the LicenseDialog on the event thread.
   */
  public final ExportOptions loginAsync(String user, String password) {
    ExportOptions result = new ExportOptions();
    Properties answer;
    try {
      answer = post(Application.serverUrl() + "/login", "username=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8));
    } catch (IOException e) {
      result.label = "Unable to reach the login server: " + e.getMessage();
      return result;
    }
    result.flag = Boolean.parseBoolean(answer.getProperty("ok", "false").trim());
    result.label = answer.getProperty("message", "");
    if (answer.getProperty("expires") != null) {
      result.content = new Surface(answer.getProperty("expires"), answer.getProperty("features", ""));
    }
    if (result.flag) {
      save(user, result.content);
      if (result.content.isValid()) {
        SwingUtilities.invokeLater(new ShowLicenseDialog());
      }
    }
    return result;
  }

  /**
   * Whether a sign-in has saved a licence (valid or expired).
   */
  public final boolean hasLicense() {
    return getLicense() != null;
  }

  /**
   * Whether the saved licence has expired.
   */
  public final boolean isLicenseStale() {
    Surface license = getLicense();
    return license != null && !license.isValid();
  }

  /**
   * The username of the last sign-in, or null when none was saved.
   */
  public final SavedLogin getSavedLogin() {
    String username = prefs().get(USERNAME, null);
    return username == null ? null : new SavedLogin(username);
  }

  /**
   * A feature is enabled when the saved licence is still valid and lists its id.
   */
  public final boolean isFeatureEnabled(String id) {
    Surface license = getLicense();
    return license != null && license.isValid() && license.hasFeature(id);
  }

  /**
   * The saved licence, or null when none was saved.
   */
  final Surface getLicense() {
    Preferences prefs = prefs();
    String expires = prefs.get(EXPIRES, null);
    return expires == null ? null : new Surface(expires, prefs.get(FEATURES, ""));
  }

  private static void save(String user, Surface license) {
    Preferences prefs = prefs();
    prefs.put(USERNAME, user);
    prefs.put(EXPIRES, license.getExpires());
    prefs.put(FEATURES, license.getFeatures());
    try {
      prefs.flush();
    } catch (BackingStoreException e) {
      Application.logger.warning("Could not store the licence: " + e.getMessage());
    }
  }

  private static Preferences prefs() {
    String node = System.getProperty("waveforge.prefs");
    return node == null ? Preferences.userNodeForPackage(AccountManager.class) : Preferences.userRoot().node(node);
  }

  private static Properties post(String url, String form) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    try (OutputStream out = connection.getOutputStream()) {
      out.write(form.getBytes(StandardCharsets.UTF_8));
    }
    Properties answer = new Properties();
    try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
      answer.load(in);
    }
    return answer;
  }

  /**
   * Shows the licence confirmation; queued on the event thread after a valid licence is saved.
   */
  static final class ShowLicenseDialog implements Runnable {
    public final void run() {
      new LicenseDialog().setVisible(true);
    }
  }
}
