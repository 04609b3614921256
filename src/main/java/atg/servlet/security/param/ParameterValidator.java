package atg.servlet.security.param;

/**
 * An interface for classes which can validate HttpRequest parameters
 */
public interface ParameterValidator {
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/param/ParameterValidator.java#3 $$Change: 1174377 $";
  
  /**
   * Check the parameterValue and return true if it is suspicious.
   * 
   * This method should not be used besides within a RequestParameterValidator unless you know 
   * what you are doing.
   * 
   * @param pParamName the name of the parameter to validate
   * @param pParamValues The value of the parameters to validate
   * @return true if the any of the pParamValues are suspicious
   */
  boolean areParamValuesSuspicious(String pParamName, String pParamValues[]);
}
