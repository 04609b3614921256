package atg.servlet.pagecompile.taglib.examples;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * UserId tag
 *
 **/

public class UserIdTag
  extends BodyTagSupport
{
  //-------------------------------------
  /**
   * The version id of this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/examples/UserIdTag.java#3 $$Change: 1174377 $";

  //-------------------------------------
  private ConnectionTag myConnection;

  //-------------------------------------
  /**
   * Look for the enclosing connection, if it doesn't exist, generate
   * a JSP error.
   **/
  public int doStartTag ()
    throws JspException
  {
    // The user id goes to the nearest enclosing ConnectionTag; outside one the tag fails before
    // its body is evaluated.
    myConnection = (ConnectionTag)
      findAncestorWithClass (this, ConnectionTag.class);
      
    if (myConnection == null)
      throw new JspException ("userid must be inside a connection");

    return EVAL_BODY_BUFFERED;
  }

  //-------------------------------------
  /**
   * set the value of the userId in the body to the Connection
   * tag. Discard the buffer.
   **/
  public int doAfterBody ()
  {
    BodyContent body = getBodyContent ();
    
    // The untrimmed body text becomes the user id. It must be set before any later query inside
    // the same connection opens the connection.
    myConnection.setUserId (body.getString ());

    body.clearBody ();

    return SKIP_BODY;
  }
}
