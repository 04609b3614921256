package atg.dtm;

import atg.core.exception.ContainerException;

//--------------------------------------------------------------------------

/**
 * An exception thrown by a TransactionDemarcation.
 * 
 */
public class TransactionDemarcationException extends ContainerException {
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/dtm/TransactionDemarcationException.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // constructors
    //-------------------------------------

    /**
     * Constructs an empty exception.
     */
    public TransactionDemarcationException() {
        super();
    } // end constructor

    //-------------------------------------
    /**
     * Constructs a TransactionDemarcationException exception with only a
     * message.
     * 
     * @param pMessage
     *            detail message
     */
    public TransactionDemarcationException(String pMessage) {
        // Used directly by begin for a null transaction manager. That is the one begin failure
        // that is not wrapped.
        super(pMessage);
    } // end constructor

    //-------------------------------------
    /**
     * Constructs a TransactionDemarcationException exception with a nested
     * exception.
     * 
     * @param pThrowable
     *            nested exception
     */
    public TransactionDemarcationException(Throwable pThrowable) {
        super(pThrowable);
    } // end constructor

    //-------------------------------------
    /**
     * Constructs a TransactionDemarcationException exception with a message and
     * a nested exception.
     * 
     * @param pMessage
     *            detail message
     * @param pThrowable
     *            nested exception
     */
    public TransactionDemarcationException (String pMessage, Throwable pThrowable) {
        // TransactionDemarcation wraps every other failure in begin, end and undoBegin with this
        // form, so the original exception stays reachable as the cause.
        super(pMessage, pThrowable);
    } // end constructor
} // end TransactionDemarcationException
