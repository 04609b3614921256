package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A Nucleus component that is a servlet of the request pipeline, or a droplet that a page
 * runs. Subclasses override service(DynamoHttpServletRequest, DynamoHttpServletResponse);
 * the Servlet entry point finds (or makes) the Dynamo request and response and calls it.
 */
public class DynamoServlet extends GenericService implements Servlet
{
  ServletConfig mServletConfig;

  //-------------------------------------
  /** Creates a DynamoServlet */
  public DynamoServlet() {
  }

  //-------------------------------------
  /**
   * Handles a request of the pipeline or a page. This base version does nothing.
   * @param pRequest the request
   * @param pResponse the response
   */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
  }

  //-------------------------------------
  /**
   * The Servlet entry point: runs service(DynamoHttpServletRequest, DynamoHttpServletResponse)
   * with the Dynamo request and response of this request, wrapping the container's ones if the
   * request has not been through the pipeline.
   */
  @Override
  public void service(ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    DynamoHttpServletRequest drequest = ServletUtil.getDynamoRequest(pRequest);
    DynamoHttpServletResponse dresponse;
    if (drequest == null) {
      drequest = new DynamoHttpServletRequest((HttpServletRequest) pRequest, getNucleus());
      dresponse = new DynamoHttpServletResponse((HttpServletResponse) pResponse);
      drequest.setResponse(dresponse);
      dresponse.setRequest(drequest);
    }
    else if (pResponse instanceof DynamoHttpServletResponse) {
      dresponse = (DynamoHttpServletResponse) pResponse;
    }
    else {
      dresponse = drequest.getResponse();
      if (dresponse == null)
        dresponse = new DynamoHttpServletResponse((HttpServletResponse) pResponse);
    }
    service(drequest, dresponse);
  }

  //-------------------------------------
  // Servlet lifecycle
  //-------------------------------------

  @Override
  public void init(ServletConfig pConfig) throws ServletException {
    mServletConfig = pConfig;
  }

  @Override
  public ServletConfig getServletConfig() {
    return mServletConfig;
  }

  @Override
  public String getServletInfo() {
    return getAbsoluteName();
  }

  @Override
  public void destroy() {
  }
}
