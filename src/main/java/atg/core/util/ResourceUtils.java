package atg.core.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up resource bundles and formats the messages they hold.
 */
public class ResourceUtils
{
  /** Whether messages are prefixed with the short name of their bundle and key. */
  static volatile boolean sUseBundlePrefix = false;

  /** Not instantiated. */
  private ResourceUtils() {}

  /**
   * Sets whether log and error messages are prefixed with their bundle's short name and key,
   * as in "[Resources.missingArg] ...". Command-line tools turn it off for plain output.
   * @param pUseBundlePrefix true to prefix
   */
  public static void setUseBundlePrefix(boolean pUseBundlePrefix) {
    sUseBundlePrefix = pUseBundlePrefix;
  }

  /**
   * Returns whether messages are prefixed.
   * @return true if they are
   */
  public static boolean isUseBundlePrefix() {
    return sUseBundlePrefix;
  }

  /**
   * Gets a resource bundle for the default locale.
   * @param pName the bundle's base name
   * @return the bundle
   * @throws MissingResourceException if there is none
   */
  public static ResourceBundle getBundle(String pName) {
    return getBundle(pName, Locale.getDefault());
  }

  /**
   * Gets a resource bundle for a locale, from this class's loader or else the thread's context
   * class loader.
   * @param pName the bundle's base name
   * @param pLocale the locale, null for the default
   * @return the bundle
   * @throws MissingResourceException if there is none
   */
  public static ResourceBundle getBundle(String pName, Locale pLocale) {
    if (pLocale == null) pLocale = Locale.getDefault();
    try {
      return ResourceBundle.getBundle(pName, pLocale, ResourceUtils.class.getClassLoader());
    }
    catch (MissingResourceException e) {
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      if (cl == null || cl == ResourceUtils.class.getClassLoader()) throw e;
      return ResourceBundle.getBundle(pName, pLocale, cl);
    }
  }

  /**
   * Gets a message from a bundle, formatted with the arguments if there are any. If the bundle
   * prefix is on, the message starts with "[shortBundleName.key] ".
   * @param pKey the key
   * @param pBundleName the bundle's name
   * @param pBundle the bundle
   * @param pArgs the MessageFormat arguments
   * @return the message
   * @throws MissingResourceException if the key is not in the bundle
   */
  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle,
                                      Object... pArgs) {
    String msg = format(pBundle.getString(pKey), pArgs);
    if (sUseBundlePrefix && pBundleName != null) {
      String shortName = pBundleName.substring(pBundleName.lastIndexOf('.') + 1);
      msg = "[" + shortName + "." + pKey + "] " + msg;
    }
    return msg;
  }

  /**
   * Gets a message meant for the end user from a bundle, formatted with the arguments if there
   * are any; it is never prefixed.
   * @param pKey the key
   * @param pBundleName the bundle's name
   * @param pBundle the bundle
   * @param pArgs the MessageFormat arguments
   * @return the message
   * @throws MissingResourceException if the key is not in the bundle
   */
  public static String getUserMsgResource(String pKey, String pBundleName, ResourceBundle pBundle,
                                          Object... pArgs) {
    return format(pBundle.getString(pKey), pArgs);
  }

  static String format(String pPattern, Object[] pArgs) {
    if (pArgs == null || pArgs.length == 0) return pPattern;
    return MessageFormat.format(pPattern, pArgs);
  }
}
