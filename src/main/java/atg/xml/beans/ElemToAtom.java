package atg.xml.beans;

import atg.xml.ParsedTag;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import org.xml.sax.SAXException;

/**
 * Turns an element with only text into a value of a type, e.g. &lt;hidden&gt;true&lt;/hidden&gt;
 * into Boolean.TRUE. The text is trimmed and converted with the type's property editor.
 */
public class ElemToAtom implements ElemHandler
{
  final String mElementName;
  final Class mType;

  /**
   * @param pElementName the element name
   * @param pType the type of the value
   */
  public ElemToAtom(String pElementName, Class pType) {
    mElementName = pElementName;
    mType = pType;
  }

  public String getElementName() {
    return mElementName;
  }

  public Object handleElement(ParsedTag pTag, ElemHandlerTagProcessor pProcessor)
    throws SAXException
  {
    String text = pTag.getText();
    if (text == null) throw new SAXException("<" + mElementName + "> must hold only text");
    if (mType == String.class) return text;
    PropertyEditor pe = PropertyEditorManager.findEditor(mType);
    if (pe == null) throw new SAXException("No property editor for " + mType.getName());
    try {
      pe.setAsText(text);
    }
    catch (IllegalArgumentException exc) {
      throw new SAXException("Bad <" + mElementName + "> value \"" + text + "\": " + exc, exc);
    }
    return pe.getValue();
  }
}
