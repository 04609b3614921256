package atg.service.perfmonitor;

import atg.core.util.BeanUtils;

/** 
 * Contains the data related to a particular operation in the stack trace.
 */

public class PerformanceStackData implements Resetable {

  //-------------------------------------
  /// Class Variables
  //-------------------------------------
  
  /** The version of this class. */
  public static String CLASS_VERSION = 
      "$Id: //product/DAS/version/11.2/Java/atg/service/perfmonitor/PerformanceStackData.java#3 $$Change: 1174377 $";


  //-------------------------------------
  /// Constructors
  //-------------------------------------
  
  /** 
   * used as a coupling of operation and parameter for the purpose of comparing
   * against another PerformanceStackData object.
   * @param pOperation the operation performed in this stack trace.
   * @param pParameter the parameter of the operation.
   */
   
  public PerformanceStackData( String pOperation, String pParameter ) {
    // Start time and free memory keep their -1 defaults here. This form only pairs an operation
    // with a parameter for comparison.
    mOperation = pOperation;
    mParameter = pParameter;
  } // constructor( string, string )
   
  
  /**
   * Constructor does no initialization by default - all initialization must
   * happen manually.
   */
  
  public PerformanceStackData() { }

  /** called to mark the current time - unit is milliseconds. */
  public void markStartTime() {
    // Wall-clock milliseconds, so changing the system clock shifts any duration worked out from
    // this value.
    mStartTime = System.currentTimeMillis();
  } // markStartTime()
    
  /** called to mark the current free memory - unit is kilobytes. */
  public void markFreeMemory() {
    // freeMemory() is in bytes. Dividing by 1024.0 keeps the fraction, e.g. 1536 bytes gives 1.5
    // KB.
    mFreeMemory = Runtime.getRuntime().freeMemory() / 1024.0;
  } // markFreeMemory()
  
  /** adds the increase in time to the start time, giving you the run time. */
  public void increaseStartTime( long pIncreaseTime ) {
    // Adds the elapsed milliseconds to the stored start, e.g. start 1000 plus 250 gives 1250.
    mStartTime += pIncreaseTime;
  } // increaseStartTime()
  
  /** sets the free memory as mem - pDecreaseMemory. */
  public void decreaseFreeMemory( double pDecreaseMemory ) {
    // Kilobytes, the same unit as markFreeMemory, e.g. 2048.0 minus 512.0 gives 1536.0.
    mFreeMemory -= pDecreaseMemory;
  } // decreaseFreeMemory
  
  /**
   * Clears the values so the object can be reused.
   */
  
  @Override
  public void reset() {
    // -1 matches the field defaults, so a pooled object after reset looks like a freshly built
    // one.
    mOperation = null;
    mParameter = null;
    mStartTime = -1;
    mFreeMemory = -1.0;
  } // reset()

  //-------------------------------------
  /// Instance Variables
  //-------------------------------------
  
  /** operation that this data represents. */
  String mOperation = null;
  public void setOperation( String pOperation ) { mOperation = pOperation; }
  public String getOperation() { return mOperation; }
  
  /** parameter passed to the operation that this data represents. */
  String mParameter = null;
  public void setParameter( String pParameter ) { mParameter = pParameter; }
  public String getParameter() { return mParameter; }
  
  /** time when this stack trace was started. */
  long mStartTime = -1;
  public long getStartTime() { return mStartTime; }

  /** amount of free memory when this stack trace was started. */
  double mFreeMemory = -1.0;
  public double getFreeMemory() { return mFreeMemory; }
    
  /** compares the data in this object with the given operation and parameter
   * and throws an exception if they do not match
   * @param pOpName - the name of the operation to compare
   * @param pParameter - the parameter value which must be set for this thread.
   */
  
  public void assertMatchesExpected( String pOpName, String pParameter ) 
    throws PerfStackMismatchException 
  {
    
    // Both mismatches throw the same exception carrying this entry and the expected pair. The
    // caller tells which field differed by comparing the two, not by the exception.
    if ( !BeanUtils.nullSafeEquals( pOpName, getOperation() ) ) 
      throw new PerfStackMismatchException( this, new PerformanceStackData(pOpName, pParameter));

    if ( !BeanUtils.nullSafeEquals( pParameter, getParameter() ) ) 
      throw new PerfStackMismatchException( this, new PerformanceStackData(pOpName, pParameter));
      
  } // assertMatchesExpected

} // class PerformanceStackData
