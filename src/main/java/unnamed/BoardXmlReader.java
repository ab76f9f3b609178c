/*
 * Rebuilds a Board from a parsed XML document laid out as XmlBoardWriter writes it. read points
 * the inherited lookup helpers at the document and then fills a fresh Board in a fixed order. It
 * reads the outline, the upper and lower profiles, length and width, and the slices, then the
 * optional akushaper machine and cut settings, and last the meta text. readProfile turns each
 * definition's point list back into vertices and passes the support section to readGuidePoints,
 * which adds each guide point as a constraint on the same curve. The board field is replaced on
 * every call, so one reader can be reused for several documents.
 */
package unnamed;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Constructs a board model from an XML document.
 */
public final class BoardXmlReader extends XmlDomReader implements VersionedBoardReader
{
    /**
     * Board being filled by the current read call; it is replaced at the start of each call.
     */
    private Board board;

    @Override
    public final Board read(Document document)
    {
        // This must come first, because findElement, findChild and findElements in the base class
        // search this document.
        super.document = document;
        board = new Board();
        // Geometry
        ProfileCurve outlineCurve = new ProfileCurve(0);
        readProfile(findElement("outline"), outlineCurve);
        board.setOutline(outlineCurve);
        Element profile = findElement("profile");
        profile.getAttribute("strategy"); // value not used
        ProfileCurve upperCurve = new ProfileCurve(1);
        readProfile(findElement("upper-profile"), upperCurve);
        board.setUpperProfile(upperCurve, false);
        ProfileCurve lowerCurve = new ProfileCurve(1);
        readProfile(findElement("lower-profile"), lowerCurve);
        board.setLowerProfile(lowerCurve, false);
        Element geometry = findElement("geometry");
        // Length is capped at the outline's length: a stored length of 200 with an outline length
        // of 195 gives 195. The outline must already be set for getOutlineLength to reflect this
        // file.
        double l = Math.min(getDouble(geometry, "length"), board.getOutlineLength());
        board.setLength(l, false);
        double w = getDouble(geometry, "width");
        board.setWidth(w);
        List<Slice> slices = new ArrayList<>();
        for (Element element : findElements("slice"))
        {
            Slice slice = new Slice(getDouble(element, "x"));
            // Both fractions are optional attributes; when one is absent the slice keeps whatever
            // value the Slice constructor gave it.
            if (hasAttribute(element, "rail-divider")) slice.setXFraction(getDouble(element, "rail-divider"));
            if (hasAttribute(element, "rail-line")) slice.setThresholdFraction(getDouble(element, "rail-line"));
            // The slice element itself holds the definition and support children, which are read
            // the same way as for the outline.
            readProfile(element, slice);
            slices.add(slice);
        }

        board.setSlices(slices);

        // CNC cut settings
        Element akushaper = findElement("akushaper");

        // Files without an akushaper section skip every machine and cut setter below, so the Board
        // keeps its own values for them.
        if (akushaper != null)
        {
            Element machineSettings = findChild("machine-settings", akushaper);
            // Struts
            Element struts = findChild("struts", machineSettings);
            List<Element> strutNodes = toElementList(struts.getChildNodes());
            // The first two element children of struts are taken; whitespace between the tags is
            // skipped.
            Element strut1 = strutNodes.get(0);
            Element strut2 = strutNodes.get(1);
            board.setStrut1(getCoordinates(strut1));
            board.setStrut2(getCoordinates(strut2));
            // Actuators
            Element actuators = findChild("actuators", machineSettings);
            List<Element> actuatorNodes = toElementList(actuators.getChildNodes());
            // As with struts, the first three element children of actuators are actuator 1, 2
            // and 3.
            Element actuator1 = actuatorNodes.get(0);
            Element actuator2 = actuatorNodes.get(1);
            Element actuator3 = actuatorNodes.get(2);
            board.setActuator1X(getDouble(actuator1, "x"));
            board.setActuator2X(getDouble(actuator2, "x"));
            board.setActuator3X(getDouble(actuator3, "x"));

            Element cs = findChild("cut-settings", akushaper);
            board.setCutPath(cs.getAttribute("path"));
            Element blank = findChild("blank", cs);
            board.setBlankPath(blank.getAttribute("path"));
            board.setBlankPivot(getDouble(blank, "pivot"));
            board.setBlankCoordinates(getCoordinates(blank));
            Element boardElement = findChild("board", cs);
            board.setBoardPivot(getDouble(boardElement, "pivot"));
            board.setBoardCoordinates(getCoordinates(boardElement));
            Element cuts = findChild("cuts", cs);
            board.setBottomCuts(getInt(cuts, "bottom"));
            board.setBottomRailCuts(getInt(cuts, "bottom-rail"));
            board.setRailCuts(getInt(cuts, "rail"));
            board.setTopShoulderCuts(getInt(cuts, "top-shoulder"));
            board.setTopCuts(getInt(cuts, "top"));
            Element dualCuts = findChild("double-cuts", cs);
            board.setDoubleCutsEnabled(getBoolean(dualCuts, "enabled"));

            // The offsets are read only when double cuts are enabled, even though the writer
            // always stores them.
            if (board.isDoubleCutsEnabled())
            {
                board.setTopDy(getDouble(dualCuts, "top-dy"));
                board.setTopDz(getDouble(dualCuts, "top-dz"));
                board.setBottomDy(getDouble(dualCuts, "bottom-dy"));
                board.setBottomDz(getDouble(dualCuts, "bottom-dz"));
            }

            Element stringer = findChild("extra-stringer", cs);

            // The extra-stringer section is optional; without it both stringer values stay as the
            // Board holds them.
            if (stringer != null)
            {
                board.setExtraStringerTop(getDouble(stringer, "top"));
                board.setExtraStringerBottom(getDouble(stringer, "bottom"));
            }

            Element speeds = findChild("speeds", cs);
            board.setRegularSpeed(getInt(speeds, "regular"));
            board.setStringerBottomSpeed(getInt(speeds, "stringer-bottom"));
            board.setStringerTopSpeed(getInt(speeds, "stringer-top"));
            board.setRailSpeed(getInt(speeds, "rail"));
            Element angles = findChild("angles", cs);
            board.setMaxAngle(getDouble(angles, "max"));
            board.setSafetyAngle(getDouble(angles, "safety"));
            board.setStartAngle(getDouble(angles, "start"));
            board.setStopTopAngle(getDouble(angles, "stop-top"));
            board.setStopBottomAngle(getDouble(angles, "stop-bottom"));
        }

        // Meta information
        Element meta = findElement("meta");
        // Unlike akushaper, meta and its four children are looked up without null checks.
        Element author = findChild("author", meta);
        board.setAuthor(author.getAttribute("name"));
        Element customer = findChild("customer", meta);
        board.setCustomer(customer.getAttribute("name"));
        Element model = findChild("model", meta);
        board.setModelName(model.getAttribute("name"));
        Element comments = findChild("comments", meta);
        board.setComments(comments.getTextContent());
        return board;
    }

    /**
     * Rebuilds a curve's vertices from the writer's triplet layout: previous control, point, next
     * control. There is no previous control before the first point and no next control after the
     * last. For two vertices the list is [P0, C0, C1, P1]. At i = 0 the first control falls back
     * to P0 and the second is index 1. At i = 3, the last index, the first control is index 2 and
     * the second falls back to P1.
     */
    private void readProfile(Element rootNode, Curve curve)
    {
        Element definition = findChild("definition", rootNode);
        List<Vertex> segments = new ArrayList<>();
        List<Element> pointNodes = findChildren("point", definition);

        // points are stored as triplets: previous control, point, next control
        for (int i = 0; i < pointNodes.size(); i += 3)
        {
            Element element = pointNodes.get(i);
            Point2D.Double p = getPoint(element);
            // The first point has no stored previous control, so its own position is used.
            Point2D.Double c1 = i == 0 ? getPoint(element) : getPoint(pointNodes.get(i - 1));
            // The last point has no stored next control, so its own position is used.
            Point2D.Double c2 = i == pointNodes.size() - 1 ? getPoint(element) : getPoint(pointNodes.get(i + 1));
            Vertex segment = new Vertex(p.x, p.y, c1.x, c1.y, c2.x, c2.y, false, false);
            segment.setSmooth(getBoolean(element, "continuous"));
            segments.add(segment);
        }

        // Vertices are set before guide points are added, and both go onto the same curve.
        curve.setVertices(segments);

        Element support = findChild("support", rootNode);
        readGuidePoints(support, curve);
    }

    private void readGuidePoints(Element parent, Curve curve)
    {
        Element container = findChild("guide-points", parent);

        // Every element child counts whatever its tag; only x and y are read, so the writer's
        // color attribute is ignored.
        for (Element point : XmlDomReader.toElementList(container.getChildNodes()))
        {
            double x = getDouble(point, "x");
            double y = getDouble(point, "y");
            curve.addConstraint(x, y);
        }
    }
}
