package unnamed;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers over a DOM document; document must be set before getElement or getElements is called.
 */
public abstract class XmlDomReader {
  public Document document;

  public static List toList(NodeList nodeList) {
    List result = new ArrayList();
    for (int i = 0; i < nodeList.getLength(); i++) {
      result.add(nodeList.item(i));
    }
    return result;
  }

  /**
   * Throws IndexOutOfBoundsException when no element has the tag; findElement returns null
   * instead.
   */
  protected final Element getElement(String tagName) {
    return (Element) getElements(tagName).get(0);
  }

  protected static Element findElement(String tagName, Element element) {
    final List list = getElementsByTag(tagName, element);
    return list.size() == 0 ? null : (Element) list.get(0);
  }

  protected final List getElements(String tagName) {
    return getElementsByTag(tagName, document.getDocumentElement());
  }

  /**
   * getElementsByTagName matches all descendants, not just direct children, in document order.
   */
  protected static List getElementsByTag(String tagName, Element parent) {
    final NodeList nodeList = parent.getElementsByTagName(tagName);
    return toList(nodeList);
  }

  protected static boolean hasNonEmptyAttribute(Element e, String attributeName) {
    return e.hasAttribute(attributeName) && !e.getAttribute(attributeName).isEmpty();
  }

  /**
   * An absent attribute makes this throw NumberFormatException; getBooleanAttribute returns false
   * in that case.
   */
  protected static int getIntAttribute(Element tag, String attribute) {
    return Integer.parseInt(tag.getAttribute(attribute));
  }

  protected static double getDoubleAttribute(Element tag, String attribute) {
    return Double.parseDouble(tag.getAttribute(attribute));
  }

  protected static boolean getBooleanAttribute(Element tag, String attribute) {
    return Boolean.parseBoolean(tag.getAttribute(attribute));
  }

  protected static double[] getCoordinates(Element tag) {
    return new double[]{
        getDoubleAttribute(tag, "x"),
        getDoubleAttribute(tag, "y"),
        getDoubleAttribute(tag, "z")
    };
  }

  /**
   * Drops z; only x and y are read.
   */
  protected static Point2D.Double getPoint(Element tag) {
    return new Point2D.Double(getDoubleAttribute(tag, "x"), getDoubleAttribute(tag, "y"));
  }
}
