package atg.servlet;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;

import java.beans.IntrospectionException;

/**
 * The property mapper of BrowserRequestTyper: its property "request" is the request; any other
 * property is the name of a browser type, and reads as true if the request's browser is of
 * that type (asked of the BrowserTyper).
 */
public class BrowserTypePropertyMapper implements DynamicPropertyMapper
{
  /** The Nucleus path of the BrowserTyper */
  public static final String BROWSER_TYPER_PATH = "/atg/dynamo/servlet/pipeline/BrowserTyper";

  @Override
  public Object getPropertyValue(Object pBean, String pPropertyName)
    throws PropertyNotFoundException
  {
    BrowserRequestTyper typer = (BrowserRequestTyper) pBean;
    if ("request".equals(pPropertyName))
      return typer.getRequest();
    DynamoHttpServletRequest request = typer.getRequest();
    if (request == null)
      request = ServletUtil.getCurrentRequest();
    if (request == null)
      throw new PropertyNotFoundException("No request to find the browser type " + pPropertyName + " of");
    Object o = request.resolveName(BROWSER_TYPER_PATH);
    if (!(o instanceof BrowserTyper))
      throw new PropertyNotFoundException("No BrowserTyper at " + BROWSER_TYPER_PATH);
    try {
      return Boolean.valueOf(((BrowserTyper) o).isBrowserType(pPropertyName, request));
    }
    catch (java.util.NoSuchElementException e) {
      throw new PropertyNotFoundException(pPropertyName, e);
    }
  }

  @Override
  public void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
    throws PropertyNotFoundException
  {
    if ("request".equals(pPropertyName)) {
      ((BrowserRequestTyper) pBean).setRequest((DynamoHttpServletRequest) pValue);
      return;
    }
    throw new PropertyNotFoundException("The browser type " + pPropertyName + " cannot be set");
  }

  @Override
  public DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException {
    return DynamicBeans.getClassBeanInfo(BrowserRequestTyper.class);
  }
}
