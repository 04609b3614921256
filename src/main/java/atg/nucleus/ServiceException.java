package atg.nucleus;

/**
 * This exception is thrown when a service has a problem, for example
 * while starting or stopping.
 * 
 */
public class ServiceException extends Exception {

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ServiceException.java#3 $$Change: 1174377 $";

    /**
     * Default constructor.
     */
    public ServiceException () {};

    /**
     * Constructor with only a message.
     * 
     * @param pStr The String message.
     */
    public ServiceException (String pStr)
    {
        super(pStr);
    }
    
    /**
     * Constructor with message and Throwable rootCause.
     * 
     * @param pStr The String message.
     * @param pRootCause The Throwable that was the root cause.
     */
    public ServiceException(String pStr, Throwable pRootCause)
    {
        super(pStr, pRootCause);
    }
    
    /**
     * Constructor with throwable that was the root cause.
     * 
     * @param pRootCause The Throwable that was the root cause.
     */
    public ServiceException(Throwable pRootCause)
    {
        // With only a cause, the message becomes the cause's toString(), or null for a null cause.
        super(pRootCause);
    }
    
    /**
     * Returns the rootCause.
     *
     */
    public Throwable getRootCause()
    {
        // Same as getCause: the Throwable given to a constructor. It is null for the default and
        // message-only constructors unless initCause was called.
        return getCause();
    }
}
