package atg.servlet.security.param;

import atg.servlet.DynamoHttpServletRequest;

/**
 * Adds a per-request applicability check, so several validators can be composed and selected by
 * the request URI.
 */
public interface RequestParameterValidator extends ParameterValidator {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/param/RequestParameterValidator.java#3 $$Change: 1174377 $";
  
  /***
   * true if this validator is applicable for the given request URI.  this
   * allows multiple validators to be composed together and invoked as
   * required based on the URI being currently processed.
   * 
   * @param pRequest
   * @return true when the parameters for the request should be
   * validated by this validator
   */
  public boolean canValidateRequest(DynamoHttpServletRequest pRequest);
}
