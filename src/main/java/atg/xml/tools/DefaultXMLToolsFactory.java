/*
 * Hands out XML tools built on JAXP, through one shared static instance. Each create call builds a
 * new JAXP factory, so no parser, builder or document is shared between callers. The SAX reader
 * and the document builder are namespace-aware. A ParserConfigurationException becomes a
 * SAXException where the method may throw one, and an IllegalStateException where the method
 * declares no checked exception.
 */
package atg.xml.tools;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The XMLToolsFactory built on the JDK's JAXP parsers.
 */
public class DefaultXMLToolsFactory implements XMLToolsFactory
{
  static final DefaultXMLToolsFactory sInstance = new DefaultXMLToolsFactory();

  /**
   * Returns the shared instance.
   * @return the factory
   */
  public static XMLToolsFactory getInstance() {
    return sInstance;
  }

  public XMLReader createXMLReader() throws SAXException {
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setNamespaceAware(true);
      return f.newSAXParser().getXMLReader();
    }
    catch (ParserConfigurationException exc) {
      throw new SAXException(exc);
    }
  }

  public XMLToDOMParser createXMLToDOMParser() {
    return new XMLToDOMParser();
  }

  public DocumentFormatter createDocumentFormatter() {
    return new DocumentFormatter();
  }

  public javax.xml.parsers.DocumentBuilder createDocumentBuilder() {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      return f.newDocumentBuilder();
    }
    catch (ParserConfigurationException exc) {
      throw new IllegalStateException(exc);
    }
  }

  public Document createDocument() {
    try {
      // Builds the empty document with a default factory; namespace awareness is not set here,
      // unlike in createDocumentBuilder.
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }
    catch (ParserConfigurationException exc) {
      throw new IllegalStateException(exc);
    }
  }
}
