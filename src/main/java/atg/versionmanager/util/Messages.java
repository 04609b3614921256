package atg.versionmanager.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Formats the messages of one resource bundle by key, with optional arguments.
 */
public class Messages {

  private final ResourceBundle mBundle;

  /**
   * Load the named bundle of the default locale.
   */
  public Messages(String pBundleName) {
    mBundle = ResourceBundle.getBundle(pBundleName);
  }

  /**
   * Return the message under the key with its {0}, {1} ... filled from the arguments; the key
   * itself when the bundle lacks it.
   */
  public String format(String pKey, Object... pArgs) {
    String pattern;
    try {
      pattern = mBundle.getString(pKey);
    }
    catch (MissingResourceException e) {
      return pKey;
    }
    return (pArgs == null || pArgs.length == 0) ? pattern : MessageFormat.format(pattern, pArgs);
  }
}
