/*
 * Tests sign-in through AccountManager and LoginDialog against a local HTTP server started by
 * reflection from the StubServer class, whose static paid field decides whether sign-in grants a
 * licence. Before each test the waveforge.server property is pointed at that server's port and
 * waveforge.prefs at a new preferences node. After each test the paid flag is reset, the node
 * removed and every window disposed. Helpers poll Window.getWindows for dialogs that appear after
 * sign-in, and walk component trees to read label texts and find buttons by their text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Sign-in against the stand-in server, the saved licence and the login dialog's note. */
class LoginJobsTest {
  /**
   * Started once for the whole class in startServer and stopped in stopServer; signInPaid starts a
   * second, short-lived one.
   */
  static HttpServer server;
  /**
   * The static account manager of Application; every test here acts on this one shared instance.
   */
  final AccountManager accounts = Application.accountManager;

  @BeforeAll
  static void startServer() throws Exception {
    // Port 0 lets the system pick a free port; "1.0.0" is passed as the stub's latest argument.
    server = startStub("1.0.0");
  }

  @AfterAll
  static void stopServer() {
    server.stop(0);
  }

  @BeforeEach
  void useStub() {
    // Set again before each test because unreachableServerFailsWithConnectionMessage and
    // signInPaid overwrite this property.
    System.setProperty("waveforge.server", "http://127.0.0.1:" + server.getAddress().getPort());
    freshPrefs();
  }

  @AfterEach
  void dropStub() throws Exception {
    dropPrefs();
  }

  /** A new preferences node, so no login or licence is saved. */
  static void freshPrefs() {
    // nanoTime gives each call a different node path, so a test never reads a login or licence
    // saved by an earlier one.
    System.setProperty("waveforge.prefs", "/waveforge-test-" + System.nanoTime());
  }

  /** Switches the stand-in back to unpaid, drops the preferences node and closes all windows. */
  static void dropPrefs() throws Exception {
    // Reached by reflection because StubServer sits in the default package; without this reset, a
    // test that set paid to true would leave later sign-ins paid.
    Class.forName("StubServer").getField("paid").set(null, false);
    // Removes the node named by the property that useStub set, discarding whatever the test saved.
    Preferences.userRoot().node(System.getProperty("waveforge.prefs")).removeNode();
    // Disposes dialogs left open by sign-in or by the test, so a later awaitWindow cannot return
    // one of them.
    for (Window w : Window.getWindows()) {
      w.dispose();
    }
  }

  /** Signs in against a new stand-in that this test code switches to paid (features 4 and 24). */
  static void signInPaid() throws Exception {
    HttpServer paidServer = startStub("1.0.0");
    // Overrides the address set in useStub until the next test sets it again.
    System.setProperty("waveforge.server", "http://127.0.0.1:" + paidServer.getAddress().getPort());
    // paid is static, so the shared server also answers as paid until dropPrefs resets it.
    Class.forName("StubServer").getField("paid").set(null, true);
    assertTrue(Application.accountManager.loginAsync("surfer", "secret").content.isValid());
    // A paid sign-in shows a LicenseDialog; closing it here keeps later window searches from
    // finding it.
    awaitWindow(LicenseDialog.class).dispose();
    paidServer.stop(0);
  }

  @Test
  void unpaidSignInFromTheDialogReportsExpiredSubscription() throws Exception {
    LoginDialog dialog = new LoginDialog();
    assertTrue(texts(dialog).contains("You'll need to log in before you can save your designs!"));
    dialog.usernameField.setText("surfer");
    dialog.passwordField.setText("secret");
    find(dialog, "Log In").doClick();
    // The Log In click shows an option pane; awaitOptionPane closes it and returns its message.
    assertTrue(awaitOptionPane().contains("Subscription Expired"));
    // Even without a licence the login is saved and the licence counts as stale, which the next
    // LoginDialog shows in its note and its prefilled username.
    assertEquals("surfer", accounts.getSavedLogin().getUsername());
    assertTrue(accounts.isLicenseStale());
    LoginDialog again = new LoginDialog();
    assertTrue(texts(again).contains("License is stale. Refresh to pick up new expriation."));
    assertEquals("surfer", again.usernameField.getText());
  }

  @Test
  void paidSignInInstallsLicenceWithFeatures() throws Exception {
    Class.forName("StubServer").getField("paid").set(null, true);
    ExportOptions result = accounts.loginAsync("surfer", "secret");
    assertTrue(result.flag && result.content.isValid());
    assertFalse(accounts.isLicenseStale());
    // The paid stub grants features 4 and 24; feature 5 checks that other features stay off.
    assertTrue(Application.isFeatureEnabled("4") && Application.isFeatureEnabled("24"));
    assertFalse(Application.isFeatureEnabled("5"));
    awaitWindow(LicenseDialog.class);
    LoginDialog dialog = new LoginDialog();
    assertTrue(texts(dialog).contains("Refresh your license to pick up any new features."));
    assertTrue(find(dialog, "Offline").isVisible());
  }

  @Test
  void blankFieldIsRefusedAndNothingSaved() {
    // An empty password is refused; afterwards there is neither a licence nor a saved login.
    ExportOptions result = accounts.loginAsync("surfer", "");
    assertFalse(result.flag);
    assertEquals("Username and password are required", result.label);
    assertFalse(accounts.hasLicense());
    assertEquals(null, accounts.getSavedLogin());
  }

  @Test
  void unreachableServerFailsWithConnectionMessage() {
    // Nothing normally listens on port 1 of localhost, so the connection fails and the message
    // carries the cause after the fixed prefix.
    System.setProperty("waveforge.server", "http://127.0.0.1:1");
    ExportOptions result = accounts.loginAsync("surfer", "secret");
    assertFalse(result.flag);
    assertTrue(result.label.startsWith("Unable to reach the login server: "), result.label);
  }

  /** stubs/StubServer is in the default package, which named packages reach only by reflection. */
  static HttpServer startStub(String latest) throws Exception {
    // Calls the static start(int, String) with port 0; invoke returns Object, hence the cast.
    return (HttpServer) Class.forName("StubServer").getMethod("start", int.class, String.class).invoke(null, 0, latest);
  }

  /** Waits for a JOptionPane, closes it and answers its message. */
  static String awaitOptionPane() throws InterruptedException {
    Window w = awaitWindow(Window.class);
    // Takes the first pane found; String.valueOf also turns a non-string message into text.
    String message = String.valueOf(((JOptionPane) all(w, JOptionPane.class).get(0)).getMessage());
    w.dispose();
    return message;
  }

  /** Waits for a showing window of the type (for Window: one holding a JOptionPane). */
  static Window awaitWindow(Class<?> type) throws InterruptedException {
    // Polls up to 200 times with 50 ms pauses, about ten seconds, before failing.
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        // For the plain Window type any showing window would match, so it must also hold a
        // JOptionPane; for other types the class alone decides.
        if (w.isShowing() && type.isInstance(w) && (type != Window.class || !all(w, JOptionPane.class).isEmpty())) {
          return w;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no " + type.getSimpleName() + " appeared");
  }

  static List<Component> all(Container c, Class<?> type) {
    List<Component> found = new ArrayList<>();
    // Depth-first over all descendants; a matching child is still searched, so nested matches are
    // also returned.
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        found.add(child);
      }
      if (child instanceof Container) {
        found.addAll(all((Container) child, type));
      }
    }
    return found;
  }

  static List<String> texts(Container c) {
    List<String> texts = new ArrayList<>();
    for (Component label : all(c, JLabel.class)) {
      texts.add(((JLabel) label).getText());
    }
    return texts;
  }

  /**
   * Returns the first button whose text matches exactly, and fails the test rather than returning
   * null.
   */
  static AbstractButton find(Container c, String text) {
    for (Component b : all(c, AbstractButton.class)) {
      if (text.equals(((AbstractButton) b).getText())) {
        return (AbstractButton) b;
      }
    }
    throw new AssertionError("no button " + text);
  }
}
