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
  /**
   * Initializes the servlet: each init parameter sets the bean property of its name (a String,
   * a primitive, or a component given by its Nucleus name), then startService runs.
   */
  @Override
  public void init(ServletConfig pConfig) throws ServletException {
    mServletConfig = pConfig;
    for (java.util.Enumeration<String> e = pConfig.getInitParameterNames(); e.hasMoreElements(); ) {
      String name = e.nextElement();
      setPropertyFromInitParameter(name, pConfig.getInitParameter(name));
    }
    startService(pConfig);
  }

  void setPropertyFromInitParameter(String pName, String pValue) throws ServletException {
    try {
      for (java.beans.PropertyDescriptor pd :
             java.beans.Introspector.getBeanInfo(getClass()).getPropertyDescriptors()) {
        if (!pd.getName().equals(pName) || pd.getWriteMethod() == null)
          continue;
        Class<?> type = pd.getPropertyType();
        Object value;
        if (type == String.class)
          value = pValue;
        else if (type == int.class || type == Integer.class)
          value = Integer.valueOf(pValue.trim());
        else if (type == long.class || type == Long.class)
          value = Long.valueOf(pValue.trim());
        else if (type == boolean.class || type == Boolean.class)
          value = Boolean.valueOf(pValue.trim());
        else {
          atg.nucleus.Nucleus nucleus = (getNucleus() != null) ? getNucleus()
            : atg.nucleus.Nucleus.getGlobalNucleus();
          value = (nucleus == null) ? null : nucleus.resolveName(pValue.trim());
        }
        pd.getWriteMethod().invoke(this, value);
        return;
      }
    }
    catch (Exception e) {
      throw new ServletException("Cannot set " + pName + " to " + pValue, e);
    }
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
