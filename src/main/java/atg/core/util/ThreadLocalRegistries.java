package atg.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registries of ThreadLocals whose values belong to a unit of work: one for requests, one for
 * background jobs. A registry captures the current thread's values of all its ThreadLocals as a
 * {@link ThreadLocalsState}, which can be written to another thread (to run work there in the
 * same context) or back to the same thread (to undo what the work set).
 */
public class ThreadLocalRegistries
{
  /** The ThreadLocals that belong to a request. */
  public static final ThreadLocalRegistry REQUEST_REGISTRY = new ThreadLocalRegistry();

  /** The ThreadLocals that belong to a background job. */
  public static final ThreadLocalRegistry JOB_REGISTRY = new ThreadLocalRegistry();

  /** Not instantiated. */
  private ThreadLocalRegistries() {}

  /**
   * A set of ThreadLocals, held weakly.
   */
  public static class ThreadLocalRegistry
  {
    final Map<ThreadLocal, Boolean> mThreadLocals =
      Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Adds a ThreadLocal to the registry.
     * @param pThreadLocal the ThreadLocal
     */
    public void registerThreadLocal(ThreadLocal pThreadLocal) {
      mThreadLocals.put(pThreadLocal, Boolean.TRUE);
    }

    /**
     * Removes a ThreadLocal from the registry.
     * @param pThreadLocal the ThreadLocal
     */
    public void deregisterThreadLocal(ThreadLocal pThreadLocal) {
      mThreadLocals.remove(pThreadLocal);
    }

    /**
     * Captures the current thread's values of the registered ThreadLocals.
     * @return the captured state
     */
    public ThreadLocalsState getCurrentThreadLocalsState() {
      List<ThreadLocal> locals;
      synchronized (mThreadLocals) {
        locals = new ArrayList<>(mThreadLocals.keySet());
      }
      return new ThreadLocalsState(locals);
    }
  }
}
