package atg.core.util;

import java.util.List;

/**
 * The values that a set of ThreadLocals had on one thread at one moment, captured by
 * {@link ThreadLocalRegistries.ThreadLocalRegistry#getCurrentThreadLocalsState}.
 */
public class ThreadLocalsState
{
  final ThreadLocal[] mThreadLocals;
  final Object[] mValues;

  /**
   * Captures the current thread's values of the ThreadLocals.
   * @param pThreadLocals the ThreadLocals
   */
  ThreadLocalsState(List<ThreadLocal> pThreadLocals) {
    mThreadLocals = pThreadLocals.toArray(new ThreadLocal[0]);
    mValues = new Object[mThreadLocals.length];
    for (int i = 0; i < mThreadLocals.length; i++) {
      mValues[i] = mThreadLocals[i].get();
    }
  }

  /**
   * Sets the captured values on the current thread; a ThreadLocal that had no value is
   * cleared.
   */
  @SuppressWarnings("unchecked")
  public void writeToCurrentThread() {
    for (int i = 0; i < mThreadLocals.length; i++) {
      if (mValues[i] == null) mThreadLocals[i].remove();
      else mThreadLocals[i].set(mValues[i]);
    }
  }

  /**
   * Puts the current thread back into the captured state, undoing what was set since.
   */
  public void restoreToCurrentThread() {
    writeToCurrentThread();
  }
}
