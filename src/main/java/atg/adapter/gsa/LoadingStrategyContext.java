package atg.adapter.gsa;

import java.util.ArrayList;

/**
 * The loading strategy ("lazy", "eager" or "default") that the calling thread asks of the SQL
 * repository: a stack of strategies pushed and popped around a block of calls, and a strategy
 * for the next call only, which the next load takes and clears. It also holds whether lazily
 * loaded items are fetched in batches, for the thread and for the next load only.
 */
public class LoadingStrategyContext
{
  /** The strategy that leaves the choice to the item descriptor and the repository */
  public static final String DEFAULT = "default";

  static final ThreadLocal<ArrayList<String>> sStack = new ThreadLocal<ArrayList<String>>();
  static final ThreadLocal<String> sNext = new ThreadLocal<String>();
  static final ThreadLocal<Boolean> sBatchLazyLoad = new ThreadLocal<Boolean>();
  static final ThreadLocal<Boolean> sNextBatchLazyLoad = new ThreadLocal<Boolean>();

  /**
   * Pushes a strategy for the calling thread; it holds until the matching popLoadStrategy.
   * @param pStrategy "lazy", "eager" or "default"
   */
  public static void pushLoadStrategy(String pStrategy) {
    ArrayList<String> stack = sStack.get();
    if (stack == null) {
      stack = new ArrayList<String>();
      sStack.set(stack);
    }
    stack.add(pStrategy);
  }

  /**
   * Pops the strategy last pushed by the calling thread.
   * @return the strategy popped, or null if none was pushed
   */
  public static String popLoadStrategy() {
    ArrayList<String> stack = sStack.get();
    if (stack == null || stack.isEmpty())
      return null;
    String s = stack.remove(stack.size() - 1);
    if (stack.isEmpty())
      sStack.remove();
    return s;
  }

  /**
   * Returns the strategy last pushed by the calling thread.
   * @return that strategy, or "default" if none is pushed
   */
  public static String getLoadStrategy() {
    ArrayList<String> stack = sStack.get();
    if (stack == null || stack.isEmpty())
      return DEFAULT;
    String s = stack.get(stack.size() - 1);
    return s == null ? DEFAULT : s;
  }

  /**
   * Sets the strategy of the next load of the calling thread.
   * @param pStrategy the strategy
   */
  public static void setNextLoadStrategy(String pStrategy) {
    sNext.set(pStrategy);
  }

  /**
   * Returns and clears the strategy set for the next load.
   * @return the strategy, or null if none was set
   */
  public static String getAndClearNextLoadStrategy() {
    String s = sNext.get();
    sNext.remove();
    return s;
  }

  /**
   * Sets whether the calling thread loads lazily loaded items in batches.
   * @param pBatchLazyLoad true to load them in batches
   */
  public static void setBatchLazyLoad(boolean pBatchLazyLoad) {
    sBatchLazyLoad.set(Boolean.valueOf(pBatchLazyLoad));
  }

  /**
   * Returns whether the calling thread loads lazily loaded items in batches.
   * @return true if it does; false unless set
   */
  public static boolean getBatchLazyLoad() {
    Boolean b = sBatchLazyLoad.get();
    return b != null && b.booleanValue();
  }

  /**
   * Sets whether the next load of the calling thread fetches lazily loaded items in a batch.
   * @param pBatchLazyLoad true to fetch them in a batch
   */
  public static void setNextBatchLazyLoad(boolean pBatchLazyLoad) {
    sNextBatchLazyLoad.set(Boolean.valueOf(pBatchLazyLoad));
  }

  /**
   * Returns and clears the batch setting for the next load.
   * @return the setting, or null if none was set
   */
  public static Boolean getAndClearNextBatchLazyLoad() {
    Boolean b = sNextBatchLazyLoad.get();
    sNextBatchLazyLoad.remove();
    return b;
  }
}
