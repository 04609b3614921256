package atg.repository;

import atg.security.SecurityConfiguration;
import atg.security.SecurityPolicy;

/**
 * A <CODE>Repository</CODE> that provides a security policy
 * and security configuration.

 * <P><LI> Secured Repository Item Descriptors can be obtained form the Secured Repository. If the user has access to 
 * the repository, then any access to the repository items by the micro security policy. See SecuredRepositoryItemDescriptor
 * for more info. </p>
 *
 * <P>
 *
 **/

public interface SecuredRepository
  extends Repository
{
  // -----------------------------------
  // class version string
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/SecuredRepository.java#3 $$Change: 1174377 $";
/**
 * 
 * get the policy used for accessing this repository.
 */
  public SecurityPolicy getSecurityPolicy();
  /**
   * Pairs with getSecurityPolicy, so a secured repository exposes both the policy used for access
   * checks and its security configuration.
   */
  public SecurityConfiguration getSecurityConfiguration ();
}
