package atg.repository;

/**
 * A RemovedItemException thrown when an attempt is made to manipulate an
 * item which has been destroyed.
 **/
public class RemovedItemException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/RemovedItemException.java#3 $$Change: 1174377 $";

    //-------------------------------------
    /**
     * Create a new RemovedItemException.
     **/
    public RemovedItemException() {
    }

    //-------------------------------------
    /**
     * Create a new RemovedItemException with exception message
     * @param pStr the exception message
     **/
    public RemovedItemException(String pStr) {
        // Unchecked, so code that touches a removed item needs no throws clause. The message goes
        // straight to RuntimeException.
        super(pStr);
    }
}
