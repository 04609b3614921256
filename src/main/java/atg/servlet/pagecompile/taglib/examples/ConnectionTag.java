package atg.servlet.pagecompile.taglib.examples;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This TagBase template creates a connection object to a database (using the
 * BaseURL of the ref attribute) and stores it as a page attribute.
 *
 **/

public class ConnectionTag
  extends TagSupport
{
  //-------------------------------------
  /**
   * The version id of this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/examples/ConnectionTag.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * The open connection object of this object.
   **/
  private Connection connection;

  private String password;

  private String userId;
  
  private String ref;

  //-------------------------------------
  public void setRef (String s)
  {
    ref = s;
  }

  public String getRef ()
  {
    return ref;
  }

  //-------------------------------------
  /**
   * Make sure that the ref attribute has been set.
   **/
  public int doStartTag ()
    throws JspException
  {
    ref = getRef();
    connection = null;
    
    // Rejecting a missing ref before the body runs means any nested query that opens the
    // connection has a URL.
    if (ref == null)
      throw new JspException ("missing ref attribute");

    return EVAL_BODY_INCLUDE;
  }

  //-------------------------------------
  /**
   * Register the connection object as a page attribute with a name
   * specified by the id attribute, if one is given.
   **/
  public int doEndTag ()
    throws JspException
  {
    String tagId = getId();

    if (tagId != null) { 
			// userId and password are set by nested UserIdTag and PasswordTag bodies, so they can
			// only be checked here, after the body has run, and only when an id is given.
			if (userId == null)
				throw new JspException ("userId has not been defined yet");

			if (password == null)
				throw new JspException ("password has not been defined yet");

      // The connection is opened only if nothing opened it yet. A nested QueryTag without a
      // connection attribute already calls getConnection, and reusing that object keeps the query
      // and the published page attribute on the same connection.
      if (connection == null)
				getConnection ();

      pageContext.setAttribute (tagId, connection);
		}

		return EVAL_PAGE;
  }

  //-------------------------------------
  /**
   * Open a connection to the database using the ref URL and the
   * current userId and password.
   *
   * <p>If the execution of this method fails, then the connection must be
   * deemed invalid.
   *
   * @return an open connection
   **/
  public Connection getConnection ()
    throws JspException
  {
		if (userId == null)
			throw new JspException ("userId has not been defined yet");

		if (password == null)
			throw new JspException ("password has not been defined yet");

    try {
      connection = DriverManager.getConnection 
				(ref, userId, password);
    } catch (SQLException ex) {
      // Clearing the field on failure leaves no earlier connection in place to be published under
      // the id.
      connection = null;
      throw new JspException ("some error!");
    }
    return connection;
  }

  public void release ()
  {
    ref = null;
    super.release ();
  }

  public void setUserId (String uid)
  {
    userId = uid;
  }

  public void setPassword (String pass)
  {
    password = pass;
  }

  public String getUserId ()
  {
    return userId;
  }

  public String getPassword ()
  {
    return password;
  }
}
