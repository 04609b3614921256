package atg.nucleus;

/**
 * A <code>ServiceException</code> that may be ignored by its handler.
 */

  public class IgnorableServiceException extends ServiceException {
    /**
     * Class version string
     */

    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/nucleus/IgnorableServiceException.java#3 $$Change: 1174377 $";

    //---------------------------------------------------------------------------
    /**
     * a no-argument constructor
     */
    public IgnorableServiceException() {}

    //---------------------------------------------------------------------------
    /**
     * a constructor that takes a string argument describing the error
     *
     * @param pStr the error
     */
    public IgnorableServiceException(String pStr) {
        // Same message handling as ServiceException. Only the type marks the failure as one the
        // handler may ignore.
        super(pStr);
    }

    //---------------------------------------------------------------------------
    /**
     * a constructor that takes a string argument describing the error
     * and another throwable object
     *
     * @param pStr the error
     * @param pRootCause the base throwable
     */
    public IgnorableServiceException(String pStr, Throwable pRootCause) {
        // Keeps the root cause alongside the message.
        super(pStr, pRootCause);
    }

    //---------------------------------------------------------------------------

    /**
     * a constructor that takes the base throwable
     *
     * @param pRootCause the base throwable
     */
    public IgnorableServiceException(Throwable pRootCause) {
        // Wraps another throwable, with no message of its own.
        super(pRootCause);
    }

} // end of IgnorableServiceException class
