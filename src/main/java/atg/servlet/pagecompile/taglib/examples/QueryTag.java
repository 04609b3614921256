package atg.servlet.pagecompile.taglib.examples;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This tag implememnts a query. The query is the body of the tag. The
 * name of the query is specified by the id attribute while the
 * current connection to the database is specified by the nearest
 * enclosing connection, or by the value of the connection attribute.
 *
 **/

public class QueryTag
  extends BodyTagSupport
{
  //-------------------------------------
  /**
   * The version id of this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/examples/QueryTag.java#3 $$Change: 1174377 $";

  //-------------------------------------
  private ResultSet result;
  private Connection connection;

  private String connectionId;

  public void setConnection (String s)
  {
    connectionId = s;
  }

  public String getConnection ()
  {
    return connectionId;
  }

  //-------------------------------------
  /**
   * Find the current connection (either by getting the connection
   * attribute, or by searching for an enclosing connection).
   *
   * Generate an exception if the connection is null.
   *
   * A query without a connection attribute must be within a connection tag
   *
   */
  public int doStartTag ()
    throws JspException
  {
    String cid = getConnection ();
      
    // An explicit connection attribute takes precedence; it names a page attribute, for example
    // the id a ConnectionTag published in its doEndTag.
    if (cid != null)
      connection = (Connection)
	pageContext.getAttribute (cid);
    else
      {
	ConnectionTag tag = (ConnectionTag)
	  findAncestorWithClass (this, ConnectionTag.class);
      
	if (tag == null)
	  throw new 
	    JspException 
	      ("a query without a connection attribute " + 
	       "must be nested within a ConnectionTag tag");

	// This opens the connection through the enclosing tag and stores it there, so the
	// ConnectionTag's doEndTag reuses it. userId and password must already be set, so UserIdTag
	// and PasswordTag have to come before the query.
	connection = tag.getConnection ();
      }

    // This also covers a connection attribute naming a page attribute that does not exist.
    if (connection == null)
      throw new JspException ("could not find connection object");

    return EVAL_BODY_BUFFERED;
  }

  //-------------------------------------
  /**
   * Get the query string from the body buffer, clean up the body
   * buffer, and try to execute the query
   *
   * If the query fails, generate an error.
   */
  public int doAfterBody ()
    throws JspException
  {
    BodyContent body = getBodyContent ();
    // The body text is the SQL. It is cleared so none of it reaches the page.
    String query = body.getString ();
    body.clearBody ();
	
    try {
      Statement stmt = connection.createStatement ();
      // The result is only stored here for doEndTag. SKIP_BODY keeps the query from running a
      // second time.
      result = stmt.executeQuery (query);
      return SKIP_BODY;
    } catch (SQLException ex) {
      throw new JspException ("trouble in execution");
    }
  }

  //-------------------------------------
  /**
   * Set the result of the query in a result attribute
   **/
  public int doEndTag ()
  {
    // The id names the ResultSet that a later forEach tag reads through its in attribute.
    pageContext.setAttribute (getId (), result);
    return EVAL_PAGE;
  }
}
