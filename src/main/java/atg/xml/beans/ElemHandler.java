package atg.xml.beans;

import atg.xml.ParsedTag;
import org.xml.sax.SAXException;

/**
 * Turns the XML elements of one name into an object, for an ElemHandlerTagProcessor.
 */
public interface ElemHandler
{
  /** @return the name of the elements this handler turns into objects */
  public String getElementName();

  /**
   * Turns an element into an object.
   * @param pTag the element
   * @param pProcessor the processor, which turns child elements into objects
   * @return the object
   * @throws SAXException if the element is not what the handler expects
   */
  public Object handleElement(ParsedTag pTag, ElemHandlerTagProcessor pProcessor)
    throws SAXException;
}
