package atg.service.filter.bean;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Defines the constants used for messages in this package.
 * 
 * 
 */
public class Messages
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/Messages.java#4 $$Change: 1179550 $";

  /** Serial version UID */
  public static final long serialVersionUID = CLASS_VERSION.hashCode();

  //----------------------------------------------------------------------
  // property: MyResourceName
  //-------------------------------------  
  static final String MY_RESOURCE_NAME =
    "atg.service.filter.bean.Resources";
  
  //-------------------------------------
  /**
   * sResourceBundle
   */
  static ResourceBundle sResourceBundle =
    LayeredResourceBundle.getBundle(MY_RESOURCE_NAME,
                                    LangLicense.getLicensedDefault());

  //-------------------------------------
  /** 
   * The private constructor where nothing is done, 
   *  since this class only has static methods.
   */
  private Messages ()
  {

  } 

  //-------------------------------------
  /**
   * Gets the message for the given key and uses the 
   * default resource bundle.
   * 
   * @param pKey The resource key to use for resolving the message.
   * @return The formatted message for the given key.
   */
  public static String getString(String pKey)
  {
    try {
      return ResourceUtils.getMsgResource(pKey,
                                          MY_RESOURCE_NAME,
                                          sResourceBundle);
    }
    catch (MissingResourceException mre) {
      // A missing key returns the key between exclamation marks instead of throwing, for example
      // "!a.b!". Callers building exception messages therefore always get a string.
      return '!' + pKey + '!';
    }
  } 

  //-------------------------------------
  /**
   * Gets the message for the given key and uses the
   * default resource bundle.
   * 
   * @param pKey The resource key.
   * @param pMsgArgs The arguments to use when formatting the message.
   * @return The formatted message for the key and arguments passed in.
   */
  public static String getString(String pKey, Object[] pMsgArgs)
  {
    try {
      return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME,
                                          sResourceBundle,
                                          pMsgArgs);
    }
    catch (MissingResourceException mre) {
      // Same fallback as above, so message arguments are dropped when the key is missing.
      return '!' + pKey + '!';
    }
  } 
}
