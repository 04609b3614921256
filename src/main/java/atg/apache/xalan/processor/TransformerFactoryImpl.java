/*
 * Provides a SAX-capable XSLT transformer factory that forwards every method to one delegate, the
 * platform's built-in TransformerFactory, created when the instance is constructed. Configuration
 * set here, such as the URI resolver, error listener, features and attributes, is stored in the
 * delegate. It therefore applies to the transformers, templates, handlers and filters the delegate
 * later creates.
 */
package atg.apache.xalan.processor;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TemplatesHandler;
import javax.xml.transform.sax.TransformerHandler;
import org.xml.sax.XMLFilter;

/**
 * The program's XSLT transformer factory: it hands every call on to the JDK's own
 * SAXTransformerFactory.
 */
public class TransformerFactoryImpl extends SAXTransformerFactory
{
  /**
   * newDefaultInstance skips the javax.xml.transform.TransformerFactory system property and
   * service lookup, so the delegate is the built-in implementation even when this class is the
   * configured factory, which keeps it from delegating to another instance of itself; the cast
   * requires that implementation to be a SAXTransformerFactory.
   */
  final SAXTransformerFactory mFactory =
    (SAXTransformerFactory) TransformerFactory.newDefaultInstance();

  public TransformerHandler newTransformerHandler(Source pSrc)
    throws TransformerConfigurationException {
    return mFactory.newTransformerHandler(pSrc);
  }

  public TransformerHandler newTransformerHandler(Templates pTemplates)
    throws TransformerConfigurationException {
    return mFactory.newTransformerHandler(pTemplates);
  }

  public TransformerHandler newTransformerHandler() throws TransformerConfigurationException {
    return mFactory.newTransformerHandler();
  }

  public TemplatesHandler newTemplatesHandler() throws TransformerConfigurationException {
    return mFactory.newTemplatesHandler();
  }

  public XMLFilter newXMLFilter(Source pSrc) throws TransformerConfigurationException {
    return mFactory.newXMLFilter(pSrc);
  }

  public XMLFilter newXMLFilter(Templates pTemplates) throws TransformerConfigurationException {
    return mFactory.newXMLFilter(pTemplates);
  }

  public Transformer newTransformer(Source pSource) throws TransformerConfigurationException {
    return mFactory.newTransformer(pSource);
  }

  public Transformer newTransformer() throws TransformerConfigurationException {
    return mFactory.newTransformer();
  }

  public Templates newTemplates(Source pSource) throws TransformerConfigurationException {
    return mFactory.newTemplates(pSource);
  }

  /**
   * The delegate finds the xml-stylesheet processing instruction in the source that matches the
   * media, title and charset.
   */
  public Source getAssociatedStylesheet(Source pSource, String pMedia, String pTitle,
                                        String pCharset)
    throws TransformerConfigurationException {
    return mFactory.getAssociatedStylesheet(pSource, pMedia, pTitle, pCharset);
  }

  public void setURIResolver(URIResolver pResolver) {
    mFactory.setURIResolver(pResolver);
  }

  public URIResolver getURIResolver() {
    return mFactory.getURIResolver();
  }

  /**
   * A feature the delegate cannot support makes it throw TransformerConfigurationException, which
   * passes straight to the caller.
   */
  public void setFeature(String pName, boolean pValue) throws TransformerConfigurationException {
    mFactory.setFeature(pName, pValue);
  }

  public boolean getFeature(String pName) {
    return mFactory.getFeature(pName);
  }

  /**
   * An attribute the delegate does not recognise makes it throw IllegalArgumentException, passed
   * on unchanged.
   */
  public void setAttribute(String pName, Object pValue) {
    mFactory.setAttribute(pName, pValue);
  }

  public Object getAttribute(String pName) {
    return mFactory.getAttribute(pName);
  }

  public void setErrorListener(ErrorListener pListener) {
    mFactory.setErrorListener(pListener);
  }

  public ErrorListener getErrorListener() {
    return mFactory.getErrorListener();
  }
}
