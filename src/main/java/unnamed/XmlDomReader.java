package unnamed;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers over a DOM document; document must be set before getElement, findElement or findElements is called.
 */
public abstract class XmlDomReader {
  public Document document;

  /**
   * The element nodes of the list, in order; text and other nodes are left out.
   */
  public static List<Element> toElementList(NodeList nodeList) {
    List<Element> result = new ArrayList<>();
    for (int i = 0; i < nodeList.getLength(); i++) {
      if (nodeList.item(i) instanceof Element) result.add((Element) nodeList.item(i));
    }
    return result;
  }

  /**
   * Throws IndexOutOfBoundsException when no element has the tag; findElement returns null
   * instead.
   */
  protected final Element getElement(String tagName) {
    return findElements(tagName).get(0);
  }

  /**
   * The first element with the tag anywhere under the document root, or null when there is none.
   */
  protected final Element findElement(String tagName) {
    return findChild(tagName, document.getDocumentElement());
  }

  protected static Element findChild(String tagName, Element element) {
    final List<Element> list = findChildren(tagName, element);
    return list.size() == 0 ? null : list.get(0);
  }

  protected final List<Element> findElements(String tagName) {
    return findChildren(tagName, document.getDocumentElement());
  }

  /**
   * getElementsByTagName matches all descendants, not just direct children, in document order.
   */
  protected static List<Element> findChildren(String tagName, Element parent) {
    final NodeList nodeList = parent.getElementsByTagName(tagName);
    return toElementList(nodeList);
  }

  protected static boolean hasAttribute(Element e, String attributeName) {
    return e.hasAttribute(attributeName) && !e.getAttribute(attributeName).isEmpty();
  }

  /**
   * An absent attribute makes this throw NumberFormatException; getBoolean returns false
   * in that case.
   */
  protected static int getInt(Element tag, String attribute) {
    return Integer.parseInt(tag.getAttribute(attribute));
  }

  protected static double getDouble(Element tag, String attribute) {
    return Double.parseDouble(tag.getAttribute(attribute));
  }

  protected static boolean getBoolean(Element tag, String attribute) {
    return Boolean.parseBoolean(tag.getAttribute(attribute));
  }

  protected static double[] getCoordinates(Element tag) {
    return new double[]{
        getDouble(tag, "x"),
        getDouble(tag, "y"),
        getDouble(tag, "z")
    };
  }

  /**
   * Drops z; only x and y are read.
   */
  protected static Point2D.Double getPoint(Element tag) {
    return new Point2D.Double(getDouble(tag, "x"), getDouble(tag, "y"));
  }
}
