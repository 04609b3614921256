package atg.servlet.security.param;

import atg.servlet.DynamoHttpServletRequest;

/**
 * This class connects the default ParameterValidator with other RequestParameterValidator's.
 * This class allows a user to specify different validation for different requests.
 *  
 */
public class OverridableParameterValidator extends ParameterValidatorImpl {
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/param/OverridableParameterValidator.java#3 $$Change: 1174377 $";

  /**
   * An array of validators which can override default checking.
   * If one of these validators can validate a request then that becomes the effective 
   * request validator.
   */
  private RequestParameterValidator[] mOverridingValidators;
  
  /**
   * Each RequestParameterValidator in this array can override parameter validation settings.
   * @param pOverridingValidators
   */
  public void setOverridingValidators(RequestParameterValidator[] pOverridingValidators) {
    this.mOverridingValidators = pOverridingValidators;
  }
  /**
   * @return the overriding parameter validators
   */
  public RequestParameterValidator[] getOverridingValidators() {
    return this.mOverridingValidators;
  }
  
  /**
   * Returns a ParameterValidator based on the RequestParameterValidators array set via
   * {@link #setOverridingValidators(RequestParameterValidator[])}.
   * If any of the RequestParameterValidators returns true for {@link RequestParameterValidator#canValidateRequest(atg.servlet.DynamoHttpServletRequest)}
   * the first one becomes the effective request validator.
   *
   * If no RequestParameterValidators return true for {@link RequestParameterValidator#canValidateRequest(atg.servlet.DynamoHttpServletRequest)},
   * this validator is returned.
   */
  public ParameterValidator getParameterValidatorForRequest(DynamoHttpServletRequest pRequest) {
    // Array order is priority: the first validator whose canValidateRequest is true wins and later
    // ones are not asked.
    RequestParameterValidator[] validators = getOverridingValidators();
    // With no overriding validators set, every request is checked with this validator's own
    // settings.
    if(validators != null) {
      for(RequestParameterValidator valCur : validators) {
        if(valCur.canValidateRequest(pRequest)) {
          return valCur;
        }
      }
    }
    
    // Falls back to this instance, so the method never returns null.
    return this;
  }
}
