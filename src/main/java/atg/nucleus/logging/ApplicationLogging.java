package atg.nucleus.logging;

import atg.core.logging.Logging;

//--------------------------------------------------------------------------------
/**
This extends Logging with default logging status values.
 
*/

public interface ApplicationLogging
  extends Logging
{
  //--------------------------------------------------
  // static fields
  //--------------------------------------------------
  
  /** Class version string */
  String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/logging/ApplicationLogging.java#3 $$Change: 1174377 $";
  
  //---------------------------------------------------------------------
  /**
     The default value for the of info logging status
   */
  public final static boolean DEFAULT_LOG_INFO_STATUS     = true;

  //---------------------------------------------------------------------
  /**
     The default value for the of error logging status
   */
  public final static boolean DEFAULT_LOG_ERROR_STATUS    = true;
  
  //---------------------------------------------------------------------
  /**
     The default value for the of warning logging status
   */
  public final static boolean DEFAULT_LOG_WARNING_STATUS  = true;

  //---------------------------------------------------------------------
  /**
     The default value for the of debug logging status
   */
  public final static boolean DEFAULT_LOG_DEBUG_STATUS    = false;

  //--------------------------------------------------
  // methods
  //--------------------------------------------------

  //{{{ isLoggingInfo(). return logging status for info messages
  //-----------------------------------
  /**
     Should return a boolean to indicate whether the logger
     wishes to log info messages.
     <p> This allows interested clients to avoid the work required
     to generate a log message if the logger does not want to use
     it.
     <p> This means that these two code fragments are not equivalent:
     <HR>
     <CODE>
     logger.logInfo(expensiveTestToConvertToAString());
     </CODE>
     <HR>
     <CODE>
     String testString = "";
     if (logger.isLoggingInfo())
     testString = expensiveTestToConvertToAString()
     logger.logInfo(testString);
     </CODE>
     <HR>

     @return Boolean indicating whether info messages are being logged.
   */
  public boolean isLoggingInfo();
  //}}}

  //{{{ setLoggingInfo(). set logging status for info messages
  //-----------------------------------
  /**
     This method allows the caller to set the value to be returned
     by isLoggingInfo, thus indicating whether the client wishes to
     receive information messages.
   */
  public void setLoggingInfo(boolean pLoggingInfo);
  //}}}

  //{{{ isLoggingWarning(). return logging status for warning messages
  //-----------------------------------
  /**
     Should return a boolean to indicate whether the logger
     wishes to log warning messages.
     <p> This allows interested clients to avoid the work required
     to generate a log message if the logger does not want to use
     it.
     <p> This means that these two code fragments are not equivalent:
     <HR>
     <CODE>
     logger.logWarning(expensiveTestToConvertToAString());
     </CODE>
     <HR>
     <CODE>
     String testString = "";
     if (logger.isLoggingWarning())
     testString = expensiveTestToConvertToAString()
     logger.logWarning(testString);
     </CODE>
     <HR>
     @return Boolean indicating whether warning messages are being logged.
   */
  public boolean isLoggingWarning();
  //}}}

  //{{{ setLoggingWarning(). set logging status for warning messages
  //-----------------------------------
  /**
     This method allows the caller to set the value to be returned
     by isLoggingWarning, thus indicating whether the client wishes to
     receive warning messages.
   */
  public void setLoggingWarning(boolean pLoggingWarning);
  //}}}

  //{{{ isLoggingError(). return whether the logger is error logging.
  //-----------------------------------
  /**
     Should return a boolean to indicate whether the logger
     wishes to log error messages.
     <p> This allows interested clients to avoid the work required
     to generate a log message if the logger does not want to use
     it.
     <p> This means that these two code fragments are not equivalent:
     <HR>
     <CODE>
     logger.logError(expensiveTestToConvertToAString());
     </CODE>
     <HR>
     <CODE>
     String testString = "";
     if (logger.isLoggingError())
     testString = expensiveTestToConvertToAString()
     logger.logError(testString);
     </CODE>
     <HR>

     @return Boolean indicating whether error messages are being logged.
   */
  public boolean isLoggingError();
  //}}}

  //{{{ setLoggingError(). set logging status for error messages
  //-----------------------------------
  /**
     This method allows the caller to set the value to be returned
     by isLoggingError, thus indicating whether the client wishes to
     receive error messages.
   */
  public void setLoggingError(boolean pLoggingError);
  //}}}

  //{{{ isLoggingDebug(). Get debug logging status.
  //-----------------------------------
  /**

     Should return a boolean to indicate whether the logger
     wishes to log debug messages.
     <p> This allows interested clients to avoid the work required
     to generate a log debug message if the logger does not want to use
     it.
     <p> This means that these two code fragments are not equivalent:
     <HR>
     <CODE>
     logger.logDebug(expensiveTestToConvertToAString());
     </CODE>
     <HR>
     <CODE>
     String testString = "";
     if (logger.isLoggingDebug())
     testString = expensiveTestToConvertToAString()
     logger.logDebug(testString);
     </CODE>
     <HR>

     @return Boolean indicating whether debug messages are being logged.
   */
  public boolean isLoggingDebug();
  //}}}

  //{{{ setLoggingDebug(). Set debug logging status.
  //-----------------------------------
  /**
     This method allows the caller to set the value to be returned
     by isLoggingDebug, thus indicating whether the client wishes to
     receive debug messages.
   */
  public void setLoggingDebug(boolean pLoggingDebug);
  //}}}

  //{{{ logInfo(). log information message.
  //-----------------------------------
  /**
     Log the information message string.
   */
  public void logInfo(String pMessageString);
  //}}}

  //{{{ logInfo(). log information message.
  //-----------------------------------
  /**
     Log the information throwable.
   */
  public void logInfo(Throwable pThrowable);
  //}}}

  //{{{ logInfo(). log information message.
  //-----------------------------------
  /**
     Log the information message string and throwable.
   */
  public void logInfo(String pMessageString, Throwable pThrowable);
  //}}}

  //{{{ logWarning(). log warning message.
  //-----------------------------------
  /**
     Log the warning message string.
   */
  public void logWarning(String pMessageString);
  //}}}

  //{{{ logWarning(). log warning message.
  //-----------------------------------
  /**
     Log the warning throwable.
   */
  public void logWarning(Throwable pThrowable);
  //}}}

  //{{{ logWarning(). log warning message.
  //-----------------------------------
  /**
     Log the warning message string and throwable.
   */
  public void logWarning(String pMessageString, Throwable pThrowable);
  //}}}

  //{{{ logError(). log error message.
  //-----------------------------------
  /**
     Log the error message string.
   */
  public void logError(String pMessageString);
  //}}}

  //{{{ logError(). log error message.
  //-----------------------------------
  /**
     Log the error throwable.
   */
  public void logError(Throwable pThrowable);
  //}}}

  //{{{ logError(). log error message.
  //-----------------------------------
  /**
     Log the error message string and throwable.
   */
  public void logError(String pMessageString, Throwable pThrowable);
  //}}}

  //{{{ logDebug(). log message.
  //-----------------------------------
  /**
     Log the debug message string.
   */
  public void logDebug(String pMessageString);
  //}}}

  //{{{ logDebug(). log message.
  //-----------------------------------
  /**
     Log the debug throwable.
   */
  public void logDebug(Throwable pThrowable);
  //}}}

  //{{{ logDebug(). log message.
  //-----------------------------------
  /**
     Log the debug message string and throwable.
   */
  public void logDebug(String pMessageString, Throwable pThrowable);
  //}}}

} // end of ApplicationLogging interface
//--------------------------------------------------------------------------------
