package atg.security;

import java.security.Principal;

/**
 * The PrincipalUserAuthority provides Persona-to-Principal and 
 * Principal-to-Persona mappings. These mapings are necessary for 
 * obtaining Personae from the JAAS subject returned from the 
 * LoginContext.
 */
public interface PrincipalUserAuthority
  extends UserAuthority
{
  /** The class version identifier **/
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/PrincipalUserAuthority.java#3 $$Change: 1174377 $"; 

  /**
   * Given a persona, return an instance of java.security.Principal
   * which corresponds to the persona.
   *
   * @param pPersona The Persona to retrieve a Principal for.
   * @return The Principal which represents the given Persona.
   * @exception SecurityException if a failure occurs while accessing the persona.
   **/
  public Principal getPrincipalForPersona (Persona pPersona)
    throws SecurityException;
  
  /**
   * Given a Principal, return the Persona which corresponds to the
   * given Principal.
   *
   * @param pPrincipal The Principal to retrieve a Persona for.
   * @return The Persona which represents the given Principal.
   * @exception SecurityException if a failure occurs while accessing the persona.
   **/
  public Persona getPersonaForPrincipal (Principal pPrincipal)
    throws SecurityException;
}
