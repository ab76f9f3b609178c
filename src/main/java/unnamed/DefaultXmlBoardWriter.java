package unnamed;

/**
 * Writes a board model into an XML file.
 */
public final class DefaultXmlBoardWriter extends XmlBoardWriter
{
}
