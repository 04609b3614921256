package atg.servlet.pagecompile.taglib.examples;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * This tag implements an iterator over a query
 *
 **/

public class ForEachTag
  extends BodyTagSupport
{
  //-------------------------------------
  /**
   * The version id of this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/pagecompile/taglib/examples/ForEachTag.java#3 $$Change: 1174377 $";

  //-------------------------------------
  private String rowId;

  public void setRow (String s)
  {
    rowId = s;
  }

  public String getRow ()
  {
    return rowId;
  }

  //-------------------------------------
  private String inId;

  public void setIn (String s)
  {
    inId = s;
  }

  public String getIn ()
  {
    return inId;
  }

  private ResultSet result;

  //-------------------------------------
  /**
   * Fetch a result row from the "in" result set and make sure that if
   * there is such a row then we will evaluate the body once.
   * 
   * @exception JspException if fetching the result doesn't succeed.
   **/
  public int doStartTag ()
    throws JspException
  {
    // The in attribute names a page attribute holding a ResultSet, such as the one a QueryTag
    // publishes under its id.
    result = (ResultSet) pageContext.getAttribute (inId);

    try {
      // The first next() moves onto the first row; with no rows the body is skipped and nothing is
      // written.
      if (result.next ())
	{
	  // The row variable is the same ResultSet object, not a copy, so its current row moves as
	  // next() advances it.
	  pageContext.setAttribute (rowId, result);
	  return EVAL_BODY_BUFFERED;
	}
      else
	return SKIP_BODY;
    } catch (SQLException ex) {
      throw new JspException ("error processing an SQL request ---");
    }
  }

  //-------------------------------------
  /**
   * Write the body content to the previous writer, then fetch the next
   * result row from the "in" result set and evaluate the body again if
   * there is such a row.
   * 
   * @exception JspException if writing the body or fetching the result
   * doesn't succeed.
   **/
  public int doAfterBody ()
    throws JspException
  {
    BodyContent body = getBodyContent ();
	      
    try {
      // Each pass's buffered output goes to the enclosing writer once per row.
      body.writeOut (getPreviousOut ());
    } catch (IOException ex) {
      throw new JspException ("unexpected IO error");
    }
      
    // Clearing after the write keeps the buffer from accumulating earlier rows, which would
    // otherwise be written again.
    body.clearBody ();

    try {
      // EVAL_BODY_BUFFERED repeats the body for the next row; the loop ends at the first next()
      // that returns false.
      if (result.next ())
	return EVAL_BODY_BUFFERED;
      else
	return SKIP_BODY;
    } catch (SQLException ex) {
      throw new JspException ("error processing an SQL request ---");
    }
  }

  //-------------------------------------
  public int doEndTag ()
  {
    return EVAL_PAGE;
  }

  // ---------------------------------------
  //  Disconnect the ResultSet which will cause it to be garbage
  //  collected.
  // ---------------------------------------
  public void release ()
  {
    rowId = null;
    result = null;
    super.release();
  }
}
