package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.naming.ComponentName;

/**
 * ComponentProxyFactory is used to create proxies for Nucleus components.
 * These proxies allow the infrastructure to perform additional work when
 * components are accessed.
 */
public interface ComponentProxyFactory
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentProxyFactory.java#3 $$Change: 1174377 $";

  /**
   * Returns a proxy for the given component, or the component itself
   * if no proxy is needed.
   *
   * @param pConfiguration Configuration of the component
   * @param pParentContext Context in which element is contained
   * @param pAbsolutePath The absolute path of the component
   * @param pComponent The component
   */
  Object getProxy(Configuration pConfiguration, NameContext pParentContext, String pAbsolutePath, Object pComponent);

  /**
   * Returns a proxy for the given component element, or the component itself
   * if no proxy is needed.
   *
   * @param pParentContext Context in which element is contained
   * @param pName The name of the component element being returned
   * @param pComponent The component
   */
  Object getElement(NameContext pParentContext, ComponentName pName, Object pComponent);

  /**
   * Return true if this factory should be asked for a component proxy, false otherwise.
   */
  boolean isEnabled();
}
