package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * A tail pipeline interceptor that has another web application serve a request: a subclass
 * decides whether the request is one to take (shouldContinue) and which web application serves
 * it (getOtherContext); the request is then forwarded there.
 */
public abstract class ContextRootSwappingInterceptor extends GenericService
  implements TailPipelineInterceptor
{
  /** Returns whether the request is one this interceptor takes */
  protected abstract boolean shouldContinue(DynamoHttpServletRequest pRequest, HttpServletResponse pResponse,
                                            FilterChain pChain);

  /** Returns the web application that serves a path, or null */
  protected abstract ContextRootSwappingService.ServletContextInfo getOtherContext(ServletContext pContext,
                                                                                   String pPath,
                                                                                   boolean pCheckForValidPath);

  /** Returns the URL of the request the web application is chosen by, or null for its URI */
  protected abstract String getFullUrlForRequest(DynamoHttpServletRequest pRequest);

  /** Called before the request is forwarded; may record values in pFixForwardMap */
  protected abstract void preDispatch(DynamoHttpServletRequest pRequest, HttpServletResponse pResponse,
                                      FilterChain pChain, String pOriginalContextRoot,
                                      ServletContext pOtherContext, String pServletPath,
                                      Map<String, String> pFixForwardMap);

  /** Called after the forwarded request is done */
  protected abstract void handleCleanup(DynamoHttpServletRequest pRequest, HttpServletResponse pResponse,
                                        FilterChain pChain, ServletContext pContext);

  //-------------------------------------
  @Override
  public boolean preInterceptRequest(DynamoHttpServletRequest pRequest, HttpServletResponse pResponse,
                                     FilterChain pFilterChain) {
    return shouldContinue(pRequest, pResponse, pFilterChain);
  }

  /**
   * Forwards the request to the web application that serves it.
   * @return true if the request was forwarded, even if the forward then failed (and so is done)
   */
  @Override
  public boolean interceptRequest(DynamoHttpServletRequest pRequest, HttpServletResponse pResponse,
                                  FilterChain pFilterChain) {
    if (!shouldContinue(pRequest, pResponse, pFilterChain))
      return false;
    String url = getFullUrlForRequest(pRequest);
    String path = (url != null) ? url : pRequest.getRequestURI();
    ServletContext here = pRequest.getServletContext();
    ContextRootSwappingService.ServletContextInfo info = getOtherContext(here, path, true);
    if (info == null)
      return false;
    Map<String, String> fixForward = new HashMap<String, String>();
    preDispatch(pRequest, pResponse, pFilterChain, pRequest.getContextPath(), info.getContext(),
                info.getServletPath(), fixForward);
    RequestDispatcher rd = info.getContext().getRequestDispatcher(info.getServletPath());
    try {
      if (rd == null)
        return false;
      rd.forward(pRequest, pResponse);
      return true;
    }
    catch (ServletException | IOException e) {
      if (isLoggingError())
        logError("forwarding " + path + " to " + info.getContextRoot(), e);
      return true;
    }
    finally {
      handleCleanup(pRequest, pResponse, pFilterChain, info.getContext());
    }
  }
}
