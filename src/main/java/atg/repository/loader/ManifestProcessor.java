package atg.repository.loader;

import java.util.Properties;

//--------------------------------------------------------------------------------
//
//  class ManifestProcessor
//
//------------------------------

public interface ManifestProcessor {

//-------------------------------------
/** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/ManifestProcessor.java#3 $$Change: 1174377 $";



  // ---------------------------------------------
  /**
  * Processes the contents of the Manifest.
  */
  public JobId process(String addFileName, String updateFile, String deleteFile,
                              Properties props);


} // end class ManifestProcessor
