package atg.security;

import atg.naming.NameResolver;
import atg.nucleus.GenericService;
import atg.nucleus.InstanceFactory;
import atg.nucleus.InstanceFactoryException;
import atg.nucleus.Nucleus;
import atg.nucleus.PropertyConfiguration;
import atg.nucleus.SubClasser;

import java.rmi.RemoteException;

/**
 * Makes the remote proxies of an account manager as components. A component whose
 * configuration names this factory as its $instanceFactory and a remote interface as its
 * $class is the proxy that the interface's implementation makes over the factory's account
 * manager: a RemoteAccountManager (RemoteAccountManagerImpl), or a RemoteSaltFetcher
 * (RemoteSaltFetcherImpl) if the manager is a SaltFetcher. The RmiServer exports such a
 * component under its name.
 */
public class RemoteAccountProxyFactory extends GenericService implements InstanceFactory {

  private AccountManager mAccountManager;

  /** Returns the account manager that the proxies call. */
  public AccountManager getAccountManager() { return mAccountManager; }

  /** Sets the account manager that the proxies call. */
  public void setAccountManager(AccountManager pAccountManager) { mAccountManager = pAccountManager; }

  /** Makes the proxy of the remote interface that the configuration names. */
  @Override
  public Object createInstance(Nucleus pNucleus, PropertyConfiguration pConfiguration, SubClasser pSubClasser,
                               Object pRequestor, NameResolver pNameResolver) throws InstanceFactoryException {
    Class type = getServiceClass(pNucleus, pConfiguration);
    try {
      if (type == RemoteAccountManager.class) return RemoteAccountManagerImpl.createProxy(mAccountManager);
      if (type == RemoteSaltFetcher.class && mAccountManager instanceof SaltFetcher)
        return RemoteSaltFetcherImpl.createProxy((SaltFetcher) mAccountManager);
    }
    catch (RemoteException e) {
      throw new InstanceFactoryException(e);
    }
    throw new InstanceFactoryException("No proxy of " + type.getName() + " over " + mAccountManager);
  }

  /** Returns the remote interface named by the configuration's $class. */
  @Override
  public Class getServiceClass(Nucleus pNucleus, PropertyConfiguration pConfiguration) throws InstanceFactoryException {
    try {
      return Class.forName(pConfiguration.getServiceClassName());
    }
    catch (ClassNotFoundException | NullPointerException e) {
      throw new InstanceFactoryException(e);
    }
  }

  /** A proxy keeps no state of its own to copy. */
  @Override
  public boolean copyState(Nucleus pNucleus, PropertyConfiguration pConfiguration, Object pSource, Object pNewObject) {
    return false;
  }

  /** The proxies are not reloaded. */
  @Override
  public boolean isReloadable() { return false; }

  /** The proxies are not reloaded. */
  @Override
  public boolean isReloadable(String pFullName) { return false; }
}
