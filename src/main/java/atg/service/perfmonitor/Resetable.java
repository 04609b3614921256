package atg.service.perfmonitor;

/**
 * Any objects that implement a reset method can be reused in an object pool.
 * This interface is implemented by objects that are sent into the object pool.
 */

public interface Resetable {

  //-------------------------------------
  /// Static Variables and Constants
  //-------------------------------------

  /** The version of this class. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/perfmonitor/Resetable.java#3 $$Change: 1174377 $";

  
  //-----------------------------------
  //// Instance Methods
  //-----------------------------------
  
  
  /** 
   * Invoked when the object is ready to go back into the pool.
   */

  public void reset();

} // interface Resetable
