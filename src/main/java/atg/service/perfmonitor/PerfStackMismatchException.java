package atg.service.perfmonitor;

/**
 * Thrown when an operation is ended or cancelled that is not the operation on top of the
 * calling thread's performance stack. It is unchecked, so callers that time an operation need
 * not catch it.
 */
public class PerfStackMismatchException extends RuntimeException {

  /** The operation found on top of the stack. */
  private PerformanceStackData mFound;

  /** The operation the caller ended. */
  private PerformanceStackData mExpected;

  /**
   * Creates the exception.
   * @param pFound the data on top of the thread's stack
   * @param pExpected the operation and parameter the caller named
   */
  public PerfStackMismatchException(PerformanceStackData pFound, PerformanceStackData pExpected) {
    super("Performance stack mismatch: found operation " + describe(pFound)
          + " but expected " + describe(pExpected));
    mFound = pFound;
    mExpected = pExpected;
  }

  /**
   * Creates the exception with a message.
   * @param pMessage the message
   */
  public PerfStackMismatchException(String pMessage) {
    super(pMessage);
  }

  private static String describe(PerformanceStackData pData) {
    if (pData == null)
      return "<none>";
    return "'" + pData.getOperation() + "' (" + pData.getParameter() + ")";
  }

  /** @return the data on top of the stack when the mismatch was found */
  public PerformanceStackData getFound() { return mFound; }

  /** @return the operation the caller named */
  public PerformanceStackData getExpected() { return mExpected; }
}
