package atg.nucleus.logging;

//--------------------------------------------------------------------------------
/**
 * This is the interface for any facility which is capable of sending
 * log messages to log listeners.
 *
 */
public interface ApplicationLoggingSender
  extends TraceApplicationLogging
{
  //--------------------------------------------------
  // static fields
  //--------------------------------------------------
  
  /** Class version string */
  String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/logging/ApplicationLoggingSender.java#3 $$Change: 1174377 $";
  
  //--------------------------------------------------
  // methods
  //--------------------------------------------------

  //------------------------------
  /**
     Adds a LogListener to this logger's list of receivers.
     @param pLogListener LogListener to be added 
   */
  void addLogListener (LogListener pLogListener);

  //-----------------------------------
  /**
   * Returns an array of LogListeners which are listening to this service.
   */
  LogListener[] getLogListeners();

  //------------------------------
  /**
     Removes a LogListener from this component's list of receivers.
     @param pLogListener LogListener to be removed 
   */
  void removeLogListener(LogListener pLogListener);

  //------------------------------
  /**
   * Returns the number of listeners registered with this sender.
   */
  int getLogListenerCount();

} // end of ApplicationLoggingSender interface
//--------------------------------------------------------------------------------
