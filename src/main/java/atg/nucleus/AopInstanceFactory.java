package atg.nucleus;

import atg.aop.AOPProxyFactory;
import atg.naming.NameResolver;

/**
 * An InstanceFactory that makes each component as a reloadable AOP proxy
 * around an instance of its $class, so that ServiceReloader can replace the
 * instance from the component's changed configuration. A component names it
 * with $instanceFactory=/atg/dynamo/service/AopInstanceFactory.
 */
public class AopInstanceFactory extends GenericService implements InstanceFactory {

  /**
   * Makes an instance of the configuration's $class and returns a reloadable
   * proxy around it.
   */
  public Object createInstance(Nucleus pNucleus, PropertyConfiguration pConfiguration, SubClasser pSubClasser,
                               Object pRequestor, NameResolver pNameResolver) throws InstanceFactoryException {
    try {
      Object target = getServiceClass(pNucleus, pConfiguration).getDeclaredConstructor().newInstance();
      AOPProxyFactory factory = new AOPProxyFactory(target);
      factory.setServiceName(pConfiguration.getServiceName());
      factory.setClassName(pConfiguration.getServiceClassName());
      return factory.getProxy(getClass().getClassLoader(), true);
    }
    catch (Exception exc) {
      throw new InstanceFactoryException(exc);
    }
  }

  /** @return the configuration's $class */
  public Class getServiceClass(Nucleus pNucleus, PropertyConfiguration pConfiguration) throws InstanceFactoryException {
    try {
      return Class.forName(pConfiguration.getServiceClassName());
    }
    catch (ClassNotFoundException exc) {
      throw new InstanceFactoryException(exc);
    }
  }

  /** @return false: a new instance is configured from its configuration, not copied */
  public boolean copyState(Nucleus pNucleus, PropertyConfiguration pConfiguration, Object pSource, Object pNewObject) {
    return false;
  }

  /** @return true: the components it makes can be reloaded */
  public boolean isReloadable() { return true; }

  /** @return true: every component it makes can be reloaded */
  public boolean isReloadable(String pFullName) { return true; }
}
