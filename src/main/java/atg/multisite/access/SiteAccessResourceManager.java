package atg.multisite.access;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SiteAccessResourceManager extends GenericService
{
  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/SiteAccessResourceManager.java#4 $$Change: 1179550 $";

  static final String MY_RESOURCES = "atg.multisite.access.MultisiteAccessResources";
  static final String MISSING_RESOURCE_ERROR = "Missing ResourceBundle: " + MY_RESOURCES;

  /**
   * The bundle is loaded once when the class initializes. If it is missing, class initialization
   * fails and every getResource call fails with it.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCES);

  /**
   * Gets the error message for the specified key.
   * @param pKey is the key for the message.
   * @return an non-null string; the key itself if it does not exist in the bundle.
   */
  public static String getResource(String pKey)
  {
    String message = "";

    try
    {
      // A missing key falls back to the key itself, so callers always get non-null text for log
      // and exception messages.
      message = ResourceUtils.getUserMsgResource(pKey, MY_RESOURCES, sResourceBundle);
    }
    catch (MissingResourceException mre)
    {
      // fall back to the key itself
      message = pKey;
    }

    return message;
  }

  /**
   * Gets the specified message using the {@link ResourceUtils#getMsgResource(String, String, ResourceBundle, Object[])}.
   * @param pMessageKey the key for the message in the resource bundle.
   * @param pArgs are the list of replacement tokens in the message.
   * @return a non-null string; the key itself if it does not exist in the bundle.
   */
  public static String getResource(String pMessageKey, Object... pArgs)
  {
    String val = "";
    try
    {
      // pArgs fill the message placeholders. A call with only a key picks the single-argument
      // overload above, because that overload is more specific.
      val = ResourceUtils.getMsgResource(pMessageKey, MY_RESOURCES, sResourceBundle, pArgs);
    }
    catch (MissingResourceException mre)
    {
      // fall back to the key itself
      val = pMessageKey;
    }

    return val;
  }
}
