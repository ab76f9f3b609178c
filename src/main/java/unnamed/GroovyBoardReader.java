/*
 * Builds a Board from an XML document that is passed through DecodingInputStream and then parsed
 * with Groovy's XmlParser. The outline, bottom and deck Bezier curves are each found under one of
 * two element paths and turned into Vertex lists by parsePoints. Their ends are pinned to fixed
 * positions before the curves go to the Board. Dimensions come from the Board element, and slices
 * come from numbered Couples_ elements.
 */
package unnamed;

import groovy.util.Node;
import groovy.util.NodeList;
import groovy.util.XmlParser;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads a {@link Board} from a Shape3D X (.s3dx) file.
 */
public final class GroovyBoardReader extends BoardReader {
  /**
   * Reads a {@link Board} from the given {@link InputStream}.
   *
   * @param   is  The input stream.
   *
   * @return      The board.
   */
  @Override
  public final Board parse(InputStream is) throws IOException {
    return parseBoard(is);
  }

  /**
   * Returns the first child named s; when there is none, get(0) throws IndexOutOfBoundsException,
   * which the curve getters use to detect a missing element.
   */
  private static Node getChild(Node n, String s) { return (Node)(getChildren(n, s).get(0)); }

  /**
   * Takes the first matching child at each step of path, starting from index start.
   */
  private static Node getChildPath(Node n, String[] path, int start) {
    for (int i = start; i < path.length - 1; i++)
      n = getChild(n, path[i]);
    return getChild(n, path[path.length - 1]);
  }

  private static NodeList getChildren(Node n, String s) { return (NodeList)(n.get(s)); }

  /**
   * Returns the node's first value entry as text, or an empty string when the node has none.
   */
  private static String getText(Node n) {
    if (((List) n.value()).size() > 0) {
      return (String)(((List) n.value()).get(0));
    }
    return "";
  }

  private static Board parseBoard(InputStream is) throws IOException {
    Board b = new Board();
    Node root = null;

    try {
      XmlParser par = new XmlParser();
      // Disables external entities so a board file cannot pull outside content into the parse.
      par.setFeature("http://xml.org/sax/features/external-general-entities", false);
      par.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      InputStream dis = new DecodingInputStream(is);
      Reader r = new InputStreamReader(dis);
      Reader br = new BufferedReader(r);
      root = par.parse(br);
    } catch (ParserConfigurationException e) {
      throw new BoardFormatException("ParserConfigurationException");
    } catch (SAXException e) {
      e.printStackTrace();
      throw new BoardFormatException("SAXException");
    }

    Node bo = getChild(root, "Board");

    // The curves are fetched here only to turn a missing curve into a BoardFormatException with a
    // clear message; the same lookups run again below.
    try {
      getBotBezier(root);
      getDeckBezier(root);
    } catch (IndexOutOfBoundsException e) {
      throw new BoardFormatException("Stringer profile not available.");
    }

    try {
      getOutlineBezier(root);
    } catch (IndexOutOfBoundsException e) {
      throw new BoardFormatException("Outline not available");
    }

    double L = Double.parseDouble(getText(getChild(bo, "Length")));
    double T = Double.parseDouble(getText(getChild(bo, "Thickness")));
    double W = Double.parseDouble(getText(getChild(bo, "Width")));

    b.setLength(L, true);
    b.setThickness(T);
    b.setWidth(W);
    b.setNoseRocker(Double.parseDouble(getText(getChild(bo, "Nose_rocker"))));
    b.setTailRocker(Double.parseDouble(getText(getChild(bo, "Tail_rocker"))));
    b.setModelName(getText(getChild(bo, "Name")));
    b.setAuthor(getText(getChild(bo, "Author")));

    List<Vertex> vlist = parsePoints(getOutlineBezier(root), "xy");

    Point2D pv = vlist.get(0).getPoint();

    Point2D vcv = vlist.get(0).getLeftTangent();

    // Pins the nose to x 0. A point with y under 0.2 collapses onto the origin. Otherwise the
    // point moves to (0, y) with left tangent (0, 2y/3), becomes a corner, and an origin vertex is
    // put in front; for example, y 6 gives (0,6) with tangent (0,4).
    if (pv.getY() < 0.2) {
      pv.setLocation(0, 0);
      vcv.setLocation(0, 0);
    } else {
      pv.setLocation(0, pv.getY());
      vcv.setLocation(0, 2 * pv.getY() / 3);
      vlist.get(0).setSmooth(false);
      vlist.add(0, new Vertex(0, 0, 0, 0, 0, 0, true, false));
    }

    pv = vlist.get(vlist.size() - 1).getPoint();
    vcv = vlist.get(vlist.size() - 1).getRightTangent();

    // Does the same at the tail (x = L) using the right tangent; for example, L 180 and y 3 give
    // (180,3) with tangent (180,2), followed by (180,0).
    if (pv.getY() < 0.2) {
      pv.setLocation(L, 0);
      vcv.setLocation(L, 0);
    } else {
      pv.setLocation(L, pv.getY());
      vcv.setLocation(L, 2 * pv.getY() / 3);
      vlist.get(vlist.size() - 1).setSmooth(false);
      vlist.add(new Vertex(L, 0, L, 0, L, 0, true, false));
    }

    ProfileCurve co = new ProfileCurve(L, vlist, 0);
    b.setOutline(co);

    vlist = parsePoints(getBotBezier(root), "xz");
    co = new ProfileCurve(L, vlist, 1);
    b.setLowerProfile(co, false);

    // The deck uses the board's current length rather than the parsed value.
    L = b.getLength();
    vlist = parsePoints(getDeckBezier(root), "xz");

    double vx, vy, tx, ty, vxl, vyl;
    // Vertex arguments run point, left tangent, right tangent; the first deck vertex becomes a
    // corner with its left tangent placed on the point.
    Vertex v = vlist.get(0);
    vx = v.getPoint().getX();
    vy = v.getPoint().getY();
    tx = v.getRightTangent().getX();
    ty = v.getRightTangent().getY();

    vlist.remove(0);
    vlist.add(0, new Vertex(vx, vy, vx, vy, tx, ty, false, false));

    // The last deck vertex likewise keeps its left tangent and has its right tangent placed on the
    // point.
    int lastIndex = vlist.size() - 1;
    v = vlist.get(lastIndex);
    vx = v.getPoint().getX();
    vy = v.getPoint().getY();
    vxl = v.getLeftTangent().getX();
    vyl = v.getLeftTangent().getY();
    vlist.remove(lastIndex);
    vlist.add(new Vertex(vx, vy, vxl, vyl, vx, vy, false, false));

    Slice s;
    // Brackets the deck with zero-tangent vertices at the first and last points of the board's
    // slice, so the deck begins and ends there.
    s = b.getSlice();
    List<Vertex> sliceVertices = s.getVertices();
    vx = sliceVertices.get(0).getPoint().getX();
    vy = sliceVertices.get(0).getPoint().getY();
    vlist.add(0, new Vertex(vx, vy, vx, vy, vx, vy, false, false));
    vx = sliceVertices.get(sliceVertices.size() - 1).getPoint().getX();
    vy = sliceVertices.get(sliceVertices.size() - 1).getPoint().getY();
    vlist.add(new Vertex(vx, vy, vx, vy, vx, vy, false, false));

    co = new ProfileCurve(b.getLength(), vlist, 1);
    b.setUpperProfile(co, false);

    List<Slice> slices = parseSlices(root);
    b.setSlices(slices);

    return b;
  }

  /**
   * Pairs control point i with entry i of Tangents_1 as the left tangent and entry i of Tangents_2
   * as the right; if a tangent list is shorter, get(i) throws.
   */
  private static List<Vertex> parsePoints(Node root, String side) {
    NodeList nmCtrlPnts =
      getChildren(getChildPath(root, new String[] {"Control_points", "Polygone3d"}, 0), "Point3d");
    NodeList nmTang1s =
      getChildren(getChildPath(root, new String[] {"Tangents_1", "Polygone3d"}, 0), "Point3d");
    NodeList nmTang2s =
      getChildren(getChildPath(root, new String[] {"Tangents_2", "Polygone3d"}, 0), "Point3d");
    List<Vertex> vlist = new ArrayList<>();
    Vertex v;
    for (int i = 0; i < nmCtrlPnts.size(); i++) {
      // Tangent_type_point_i sits directly under root, and any value above 0 makes sm true.
      int smin = Integer.parseInt(getText(getChild(root, "Tangent_type_point_" + i)));
      boolean sm = (smin > 0);
      // side picks the plane: "xy" uses x and y, "xz" uses x and z, and any other value, such as
      // the slices' "yz", uses y and z.
      if ("xy".equals(side)) {
        v = new Vertex(getX((Node)nmCtrlPnts.get(i)), getY((Node)nmCtrlPnts.get(i)),
            getX((Node)nmTang1s.get(i)), getY((Node)nmTang1s.get(i)),
            getX((Node)nmTang2s.get(i)), getY((Node)nmTang2s.get(i)), sm, false);
      } else if ("xz".equals(side)) {
        v = new Vertex(getX((Node)nmCtrlPnts.get(i)), getZ((Node)nmCtrlPnts.get(i)),
            getX((Node)nmTang1s.get(i)), getZ((Node)nmTang1s.get(i)),
            getX((Node)nmTang2s.get(i)), getZ((Node)nmTang2s.get(i)), sm, false);
      } else {
        v = new Vertex(getY((Node)nmCtrlPnts.get(i)), getZ((Node)nmCtrlPnts.get(i)),
            getY((Node)nmTang1s.get(i)), getZ((Node)nmTang1s.get(i)),
            getY((Node)nmTang2s.get(i)), getZ((Node)nmTang2s.get(i)), sm, false);
      }
      vlist.add(v);
    }
    return vlist;
  }

  /**
   * Tries Board/StrBot/Bezier3d, then Board/curveDefSide0/BezierDef/Bezier3d; if both are missing,
   * the second lookup's exception escapes. The deck and outline getters below follow the same
   * pattern.
   */
  private static Node getBotBezier(Node root) {
    try {
      return getChildPath(root, new String[] {"Board", "StrBot", "Bezier3d"}, 0);
    } catch (IndexOutOfBoundsException e) {
      return getChildPath(root, new String[] {"Board", "curveDefSide0", "BezierDef", "Bezier3d"}, 0);
    }
  }

  private static Node getDeckBezier(Node root) {
    try {
      return getChildPath(root, new String[] {"Board", "StrDeck", "Bezier3d"}, 0);
    } catch (IndexOutOfBoundsException e) {
      return getChildPath(root, new String[] {"Board", "curveDefSide4", "BezierDef", "Bezier3d"}, 0);
    }
  }

  private static Node getOutlineBezier(Node root) {
    try {
      return getChildPath(root, new String[] {"Board", "Otl", "Bezier3d"}, 0);
    } catch (IndexOutOfBoundsException e) {
      return getChildPath(root, new String[] {"Board", "curveDefTop1", "BezierDef", "Bezier3d"}, 0);
    }
  }

  private static double getX(Node n) {
    return Double.parseDouble(getText(getChild(n, "x")));
  }

  private static double getY(Node n) {
    return Double.parseDouble(getText(getChild(n, "y")));
  }

  private static double getZ(Node n) {
    return Double.parseDouble(getText(getChild(n, "z")));
  }

  private static List<Slice> parseSlices(Node root) {
    List<Slice> slices = new ArrayList<>();
    // Each index below Number_of_slices needs a matching Couples_i element, otherwise getChild
    // throws IndexOutOfBoundsException.
    int nbSlices = Integer.parseInt(getText(getChildPath(root, new String[] {
            "Board", "Number_of_slices"
    }, 0)));
    for (int i = 0; i < nbSlices; i++) {
      Node cp = getChildPath(root, new String[] {"Board", "Couples_" + i, "Bezier3d"}, 0);
      double x = Double.parseDouble(getText(getChildPath(cp, new String[] {"Control_points", "Polygone3d", "Point3d", "x"}, 0)));

      Slice slice = new Slice(x, parsePoints(cp, "yz"));
      List<Vertex> vlist = slice.getVertices();
      // The first vertex moves to the origin, and its right tangent keeps only its horizontal
      // offset; for example, right tangent (12, 3) becomes (12, 0).
      Point2D tmp = vlist.get(0).getRightTangent();
      Vertex v;
      v = new Vertex(0, 0, 0, 0, tmp.getX(), 0, false, false);

      vlist.remove(0);
      vlist.add(0, v);
      v = vlist.get(vlist.size() - 1);
      tmp = v.getLeftTangent();
      vlist.remove(vlist.size() - 1);
      // The last vertex moves to x 0 at its own height, and its left tangent keeps its x at that
      // height; for example, point (30, 50) with left tangent (20, 48) becomes (0, 50) with
      // tangent (20, 50).
      double Y = v.getPoint().getY();
      v = new Vertex(0, Y, tmp.getX(), Y, 0, Y, false, false);

      vlist.add(v);
      slices.add(new Slice(slice.getX(), vlist));
    }
    return slices;
  }
}
