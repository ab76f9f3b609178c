package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlBoardReader extends BoardReader {
  private Document doc;

  /**
   * Reads an XML encoded board from a given input stream.
   * @param in The stream from which to read.
   */
  @Override
  public final Board parse(final InputStream in) throws IOException,
      ParserConfigurationException, SAXException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Do not resolve external entities or DTDs from board files
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setXIncludeAware(false);
    factory.setExpandEntityReferences(false);
    // Kept in a field for getVersion, so each call overwrites the document of the previous one.
    doc =
        factory.newDocumentBuilder()
            .parse(new InputSource(in));
    // The root element's version attribute picks the reader that builds the Board.
    return createVersionReader(getVersion()).read(doc);
  }

  /**
   * Version "1.0" maps to class XMLBoardReaderVersion1p0. Any failure to load or instantiate it
   * falls back to BoardXmlReader.
   */
  private static VersionedBoardReader createVersionReader(String version) {
    VersionedBoardReader versionedReader;
    try {
      String className = "hui.surf.io.readers.aku.XMLBoardReaderVersion" + version.replace(".", "p");
      versionedReader =
          (VersionedBoardReader) Class.forName(className).newInstance();
    } catch (Exception e) {
      e.printStackTrace();
      versionedReader = new BoardXmlReader();
    }
    Application.logger.info("XMLBoardReader parsing version " + version + " with " + versionedReader);
    return versionedReader;
  }

  private String getVersion() {
    final Element el = doc.getDocumentElement();
    String version;
    try {
      version = el.hasAttribute("version") ? el.getAttribute("version") : "1.0";
    } catch (NumberFormatException e) {
      version = "1.0";
    }
    return version;
  }

}
