package atg.adapter.xml;

import atg.repository.RepositoryPropertyDescriptor;

/**
 * A repository property descriptor for XML files
 */
public class XMLRepositoryPropertyDescriptor extends RepositoryPropertyDescriptor {
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/xml/XMLRepositoryPropertyDescriptor.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // property: XSLExpression
  //-------------------------------------

  String mXSLExpression;
  
  //-------------------------------------
  /**
   * Set the property xslExpression. This is an XSL expression used to 
   * translate the value of this property to XML.
   *
   * @beaninfo description: XSL Expression written in XPATH, used to translate property.
   */

  public void setXslExpression(String pXSLExpression) {
    // Stored as given; null is accepted, and this class does not parse or check the expression.
    mXSLExpression = pXSLExpression;
  }
  
  //-------------------------------------
  /**
   * Returns the property xslExpression.
   *
   * @beaninfo description: XSL Expression written in XPATH, used to translate
   * property.
   * @return a <code>String</code> value of the XPATH expression.
   */

  public String getXslExpression() {
    // Returns null until setXslExpression has been called.
    return mXSLExpression;
  }

  //-------------------------------------
  // constructors
  //-------------------------------------

  /** 
   * Create a property descriptor with null name, null type, and
   * null description.
   **/
  public XMLRepositoryPropertyDescriptor() {
    // Name, type, description and the XSL expression all start null.
    super();
  }
  
  /**
   * Create a property descriptor with the given name, null
   * type, and null description.
   */
  public XMLRepositoryPropertyDescriptor(String pPropertyName) {
    super(pPropertyName);
  }

  /**
   * Create a property descriptor with the given name, type, and
   * description.
   */
  public XMLRepositoryPropertyDescriptor(String pPropertyName, Class pPropertyType, String pShortDescription) {
    // Only the superclass fields are set here; the XSL expression stays null until set.
    super(pPropertyName, pPropertyType, pShortDescription);
  }
 
}; // end of class
