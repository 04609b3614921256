package atg.service.configuration.db;

/**
 * Checked exception for component configuration failures. Its constructors take a message, a root
 * cause, or both, and pass them to Exception.
 */
@SuppressWarnings("serial")
public class ComponentConfigurationException 
    extends Exception 
{ 
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/configuration/db/ComponentConfigurationException.java#2 $$Change: 1174377 $";

    /**
     * Construct exception with message.
     */
    public ComponentConfigurationException (String pMessage) {
        super (pMessage);
    }

    /**
     * Construct exception with root cause.
     */
    public ComponentConfigurationException(Throwable pRootCause) {
        super (pRootCause);
    }
    
    /**
     * Construct exception with message and root cause.
     */
    public ComponentConfigurationException(String pMessage, Throwable pRootCause) {
        super (pMessage, pRootCause);
    }
}
