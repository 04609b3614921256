package atg.xml.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML into DOM documents, optionally validating against the document's DTD. External
 * entities such as the DTD are looked up through the entity resolver if one is set.
 */
public class XMLToDOMParser
{
  EntityResolver mEntityResolver;
  boolean mLoadExternalDTD = true;
  boolean mNamespaceAware = false;

  /**
   * Sets the resolver of external entities (DTDs).
   * @param pEntityResolver the resolver
   */
  public void setEntityResolver(EntityResolver pEntityResolver) {
    mEntityResolver = pEntityResolver;
  }

  /** @return the resolver of external entities */
  public EntityResolver getEntityResolver() {
    return mEntityResolver;
  }

  /**
   * Sets whether the external DTD is read when the document is not validated (for its default
   * attribute values and entities); when false it is skipped.
   * @param pLoadExternalDTD true to read it
   */
  public void setLoadExternalDTD(boolean pLoadExternalDTD) {
    mLoadExternalDTD = pLoadExternalDTD;
  }

  /** @return whether the external DTD is read without validation */
  public boolean isLoadExternalDTD() {
    return mLoadExternalDTD;
  }

  /** @param pNamespaceAware whether to parse with namespaces */
  public void setNamespaceAware(boolean pNamespaceAware) {
    mNamespaceAware = pNamespaceAware;
  }

  /**
   * Parses a document.
   * @param pInput the XML
   * @param pValidate whether to validate against its DTD
   * @param pErrorHandler told of warnings and errors; null for the parser's default
   * @return the document
   * @throws SAXException if the XML is not well-formed, or the error handler throws
   * @throws IOException if reading fails
   */
  public Document parse(InputStream pInput, boolean pValidate, ErrorHandler pErrorHandler)
    throws SAXException, IOException
  {
    return parse(new InputSource(pInput), pValidate, pErrorHandler);
  }

  /**
   * Parses a document.
   * @param pInput the XML source
   * @param pValidate whether to validate against its DTD
   * @param pErrorHandler told of warnings and errors; null for the parser's default
   * @return the document
   * @throws SAXException if the XML is not well-formed, or the error handler throws
   * @throws IOException if reading fails
   */
  public Document parse(InputSource pInput, boolean pValidate, ErrorHandler pErrorHandler)
    throws SAXException, IOException
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setValidating(pValidate);
    f.setNamespaceAware(mNamespaceAware);
    f.setExpandEntityReferences(true);
    try {
      if (!pValidate && !mLoadExternalDTD)
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (ParserConfigurationException exc) {
      // the parser always loads it
    }
    try {
      DocumentBuilder b = f.newDocumentBuilder();
      if (mEntityResolver != null) b.setEntityResolver(mEntityResolver);
      else if (!pValidate && !mLoadExternalDTD)
        b.setEntityResolver((pub, sys) -> new InputSource(new StringReader("")));
      if (pErrorHandler != null) b.setErrorHandler(pErrorHandler);
      return b.parse(pInput);
    }
    catch (ParserConfigurationException exc) {
      throw new SAXException(exc);
    }
  }
}
