package atg.deployment.repository;

import atg.core.util.ResourceUtils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of repository deployment, from the bundle
 * atg.deployment.repository.RepositoryDeploymentResources.
 */
public class RepositoryDeploymentResources
{
  /** Utility class: no instances. */
  private RepositoryDeploymentResources() {}

  /** The name of the bundle. */
  public static final String BUNDLE_NAME = "atg.deployment.repository.RepositoryDeploymentResources";

  /** The bundle, loaded once in the default locale. */
  public static final ResourceBundle RESOURCE_BUNDLE =
    ResourceUtils.getBundle(BUNDLE_NAME, Locale.getDefault());

  /**
   * Returns the message of the key, or the key between '!' when the bundle lacks it.
   */
  public static String getString(String pKey)
  {
    try {
      return RESOURCE_BUNDLE.getString(pKey);
    }
    catch (MissingResourceException e) {
      return '!' + pKey + '!';
    }
  }
}
