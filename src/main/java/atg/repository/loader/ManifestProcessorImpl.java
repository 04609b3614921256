package atg.repository.loader;

import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

//--------------------------------------------------------------------------------
//
//  class ManifestProcessorImpl
//
//------------------------------
/**
* Placeholder ManifestProcessor implementation that always
* returns a fixed JobId.
*/
public class ManifestProcessorImpl implements ManifestProcessor {


  //===================================
  //  Class Variables
  //===================================


  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/ManifestProcessorImpl.java#3 $$Change: 1174377 $";


  static final String MY_RESOURCE_NAME = "atg.repository.loader.Resources";
  /**
   * Loaded when the class initializes. A missing bundle throws MissingResourceException and class
   * initialization fails.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, Locale.getDefault());


  //===================================
  //  Instance Variables
  //===================================

  LoaderManager mLoaderManager;

  //===================================
  //  Setters and Getters
  /**
  * Sets the LoaderManager
  *
  * @param pLoaderManager the LoaderManager
  */
  public void setLoaderManager(LoaderManager pLoaderManager) {
    mLoaderManager = pLoaderManager;
  }  // end of setLoaderManager()



  //-------------------------------------
  /**
  * Gets the LoaderManager
  *
  * @return the LoaderManager
  */
  public LoaderManager getLoaderManager() {
    return mLoaderManager;
  }  // end of getLoaderManager()




//===================================================
  public JobId process(String addFileName, String updateFile, String deleteFile,
                       Properties pProperties) {


    // None of the arguments are read. Each call returns a new JobId built from the same string, so
    // separate calls give equal ids whatever files they name.
    return new JobId("42");


  } // end of process



//----------------------------------------------------------------
}  // end class ManifestProcessorImpl
