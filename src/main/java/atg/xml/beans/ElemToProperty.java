package atg.xml.beans;

/**
 * Says which bean property a child element sets: the element's object becomes the property's
 * value, or one element of it if the property is an array or a List.
 */
public class ElemToProperty
{
  final String mElementName;
  final String mPropertyName;

  /**
   * @param pElementName the child element's name
   * @param pPropertyName the property it sets
   */
  public ElemToProperty(String pElementName, String pPropertyName) {
    mElementName = pElementName;
    mPropertyName = pPropertyName;
  }

  /** @return the child element's name */
  public String getElementName() {
    return mElementName;
  }

  /** @return the property name */
  public String getPropertyName() {
    return mPropertyName;
  }
}
