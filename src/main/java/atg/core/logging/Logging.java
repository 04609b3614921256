/*
 * Declares a logging contract with four levels: info, warning, error and debug. Each level has an
 * is/set pair for a boolean flag and three log methods that take a message, a Throwable, or both;
 * how the flags gate output is left to implementations.
 */
package atg.core.logging;

/**
 * <p>
 * The methods in this interface provide support for using the DAS Logging
 * capabilities.
 **/
public interface Logging {
    /**
     * Used to store the version of this interface.
     **/
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/logging/Logging.java#3 $$Change: 1174377 $";

    /**
     * Reports the info flag that setLoggingInfo changes; warning, error and debug follow the same
     * getter and setter pattern below.
     */
    public boolean isLoggingInfo();

    public void setLoggingInfo(boolean pShouldLogInfo);

    public boolean isLoggingWarning();

    public void setLoggingWarning(boolean pShouldLogWarning);

    public boolean isLoggingError();

    public void setLoggingError(boolean pShouldLogError);

    public boolean isLoggingDebug();

    public void setLoggingDebug(boolean pShouldLogDebug);

    public void logInfo(String pMessage);

    public void logInfo(Throwable pException);

    public void logInfo(String pMessage, Throwable pException);

    public void logWarning(String pMessage);

    public void logWarning(Throwable pException);

    public void logWarning(String pMessage, Throwable pException);

    public void logError(String pMessage);

    public void logError(Throwable pException);

    public void logError(String pMessage, Throwable pException);

    public void logDebug(String pMessage);

    public void logDebug(Throwable pException);

    public void logDebug(String pMessage, Throwable pException);
}
