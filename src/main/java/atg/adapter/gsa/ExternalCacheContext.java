package atg.adapter.gsa;

import java.util.Stack;

/**
 * This class provides a method for common code to determine if it needs to write items into the external cache. <br/>
 * It does this by storing the state of the <code>saveToExternalCache</code> flag on a per-thread basis.
 */
public class ExternalCacheContext {

  /** The current version of this class. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/ExternalCacheContext.java#3 $$Change: 1174377 $";
  /**
   * Each thread keeps its own stack, so nested callers can push an override and pop it to restore
   * the enclosing caller's setting; other threads never see it.
   */
  static ThreadLocal<Stack<Boolean>> sThreadLocalSaveState = new ThreadLocal<Stack<Boolean>>();
  
  /**
   * Pushes a new state of the save flag for the current thread.
   * @param pSave The new state of the save flag.
   */
  public static synchronized void pushSaveToExternalCache(boolean pSave) {
    Stack<Boolean> localSaveState = sThreadLocalSaveState.get();
    if (null == localSaveState) {
      localSaveState = new Stack<Boolean>();
      sThreadLocalSaveState.set(localSaveState);
    }
    localSaveState.push(pSave);
  }

  /**
   * Removes the most recently pushed state of the save flag for the current thread, if any.
   */
  public static synchronized void popSaveToExternalCache() {
    Stack<Boolean> localSaveState = sThreadLocalSaveState.get();
    if (null == localSaveState) {
      localSaveState = new Stack<Boolean>();
      sThreadLocalSaveState.set(localSaveState);
    }
    // An unmatched pop is ignored rather than throwing, leaving the flag at whatever remains
    // below, or at the default.
    if (!localSaveState.isEmpty()) {
      localSaveState.pop();
    }
  }
  
  /**
   * Returns the current state of the save flag for the current thread, or <code>true</code> if none was pushed.
   */
  public static synchronized boolean getSaveToExternalCache() {
    Stack<Boolean> localSaveState = sThreadLocalSaveState.get();
    if (null == localSaveState) {
      localSaveState = new Stack<Boolean>();
      sThreadLocalSaveState.set(localSaveState);
    }
    // With nothing pushed, saving to the external cache defaults to true.
    if (localSaveState.isEmpty()) {
      return true;
    } else {
      return(localSaveState.peek().booleanValue());
    }
  }
}
