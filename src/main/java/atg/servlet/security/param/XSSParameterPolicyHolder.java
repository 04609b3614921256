package atg.servlet.security.param;

import java.util.List;

import org.owasp.html.PolicyFactory;
import org.owasp.html.Sanitizers;

/**
 * holds the HTML sanitizer policies to apply; PREPKGD_POLICIES is the
 * prepackaged default
 */
public interface XSSParameterPolicyHolder {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/param/XSSParameterPolicyHolder.java#2 $$Change: 1180345 $";

	//HTML sanitizer. BLOCKS, FORMATTING, LINKS and STYLES
	public static final PolicyFactory PREPKGD_POLICIES = Sanitizers.BLOCKS.and(Sanitizers.FORMATTING).and(Sanitizers.LINKS).and(Sanitizers.STYLES);
	/**
	 * A null or empty list makes XSSParameterValidator fall back to PREPKGD_POLICIES.
	 */
	public List<PolicyFactory> getPolicies();
}
