package atg.taglib.dspjsp;

/**
 * An interface with methods for setting arbitrary JSP tag attributes for tag 
 * parents which render tags.
 * 
 * @see TagAttributeTag
 *
 * 
 */

public interface TagAttributable
{
  static public String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/TagAttributable.java#3 $$Change: 1174377 $";


  //---------------------------------------------------------------------
  /**
   * Add a tag attribute to this tag parent.
   *
   * @param pAttrName the name of the tag attribute
   * @param pAttrValue the value of the tag attribute
   */
  
  public void addTagAttribute(String pAttrName, Object pAttrValue);
}
