package atg.vfs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized resources that can be used wherever necessary by any VFS-related 
 * code.
 */

class VFSConstants {

    /**
     * sResources must stay declared before IMMUTABLE_CANT_CREATE_NEW_FILE, because static
     * initializers run in textual order and that lookup needs the bundle. A missing bundle or key
     * fails class initialization.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/VFSConstants.java#3 $$Change: 1174377 $";

//-------------------------------------
/** the resources **/
protected static ResourceBundle sResources = ResourceBundle.getBundle ( "atg.vfs.Resources");
  
/** errors **/
static final String IMMUTABLE_CANT_CREATE_NEW_FILE = getStringResource ("IMMUTABLE_CANT_CREATE_NEW_FILE");



//====================================================================
/**
   *  The file from which these resources are loaded
 **/
final static String kResourceFileName = "atg.vfs.Resources";

/**
   *  The name of this class
 **/
final static String kConstantsClassName = "atg.vfs.VFSConstants";

//-------------------------------------
/**
 * Get a String resource constant
 */
  static public String getStringResource (String pResourceName)
      throws MissingResourceException {
    // A missing key is logged to stderr and the same MissingResourceException is rethrown, so
    // callers still see it.
    try {
      String ret = sResources.getString (pResourceName);
      if (ret == null) {
        String str = "ERROR: Unable to load resource " + pResourceName;
        System.err.println(str);
        throw new MissingResourceException (str, kConstantsClassName, pResourceName);
      }
      return  ret;
    }
    
    catch (MissingResourceException exc) {
      System.err.println("ERROR: Unable to load resource " + pResourceName + ": " + exc);
      throw  exc;
    }
  }


//-------------------------------------
/**
 * Get an Integer resource constant by its name
 */
  public static int getIntResource (String pResourceName)
      throws MissingResourceException {
    String sval = getStringResource (pResourceName);
    // Throws NumberFormatException unless the text is a plain decimal integer: "12" gives 12, but
    // " 12" fails.
    return  Integer.valueOf(sval).intValue ();
  }


  //=======================================================================
  /**
   * Get the name of the file from which constants are loaded.
   *
   */
  static public final String getResourceFileName() {
    return  kResourceFileName;
  }
  
  //=======================================================================
  /**
   * Get the name of this class which holds constants
   *
   */
  static public final String getConstantsClassName() {
    return  kConstantsClassName;
  }

}
