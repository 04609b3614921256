package atg.service.actor;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the messages of the model classes from the bundle atg.service.actor.Resources.
 */
class ResourceMessages {

  static final String MY_RESOURCE_NAME = "atg.service.actor.Resources";

  static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  private ResourceMessages() {
  }

  /**
   * @param pKey a message key
   * @return the message, or the key between '!' if the bundle lacks it
   */
  static String getString(String pKey) {
    try {
      return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, sResourceBundle);
    }
    catch (MissingResourceException mre) {
      return '!' + pKey + '!';
    }
  }

  /**
   * @param pKey a message key
   * @param pMsgArgs the message's arguments
   * @return the message, or the key between '!' if the bundle lacks it
   */
  static String getString(String pKey, Object[] pMsgArgs) {
    try {
      return ResourceUtils.getMsgResource(pKey, MY_RESOURCE_NAME, sResourceBundle, pMsgArgs);
    }
    catch (MissingResourceException mre) {
      return '!' + pKey + '!';
    }
  }
}
