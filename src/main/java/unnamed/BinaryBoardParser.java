package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the binary Shape3D (.s3d) and DSD (.srf) board files.
 *
 * <p>The real third-party layouts of these files are not available to this program, so both
 * are read in one documented layout of its own, big-endian as written by
 * {@link java.io.DataOutputStream}:
 * <pre>
 * file   := magic (4 ASCII bytes: "S3D1" for .s3d, "DSD1" for .srf)
 *           double length, double width, double thickness, double noseRocker, double tailRocker
 *           UTF name
 *           curve outline, curve bottom, curve deck
 *           int sliceCount, then per slice: double x, curve
 * curve  := int vertexCount, then per vertex:
 *           double x, double y, double inX, double inY, double outX, double outY, boolean smooth
 * </pre>
 * Lengths are in centimetres. Outline points are (x along the board, half-width), bottom and
 * deck points (x, height), slice points (distance from the centre line, height).
 */
public final class BinaryBoardParser {
  private static final String SHAPE3D_MAGIC = "S3D1";

  private static final String DSD_MAGIC = "DSD1";

  private BinaryBoardParser() {
  }

  /**
   * Reads a .s3d board.
   *
   * @throws UncheckedIOException when the stream cannot be read or is not in the layout; its
   *     cause is a BoardFormatException for bad content
   */
  public static Board parseShape3d(InputStream in) {
    try {
      return parse(in, SHAPE3D_MAGIC);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Reads a .srf board.
   *
   * @throws BoardFormatException when the stream is not in the layout
   */
  public static Board parseDsd(InputStream in) throws IOException {
    return parse(in, DSD_MAGIC);
  }

  private static Board parse(InputStream stream, String magic) throws IOException {
    DataInputStream in = new DataInputStream(stream);
    byte[] head = in.readNBytes(magic.length());
    if (!Arrays.equals(head, magic.getBytes(StandardCharsets.US_ASCII))) {
      throw new BoardFormatException("Not a " + magic + " board file");
    }
    double length = in.readDouble();
    double width = in.readDouble();
    double thickness = in.readDouble();
    double noseRocker = in.readDouble();
    double tailRocker = in.readDouble();
    String name = in.readUTF();

    Board board = new Board();
    board.setLength(length, false);
    board.setThickness(thickness);
    board.setWidth(width);
    board.setNoseRocker(noseRocker);
    board.setTailRocker(tailRocker);
    board.setModelName(name);
    board.setOutline(new ProfileCurve(length, readCurve(in), 0));
    board.setLowerProfile(new ProfileCurve(length, readCurve(in), 1), false);
    board.setUpperProfile(new ProfileCurve(length, readCurve(in), 1), false);

    int count = in.readInt();
    List<Slice> slices = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      double x = in.readDouble();
      slices.add(new Slice(x, readCurve(in)));
    }
    board.setSlices(slices);
    return board;
  }

  private static List<Vertex> readCurve(DataInputStream in) throws IOException {
    int count = in.readInt();
    List<Vertex> vertices = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      double x = in.readDouble();
      double y = in.readDouble();
      double inX = in.readDouble();
      double inY = in.readDouble();
      double outX = in.readDouble();
      double outY = in.readDouble();
      vertices.add(new Vertex(x, y, inX, inY, outX, outY, in.readBoolean(), false));
    }
    return vertices;
  }
}
