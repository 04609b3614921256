package atg.servlet.pagecompile.taglib.examples;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * The description of an example template in JSPUtil.
 *
 **/

public class ForEachTEI
  extends TagExtraInfo
{
  //-------------------------------------
  /**
   * The version id of this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/examples/ForEachTEI.java#3 $$Change: 1174377 $";

  /**
   * TagExtraInfo implementation for the forEach template.
   * The TagExtraInfo method does not do any static check to validate
   * the tag call.
   *
   * The getVariableInfo method returns an array of one VariableInfo
   * object named by the row attribute. The class name information for
   * the VariableInfo object is java.sql.ResultSet, and the scope is
   * nested. A missing row attribute is an error.
   */

  public VariableInfo[] getVariableInfo(TagData data) {
    // The row attribute supplies the name of the declared variable.
    String row = data.getAttributeString("row");

    // A missing row attribute is raised as an Error, not a JspException, because the tag cannot
    // declare its variable without it.
    if (row == null)
      throw new Error("TagLibrary inconsistency");

    // NESTED scope: the variable is the ResultSet itself, positioned on the current row, and is
    // visible only inside the tag body.
    VariableInfo var =
      new VariableInfo(row, 
		       "java.sql.ResultSet", 
		       true, 
		       VariableInfo.NESTED);
    VariableInfo[] back = {var};
    return back;
  }
  
  public boolean isValid (TagData data)
  {
    return true;
  }
}
