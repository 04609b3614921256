package atg.core.logging;

/**
 * <p>
 * Extends the DAS Logging interface with trace level logging.
 **/
public interface TraceLogging extends Logging {
    /**
     * Used to store the version of this interface.
     **/
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/logging/TraceLogging.java#3 $$Change: 1174377 $";

    /**
     * Adds a trace level in the same pattern as Logging: a flag with getter and setter, plus three
     * log methods.
     */
    public boolean isLoggingTrace();

    public void setLoggingTrace(boolean pShouldLogTrace);

    public void logTrace(String pMessage);

    public void logTrace(Throwable pException);

    public void logTrace(String pMessage, Throwable pException);
}
