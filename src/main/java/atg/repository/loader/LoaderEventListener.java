package atg.repository.loader;

import java.util.EventListener;

//--------------------------------------------------------------------------------
//
//  class LoaderEventListener
//
//------------------------------
public interface LoaderEventListener extends EventListener {


  //===================================
  //  Class Variables
  //===================================



  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/LoaderEventListener.java#3 $$Change: 1174377 $";





  // ---------------------------------------------
  public void itemAdded(LoaderEvent pLoaderEvent);  // end of itemAdded


  // ---------------------------------------------
  public void itemUpdated(LoaderEvent pLoaderEvent);  // end of itemUpdated


  // ---------------------------------------------
  public void itemRemoved(LoaderEvent pLoaderEvent);  // end of itemRemoved




} // end class LoaderEventListener
