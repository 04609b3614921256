/*
 * A minimal JSP tag handler that keeps three string attributes through bean setters and getters
 * and does nothing else: its body is never evaluated, and release clears all three before the
 * TagSupport release runs.
 */
package atg.servlet.pagecompile.taglib.examples;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * The description of an example template in JSPUtil.
 *
 **/

public class FooTag
  extends TagSupport
{
  //-------------------------------------
  /**
   * The version id of this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/examples/FooTag.java#3 $$Change: 1174377 $";

  //-----------------------------
  private String att1;

  public void setAtt1 (String s)
  {
    att1 = s;
  }
  public String getAtt1 ()
  {
    return att1;
  }

  //-----------------------------
  private String att2;

  public void setAtt2 (String s)
  {
    att2 = s;
  }
  public String getAtt2 ()
  {
    return att2;
  }

  //-----------------------------
  private String att3;

  public void setAtt3 (String s)
  {
    att3 = s;
  }
  public String getAtt3 ()
  {
    return att3;
  }

  /**
   * Returning SKIP_BODY means the tag's body is never processed, whatever it contains.
   */
  public int doStartTag ()
  {
    return SKIP_BODY;
  }

  public void release ()
  {
    // Clearing the attributes leaves no value from one use of the handler for the next.
    att3 = null;
    att2 = null;
    att1 = null;
    super.release();
  }
}
