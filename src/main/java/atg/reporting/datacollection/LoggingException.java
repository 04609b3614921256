package atg.reporting.datacollection;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * LoggingException is a specialized Exception thrown by atg.reporting datacollection
 * classes to signal error conditions.
 *
 */
public class LoggingException extends Exception {
  //-------------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/reporting/datacollection/LoggingException.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties

  //---------------------------------------------------------------------------
  // property: RootCause

  /**
   * Return root cause of this exception. Sublcasses can override this to provide
   * context-specific messages (and root causes) if required. A return value of
   * <code>null</code> indicates that no root cause is available.
   *
   * @return <code>Throwable</code> root cause exception, if any
   */
  Throwable mRootCause;
  /**
   * Null when built without a cause. Throwable.getCause stays null, because no constructor passes
   * the cause to super.
   */
  public Throwable getRootCause () {
    return mRootCause;
  }

  /**
   * Return real root cause of this exception. Sublcasses can override this to provide
   * context-specific messages (and root causes) if required. A return value of
   * <code>null</code> indicates that no root cause is available.
   *
   * @return <code>Throwable</code> root cause exception, or the final LoggingException
   * in the root cause chain
   */
  public Throwable getRealRootCause () {
    // Follows nested LoggingExceptions to the innermost one and returns its cause. E.g. L1
    // wrapping L2 wrapping an SQLException gives the SQLException. If the innermost
    // LoggingException has no cause, the result is null.
    if (getRootCause() instanceof LoggingException) {
      return ((LoggingException)getRootCause()).getRealRootCause();
    }
    else {
      return getRootCause();
    }
  }

  //-------------------------------------
  // Constructors

  public LoggingException () {
    super ();
  }

  public LoggingException (String pStr) {
    super (pStr);
  }

  public LoggingException (Throwable pRootCause) {
    super ();
    mRootCause = pRootCause;
  }

  public LoggingException (String pStr, Throwable pRootCause) {
    super (pStr);
    mRootCause = pRootCause;
  }

  // The root cause is kept in its own field rather than passed to the
  // superclass, so the stack trace methods print it after this exception's.

  @Override
  public void printStackTrace () {
    // Goes through the PrintStream overload so the cause is printed as well.
    this.printStackTrace (System.err);
  }

  @Override
  public void printStackTrace (PrintStream pStream) {
    // This exception's own trace comes first, then the cause's trace in the same stream.
    super.printStackTrace (pStream);
    if (mRootCause != null) {
      mRootCause.printStackTrace (pStream);
    }
  }

  @Override
  public void printStackTrace  (PrintWriter pWriter) {
    super.printStackTrace (pWriter);
    if (mRootCause != null) {
      mRootCause.printStackTrace (pWriter);
    }
  }
}
