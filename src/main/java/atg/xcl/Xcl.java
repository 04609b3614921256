package atg.xcl;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Entry points of XCL, the XML object binding: an XCL document names objects, their classes
 * and property values, collections, references between the objects, event listeners and method
 * invocations; a template made from it binds them into an {@link XclContext}.
 */
public class Xcl
{
  /** Whether the template classes print timings to System.out. */
  public static boolean sLoggingEnabled = Boolean.getBoolean("atg.xcl.logging");

  /** Not instantiated. */
  private Xcl() {}

  /**
   * Parses an XCL document.
   * @param pIn the XML
   * @return the DOM document
   * @throws XclException if it cannot be read or parsed
   */
  public static Document parseDocument(InputStream pIn) throws XclException {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setIgnoringComments(true);
      return f.newDocumentBuilder().parse(pIn);
    }
    catch (ParserConfigurationException | SAXException | IOException exc) {
      throw new XclException("Cannot parse XCL document: " + exc, exc);
    }
  }

  /**
   * Parses an XCL document and makes its template.
   * @param pIn the XML
   * @param pClassLoader the loader of the classes it names, null for the default
   * @return the template
   * @throws XclException if it cannot be parsed
   */
  public static XclTemplate createTemplate(InputStream pIn, ClassLoader pClassLoader)
    throws XclException
  {
    return new SerializableTemplate(parseDocument(pIn), pClassLoader);
  }
}
