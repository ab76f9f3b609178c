/*
 * Checks that boards survive saving and opening through the file formats, FileBoardLoader and the
 * encrypted BoardSerializer, and that licence and password rules are applied. Each test starts
 * from fresh preferences with no licence, and the tests that need one sign in as a paid user
 * through LoginJobsTest. sampleBoard builds the reference board, save writes it with a format's
 * own writer into the temporary directory, and assertSameShape compares the reloaded board with
 * tolerances. The binary s3d and srf files are hand-written by writeBinary so that the readers
 * meet a layout built independently of any writer.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import hui.surf.editor.ShaperFrame2;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Opening and saving board files through FileBoardLoader, the readers and the writers. */
final class BoardFilesTest {
  /**
   * JUnit gives each test a new temporary directory, so files written by one test never reach
   * another.
   */
  @TempDir
  File dir;

  /**
   * Resetting the preferences before every test means each test begins unlicensed, which the
   * licence-refusal checks depend on.
   */
  @BeforeEach
  void noLicence() {
    LoginJobsTest.freshPrefs();
  }

  /**
   * Paired with freshPrefs so that a sign-in made by one test does not carry into the next.
   */
  @AfterEach
  void dropLicence() throws Exception {
    LoginJobsTest.dropPrefs();
  }

  /**
   * The locked flag is always false here, since no assertion in this class reads it.
   */
  private static Vertex v(double x, double y, double ix, double iy, double ox, double oy, boolean s) {
    return new Vertex(x, y, ix, iy, ox, oy, s, false);
  }

  private static List<Vertex> list(Vertex... vs) {
    return new ArrayList<>(Arrays.asList(vs));
  }

  /**
   * Builds new vertices on every call, so the two slices of sampleBoard never share point objects.
   */
  private static List<Vertex> sliceShape() {
    return list(v(0, 0, 0, 0, 12, 0, false), v(25, 3, 25, 1, 25, 5, true), v(0, 6, 12, 6, 0, 6, false));
  }

  /** A 180 cm board with two slices, a guide point, cut settings and meta. */
  private static Board sampleBoard() {
    Board b = new Board();
    b.setLength(180, false);
    ProfileCurve outline = new ProfileCurve(180, list(v(0, 0, 0, 0, 0, 15, false),
        v(90, 27, 50, 27, 130, 27, true), v(180, 0, 180, 12, 180, 0, false)), 0);
    // Adds one guide point at (40, 20); the XML test expects exactly one guide point back, with y
    // equal to 20.
    outline.addConstraint(40, 20);
    b.setOutline(outline);
    b.setLowerProfile(new ProfileCurve(180, list(v(0, 10, 0, 10, 20, 3, false),
        v(90, 0, 50, 0, 130, 0, true), v(180, 4, 160, 1, 180, 4, false)), 1), false);
    b.setUpperProfile(new ProfileCurve(180, list(v(0, 10, 0, 10, 20, 9, false),
        v(90, 7, 50, 7, 130, 7, true), v(180, 6, 160, 7, 180, 6, false)), 1), false);
    Slice s1 = new Slice(60, sliceShape());
    // Only the first slice gets an x fraction and threshold fraction; the second keeps its
    // defaults, whose x fraction the XML test expects to read back as -1.
    s1.setXFraction(0.5);
    s1.setThresholdFraction(0.875);
    b.setSlices(new ArrayList<>(List.of(s1, new Slice(120, sliceShape()))));
    b.setTopCuts(7);
    b.setRailSpeed(1200);
    b.setMaxAngle(33.5);
    b.setStrut1(new double[] {1, 2, 3});
    b.setCutPath("/cuts/a");
    b.setDoubleCutsEnabled(true);
    b.setTopDy(1.25);
    b.setAuthor("Ana");
    b.setCustomer("Ben");
    b.setModelName("Fish 6'0");
    b.setComments("twin fin");
    return b;
  }

  /**
   * Vertex counts must match, and then for each vertex the point x and y, controlIn y, controlOut
   * x and the smooth flag must agree within 1e-4; controlIn x and controlOut y are not compared.
   */
  private static void assertCurve(Curve expected, Curve actual) {
    assertEquals(expected.getVertices().size(), actual.getVertices().size());
    for (int i = 0; i < expected.getVertices().size(); i++) {
      Vertex e = expected.getVertices().get(i);
      Vertex a = actual.getVertices().get(i);
      assertEquals(e.getPoint().getX(), a.getPoint().getX(), 1e-4);
      assertEquals(e.getPoint().getY(), a.getPoint().getY(), 1e-4);
      assertEquals(e.getLeftTangent().getY(), a.getLeftTangent().getY(), 1e-4);
      assertEquals(e.getRightTangent().getX(), a.getRightTangent().getX(), 1e-4);
      assertEquals(e.isSmooth(), a.isSmooth());
    }
  }

  /** Checks the geometry that every writable format keeps. */
  private static void assertSameShape(Board expected, Board actual) {
    assertCurve(expected.getOutline(), actual.getOutline());
    assertCurve(expected.getUpperProfile(), actual.getUpperProfile());
    assertCurve(expected.getLowerProfile(), actual.getLowerProfile());
    assertEquals(expected.getSlices().size(), actual.getSlices().size());
    for (int i = 0; i < expected.getSlices().size(); i++) {
      Slice e = expected.getSlices().get(i);
      Slice a = actual.getSlices().get(i);
      assertEquals(e.getX(), a.getX(), 1e-6);
      assertEquals(e.getXFractionValue(), a.getXFractionValue(), 1e-9);
      assertEquals(e.getThresholdFraction(), a.getThresholdFraction(), 1e-9);
      assertCurve(e, a);
    }
    // The model name is the only meta field compared here; the tests check the other meta fields
    // where they need them.
    assertEquals(expected.getModelName(), actual.getModelName());
  }

  /**
   * The try block closes the stream before the file is returned, so the bytes are flushed before
   * any reader opens the file.
   */
  private File save(String name, FileFormat format, Board board) throws Exception {
    File f = new File(dir, name);
    try (OutputStream out = new FileOutputStream(f)) {
      format.createWriter().write(board, out);
    }
    return f;
  }

  @Test
  void xmlBrdKeepsGeometryRailFractionsCutSettingsAndMeta() throws Exception {
    Board board = sampleBoard();
    // Saved under a locale whose decimal separator is a comma, the numbers still read back.
    Locale locale = Locale.getDefault();
    // The finally block restores the default locale even if the save throws, so later tests do not
    // run under a comma decimal separator.
    Locale.setDefault(Locale.GERMANY);
    File f;
    try {
      f = save("fish.brd", new AkuShaperXmlFormat(), board);
    } finally {
      Locale.setDefault(locale);
    }
    // A quick check that the XML writer produced the file, since the binary format uses the same
    // .brd name.
    assertTrue(Files.readString(f.toPath()).contains("<board"));

    // The loader gets only a .brd file, as it does in binaryBrdRoundTrip with a binary body, so it
    // has to tell the two formats apart by their content.
    Board read = new FileBoardLoader(f).load();

    assertSameShape(board, read);
    assertEquals(-1, read.getSlices().get(1).getXFractionValue());
    assertEquals(1, read.getOutline().getBoundary().getGuidePoints().size());
    assertEquals(20, read.getOutline().getBoundary().getGuidePoints().get(0).position.getY(), 1e-6);
    assertEquals(7, read.getTopCuts());
    assertEquals(1200, read.getRailSpeed());
    assertEquals(33.5, read.getMaxAngle(), 1e-9);
    assertEquals(2, read.getStrut1()[1], 1e-9);
    assertEquals("/cuts/a", read.getCutPath());
    assertTrue(read.isDoubleCutsEnabled());
    assertEquals(1.25, read.getTopDy(), 1e-9);
    assertEquals("Ana", read.getAuthor());
    assertEquals("Ben", read.getCustomer());
    assertEquals("twin fin", read.getComments());
    // An indented file reads the struts and actuators past the whitespace between them.
    Files.writeString(f.toPath(), Files.readString(f.toPath()).replace("<strut", "\n  <strut")
        .replace("<actuator ", "\n  <actuator "));
    // The indented copy is reloaded from scratch, and the second strut value must still be 2.
    assertEquals(2, new FileBoardLoader(f).load().getStrut1()[1], 1e-9);
  }

  @Test
  void binaryBrdRoundTrip() throws Exception {
    Board board = sampleBoard();
    File f = save("fish.brd", new AkuShaperBrdFormat(), board);

    Board read = new FileBoardLoader(f).load();

    assertSameShape(board, read);
    assertEquals("Ana", read.getAuthor());
  }

  @Test
  void brxOpensOnlyWithItsPassword() throws Exception {
    Board board = sampleBoard();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The encrypted bytes are kept in memory so the same stream can be read with the right
    // password, the wrong one and no password.
    BoardSerializer.writeEncrypted(board, out, "secretukadrib");
    byte[] bytes = out.toByteArray();

    assertSameShape(board, BoardSerializer.deserialize(new ByteArrayInputStream(bytes), "secretukadrib"));
    assertThrows(PasswordException.class,
        () -> BoardSerializer.deserialize(new ByteArrayInputStream(bytes), "wrongukadrib"));
    // Read as a plain board file, without a password.
    File f = new File(dir, "locked.brd");
    Files.write(f.toPath(), bytes);
    // Saved under .brd and loaded without any password, the encrypted board is also refused with
    // PasswordException, not with a format error.
    assertThrows(PasswordException.class, () -> new FileBoardLoader(f).load());
  }

  /**
   * Each point is offset by d before it is written; bezier calls this with a zero offset for the
   * control points and with -d and +d for the two tangent lists.
   */
  private static String points(String tag, double[][] p, double[] d) {
    StringBuilder sb = new StringBuilder("<" + tag + "><Polygone3d>");
    for (double[] q : p) {
      sb.append("<Point3d><x>").append(q[0] + d[0]).append("</x><y>").append(q[1] + d[1])
          .append("</y><z>").append(q[2] + d[2]).append("</z></Point3d>");
    }
    return sb.append("</Polygone3d></" + tag + ">").toString();
  }

  /** A Bezier3d with tangents at -d and +d from each point, all smooth. */
  private static String bezier(String tag, double[][] p, double dx, double dy, double dz) {
    StringBuilder sb = new StringBuilder("<" + tag + "><Bezier3d>");
    sb.append(points("Control_points", p, new double[3]));
    sb.append(points("Tangents_1", p, new double[] {-dx, -dy, -dz}));
    sb.append(points("Tangents_2", p, new double[] {dx, dy, dz}));
    // Writes one tangent-type element per point index, numbered from 0.
    for (int i = 0; i < p.length; i++) {
      sb.append("<Tangent_type_point_" + i + ">1</Tangent_type_point_" + i + ">");
    }
    return sb.append("</Bezier3d></" + tag + ">").toString();
  }

  @Test
  void s3dxSampleIsRead() throws Exception {
    // Reading S3DX is only tested after a paid sign-in.
    LoginJobsTest.signInPaid();
    // The text begins with a byte order mark that the reader must get past. The outline ends are
    // written at y 0.1, yet the assertion below expects the first outline point at y 0 within
    // 1e-9.
    String xml = "\uFEFF<Shape3d_design><Board>"
        + "<Name>Egg</Name><Author>Cy</Author><Length>180</Length><Thickness>7</Thickness>"
        + "<Width>54</Width><Nose_rocker>10</Nose_rocker><Tail_rocker>4</Tail_rocker>"
        + bezier("Otl", new double[][] {{0, 0.1, 0}, {90, 27, 0}, {180, 0.1, 0}}, 30, 0, 0)
        + bezier("StrBot", new double[][] {{0, 0, 10}, {90, 0, 0}, {180, 0, 4}}, 30, 0, 0)
        + bezier("StrDeck", new double[][] {{0, 0, 10}, {90, 0, 7}, {180, 0, 6}}, 30, 0, 0)
        + "<Number_of_slices>1</Number_of_slices>"
        + bezier("Couples_0", new double[][] {{60, 0.5, 0}, {60, 25, 3}, {60, 0.5, 6}}, 0, 0, 2)
        + "</Board></Shape3d_design>";
    File f = new File(dir, "egg.S3DX");
    Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));

    Board read = new FileBoardLoader(f).load();

    assertEquals("Egg", read.getModelName());
    assertEquals("Cy", read.getAuthor());
    assertEquals(180, read.getLength(), 1e-6);
    List<Vertex> outline = read.getOutline().getVertices();
    assertEquals(3, outline.size());
    assertEquals(0, outline.get(0).getPoint().getY(), 1e-9);
    assertEquals(27, outline.get(1).getPoint().getY(), 1e-6);
    assertEquals(1, read.getSlices().size());
    assertEquals(60, read.getSlices().get(0).getX(), 1e-9);
  }

  /**
   * Each curve is written as a vertex count, then six doubles per vertex (point, controlIn,
   * controlOut) and its smooth flag; the locked flag is not written.
   */
  private static void writeCurve(DataOutputStream out, List<Vertex> vs) throws IOException {
    out.writeInt(vs.size());
    for (Vertex x : vs) {
      double[] d = {x.getPoint().x, x.getPoint().y, x.controlIn.x, x.controlIn.y, x.controlOut.x,
          x.controlOut.y};
      for (double value : d) out.writeDouble(value);
      out.writeBoolean(x.isSmooth());
    }
  }

  /** Writes sampleBoard's curves in BinaryBoardParser's documented layout. */
  private File writeBinary(String name, String magic) throws IOException {
    Board b = sampleBoard();
    File f = new File(dir, name);
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
      // writeBytes writes only the low byte of each character, so the four-character magic takes
      // four bytes. It is followed by the five doubles 180, 54, 7, 10 and 4, the name, three
      // curves, a slice count of 1, the slice x of 75 and the slice curve.
      out.writeBytes(magic);
      for (double d : new double[] {180, 54, 7, 10, 4}) out.writeDouble(d);
      out.writeUTF("Binary");
      writeCurve(out, b.getOutline().getVertices());
      writeCurve(out, b.getLowerProfile().getVertices());
      writeCurve(out, b.getUpperProfile().getVertices());
      out.writeInt(1);
      out.writeDouble(75);
      writeCurve(out, sliceShape());
    }
    return f;
  }

  @Test
  void s3dAndSrfNeedFeature4AndAreReadInTheDocumentedLayout() throws Exception {
    // Before any sign-in the loader refuses the file with exactly this licence message.
    File unlicensed = writeBinary("c.s3d", "S3D1");
    BoardFormatException refused =
        assertThrows(BoardFormatException.class, () -> new FileBoardLoader(unlicensed).load());
    assertEquals("This file type needs a licence", refused.getMessage());
    LoginJobsTest.signInPaid();
    Board expected = sampleBoard();
    // Each pair joins an extension with the magic that goes with it: S3D1 for s3d and DSD1 for
    // srf.
    for (String[] kind : new String[][] {{"a.s3d", "S3D1"}, {"a.srf", "DSD1"}}) {
      Board read = new FileBoardLoader(writeBinary(kind[0], kind[1])).load();
      assertEquals("Binary", read.getModelName());
      assertCurve(expected.getOutline(), read.getOutline());
      assertCurve(expected.getLowerProfile(), read.getLowerProfile());
      assertEquals(75, read.getSlices().get(0).getX(), 1e-9);
      // The smooth flag of the slice's middle vertex must survive the binary layout.
      assertTrue(read.getSlices().get(0).secondVertex().isSmooth());
    }
    // An srf file carrying the s3d magic is refused, so the magic has to match the extension and
    // not merely be a known one.
    File wrongMagic = writeBinary("b.srf", "S3D1");
    assertThrows(BoardFormatException.class, () -> new FileBoardLoader(wrongMagic).load());
  }

  @Test
  void unknownExtensionIsRefused() throws Exception {
    File f = new File(dir, "x.txt");
    Files.writeString(f.toPath(), "<board/>");
    BoardFormatException e =
        assertThrows(BoardFormatException.class, () -> new FileBoardLoader(f).load());
    // The refusal message names the offending file.
    assertTrue(e.getMessage().contains("x.txt"));
  }

  @Test
  void formatFileNamesAndExtensionFilters() {
    FileFormat brd = new AkuShaperBrdFormat();
    // Only a lower-case .brx suffix is replaced; any other name, including one ending in
    // upper-case .BRX, gets .brd appended.
    assertEquals("a.brd", brd.toFormatFile(new File("a.brx")).getName());
    assertEquals("a.txt.brd", brd.toFormatFile(new File("a.txt")).getName());
    assertEquals("a.BRX.brd", brd.toFormatFile(new File("a.BRX")).getName());

    // FormatFileFilter hands its extension ".brd" to ExtensionFileFilter with the dot.
    FormatFileFilter dotted = new FormatFileFilter(brd);
    // The filter matches its own extension in any letter case and rejects other board extensions.
    assertTrue(dotted.accept(new File("X.BRD")));
    assertFalse(dotted.accept(new File("x.brx")));
    assertEquals("Aku Shaper (.brd)", dotted.getDescription());
    ExtensionFileFilter boards =
        new ExtensionFileFilter("Boards", ExtensionFileFilter.BOARD_EXTENSIONS);
    assertTrue(boards.accept(new File("x.Brx")));
    ExtensionFileFilter s3d = new ExtensionFileFilter("S3D", "s3d");
    // Extensions must match as a whole, so s3dx does not pass an s3d filter, while a directory
    // does pass.
    assertFalse(s3d.accept(new File("x.s3dx")));
    assertTrue(s3d.accept(dir));
  }

  @Test
  void saveAsNeedsAValidLicenceAndACancelledBrxPasswordKeepsTheFile() throws Exception {
    List<String> messages = new ArrayList<>();
    ShaperFrame2[] frame = new ShaperFrame2[1];
    SliceViewerTest.edt(() -> {
      // showMessage is overridden to collect the messages in a list, so the test can assert on
      // them instead of showing a dialog.
      frame[0] = new ShaperFrame2() {
        @Override
        public void showMessage(String message, boolean error) {
          messages.add(message);
        }
      };
      frame[0].setBoard(sampleBoard());
      frame[0].markChanged(true);
      frame[0].saveBoard(new File(dir, "fish.brd"), new AkuShaperXmlFormat());
    });
    // Without a licence the save writes nothing and reports exactly one message.
    assertFalse(new File(dir, "fish.brd").exists());
    assertEquals(List.of("You'll need to log in before you can save your designs!"), messages);

    LoginJobsTest.signInPaid();
    File brx = new File(dir, "fish.brx");
    Files.writeString(brx.toPath(), "an older design");
    // invokeLater leaves the test thread free to wait for the password prompt that the save opens.
    SwingUtilities.invokeLater(() -> frame[0].saveBoard(brx, new AkuShaperBrxFormat()));
    assertTrue(LoginJobsTest.awaitOptionPane().contains("Give a password"));
    // The empty event-thread task is queued behind the save, so the checks below run after it.
    SliceViewerTest.edt(() -> { });
    // After the prompt ends without a password, the older file must keep its content.
    assertEquals("an older design", Files.readString(brx.toPath()));
    // The board still counts as changed, and the title keeps its trailing asterisk.
    assertTrue(frame[0].isChanged());
    assertEquals("Wave Forge *", frame[0].getTitle());
  }
}
