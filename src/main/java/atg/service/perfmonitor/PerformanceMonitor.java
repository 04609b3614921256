package atg.service.perfmonitor;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Times operations of the running program. Code marks an operation with the static
 * startOperation and endOperation (or cancelOperation when it fails); each thread keeps a stack
 * of its open operations, so nested operations are timed apart. The statistics of ended
 * operations are kept per operation name and parameter.
 * <p>
 * The monitor is off until a component of this class is started with a mode other than
 * DISABLED (or setMode is called), so the static calls cost little in production.
 */
public class PerformanceMonitor extends GenericService {

  /** Operations are not recorded. */
  public static final int DISABLED = 0;
  /** Only the stack of open operations is kept. */
  public static final int NORMAL = 1;
  /** Operations are timed. */
  public static final int TIME = 2;
  /** Operations are timed and the free memory noted. */
  public static final int MEMORY = 3;

  /** The current mode, shared by every thread. */
  private static volatile int sMode = DISABLED;

  /** Open operations of each thread. */
  private static final ThreadLocal<List<PerformanceStackData>> sStacks =
    new ThreadLocal<List<PerformanceStackData>>() {
      @Override
      protected List<PerformanceStackData> initialValue() {
        return new ArrayList<PerformanceStackData>();
      }
    };

  /** Statistics of ended operations, keyed by operation name, then parameter. */
  private static final Map<String, Map<String, OperationStatistics>> sStatistics =
    Collections.synchronizedMap(new LinkedHashMap<String, Map<String, OperationStatistics>>());

  //-------------------------------------
  // property: mode
  private int mMode = NORMAL;

  /**
   * Sets the mode this component applies when it starts (and at once when running).
   * @param pMode one of DISABLED, NORMAL, TIME, MEMORY
   */
  public void setMode(int pMode) {
    mMode = pMode;
    if (isRunning())
      setMonitorMode(pMode);
  }

  /** @return the mode of this component */
  public int getMode() { return mMode; }

  /**
   * Applies the configured mode.
   */
  @Override
  public void doStartService() throws ServiceException {
    setMonitorMode(mMode);
  }

  /**
   * Turns the monitor off.
   */
  @Override
  public void doStopService() throws ServiceException {
    setMonitorMode(DISABLED);
  }

  /**
   * Sets the mode of the whole monitor.
   * @param pMode one of DISABLED, NORMAL, TIME, MEMORY
   */
  public static void setMonitorMode(int pMode) {
    sMode = pMode;
  }

  /** @return the mode of the whole monitor */
  public static int getMonitorMode() { return sMode; }

  /** @return true when operations are being recorded */
  public static boolean isEnabled() {
    return sMode != DISABLED;
  }

  //-------------------------------------
  // Operations

  /**
   * Marks the start of an operation without a parameter.
   * @param pOpName the operation
   */
  public static void startOperation(String pOpName) {
    startOperation(pOpName, null);
  }

  /**
   * Marks the start of an operation of the calling thread.
   * @param pOpName the operation
   * @param pParameter what the operation works on, or null
   */
  public static void startOperation(String pOpName, String pParameter) {
    if (!isEnabled())
      return;
    PerformanceStackData data = new PerformanceStackData(pOpName, pParameter);
    if (sMode >= TIME)
      data.markStartTime();
    if (sMode >= MEMORY)
      data.markFreeMemory();
    sStacks.get().add(data);
  }

  /**
   * Marks the end of an operation without a parameter.
   * @param pOpName the operation
   * @exception PerfStackMismatchException if it is not the thread's innermost open operation
   */
  public static void endOperation(String pOpName) {
    endOperation(pOpName, null);
  }

  /**
   * Marks the end of an operation and records its time.
   * @param pOpName the operation
   * @param pParameter the parameter given to startOperation
   * @exception PerfStackMismatchException if it is not the thread's innermost open operation
   */
  public static void endOperation(String pOpName, String pParameter) {
    PerformanceStackData data = pop(pOpName, pParameter);
    if (data != null && sMode >= TIME)
      record(data, System.currentTimeMillis() - data.getStartTime());
  }

  /**
   * Marks the end of an operation done for an object (the object is not recorded).
   * @param pOpName the operation
   * @param pParameter the parameter given to startOperation
   * @param pSource the object that ran the operation
   */
  public static void endOperation(String pOpName, String pParameter, Object pSource) {
    endOperation(pOpName, pParameter);
  }

  /**
   * Drops an operation that failed, without recording its time.
   * @param pOpName the operation
   */
  public static void cancelOperation(String pOpName) {
    cancelOperation(pOpName, null);
  }

  /**
   * Drops an operation that failed, without recording its time.
   * @param pOpName the operation
   * @param pParameter the parameter given to startOperation
   */
  public static void cancelOperation(String pOpName, String pParameter) {
    pop(pOpName, pParameter);
  }

  /**
   * Takes the innermost open operation of the thread and checks it is the named one.
   */
  private static PerformanceStackData pop(String pOpName, String pParameter) {
    List<PerformanceStackData> stack = sStacks.get();
    if (stack.isEmpty())
      return null; // started while the monitor was off
    PerformanceStackData top = stack.get(stack.size() - 1);
    try {
      top.assertMatchesExpected(pOpName, pParameter);
    } catch (PerfStackMismatchException e) {
      if (isEnabled())
        throw e;
      return null; // started while the monitor was off
    }
    stack.remove(stack.size() - 1);
    return top;
  }

  private static void record(PerformanceStackData pData, long pElapsed) {
    Map<String, OperationStatistics> byParam;
    synchronized (sStatistics) {
      byParam = sStatistics.get(pData.getOperation());
      if (byParam == null) {
        byParam = new LinkedHashMap<String, OperationStatistics>();
        sStatistics.put(pData.getOperation(), byParam);
      }
      OperationStatistics stats = byParam.get(pData.getParameter());
      if (stats == null) {
        stats = new OperationStatistics();
        byParam.put(pData.getParameter(), stats);
      }
      stats.add(pElapsed);
    }
  }

  /**
   * Returns the statistics of an operation.
   * @param pOpName the operation
   * @param pParameter its parameter, or null
   * @return the statistics, or null if it never ended while timed
   */
  public static OperationStatistics getStatistics(String pOpName, String pParameter) {
    synchronized (sStatistics) {
      Map<String, OperationStatistics> byParam = sStatistics.get(pOpName);
      return byParam == null ? null : byParam.get(pParameter);
    }
  }

  /** Forgets all statistics. */
  public static void resetStatistics() {
    sStatistics.clear();
  }

  /** @return the number of operations the calling thread has open */
  public static int getOpenOperationCount() {
    return sStacks.get().size();
  }

  /**
   * Statistics of one operation and parameter.
   */
  public static class OperationStatistics {
    private long mCount;
    private long mTotalTime;
    private long mMinTime = Long.MAX_VALUE;
    private long mMaxTime;

    synchronized void add(long pElapsed) {
      mCount++;
      mTotalTime += pElapsed;
      mMinTime = Math.min(mMinTime, pElapsed);
      mMaxTime = Math.max(mMaxTime, pElapsed);
    }

    /** @return how often the operation ended */
    public synchronized long getCount() { return mCount; }
    /** @return the sum of its times in milliseconds */
    public synchronized long getTotalTime() { return mTotalTime; }
    /** @return the shortest time in milliseconds */
    public synchronized long getMinTime() { return mCount == 0 ? 0 : mMinTime; }
    /** @return the longest time in milliseconds */
    public synchronized long getMaxTime() { return mMaxTime; }
    /** @return the mean time in milliseconds */
    public synchronized double getAverageTime() { return mCount == 0 ? 0 : (double) mTotalTime / mCount; }
  }
}
