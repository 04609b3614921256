/*
 * Defines an event listener with one callback, itemErrored, which takes a LoaderEvent carrying a
 * job id and a file.
 */
package atg.repository.loader;

import java.util.EventListener;

//--------------------------------------------------------------------------------
//
//  class LoaderErrorEventListener
//
//------------------------------

public interface LoaderErrorEventListener extends EventListener {

//-------------------------------------
/** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/LoaderErrorEventListener.java#3 $$Change: 1174377 $";



  /**
   * Implementations read the job id and file through the LoaderEvent getters.
   */
  public void itemErrored(LoaderEvent pLoaderEvent);

} // end class LoaderErrorEventListener
