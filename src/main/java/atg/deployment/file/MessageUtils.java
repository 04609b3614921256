/*
 * Looks up a message pattern by key in the FileDeploymentResources bundle of the default locale
 * and fills its placeholders with the arguments through MessageFormat.
 */
package atg.deployment.file;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Formats the messages of file deployment from FileDeploymentResources.
 */
public class MessageUtils
{
  static final String RESOURCE_BUNDLE = "atg.deployment.file.FileDeploymentResources";

  public static String getResourceString(String pKey, Object... pArgs)
  {
    String pattern = ResourceBundle.getBundle(RESOURCE_BUNDLE).getString(pKey);
    return MessageFormat.format(pattern, pArgs);
  }
}
