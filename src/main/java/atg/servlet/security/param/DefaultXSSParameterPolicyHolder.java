package atg.servlet.security.param;

import java.util.ArrayList;
import java.util.List;

import org.owasp.html.PolicyFactory;

/**
 * The default policy holder.  It uses the default site wide security policies.
 */
public class DefaultXSSParameterPolicyHolder implements XSSParameterPolicyHolder {
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/param/DefaultXSSParameterPolicyHolder.java#2 $$Change: 1180345 $";

  /**
   * Return a list of OWASP Sanitize PolicyFactory instances.
   */
  @Override
  public List<PolicyFactory> getPolicies() {
    List<PolicyFactory> policies = new ArrayList<PolicyFactory>();
    // A new list is built on each call, so a caller may change it without affecting later calls.
    policies.add(PREPKGD_POLICIES);
    return policies;
  }
}
