package atg.nucleus;

/**
 * InstanceFactoryException is thrown by an InstanceFactory when it cannot
 * create, classify or copy a component instance.
 *
 */
public class InstanceFactoryException extends Exception {
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
          "$Id: //product/DAS/version/11.2/Java/atg/nucleus/InstanceFactoryException.java#3 $$Change: 1174377 $";

    //---------------------------------------------------------------------------
    /**
     * a no-argument constructor
     */
    public InstanceFactoryException() {
    }

    //---------------------------------------------------------------------------
    /**
     * a constructor that takes a string argument describing the error
     *
     * @param pStr the error
     */
    public InstanceFactoryException(String pStr) {
        // Message only, with no cause.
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
    public InstanceFactoryException(String pStr, Throwable pRootCause) {
        // Keeps the underlying failure as the cause, so the original stack trace is not lost.
        super(pStr, pRootCause);
    }

    //---------------------------------------------------------------------------
    /**
     * a constructor that takes the base throwable
     *
     * @param pRootCause the base throwable
     */
    public InstanceFactoryException(Throwable pRootCause) {
        // Wraps another throwable; the message comes from the cause as Exception builds it.
        super(pRootCause);
    }

} // end of InstanceFactoryException class
