package atg.service.registry;

import org.w3c.dom.Document;

/**
 * Converts objects to and from DOM documents.
 * @see StreamTranslator
 */

public interface DocumentTranslator extends Translator
{
  // ---------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/DocumentTranslator.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * Fills the document with the data in the object.
   * @param object the data objects
   * @param doc the document for the data
   * @param info the context information
   */
  public void toDocument(Object object, Document doc, Object info) throws TranslationException;

  /**
   * Constructs a data object from the data in the document.
   * @param doc the document holding the data
   * @param data the context information
   * @return the data object
   */
  public Object fromDocument(Document doc, Object data) throws TranslationException;
}
