/*
 * Resolves the publishing configuration component from the global Nucleus and, if none is found,
 * throws PublishingUnavailableException with a localized message; both CreateProject.createProcess
 * overloads call this check first.
 */
package atg.epub.project;

import atg.core.util.ResourceUtils;
import atg.nucleus.Nucleus;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Checks whether the publishing module is available.
 */
public class Publishing {
  /**
   * Class version string
   * 
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/epub/project/Publishing.java#3 $$Change: 1174377 $";

  public static final String PUB_CONFIG_COMPONENT = "/atg/epub/Configuration";

  // -------------------------------------
  // Resource bundle for the user interface
  static final String RESOURCE_NAME = "atg.epub.project.CreateProjectResources";
  private static ResourceBundle sResourceBundle = ResourceBundle
      .getBundle(RESOURCE_NAME,
          LangLicense.getLicensedDefault());

  public static void verifyPublishingModule() throws ProjectException {
    Object pubConfig = Nucleus.getGlobalNucleus().resolveName(PUB_CONFIG_COMPONENT);
    // A null from resolveName means nothing is registered at that path; throwing the subclass lets
    // callers tell this case apart from other ProjectException failures.
    if (pubConfig == null) {
      throw new PublishingUnavailableException(ResourceUtils.getMsgResource(
          "NoPublishingModule", RESOURCE_NAME, sResourceBundle));
    }
  }
}
