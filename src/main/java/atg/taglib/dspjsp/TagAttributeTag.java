package atg.taglib.dspjsp;

import atg.servlet.jsp.ContainerJspException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag adds a tag attribute to its parent tag, which must implement TagAttributable.
 * <dl>
 * 
 * <dt><b><i>name:</i></b>
 * <dd>The name for the tag attribute being set.
 * 
 * <dt><b><i>value:</i></b>
 * <dd>An expression that returns the value for the tag attribute.
 * </dl>
 * 
 */

public class TagAttributeTag extends TagSupport
{
  static public String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/TagAttributeTag.java#3 $$Change: 1174377 $";

  /**
   * TagSupport is Serializable; a fixed id keeps the serialized form stable.
   */
  private static final long serialVersionUID = 465185093379098954L;

  //---------------------------------------------------------------------
  // Member variables
  //---------------------------------------------------------------------
  
  private String mName;
 
  private Object mValue;
    
  //---------------------------------------------------------------------
  // Member functions
  //---------------------------------------------------------------------

  /**
   * Adds the tag attribute to the parent tag and returns BodyTag.EVAL_BODY_INCLUDE
   *
   * @return BodyTag.EVAL_BODY_INCLUDE
   **/

  public int doStartTag() throws JspException
  {
    // A parent that is null or does not implement TagAttributable fails here, and that failure is
    // rethrown as a ContainerJspException like any error from addTagAttribute.
    try
    {
      Object value = getValue();

      ((TagAttributable)getParent()).addTagAttribute(getName(), value);
            
      // The body is written straight to the output without buffering.
      return EVAL_BODY_INCLUDE;
    }
    catch(Exception e)
    {
      throw new ContainerJspException(e);
    }
  }

  //-------------------------------------
  
  /**
   * Clears the name, value. Returns BodyTag.EVAL_PAGE
   *
   * @return BodyTag.EVAL_PAGE
   **/
  
  public int doEndTag() throws JspException
  {
    // Name and value become null after every use, so a reused handler with an unset attribute
    // passes null rather than the last value; the parent keeps its own reference to the value.
    setName(null);
    setValue(null);
    return EVAL_PAGE;
  }

  public void release()
  {
    super.release();

    setName(null);
    setValue(null);
  }

  //---------------------------------------------------------------------
  // Tag attribute setting/getting functions
  //---------------------------------------------------------------------
  
  /**
   * The tag attribute name.
   */
  
  public void setName(String pName)
  {
    mName = pName;
  }

  //-------------------------------------

  public String getName()
  {
    return mName;
  }
  
  //-------------------------------------
  
  public void setValue(Object pValue) 
  {
    mValue = pValue;
  }
  
  //-------------------------------------
  
  /**
   * The value for the tag attribute does not have to be a String--anything the user deems
   * appropriate to use in code may constitute the value.
   */
  
  public Object getValue() 
  {
    return mValue;
  }
}
