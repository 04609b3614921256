package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * A Nucleus component that is a servlet filter: doFilter hands the request to
 * handleDoFilter, and startService(FilterConfig) runs when the container initializes it.
 */
public class GenericFilterService extends GenericService implements Filter
{
  FilterConfig mFilterConfig;

  //-------------------------------------
  /**
   * Called when the filter is initialized with its config. This base version does nothing.
   * @param pConfig the filter's config
   */
  public void startService(FilterConfig pConfig) throws ServletException {
  }

  /**
   * Filters a request. This base version passes it down the chain.
   */
  public void handleDoFilter(ServletRequest pRequest, ServletResponse pResponse,
                             FilterChain pFilterChain)
    throws IOException, ServletException
  {
    pFilterChain.doFilter(pRequest, pResponse);
  }

  /**
   * Looks a name up in JNDI: a name starting with "/" is a Nucleus component, any other
   * name goes to the initial context.
   * @param pName the name to look up
   * @return the object bound to the name
   */
  public Object lookup(String pName) throws NamingException {
    if (pName.startsWith("/")) {
      Object o = resolveName(pName);
      if (o == null)
        throw new NamingException("No component " + pName);
      return o;
    }
    return new InitialContext().lookup(pName);
  }

  /** Returns the filter's config */
  public FilterConfig getFilterConfig() {
    return mFilterConfig;
  }

  //-------------------------------------
  @Override
  public void init(FilterConfig pConfig) throws ServletException {
    mFilterConfig = pConfig;
    startService(pConfig);
  }

  @Override
  public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain)
    throws IOException, ServletException
  {
    handleDoFilter(pRequest, pResponse, pChain);
  }

  @Override
  public void destroy() {
  }
}
