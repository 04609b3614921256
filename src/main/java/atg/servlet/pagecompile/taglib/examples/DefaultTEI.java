package atg.servlet.pagecompile.taglib.examples;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * The description of an example template in JSPUtil.
 *
 **/

public class DefaultTEI
  extends TagExtraInfo
{
  //-------------------------------------
  /**
   * The version id of this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/examples/DefaultTEI.java#3 $$Change: 1174377 $";

  /**
   * TagExtraInfo implementation for the standard template.
   * The TagExtraInfo method does not do any static check to validate
   * the tag call.
   *
   * The getVariableInfo method returns an array of one VariableInfo
   * object in the case the id attribute has a value. The name and
   * class name information for the VariableInfo object are the id
   * attribute and java.lang.String, and the scope is at end
   */

  public VariableInfo[] getVariableInfo(TagData data) {
    String id = data.getId();

    // Without an id the tag declares no scripting variable, given as an empty array.
    if (id == null) 
      return new VariableInfo[0];  // Zero-length array

    // The variable takes the id as its name, is typed String, is newly declared, and is visible
    // only after the end tag.
    VariableInfo var =
      new VariableInfo(id, "java.lang.String", true, VariableInfo.AT_END);
    VariableInfo[] back = {var};
    return back;
  }
  
  /**
   * Every attribute combination is accepted; there is no translation-time check.
   */
  public boolean isValid (TagData data)
  {
    return true;
  }
}
