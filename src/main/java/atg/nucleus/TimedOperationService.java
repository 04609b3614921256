package atg.nucleus;

/**
 * A GenericService that keeps the count and the total time of the requests
 * it handles: each request takes getRequestStartTime() when it begins and
 * calls notifyHandledRequest with it when it ends.
 */
public class TimedOperationService extends GenericService {

  int mHandledRequestCount;
  long mTotalRequestHandlingTime;

  /** @return the time a request begins, to pass to notifyHandledRequest */
  protected long getRequestStartTime() {
    return System.currentTimeMillis();
  }

  /**
   * Counts a handled request.
   * @param pStartTime what getRequestStartTime returned when it began
   */
  protected synchronized void notifyHandledRequest(long pStartTime) {
    mHandledRequestCount++;
    mTotalRequestHandlingTime += System.currentTimeMillis() - pStartTime;
  }

  /** @return the number of requests handled */
  public synchronized int getHandledRequestCount() {
    return mHandledRequestCount;
  }

  /** @return the time spent handling requests, in milliseconds */
  public synchronized long getTotalRequestHandlingTime() {
    return mTotalRequestHandlingTime;
  }

}
