/*
 * Drives the tag lifecycle by hand, without a support base class. The start asks for a buffered
 * body, which this tag drops, and the end loop writes a fixed marker to the page writer many
 * times, flushing and pausing each time.
 */
package atg.taglib.dspjsp;

import atg.servlet.ServletUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

/**
 * This tag implements BodyTag directly and, at its end, repeatedly writes
 * and flushes output with short pauses.
 */

public class TestTag implements BodyTag
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/TestTag.java#3 $$Change: 1174377 $";

  Tag mParent;
  /**
   * Set by the container through setPageContext; doEndTag reads the writer from it, so it must be
   * set before the end tag runs.
   */
  PageContext mContext;
  
  public Tag getParent()
  {
    return mParent;
  }
  
  public void setParent(Tag pParent)
  {
    mParent = pParent;
  }
  
  public void setPageContext(PageContext pContext)
  {
    mContext = pContext;
  }
  
  public int doStartTag() throws JspException
  {
    // The buffered body goes to a BodyContent that setBodyContent ignores, so the body text never
    // reaches the page.
    return EVAL_BODY_BUFFERED;
  }
  
  public void release()
  {
    mParent = null;
    mContext = null;
  }
  
  public void setBodyContent(BodyContent pBodyContent)
  {
  }
  
  public void doInitBody()
  {
  }
  
  public int doAfterBody()
  {
    // Returning SKIP_BODY stops after a single pass of the body.
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException
  {
    try
    {   
      JspWriter out = mContext.getOut();
      
      // 1000 passes with a 10 ms sleep each hold the request for at least ten seconds.
      for(int i = 0; i < 1000; i++)
      {
        out.print("EndTag <P>");
        // Flushing on each pass sends each marker to the client before the pause.
        out.flush();
        Thread.sleep(10);
      }

      return EVAL_PAGE;
    }
    catch(InterruptedException e)
    {
      // An interrupt ends the loop early, and the rest of the page is still evaluated.
      return EVAL_PAGE;
    }
    catch (IOException exc) 
    {
      ServletUtil.handleJspTagIOException(exc);
      return EVAL_PAGE;
    }
  }
}
