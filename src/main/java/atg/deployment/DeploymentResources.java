package atg.deployment;

import atg.core.util.ResourceUtils;
import atg.servlet.ServletUtil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

//----------------------------------------------------------------------------------------
/**
 * Gives access to the deployment resource bundle.
 */
//----------------------------------------------------------------------------------------
public class DeploymentResources
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/DeploymentResources.java#3 $$Change: 1174377 $";

/** Private Constructor. This class is a utility class. All methods are static
*/

private DeploymentResources () {}

 private final static String BUNDLE_NAME = "atg.deployment.DeploymentResources"; //$NON-NLS-1$
 
 /**
  * The bundle is loaded once, when the class initialises, using the user locale current at that
  * moment. Later locale changes do not reload it.
  */
 private static ResourceBundle RESOURCE_BUNDLE =
  ResourceUtils.getBundle("atg.deployment.DeploymentResources", ServletUtil.getUserLocale());
 
 public static String getString(String key) {
   try {
     return RESOURCE_BUNDLE.getString(key);
   } catch (MissingResourceException e) {
     // A missing key returns the key wrapped in '!' instead of throwing, so an absent entry shows
     // up in the text. For example, "foo" gives "!foo!".
     return '!' + key + '!';
   }
 }  
 
}  // end of class
