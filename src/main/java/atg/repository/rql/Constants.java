/*
 * Loads the package's localized message texts from one resource bundle when the class initializes
 * and exposes them as string constants. Each constant is fetched through getStringResource, which
 * prints to standard error and rethrows when a key is absent. Because the lookups run in static
 * initializers, one missing key makes class initialization fail, and any later use of Constants
 * fails too.
 */
package atg.repository.rql;

import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localizable strings for rql package.
 */
class Constants {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/rql/Constants.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------
  // Constants (not part of the public API!).
  //---------------------------------------------------------------------

  static ResourceBundle sResources =
    ResourceBundle.getBundle ("atg.repository.rql.Resources",
			      LangLicense.getLicensedDefault ());

  //---------------------------------------------------------------------
  // Resources
  //---------------------------------------------------------------------

  public static final String PARAM_OUT_OF_RANGE =
    getStringResource ("PARAM_OUT_OF_RANGE");

  /**
   * Like every constant here, this is filled during static initialization after sResources.
   * sResources must stay declared above all of them, because static initializers run top to bottom
   * and a lookup placed first would find it null.
   */
  public static final String IN_FOLDERS_REQUIRES_CONTENT =
    getStringResource ("IN_FOLDERS_REQUIRES_CONTENT");
  
  public static final String START_PARAM_OUT_OF_RANGE =
    getStringResource ("START_PARAM_OUT_OF_RANGE");

  public static final String START_PARAM_NOT_NUMBER =
    getStringResource ("START_PARAM_NOT_NUMBER");

  public static final String COUNT_PARAM_OUT_OF_RANGE =
    getStringResource ("COUNT_PARAM_OUT_OF_RANGE");

  public static final String COUNT_PARAM_NOT_NUMBER =
    getStringResource ("COUNT_PARAM_NOT_NUMBER");

  public static final String REFERENCED_BY_ITEM_DESC_NOT_FOUND =
    getStringResource ("REFERENCED_BY_ITEM_DESC_NOT_FOUND");

  public static final String REFERENCED_BY_PROPERTY_NOT_FOUND = 
    getStringResource ("REFERENCED_BY_PROPERTY_NOT_FOUND");

  public static final String REFERENCED_BY_WRONG_PROPERTY_TYPE =
    getStringResource ("REFERENCED_BY_WRONG_PROPERTY_TYPE");

  public static final String INCLUDES_ITEM_LHS_NOT_PROPERTY =
    getStringResource ("INCLUDES_ITEM_LHS_NOT_PROPERTY");

  public static final String INCLUDES_ITEM_PROPERTY_NOT_FOUND =
    getStringResource ("INCLUDES_ITEM_PROPERTY_NOT_FOUND");

  public static final String INCLUDES_ITEM_PROPERTY_NOT_COLLECTION =
    getStringResource ("INCLUDES_ITEM_PROPERTY_NOT_COLLECTION");

  public static final String INCLUDES_ITEM_PROPERTY_NOT_ITEM =
    getStringResource ("INCLUDES_ITEM_PROPERTY_NOT_ITEM");

  public static final String NULL_REPOSITORY_VIEW =
    getStringResource ("NULL_REPOSITORY_VIEW");

  public static final String CANT_GET_FIELD_OF_NULL =
    getStringResource ("CANT_GET_FIELD_OF_NULL");

  public static final String CANT_GET_FIELD_VALUE =
    getStringResource ("CANT_GET_FIELD_VALUE");

  public static final String ID_IN_REQUIRES_COMPOSITE_BUILDER =
    getStringResource ("ID_IN_REQUIRES_COMPOSITE_BUILDER");

  public static final String ID_IN_FOLDERS_REQUIRES_COMPOSITE_BUILDER =
    getStringResource ("ID_IN_FOLDERS_REQUIRES_COMPOSITE_BUILDER");

  /**
   * Looks up a string resource, printing an error and throwing
   * MissingResourceException if it cannot be loaded.
   */
  public static String getStringResource (String pResourceName)
       throws MissingResourceException  {
    // A missing key makes getString throw MissingResourceException. The catch below prints the key
    // name before rethrowing.
    try {
      String ret = sResources.getString (pResourceName);
      
      if (ret == null) {
	String str =  "ERROR: Unable to load resource " + pResourceName;
	System.err.println (str);
	throw new MissingResourceException (str,
					    "atg.repository.rql.Constants",
					    pResourceName);
      }
      
      return ret;
      
    } catch (MissingResourceException exc) { 
      // The same exception object is rethrown, so callers still get the class name and key it
      // carries.
      System.err.println ("ERROR: Unable to load resource " + pResourceName
			  + ": " + exc);
      throw exc;
    }  
  }

  /**
   * Looks up a string resource and parses it as an int.
   */
  public static int getIntResource (String pResourceName)
    throws MissingResourceException
  {
    // For example, a resource text of "25" yields 25, and a missing key still ends in
    // MissingResourceException from getStringResource.
    String sval = getStringResource (pResourceName);
    return Integer.valueOf(sval).intValue(); // will throw NumberFormatException
  }

}
