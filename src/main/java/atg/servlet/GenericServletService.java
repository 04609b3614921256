package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A Nucleus component that is a plain servlet: the container (or a pipeline servlet) calls
 * service, which hands the request to handleService. startService(ServletConfig) is the hook
 * that runs when the container initializes the servlet.
 */
public class GenericServletService extends GenericService implements Servlet
{
  ServletConfig mServletConfig;

  //-------------------------------------
  /**
   * Called when the servlet is initialized with its config. This base version does nothing.
   * @param pServletConfig the servlet's config
   */
  public void startService(ServletConfig pServletConfig) throws ServletException {
  }

  /**
   * Handles a request. This base version does nothing.
   * @param pRequest the request
   * @param pResponse the response
   */
  public void handleService(ServletRequest pRequest, ServletResponse pResponse)
    throws IOException, ServletException
  {
  }

  //-------------------------------------
  @Override
  public void init(ServletConfig pConfig) throws ServletException {
    mServletConfig = pConfig;
    startService(pConfig);
  }

  @Override
  public ServletConfig getServletConfig() {
    return mServletConfig;
  }

  @Override
  public void service(ServletRequest pRequest, ServletResponse pResponse)
    throws ServletException, IOException
  {
    handleService(pRequest, pResponse);
  }

  @Override
  public String getServletInfo() {
    return getAbsoluteName();
  }

  @Override
  public void destroy() {
  }
}
