package atg.servlet.security.param;

import atg.core.net.URLUtils;
import atg.nucleus.ClassLoaderService;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;

import java.io.IOException;
import java.util.List;

import org.owasp.html.Handler;
import org.owasp.html.HtmlChangeListener;
import org.owasp.html.HtmlSanitizer;
import org.owasp.html.HtmlStreamRenderer;
import org.owasp.html.PolicyFactory;

/**
 * component that performs the validation of the HTTP request parameters 
 * Uses OWASP HTML Sanitizer ( https://github.com/OWASP/java-html-sanitizer )
 */
public class XSSParameterValidator extends GenericService implements RequestParameterValidator {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/param/XSSParameterValidator.java#3 $";
  
  //-------------------------------
  
  /**
   * policy holder for all the policies that need to be applied
   */
  private XSSParameterPolicyHolder mPolicyHolder ;
  
  public XSSParameterPolicyHolder getPolicyHolder () { 
    return mPolicyHolder; 
  }
  
  public void setPolicyHolder (XSSParameterPolicyHolder pPolicyHolder)  {
    mPolicyHolder  = pPolicyHolder;
  }
  
 //-------------------------------
  /**
   * property: checkForDoubleEncodedValues
   */
  private boolean mCheckForDoubleEncodedValues = true;
  public void setCheckForDoubleEncodedValues(boolean pCheckForDoubleEncodedValues)
  { mCheckForDoubleEncodedValues = pCheckForDoubleEncodedValues; }
  public boolean isCheckForDoubleEncodedValues()
  { return mCheckForDoubleEncodedValues; }
  
  //------
  /* property enabled */
  private boolean mEnabled = true;
  
  public boolean isEnabled() {
    return mEnabled;
  }

  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  //-------------------------------
  PolicyFactory  mPolicyFactory = null;
  
  public XSSParameterValidator() {
    ClassLoaderService.registerForShutdownBeforeClassLoaderService(this);

  }
  
  public void doStartService() throws ServiceException {
      super.doStartService(); 
 
      // The factory is chosen once at start; later changes to the holder take effect only after a
      // restart. Until start it is null, and sanitize cannot run.
      if (getPolicyHolder() != null && getPolicyHolder().getPolicies() != null && !getPolicyHolder().getPolicies().isEmpty()){
    	  mPolicyFactory = mergePolicies(getPolicyHolder().getPolicies());
      }else{
    	  mPolicyFactory = XSSParameterPolicyHolder.PREPKGD_POLICIES;
      }
  }
  
  /**
   * Checks a single parameter value and logs a warning when it is suspicious.
   * @param pKey the parameter name
   * @param value the parameter value
   * @return false if the value is suspicious, true otherwise
   * @throws IOException
   */
  public boolean allowRequestParameters (String pKey, String value) throws IOException {
    // Wraps the single value so the double-decoding check in areParamValuesSuspicious also
    // applies.
    String[] values = new String[1];
    values[0] = value; 
    if(values != null && areParamValuesSuspicious(pKey,values)){
      logWarning("Suspicious content in post parameter: " + pKey);
      return false;
    }
    return true;
  }

  
  /**
   * Check each of the values of a parameter to see if it takes a form which is commonly used for cross-site scripting
   * attacks or other malicious actions.
   * @param pValues
   * @return True if the paramValue takes a suspicious form.
   */
  public boolean areParamValuesSuspicious(String pParamName, String[] pValues) {

    // A value is suspicious only when the policy discards a tag or attribute, so tags the policy
    // allows do not flag. pValues and its elements must be non-null.
    for (String strValue : pValues) {
      if(isSuspiciousParamValue(pParamName, strValue)){
        return true;
      }
      if (isCheckForDoubleEncodedValues()) {
    	  if(-1 != strValue.indexOf("+") || -1 != strValue.indexOf("%")) {
    		  String strUnescaped = URLUtils.unescapeUrlString(strValue);
    		  if(!strUnescaped.equals(strValue) && isSuspiciousParamValue(pParamName, strUnescaped)) {
    			  return true;
    		  }
    	  }
      }
    }                                      
    
    return false; // passed all tests.
  }
  
  /**
   * Output keeps the length and order of pValues. Each entry is the policy's rendered text, which
   * can differ from the input even when nothing was discarded.
   */
  public String [] sanitizeParameters(String pParamName, String [] pValues){
	  String[] sanitizedValues = new String[pValues.length];
	  int index = 0;
	  for (String strValue : pValues) {
		  StringBuilder sanitizedString = new StringBuilder();
		  sanitize(strValue, sanitizedString);
		  sanitizedValues[index++] = sanitizedString.toString();
    	}
	  return sanitizedValues;
  }
 
  public boolean isSuspiciousParamValue(String pParamName, String pValue){
	  StringBuilder sanitizedValue =new StringBuilder();
	  return sanitize(pValue, sanitizedValue);
  }

	@Override
	public boolean canValidateRequest(DynamoHttpServletRequest pRequest) {
		// Applies to every request whenever enabled, regardless of URI.
		return isEnabled();
	}
  
	/**
	 * Tests the String against the policy filter
	 * @param pValue
	 * @param pSanitizedText
	 * @return true if the policy discarded any tag or attribute
	 */
	private boolean sanitize(String pValue, StringBuilder pSanitizedText) {
		// A mutable holder, because listener callbacks cannot assign a local variable. It is
		// created per call, so concurrent calls share no state.
		final class SanitizerContext {
		    boolean mSuspiciousValue ;
   		    
		    public boolean isSuspiciousValue() {
				return mSuspiciousValue;
			}

			public void setSuspiciousValue(boolean pSuspiciousValue) {
				this.mSuspiciousValue = pSuspiciousValue;
			}
		      
		}
			
		HtmlChangeListener<SanitizerContext> htmlChangeListener =  new HtmlChangeListener<SanitizerContext>() {
			public void discardedTag(SanitizerContext context, String elementName) {
				context.setSuspiciousValue(true);
				vlogError("Discarded element {0}", elementName);
			}
		
			@Override
			public void discardedAttributes(SanitizerContext context,
					String tagName, String... attributeNames) {
				context.setSuspiciousValue(true);
				vlogError("Discarded Attributes for tag : {0}", tagName);
				for(String attribute:attributeNames) {
				vlogError("Discarded Attributes  : {0}", attribute);
		        }
			}		
		};
		
		HtmlStreamRenderer renderer = HtmlStreamRenderer.create(
		    pSanitizedText,
		    // Receives notifications on a failure to write to the output.
		    new Handler<IOException>() {
		      public void handle(IOException ex) {
		    	  vlogError("IOException : {0}", ex);
		      }
		    },
		    // Receives notifications of problems detected by the renderer.
		    new Handler<String>() {
		      public void handle(String x) {
		    	  vlogError("Error occured : {0}", x);
		    	  // AssertionError is an Error, so it passes through sanitize and its callers
		    	  // instead of being reported as an IOException.
		    	  throw new AssertionError(x);
		      }
	    });

		SanitizerContext sanitizerContext = new SanitizerContext();
	    // The context passed here is the one the listener callbacks receive, so their flag is read
	    // back below.
	    HtmlSanitizer.Policy policy = mPolicyFactory.apply(renderer, htmlChangeListener,  sanitizerContext);
	    HtmlSanitizer.sanitize(pValue, policy);
	    return sanitizerContext.isSuspiciousValue();
 	}
	
	 //nested policies
	 private PolicyFactory mergePolicies(List<PolicyFactory> pPolicies) {
		 // Policies are combined left to right: [A, B, C] gives A.and(B).and(C). An empty or null
		 // list returns null, which the caller avoids by checking first.
		 PolicyFactory mergedPolicy  = null;
		 if (pPolicies == null || pPolicies.size() < 1)
			 return mergedPolicy;
		 
		 mergedPolicy = pPolicies.get(0);
		 
		 for(int i=1; i<pPolicies.size(); i++) {
			 mergedPolicy = mergedPolicy.and(pPolicies.get(i));
		 }
		 return mergedPolicy;
	 }
}
