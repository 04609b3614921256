package atg.adapter.gsa.sqlimport;

/**
 * 
 * Interface that defines the basic logging methods for the sql import classes.
 * 
 */
public interface ImportLogger {

  /**
   * Version identifier of this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportLogger.java#3 $$Change: 1174377 $";
 
    
  /**
   * Reports the percentage completion
   */
  void reportPercentComplete();

 /**
  * Reports informational message
  * @param pMessage The message to print
  * @param pLogLevel The loglevel for the message
  */
 void info(Object pMessage, int pLogLevel);

 /**
  * Reports warning message
  * @param pMessage The message to print
  */
 void warn(Object pMessage);

 /**
  * Reports debug message
  * @param pMessage The message to print
  * @param pLogLevel The loglevel for the message
  */
 void dbg(Object pMessage, int pLogLevel);
  
}
