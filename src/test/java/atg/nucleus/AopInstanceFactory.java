package atg.nucleus;

import atg.aop.AOPProxyFactory;
import atg.naming.NameResolver;

/**
 * An InstanceFactory of the test layer: it makes each component as a
 * reloadable AOP proxy around an instance of its $class.
 */
public class AopInstanceFactory extends GenericService implements InstanceFactory {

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

  public Class getServiceClass(Nucleus pNucleus, PropertyConfiguration pConfiguration) throws InstanceFactoryException {
    try {
      return Class.forName(pConfiguration.getServiceClassName());
    }
    catch (ClassNotFoundException exc) {
      throw new InstanceFactoryException(exc);
    }
  }

  public boolean copyState(Nucleus pNucleus, PropertyConfiguration pConfiguration, Object pSource, Object pNewObject) {
    return false;
  }

  public boolean isReloadable() { return true; }

  public boolean isReloadable(String pFullName) { return true; }
}
