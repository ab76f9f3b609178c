/*
 * Tests the update check against a local HTTP server from LoginJobsTest.startStub. They check
 * which card UpdateDialog shows, the error shown when the server can't be reached, and numeric
 * version comparison. A forked headless JVM checks that the download opens the update URL. serve
 * writes the server address into the waveforge.server system property, so it must run before the
 * dialog or the fork is created.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The update check against the stand-in server and the download through the browser. */
class UpdateJobsTest {
  @Test
  void newerReleaseShowsDownloadCard() throws Exception {
    HttpServer server = serve("1.0.10");
    UpdateDialog dialog = new UpdateDialog();
    // Polled, because the card can switch after the constructor returns.
    awaitCard(dialog, 1);
    assertEquals("Download v1.0.10", dialog.downloadButton.getText());
    server.stop(0);
  }

  @Test
  void sameReleaseShowsUpToDateCard() throws Exception {
    // Serving the running version itself makes the versions compare equal.
    HttpServer server = serve(Application.VERSION);
    awaitCard(new UpdateDialog(), 2);
    server.stop(0);
  }

  @Test
  void unreachableServerShowsErrorAndCloses() throws Exception {
    // Aims the check at a loopback port where this test starts no server.
    System.setProperty("waveforge.server", "http://127.0.0.1:1");
    UpdateDialog dialog = new UpdateDialog();
    dialog.setVisible(true);
    assertTrue(LoginJobsTest.awaitOptionPane().contains("Unable to reach server"));
    // Waits up to 100 × 50 ms = 5 s for the dialog to be disposed after the error.
    for (int i = 0; i < 100 && dialog.isDisplayable(); i++) {
      Thread.sleep(50);
    }
    assertTrue(!dialog.isDisplayable());
  }

  @Test
  void versionsCompareNumericallyByPart() {
    // Parts compare as numbers, so 10 > 9 where a string comparison would order them the other
    // way.
    assertTrue(UpdateChecker.compareVersions("1.10", "1.9") > 0);
    assertTrue(UpdateChecker.compareVersions("1.2.1", "1.2") > 0);
    // A missing trailing part counts as 0.
    assertEquals(0, UpdateChecker.compareVersions("1.2", "1.2.0"));
    assertTrue(UpdateChecker.compareVersions("0.9.12", "1.0") < 0);
  }

  /** Headless, so openUrl takes the xdg-open path; stubs/xdg-open stands in for the browser. */
  @Test
  void downloadOpensUpdateUrlInBrowser() throws Exception {
    HttpServer server = serve("2.0");
    Path log = Files.createTempFile("xdg-open", ".log");
    // The child inherits the server address and classpath and runs Download.main.
    ProcessBuilder java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
        "-Dwaveforge.server=" + System.getProperty("waveforge.server"), "-cp", System.getProperty("java.class.path"), Download.class.getName());
    // Putting the stubs directory first on PATH makes it shadow any real xdg-open.
    java.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
    java.environment().put("XDG_OPEN_LOG", log.toString());
    // Exit code 0 means neither call threw.
    assertEquals(0, java.inheritIO().start().waitFor());
    // Matches the url LatestHandler builds from localhost, its port and the version.
    String url = "http://localhost:" + server.getAddress().getPort() + "/downloads/waveforge-2.0.jar";
    // Polled, because the opener may write the log after the child JVM exits.
    for (int i = 0; i < 100 && Files.readAllLines(log).isEmpty(); i++) {
      Thread.sleep(50);
    }
    assertEquals(List.of(url), Files.readAllLines(log));
    server.stop(0);
    Files.delete(log);
  }

  /** Runs in the forked JVM: the update check, then the download button's call. */
  static final class Download {
    /**
     * fetchLatest has to run first, because downloadUpdate opens the URL it fetched.
     */
    public static void main(String[] args) throws Exception {
      Application.updateChecker.fetchLatest();
      Application.updateChecker.downloadUpdate();
    }
  }

  static HttpServer serve(String latest) throws Exception {
    HttpServer server = LoginJobsTest.startStub(latest);
    System.setProperty("waveforge.server", "http://127.0.0.1:" + server.getAddress().getPort());
    return server;
  }

  /** Waits until the content pane's card at index (0 pending, 1 available, 2 current) shows. */
  static void awaitCard(UpdateDialog dialog, int index) throws InterruptedException {
    // Polls for up to 200 × 50 ms = 10 s.
    for (int i = 0; i < 200 && !dialog.getContentPane().getComponent(index).isVisible(); i++) {
      Thread.sleep(50);
    }
    assertTrue(dialog.getContentPane().getComponent(index).isVisible());
  }
}
