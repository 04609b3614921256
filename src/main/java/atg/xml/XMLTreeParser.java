package atg.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Reads an XML document into a tree of {@link ParsedTag}s with a SAX reader. Comments and
 * processing instructions are dropped; text is kept as it is. The document type's name, public
 * id and system id are kept too.
 */
public class XMLTreeParser
{
  String mDoctypeName;
  String mPublicId;
  String mSystemId;

  /** @return the document type name of the last parsed document, or null */
  public String getDoctypeName() {
    return mDoctypeName;
  }

  /** @return the public id of the last parsed document's DTD, or null */
  public String getPublicId() {
    return mPublicId;
  }

  /** @return the system id of the last parsed document's DTD, or null */
  public String getSystemId() {
    return mSystemId;
  }

  /**
   * Parses a document.
   * @param pReader the SAX reader, configured (validation, entity resolver, error handler)
   * @param pInput the XML
   * @param pDocumentSystemId the document's own system id, against which relative DTD paths
   *   are resolved; may be null
   * @return the root ParsedTag
   * @throws IOException if reading fails
   * @throws SAXException if the XML is not well-formed, or, for a validating reader with no
   *   error handler of its own, not valid; or if the reader's error handler throws
   */
  public Object parse(XMLReader pReader, InputStream pInput, String pDocumentSystemId)
    throws IOException, SAXException
  {
    mDoctypeName = mPublicId = mSystemId = null;
    final Deque<ParsedTag> stack = new ArrayDeque<>();
    final ParsedTag[] root = new ParsedTag[1];
    DefaultHandler2 handler = new DefaultHandler2() {
      public void startElement(String pUri, String pLocal, String pQName, Attributes pAttrs) {
        ParsedTag t = new ParsedTag(pQName);
        for (int i = 0; i < pAttrs.getLength(); i++)
          t.setAttribute(pAttrs.getQName(i), pAttrs.getValue(i));
        if (stack.isEmpty()) root[0] = t;
        else stack.peek().addContentElement(t);
        stack.push(t);
      }
      public void endElement(String pUri, String pLocal, String pQName) {
        stack.pop();
      }
      public void characters(char[] pCh, int pStart, int pLength) {
        if (!stack.isEmpty()) stack.peek().addContentElement(new String(pCh, pStart, pLength));
      }
      public void ignorableWhitespace(char[] pCh, int pStart, int pLength) {
        characters(pCh, pStart, pLength);
      }
      public void startDTD(String pName, String pPublicId, String pSystemId) {
        mDoctypeName = pName;
        mPublicId = pPublicId;
        mSystemId = pSystemId;
      }
      public void error(SAXParseException pException) throws SAXException {
        throw pException;
      }
    };
    pReader.setContentHandler(handler);
    try {
      pReader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
    }
    catch (SAXException exc) {
      // the reader does not report the document type
    }
    if (pReader.getErrorHandler() == null) pReader.setErrorHandler(handler);
    InputSource in = new InputSource(pInput);
    if (pDocumentSystemId != null) in.setSystemId(pDocumentSystemId);
    pReader.parse(in);
    return root[0];
  }
}
