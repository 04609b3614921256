package atg.nucleus;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one ConfigurationLock per key, for the components being created
 * under that key.
 */
public class ElementLockController {

  /** The locks by key */
  final ConcurrentHashMap<String, ConfigurationLock> mLocks = new ConcurrentHashMap<>();

  /** Whether the locks are kept until cleared */
  final boolean mKeepLocks;

  /**
   * Creates a controller.
   * @param pKeepLocks true to keep each lock until clearElementLock is called
   */
  public ElementLockController(boolean pKeepLocks) {
    mKeepLocks = pKeepLocks;
  }

  /**
   * Returns the lock of a key, making it on first use.
   * @param pKey the key; null gives null
   * @return the lock
   */
  public ConfigurationLock getElementLock(String pKey) {
    if (pKey == null) return null;
    return mLocks.computeIfAbsent(pKey, k -> new ConfigurationLock());
  }

  /**
   * Forgets the lock of a key.
   * @param pKey the key; null does nothing
   */
  public void clearElementLock(String pKey) {
    if (pKey != null) mLocks.remove(pKey);
  }
}
