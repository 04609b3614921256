package atg.nucleus;

/**
 * Implemented by the proxies of components that can be reloaded: reload()
 * makes a new target from the component's current configuration.
 */
public interface ReloadableService {

  /**
   * Replaces the component behind the proxy with one made anew from its
   * current configuration.
   * @exception ServiceException if the new component cannot start
   */
  public void reload() throws ServiceException;
}
