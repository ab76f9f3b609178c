/*
 * Serializes a Board into an XML DOM and streams it to an output stream. write stores the board,
 * creates a new document and builds the tree from the top down: specs, then geometry with outline,
 * profiles and slices, then accessories, then vendor with the akushaper machine and cut settings,
 * then meta. It then runs a transformer into out. The element builders rely on the document field,
 * so they work only while write is running. Geometry, akushaper and meta elements use the names
 * BoardXmlReader looks up, while specs, accessories, dsd and shape3d are written but never read
 * back.
 */
package unnamed;

import java.awt.geom.Point2D;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Translates a board model into an XML document.
 */
public class XmlBoardWriter extends BoardWriter
{
    /**
     * Board being written; it is set at the start of write.
     */
    private Board board;
    
    /**
     * Owner document for every element created here; it is replaced at the start of each write, so
     * nodes never carry over between calls.
     */
    private Document document;
    
    @Override
    public final void write(Board board, OutputStream out) throws ParserConfigurationException, TransformerException
    {
        this.board = board;
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = createElement("board");
        setAttribute(root, "version", "1.0");
        setAttribute(root, "generated-by", "akushaper");
            // The specs block holds summary figures only, and the reader ignores it.
            Element specs = createElement("specs");
                Element general = createElement("general");
                // general length uses getLength(true), while geometry length below uses
                // getLength(). The reader reads only the geometry one.
                setAttribute(general, "length", board.getLength(true));
                setAttribute(general, "width", board.getWidth());
                setAttribute(general, "thickness", board.getThickness());
                setAttribute(general, "volume", board.getVolume());
            specs.appendChild(general);
                Element rocker = createElement("rocker");
                setAttribute(rocker, "nose", board.getNoseRocker());
                setAttribute(rocker, "nose-12", board.getNoseRocker12());
                setAttribute(rocker, "tail", board.getTailRocker());
                setAttribute(rocker, "tail-12", board.getTailRocker12());
            specs.appendChild(rocker);
        root.appendChild(specs);
            Element geometry = createElement("geometry");
            // This is the length the reader restores, after capping it at the outline length.
            setAttribute(geometry, "length", board.getLength());
            setAttribute(geometry, "width", board.getWidth());
            setAttribute(geometry, "thickness", board.getThickness());
            setAttribute(geometry, "volume", board.getVolume());
                Element outline = createProfileElement("outline", board.getOutline(), "xy");
            geometry.appendChild(outline);
                Element profiles = createElement("profile");
                // The strategy is always "stringer"; the reader fetches it but does not apply it.
                setAttribute(profiles, "strategy", "stringer");
                    Element upper = createProfileElement("upper-profile", board.getUpperProfile(), "xz");
                profiles.appendChild(upper);
                    Element lower = createProfileElement("lower-profile", board.getLowerProfile(), "xz");
                profiles.appendChild(lower);
            geometry.appendChild(profiles);
                Element slices = createElement("slices");
                for (Slice slice : board.getSlices())
                {
                Element sliceElement = createProfileElement("slice", slice, "yz");
                setAttribute(sliceElement, "x", slice.getX());
                // Both fractions are always written, so reading this file back always takes the
                // reader's optional branches for them.
                setAttribute(sliceElement, "rail-divider", slice.getXFractionValue());
                setAttribute(sliceElement, "rail-line", slice.getThresholdFraction());
                slices.appendChild(sliceElement);
                }
            geometry.appendChild(slices);
        root.appendChild(geometry);
            // Accessories hold a constant fin setup that does not come from the board.
            Element accessories = createElement("accessories");
                Element fins = createElement("fins");
                setAttribute(fins, "setup", "thruster");
            accessories.appendChild(fins);
        root.appendChild(accessories);
            Element vendor = createElement("vendor");
                // The dsd and shape3d elements are written empty.
                Element dsd = createElement("dsd");
            vendor.appendChild(dsd);
                Element shape3d = createElement("shape3d");
            vendor.appendChild(shape3d);
                Element akushaper = createElement("akushaper");
                    Element machineSettings = createElement("machine-settings");
                        Element struts = createElement("struts");
                            // Order matters here: the reader takes the first element child of
                            // struts as strut 1 and the second as strut 2.
                            Element strut1 = createStrutElement(board.getStrut1());
                        struts.appendChild(strut1);
                            Element strut2 = createStrutElement(board.getStrut2());
                        struts.appendChild(strut2);
                    machineSettings.appendChild(struts);
                        Element actuators = createElement("actuators");
                            // Likewise, the reader maps the first three actuator elements to
                            // actuators 1, 2 and 3 by position.
                            Element actuator1 = createActuatorElement(board.getActuator1X());
                        actuators.appendChild(actuator1);
                            Element actuator2 = createActuatorElement(board.getActuator2X());
                        actuators.appendChild(actuator2);
                            Element actuator3 = createActuatorElement(board.getActuator3X());
                        actuators.appendChild(actuator3);
                    machineSettings.appendChild(actuators);
                akushaper.appendChild(machineSettings);
                    Element cutSettings = createElement("cut-settings");
                    setAttribute(cutSettings, "path", board.getCutPath());
                        Element blank = createElement("blank");
                        setAttribute(blank, "path", board.getBlankPath());
                        setAttribute(blank, "pivot", board.getBlankPivot());
                    setCoordinates(blank, board.getBlankCoordinates());
                cutSettings.appendChild(blank);
                        // This element is named "board" like the root, but the reader looks it up
                        // as a child of cut-settings, so the two don't clash.
                        Element brd = createElement("board");
                        setAttribute(brd, "pivot", board.getBoardPivot());
                    setCoordinates(brd, board.getBoardCoordinates());
                cutSettings.appendChild(brd);
                        Element cuts = createElement("cuts");
                        setAttribute(cuts, "top", board.getTopCuts());
                        setAttribute(cuts, "top-shoulder", board.getTopShoulderCuts());
                        setAttribute(cuts, "rail", board.getRailCuts());
                        setAttribute(cuts, "bottom-rail", board.getBottomRailCuts());
                        setAttribute(cuts, "bottom", board.getBottomCuts());
                cutSettings.appendChild(cuts);
                        Element doubleCuts = createElement("double-cuts");
                        // The four offsets are written even when double cuts are disabled; in that
                        // case the reader skips them.
                        setAttribute(doubleCuts, "enabled", board.isDoubleCutsEnabled());
                        setAttribute(doubleCuts, "top-dy", board.getTopDy());
                        setAttribute(doubleCuts, "top-dz", board.getTopDz());
                        setAttribute(doubleCuts, "bottom-dy", board.getBottomDy());
                        setAttribute(doubleCuts, "bottom-dz", board.getBottomDz());
                cutSettings.appendChild(doubleCuts);
                        // This element is always written, so the reader's check for a missing
                        // extra-stringer never triggers for these files.
                        Element stringer = createElement("extra-stringer");
                        setAttribute(stringer, "top", board.getExtraStringerTop());
                        setAttribute(stringer, "bottom", board.getExtraStringerBottom());
                cutSettings.appendChild(stringer);
                        Element speeds = createElement("speeds");
                        setAttribute(speeds, "regular", board.getRegularSpeed());
                        setAttribute(speeds, "stringer-top", board.getStringerTopSpeed());
                        setAttribute(speeds, "stringer-bottom", board.getStringerBottomSpeed());
                        setAttribute(speeds, "rail", board.getRailSpeed());
                cutSettings.appendChild(speeds);
                        Element angles = createElement("angles");
                        setAttribute(angles, "safety", board.getSafetyAngle());
                        setAttribute(angles, "max", board.getMaxAngle());
                        setAttribute(angles, "start", board.getStartAngle());
                        setAttribute(angles, "stop-top", board.getStopTopAngle());
                        setAttribute(angles, "stop-bottom", board.getStopBottomAngle());
                cutSettings.appendChild(angles);
                akushaper.appendChild(cutSettings);
            vendor.appendChild(akushaper);
        root.appendChild(vendor);
            Element meta = createElement("meta");
                Element comments = createElement("comments");
                // The section starts empty and takes the board's comments when it has any.
                CDATASection cdata = document.createCDATASection("");
                String comment = board.getComments();
                // A null comment leaves the CDATA section empty, so the board reads back with an
                // empty string rather than null.
                if (comment != null) cdata.setTextContent(comment);
            comments.appendChild(cdata);
        meta.appendChild(comments);
                Element model = createElement("model");
                setAttribute(model, "name", board.getModelName());
                // The surfer, url, company, height, weight and skill attributes are always empty
                // and are not read back.
                setAttribute(model, "surfer", "");
                setAttribute(model, "url", "");
        meta.appendChild(model);
                Element designer = createElement("author");
                setAttribute(designer, "name", board.getAuthor());
                setAttribute(designer, "company", "");
                setAttribute(designer, "url", "");
        meta.appendChild(designer);
                Element athlete = createElement("customer");
                setAttribute(athlete, "name", board.getCustomer());
                setAttribute(athlete, "height", "");
                setAttribute(athlete, "weight", "");
                setAttribute(athlete, "skill", "");
        meta.appendChild(athlete);
        root.appendChild(meta);
        document.appendChild(root);
        // A transformer with no output properties set serializes the whole document to out.
        TransformerFactory.newInstance().newTransformer().transform(
        new DOMSource(document),
        new StreamResult(out));
    }
    
    /**
     * Writes a curve as a definition of points plus a support section of guide points. Points go
     * out as triplets around each vertex: left control, vertex, right control. The first vertex
     * has no left control and the last has no right one, so n vertices yield 3n - 2 points. Two
     * vertices give [P0, right of P0, left of P1, P1], and a single-vertex curve is both first and
     * last, so it yields just its point. The reader walks this list in steps of three.
     */
    private Element createProfileElement(String name, Curve curve, String projection)
    {
        Element container = createElement(name);
            Element definition = createElement("definition");
            setAttribute(definition, "projection", projection);
            setAttribute(definition, "format", "cubic-bezier");
                Element point = null;
                
                Vertex first = curve.firstVertex();
                Vertex last = curve.lastVertex();
                
                for (Vertex segment : curve.getVertices())
                {
                    List<Element> snippet = new ArrayList<>();
                    Point2D.Double v = segment.getPoint();
                    Point2D.Double c1 = segment.getLeftTangent();
                    Point2D.Double c2 = segment.getRightTangent();
                    // Identity comparison with first and last decides which control points are
                    // dropped.
                    if (segment != first)
                    {
                        point = createPointElement("point", c1);
                        snippet.add(point);
                    }
                    point = createPointElement("point", v);
                    // Only the vertex point carries continuous; control points have just x and y.
                    setAttribute(point, "continuous", segment.isSmooth());
                    snippet.add(point);
                    if (segment != last)
                    {
                        point = createPointElement("point", c2);
                        snippet.add(point);
                    }
                    
                    // The snippet keeps the order left control, vertex, right control inside
                    // definition.
                    for (Element e : snippet) definition.appendChild(e);
                }

        container.appendChild(definition);
            Element support = createElement("support");
            // Guide points go under support so that the reader finds them through support and then
            // guide-points.
            support.appendChild(createGuidePointsElement(curve));
        container.appendChild(support);
        return container;
    }
    
    private Element createGuidePointsElement(Curve curve)
    {
        Element guidePoints = createElement("guide-points");
        
        // A null iterator is treated like an empty list, giving an empty guide-points element.
        for (Iterator<GuidePoint> i = curve.getBoundary().getGuidePoints().iterator(); i != null && i.hasNext();)
        {
            Element guidePoint = createPointElement("guide-point", i.next().position);
            // Color is always written empty.
            setAttribute(guidePoint, "color", "");
            guidePoints.appendChild(guidePoint);
        }
        
        return guidePoints;
    }

    private Element createPointElement(String name, Point2D point)
    {
        Element pointElement = createElement(name);
        setAttribute(pointElement, "x", point.getX());
        setAttribute(pointElement, "y", point.getY());
        return pointElement;
    }
    
    private Element createStrutElement(double[] coordinates)
    {
        Element strut = createElement("strut");
        setCoordinates(strut, coordinates);
        return strut;
    }
    
    private Element createActuatorElement(double position)
    {
        Element actuator = createElement("actuator");
        setAttribute(actuator, "x", position);
        return actuator;
    }
    
    private Element createElement(String name)
    {
        return document.createElement(name);
    }
    
    /**
     * Float and Double values are written with at most six decimals, a point as the decimal
     * separator whatever the locale, no grouping and no exponent. For example, 1234.5678912
     * becomes "1234.567891" and 2.0 becomes "2". Other values use String.valueOf, and null
     * becomes "".
     */
    private static void setAttribute(Element element, String key, Object value)
    {
        if (value instanceof Float || value instanceof Double)
        {
            final DecimalFormat format = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.ROOT));
            format.setGroupingUsed(false);
            // DecimalFormat rounds with HALF_EVEN by default when cutting values to six decimals.
            value = String.valueOf(format.format(value));
        }

        // Integers and booleans pass straight through String.valueOf, so 3 becomes "3" and true
        // becomes "true".
        element.setAttribute(key, value == null ? "" : String.valueOf(value));
    }
    
    /**
     * Writes the first three entries as x, y and z; entries past the third are ignored, and a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    private static void setCoordinates(Element element, double[] coordinates)
    {
        setAttribute(element, "x", coordinates[0]);
        setAttribute(element, "y", coordinates[1]);
        setAttribute(element, "z", coordinates[2]);
    }
}
