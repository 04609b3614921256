package atg.xml.service;

import atg.beans.DynamicBeans;
import atg.nucleus.logging.ApplicationLogging;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.w3c.dom.Document;

/**
 * Parses the DOM documents that a DocumentCache holds, from the XML text or bytes in a
 * property of a repository item.
 */
public class DocumentCacheAdapter
{
  /** Not instantiated. */
  private DocumentCacheAdapter() {}

  /**
   * Sets whether a parser reads the external DTD of documents it does not validate.
   * @param pParser the parser
   * @param pLoadDTD whether to read it
   * @param pLogging where to log, may be null
   */
  public static void setLoadDTD(XMLToDOMParser pParser, boolean pLoadDTD,
                                ApplicationLogging pLogging) {
    pParser.setLoadExternalDTD(pLoadDTD);
    if (pLogging != null && pLogging.isLoggingDebug())
      pLogging.logDebug("Parser " + pParser + " loads external DTDs: " + pLoadDTD);
  }

  /**
   * Parses the document a key names. A String value is turned into bytes in the encoding its
   * XML declaration names (UTF-8 if none).
   * @param pKey the key
   * @param pFactory makes the parser
   * @param pLogging where to log, may be null
   * @return the document
   * @throws Exception if the property cannot be read or parsed
   */
  public static Document loadDocument(DocumentCacheKey pKey, XMLToolsFactory pFactory,
                                      ApplicationLogging pLogging)
    throws Exception
  {
    Object value = DynamicBeans.getPropertyValue(pKey.getItem(), pKey.getPropertyName());
    InputStream in;
    if (value instanceof byte[]) in = new ByteArrayInputStream((byte[]) value);
    else if (value instanceof String) {
      String s = (String) value;
      BufferedInputStream head = new BufferedInputStream(
        new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1)));
      String enc = new XMLDeclarationParser().parseXMLDeclaration(head).getXMLEncoding();
      in = new ByteArrayInputStream(s.getBytes(enc == null ? "UTF-8" : enc));
    }
    else
      throw new IllegalArgumentException("Property " + pKey.getPropertyName() + " of " +
                                         pKey.getItem() + " is not XML text or bytes");
    XMLToDOMParser parser = pFactory.createXMLToDOMParser();
    setLoadDTD(parser, pKey.isLoadDTD(), pLogging);
    return parser.parse(in, pKey.isValidate(), pKey.getErrorHandler());
  }
}
