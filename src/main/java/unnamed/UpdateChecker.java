package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Asks the update server for the latest release and opens its download in the browser.
 */
public final class UpdateChecker {
  private volatile UpdateInfo latestUpdate;

  /**
   * Fetches {@code <server>/updates/latest} (Properties text with {@code version} and
   * {@code url}) and keeps it as the latest update. An answer without a dotted numeric version
   * counts as a server error.
   */
  public final UpdateInfo fetchLatest() throws IOException {
    Properties answer = new Properties();
    try (Reader in = new InputStreamReader(new URL(Application.serverUrl() + "/updates/latest").openStream(), StandardCharsets.UTF_8)) {
      answer.load(in);
    }
    String version = answer.getProperty("version", "").trim();
    if (!version.matches("\\d+(\\.\\d+)*")) {
      throw new IOException("The update server sent no valid version: " + version);
    }
    this.latestUpdate = new UpdateInfo(version, answer.getProperty("url", "").trim());
    return this.latestUpdate;
  }

  /**
   * The update found by the last fetch, or null before one succeeded.
   */
  public final UpdateInfo getLatestUpdate() {
    return this.latestUpdate;
  }

  /**
   * Whether the update is newer than the running version.
   */
  public final boolean isNewer(UpdateInfo update) {
    return compareVersions(update.version, Application.VERSION) > 0;
  }

  /**
   * Opens the latest update's url; the browser downloads it.
   */
  public final void downloadUpdate() {
    Application.openUrl(this.latestUpdate.url);
  }

  /**
   * Compares dot-separated versions part by part as numbers (1.10 is after 1.9); a missing part
   * counts as 0, so 1.2 equals 1.2.0.
   */
  static int compareVersions(String a, String b) {
    String[] left = a.split("\\.");
    String[] right = b.split("\\.");
    for (int i = 0; i < Math.max(left.length, right.length); i++) {
      int l = i < left.length ? Integer.parseInt(left[i]) : 0;
      int r = i < right.length ? Integer.parseInt(right[i]) : 0;
      if (l != r) {
        return Integer.compare(l, r);
      }
    }
    return 0;
  }
}
