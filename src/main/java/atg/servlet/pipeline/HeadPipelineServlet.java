package atg.servlet.pipeline;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The head of the request pipeline. It wraps the container's request and response in a
 * DynamoHttpServletRequest and DynamoHttpServletResponse, records them in the request
 * attribute "atg.servlet.request" and as the thread's current request, and passes them down
 * the pipeline.
 */
public class HeadPipelineServlet extends PipelineableServletImpl
{
  Servlet mPreSessionServlet;

  /**
   * Sets the servlet that runs before the session-based pipeline; if it commits the
   * response, the pipeline is skipped.
   */
  public void setPreSessionServlet(Servlet pPreSessionServlet) {
    mPreSessionServlet = pPreSessionServlet;
  }

  /** Returns the servlet that runs before the session-based pipeline */
  public Servlet getPreSessionServlet() {
    return mPreSessionServlet;
  }

  //-------------------------------------
  /**
   * Runs the pre-session servlet, if one is configured.
   * @return true if it dealt with the response (committed it), so the pipeline is skipped
   */
  public boolean invokePreSessionServlet(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws IOException, ServletException
  {
    Servlet s = getPreSessionServlet();
    if (s == null)
      return false;
    s.service(pRequest, pResponse);
    return pResponse.isCommitted();
  }

  //-------------------------------------
  /**
   * Starts the pipeline for a container request.
   */
  @Override
  public void service(ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    DynamoHttpServletRequest existing = ServletUtil.getDynamoRequest(pRequest);
    if (existing != null) {
      passRequest(existing, ServletUtil.getDynamoResponse(pRequest, pResponse));
      return;
    }
    HttpServletRequest hreq = (HttpServletRequest) pRequest;
    DynamoHttpServletRequest drequest = new DynamoHttpServletRequest(hreq, getNucleus());
    DynamoHttpServletResponse dresponse =
      new DynamoHttpServletResponse((HttpServletResponse) pResponse);
    drequest.setResponse(dresponse);
    dresponse.setRequest(drequest);
    hreq.setAttribute(ServletUtil.DYNAMO_REQUEST_ATTRIBUTE, drequest);

    DynamoHttpServletRequest oldRequest = ServletUtil.setCurrentRequest(drequest);
    DynamoHttpServletResponse oldResponse = ServletUtil.setCurrentResponse(dresponse);
    try {
      if (isLoggingDebug())
        logDebug("start pipeline for " + drequest);
      passRequest(drequest, dresponse);
    }
    finally {
      drequest.endRequest();
      ServletUtil.setCurrentRequest(oldRequest);
      ServletUtil.setCurrentResponse(oldResponse);
    }
  }
}
