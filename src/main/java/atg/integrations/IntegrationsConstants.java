package atg.integrations;

import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides access to various constants that are specific
 * to the Integrations product.
 */
public class IntegrationsConstants {
  /**
   * CLASS_VERSION is the version of the file that this class was imported from.
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/integrations/IntegrationsConstants.java#3 $$Change: 1174377 $";


  // Localized Text resource
  static ResourceBundle sResources = ResourceBundle.getBundle("atg.integrations.IntegrationsServerResources", LangLicense.getLicensedDefault());


  // string constants
  /**
   * Command not found
   */
  public static final String COMMAND_NOT_FOUND = getStringResource("commandNotFound");

  /**
   * Command configured twice for a droplet
   */
  public static final String COMMAND_CONFIGURED_TWICE_FOR_DROPLET = getStringResource("commandConfiguredTwiceForDroplet");

  /**
   * Could not get the command map input
   */
  public static final String COULD_NOT_GET_COMMAND_MAP_INPUT = getStringResource("couldNotGetCommandMapInput");

  /**
   * Could not get the command list input
   */
  public static final String COULD_NOT_GET_COMMAND_LIST_INPUT = getStringResource("couldNotGetCommandListInput");

  /**
   * InputParams configured in two places
   */
  public static final String INPUT_PARAMS_CONFIGURED_IN_TWO_PLACES = getStringResource("inputParamsConfiguredInTwoPlaces");

  /**
   * InputParams Configured twice
   */
  public static final String INPUT_PARAMS_CONFIGURED_TWICE = getStringResource("inputParamsConfiguredTwice");

  /**
   * Command configured twice for a processor
   */
  public static final String COMMAND_CONFIGURED_TWICE_FOR_PROCESSOR = getStringResource("commandConfiguredTwiceForProcessor");

  /**
   * Processor parameter class cast exception
   */
  public static final String PROCESSOR_PARAM_CLASS_CAST_EXCEPTION = getStringResource("processorParamClassCastException");

  /**
   * Input to a command is not allowed to be null
   */
  public static final String NULL_INPUT = getStringResource("nullInput");

  /**
   * Input must be a String value.
   */
  public static final String STRING_INPUT = getStringResource("stringInput");

  /**
   * Messages
   */
  public static final String NO_PROPS = getStringResource("noProps");
  /**
   * Every constant is resolved during class initialisation. A missing key throws from
   * getStringResource, so the whole class fails to load.
   */
  public static final String LOG_PROPERTY = getStringResource("logProperty");
  public static final String ADD_FAILED = getStringResource("addFailed");
  /**
   * Used as a MessageFormat pattern with the item's string as its only argument.
   */
  public static final String NO_CONFIRMATION = getStringResource("noConfirmation");
  /**
   * MULTIPLE_MATCHES_ID is logged for the external-ID lookup and MULTIPLE_MATCHES for the
   * match-property lookup.
   */
  public static final String MULTIPLE_MATCHES_ID = getStringResource("multipleMatchesId");
  public static final String MULTIPLE_MATCHES = getStringResource("multipleMatches");
  public static final String BAD_INPUT_FOR_XML = getStringResource("badInputForXML");
  public static final String BAD_INPUT_FOR_UPDATE = getStringResource("badInputForUpdate");
  public static final String CANT_USE_INVOKERPC = getStringResource("cantUseInvokeRPC");


  /**
   * Get the indicated property from the resource bundle
   *
   * @param  pResourceName name of property to return
   * @return string for that property
   * @throws MissingResourceException if the property cannot be loaded
   */
  public static String getStringResource(String pResourceName) throws MissingResourceException {
    try {
      // The bundle is loaded once, for the licensed default locale. A value that is not a String
      // raises ClassCastException, which is not caught here.
      String ret = sResources.getString(pResourceName);
      if (ret == null) {
        String str = "ERROR: Unable to load resource " + pResourceName;
        System.err.println(str);
        throw new MissingResourceException(str, "atg.integrations.IntegrationsConstants", pResourceName);
      }
      return ret;
    }
    catch (MissingResourceException exc) {
      // The failure is written to standard error, and the original exception is rethrown
      // unchanged.
      System.err.println("ERROR: Unable to load resource " + pResourceName + ": " + exc);
      throw exc;
    }
  }
}
