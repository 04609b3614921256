package atg.servlet.security.param;

import java.util.ArrayList;
import java.util.List;

import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;

/**
 * An XSSParameterPolicyHolder which contains the default
 * policies as well as a few site wide policies you may want to add.
 */
public class CustomXSSParameterPolicyHolder implements XSSParameterPolicyHolder {
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/param/CustomXSSParameterPolicyHolder.java#2 $$Change: 1180345 $";

  /**
   * Allows a style attribute on any allowed element and allows p elements.
   */
  public static final PolicyFactory STYLE_POLICY_DEFINITION = new HtmlPolicyBuilder()
              .allowAttributes("style").globally()
              .allowElements( "p")
              .toFactory();

  /**
   * Return a list of OWASP Sanitize PolicyFactory instances.
   */
  @Override
  public List<PolicyFactory> getPolicies() {
    List<PolicyFactory> policies = new ArrayList<PolicyFactory>();
    // The packaged defaults are kept and the style policy is added next to them, so this holder
    // only widens what the default holder returns.
    policies.add(PREPKGD_POLICIES);
    policies.add(STYLE_POLICY_DEFINITION);
    return policies;
  }
}
