package atg.servlet.security.param;

import atg.servlet.DynamoHttpServletRequest;

import java.util.regex.Pattern;

/***
 * optional validator that first checks that the request matches a configured
 * regular expression, then it delegates to ParameterValidatorImpl for the rest 
 * 
 */
public class RegexRequestParameterValidator extends ParameterValidatorImpl implements RequestParameterValidator {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/param/RegexRequestParameterValidator.java#3 $$Change: 1174377 $";

  /***
   * property: URIRegex
   * the pattern to check the URI for.  if the URI matches, then the request
   * parameters will be validated.
   */
  private String mURIRegex;
  
  Pattern mURIRegexPattern;
  
  /**
   * Compiled at set time, so an invalid regex throws here. Until set, canValidateRequest is always
   * false.
   */
  public void setURIRegex(String pURIRegex) {
    mURIRegex = pURIRegex;
    mURIRegexPattern = Pattern.compile(pURIRegex);
  }
  public String getURIRegex() { return mURIRegex; }

  public Pattern getURIRegexPattern() { return mURIRegexPattern; }

  
  public boolean canValidateRequest(DynamoHttpServletRequest pRequest) {
    Pattern patternURI = getURIRegexPattern();
    if (patternURI == null)
      return false;
    String strURI = pRequest.getRequestURIWithQueryString();
    // matches() requires the whole URI plus query string to match, not a substring. For example,
    // "/cart" fails against "/cart?x=1" unless the regex allows a query.
    if (patternURI.matcher(strURI).matches())
      return true;
    return false;
  }
}
