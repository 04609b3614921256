package atg.userdirectory;

import atg.security.Persona;

/**
 * Interface that creates a Persona for some UserAuthority implementation.
 *
 *
 * @see UserDirectoryUserAuthority
 */
public interface PersonaFactory {

  /**
   * The authority is passed in so a factory can reach that authority's user directories when
   * building the Persona.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/PersonaFactory.java#4 $$Change: 1179550 $";

//-------------------------------------
// Methods
//-------------------------------------

  /**
   * Creates a new Persona for the User that corresponds to the specified
   * login name for the UserAuthority.
   */
  Persona createPersona (String login, UserDirectoryUserAuthority authority);

}
