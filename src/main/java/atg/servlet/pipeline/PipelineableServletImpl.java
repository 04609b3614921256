package atg.servlet.pipeline;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

/**
 * A servlet of the request pipeline: it handles the request in service and hands it to the
 * next servlet of the pipeline with passRequest.
 */
public class PipelineableServletImpl extends DynamoServlet
{
  Servlet mNextServlet;

  /** Sets the next servlet of the pipeline */
  public void setNextServlet(Servlet pNextServlet) {
    mNextServlet = pNextServlet;
  }

  /** Returns the next servlet of the pipeline */
  public Servlet getNextServlet() {
    return mNextServlet;
  }

  boolean mEnabled = true;

  /** Sets whether this servlet does its work; a disabled one only passes the request on */
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  /** Returns whether this servlet does its work */
  public boolean isEnabled() {
    return mEnabled;
  }

  //-------------------------------------
  /**
   * Hands the request to the next servlet of the pipeline, if there is one.
   */
  public void passRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    Servlet next = getNextServlet();
    if (isLoggingDebug())
      logDebug("passRequest to " + next);
    if (next != null)
      next.service(pRequest, pResponse);
  }

  //-------------------------------------
  /**
   * Handles the request. This base version passes it on.
   */
  @Override
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    passRequest(pRequest, pResponse);
  }

  //-------------------------------------
  @Override
  public void service(javax.servlet.ServletRequest pRequest, javax.servlet.ServletResponse pResponse)
    throws ServletException, IOException
  {
    if (!isEnabled()) {
      DynamoHttpServletRequest drequest = atg.servlet.ServletUtil.getDynamoRequest(pRequest);
      if (drequest != null) {
        passRequest(drequest, atg.servlet.ServletUtil.getDynamoResponse(pRequest, pResponse));
        return;
      }
    }
    super.service(pRequest, pResponse);
  }
}
