/*
 * A body tag that must sit inside a ConnectionTag: doStartTag finds the nearest enclosing
 * ConnectionTag and asks for the body to be buffered, and doAfterBody then sets the buffered text
 * as that tag's password. doAfterBody relies on the ancestor that doStartTag stored.
 */
package atg.servlet.pagecompile.taglib.examples;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Password tag
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/examples/PasswordTag.java#3 $
 **/

public class PasswordTag
  extends BodyTagSupport
{
  //---------------------------------------------
  /**
   * class version string
   **/

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/examples/PasswordTag.java#3 $$Change: 1174377 $";

  //---------------------------------------------
  // PRIVATE MEMBER VARIABLES
  //---------------------------------------------

  private ConnectionTag myConnection;

  //---------------------------------------------
  // PUBLIC INSTANCE METHODS
  //---------------------------------------------

  public int doStartTag ()
    throws JspException
  {
    myConnection = (ConnectionTag)
      findAncestorWithClass (this, ConnectionTag.class);
      
    if (myConnection == null)
      throw new JspException ("password action must be inside connection action");

    return EVAL_BODY_BUFFERED;
  }

  public int doAfterBody ()
  {
    BodyContent body = getBodyContent ();
    
    // The body text is passed on without trimming, so any surrounding whitespace becomes part of
    // the password.
    myConnection.setPassword (body.getString ());

    body.clearBody ();

    // SKIP_BODY ends the tag after one pass, so the body is read only once.
    return SKIP_BODY;
  }
}
