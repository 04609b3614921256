package atg.security;

/**
 * A UserAuthority that wraps another UserAuthority, which is
 * exposed through the userAuthority property.
 *
 * @see atg.security.User
 * @see atg.security.UserAuthority
 *
 */

public interface ProxyUserAuthority extends UserAuthority
{
  /**
   * The wrapped authority is an ordinary bean property, so it can be assigned through component
   * configuration.
   */
  public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/ProxyUserAuthority.java#3 $$Change: 1174377 $";

  /**
   *
   * @return the user authority.
   *
   */

  public UserAuthority getUserAuthority ();

  /**
   *
   * @param pUserAuthority User authority to set.
   *
   */

  public void setUserAuthority (UserAuthority pUserAuthority);
}
