package atg.nucleus;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A re-entrant lock held while a component is created and configured, so
 * that two threads resolving the same name make only one component.
 */
public class ConfigurationLock extends ReentrantLock {

  static final long serialVersionUID = 1L;

  /** Creates an unlocked lock. */
  public ConfigurationLock() {
  }
}
