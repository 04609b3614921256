package atg.xml.beans;

import atg.xml.ParsedTag;
import atg.xml.TagProcessor;
import java.util.HashMap;
import java.util.Map;
import org.xml.sax.SAXException;

/**
 * A TagProcessor that turns a tree of tags into objects with one ElemHandler per element name.
 */
public class ElemHandlerTagProcessor implements TagProcessor
{
  final Map<String, ElemHandler> mHandlers = new HashMap<>();

  /**
   * @param pElemHandlers the handlers; null for none
   */
  public ElemHandlerTagProcessor(ElemHandler[] pElemHandlers) {
    if (pElemHandlers != null) {
      for (ElemHandler h : pElemHandlers) mHandlers.put(h.getElementName(), h);
    }
  }

  /**
   * @param pElementName an element name
   * @return its handler, or null
   */
  public ElemHandler getElemHandler(String pElementName) {
    return mHandlers.get(pElementName);
  }

  /**
   * Turns a tag into an object with the handler of its name.
   * @param pTag the tag
   * @return the object
   * @throws SAXException if no handler takes the tag, or the handler fails
   */
  public Object processTag(ParsedTag pTag) throws SAXException {
    ElemHandler h = mHandlers.get(pTag.getName());
    if (h == null) throw new SAXException("No handler for element <" + pTag.getName() + ">");
    return h.handleElement(pTag, this);
  }
}
