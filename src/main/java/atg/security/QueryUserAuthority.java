package atg.security;

/**
 * This interface declares what primary and path methods a QueryUserAuthority
 * must implement. The methods are named in accordance with JavaBean
 * naming convention to allow them to be used in assigning property values
 * to components. Methods retrieve Persona objects from the authority based
 * on queries of login, primary key, or path.
 *
 */
public interface QueryUserAuthority
extends UserAuthority
{
  /** The class version identifier **/
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/QueryUserAuthority.java#3 $$Change: 1174377 $"; 

  /**
   * Given a user's primary key, return the Persona which
   * corresponds to that primary key.
   *
   * @param pPrimaryKey
   * @return The persona for the primary key value
   **/
  public Persona getUserPersonaByPrimaryKey (Object pPrimaryKey);


  /**
   * Given a user's login name, return the Persona which
   * corresponds to that name.
   *
   * @param pLogin
   * @return The persona for the login name
   **/
  public Persona getUserPersonaByLogin (String pLogin);
  

  /**
   * Given an organization's primary key, return the Persona which
   * corresponds to that primary key.
   *
   * @param pPrimaryKey
   * @return The persona for the primary key value.
   **/
  public Persona getOrganizationPersonaByPrimaryKey (Object pPrimaryKey);


  /**
   * Given a path for an organization, return the Persona which
   * corresponds to that path.
   *
   * @param pPath
   * @return The persona for the path
   **/
  public Persona getOrganizationPersonaByPath (String pPath);


  /**
   * Given a role's primary key, return the Persona which
   * corresponds to that primary key.
   *
   * @param pPrimaryKey
   * @return The persona for the primary key value.
   **/
  public Persona getRolePersonaByPrimaryKey (Object pPrimaryKey);


  /**
   * Given a path for an role, return the Persona which
   * corresponds to that path.
   *
   * @param pPath
   * @return The persona for the path
   **/
  public Persona getRolePersonaByPath (String pPath);

}
