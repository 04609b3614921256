/*
 * Parses relational view definition XML into a DefinitionFile and prints one back as indented XML.
 * parseDefinitionFile builds a DOM with comments dropped and external DTD loading turned off,
 * wrapping every parser failure in RelationalViewException. printXMLDefinitionFile writes the XML
 * declaration, then recurses through printElement from the root element, and printElement passes
 * every text and attribute value through escape. All methods are static and share no state.
 */
package atg.rview;

import atg.rview.definitionfile.DefinitionFile;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads relational view definition files and writes them back as plain XML: one element a line,
 * indented by depth, comments and blank text left out, text and attribute values escaped.
 */
public class DefinitionFileHandler {

  /**
   * Parses a definition file.
   * @param pIn the file's content
   * @return the parsed definition file
   * @exception RelationalViewException if the content is not a well-formed definition
   */
  public static DefinitionFile parseDefinitionFile(InputStream pIn) throws RelationalViewException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setIgnoringComments(true);
      factory.setExpandEntityReferences(false);
      // This is an Apache Xerces feature; a parser that lacks it makes newDocumentBuilder throw
      // ParserConfigurationException, which the catch below turns into RelationalViewException.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // DefaultHandler only ignores recoverable errors, so rethrowing them makes such files fail
      // to parse instead of loading quietly.
      builder.setErrorHandler(new DefaultHandler() {
        public void error(SAXParseException pException) throws SAXException { throw pException; }
      });
      return new DefinitionFile(builder.parse(pIn));
    }
    catch (ParserConfigurationException | SAXException | IOException e) {
      throw new RelationalViewException("Cannot parse the definition file: " + e.getMessage(), e);
    }
  }

  /**
   * Writes a definition file as XML.
   * @param pFile the definition file
   * @param pOut where to write
   */
  public static void printXMLDefinitionFile(DefinitionFile pFile, PrintStream pOut) {
    Document doc = pFile.getDocument();
    pOut.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    // A document without a root element gets only the declaration line.
    if (doc.getDocumentElement() != null)
      printElement(doc.getDocumentElement(), 0, pOut);
    pOut.flush();
  }

  /**
   * An element with only text goes on one line. With child elements, each non-blank text node is
   * trimmed onto its own line one level deeper. For example, <a x="1"> <b/> hi </a> at depth 0
   * prints "<a x="1">", "  <b/>", "  hi", "</a>".
   */
  static void printElement(Node pElement, int pDepth, PrintStream pOut) {
    StringBuilder line = new StringBuilder();
    for (int i = 0; i < pDepth; i++)
      line.append("  ");
    line.append('<').append(pElement.getNodeName());
    NamedNodeMap attrs = pElement.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Node a = attrs.item(i);
      line.append(' ').append(a.getNodeName()).append("=\"").append(escape(a.getNodeValue(), true)).append('"');
    }
    NodeList children = pElement.getChildNodes();
    StringBuilder text = new StringBuilder();
    boolean hasElements = false;
    // The first pass only decides the layout. Node types other than element, text and CDATA, such
    // as the unexpanded entity references kept by the parser settings, add nothing and are never
    // printed.
    for (int i = 0; i < children.getLength(); i++) {
      Node c = children.item(i);
      if (c.getNodeType() == Node.ELEMENT_NODE)
        hasElements = true;
      else if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE)
        text.append(c.getNodeValue());
    }
    // Whitespace-only text counts as empty, so <a>  </a> prints as <a/>.
    String trimmed = text.toString().trim();
    if (!hasElements) {
      if (trimmed.isEmpty())
        pOut.println(line.append("/>"));
      else
        pOut.println(line.append('>').append(escape(trimmed, false)).append("</").append(pElement.getNodeName()).append('>'));
      return;
    }
    pOut.println(line.append('>'));
    for (int i = 0; i < children.getLength(); i++) {
      Node c = children.item(i);
      if (c.getNodeType() == Node.ELEMENT_NODE)
        printElement(c, pDepth + 1, pOut);
      else if ((c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE)
               && !c.getNodeValue().trim().isEmpty()) {
        StringBuilder t = new StringBuilder();
        for (int d = 0; d <= pDepth; d++)
          t.append("  ");
        pOut.println(t.append(escape(c.getNodeValue().trim(), false)));
      }
    }
    StringBuilder end = new StringBuilder();
    for (int i = 0; i < pDepth; i++)
      end.append("  ");
    pOut.println(end.append("</").append(pElement.getNodeName()).append('>'));
  }

  static String escape(String pText, boolean pAttribute) {
    StringBuilder sb = new StringBuilder(pText.length());
    for (int i = 0; i < pText.length(); i++) {
      char ch = pText.charAt(i);
      switch (ch) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        // Only attribute values are written inside double quotes, so only they need a double quote
        // escaped. Apostrophes pass through unchanged in both cases.
        case '"': sb.append(pAttribute ? "&quot;" : "\""); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }
}
