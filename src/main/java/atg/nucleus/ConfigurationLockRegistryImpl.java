/*
 * Implements the lock registry with one ConfigurationLock made with the object and an
 * ElementLockController for the per-name locks. Pending elements go in a concurrent map that is
 * only created on first use.
 */
package atg.nucleus;

import atg.nucleus.naming.ComponentName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationLockRegistryImpl implements ConfigurationLockRegistry
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationLockRegistryImpl.java#3 $$Change: 1174377 $";
  public ConfigurationLockRegistryImpl() {
    mElementLockController = new ElementLockController(true);
  }

  ConfigurationLock mConfigurationLock = new ConfigurationLock();

  public ConfigurationLock getConfigurationLock()
  {
    return mConfigurationLock;
  }

  private ElementLockController mElementLockController;
  
  public ConfigurationLock getElementLock(ComponentName pName)
  {
    // The key is the component name followed by this registry's identity hash, so "/a/B" with hash
    // 12345 becomes "/a/B12345". A null name stays null, and clearElementLock must build the same
    // key to reach the same lock.
    return mElementLockController.getElementLock( 
        (pName != null) ? pName.getName() + System.identityHashCode(this) : null);
  }
  
  public void clearElementLock(ComponentName pName ) {
    mElementLockController.clearElementLock(
        (pName != null) ? pName.getName() + System.identityHashCode(this) : null);
  }
  
  volatile ConcurrentHashMap mPendingElements;
  /**
   * Double-checked creation: the volatile read skips locking once the map exists. The second read
   * under the lock keeps two threads from each creating a map and losing puts made to the other.
   */
  Map getPendingElements() {
    Map result = mPendingElements;
    if (result != null)
      return result;
    synchronized (this) {
      result = mPendingElements;
      if (result != null)
        return result;
      return mPendingElements = new ConcurrentHashMap ();
    }
  }
  public Object getPendingElement(ComponentName pName)
  {
    // Reading does not create the map, so before any put the answer is null.
    if (mPendingElements == null)
      return null;
    else
      return getPendingElements().get(pName);
  }
  public void putPendingElement(ComponentName pName, Object pElement)
  {
    // ConcurrentHashMap rejects null keys and values, so a null name or element throws
    // NullPointerException here.
    getPendingElements().put(pName,pElement);
  }
  public void removePendingElement(ComponentName pName)
  {
    getPendingElements().remove(pName);
  }

  
}
