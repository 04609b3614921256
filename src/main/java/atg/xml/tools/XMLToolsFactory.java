package atg.xml.tools;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Makes the XML tools the program uses: SAX readers, DOM parsers, empty documents and
 * formatters. The component /atg/dynamo/service/xml/XMLToolsFactory is one.
 */
public interface XMLToolsFactory
{
  /**
   * Creates a namespace-aware SAX reader.
   * @return the reader
   * @throws SAXException if none can be made
   */
  public XMLReader createXMLReader() throws SAXException;

  /**
   * Creates a parser that reads XML into DOM documents.
   * @return the parser
   */
  public XMLToDOMParser createXMLToDOMParser();

  /**
   * Creates a formatter that writes DOM nodes as XML text.
   * @return the formatter
   */
  public DocumentFormatter createDocumentFormatter();

  /**
   * Creates a namespace-aware DOM document builder.
   * @return the builder
   */
  public javax.xml.parsers.DocumentBuilder createDocumentBuilder();

  /**
   * Creates an empty DOM document.
   * @return the document
   */
  public Document createDocument();
}
