package atg.security;

import atg.service.datacollection.DataListener;

/**
 * This class used to define a template for an AccessControlList.  
 * The template has no permissions associated with an AccessControlEntry.
 * Those must be provided by the getAccessControlList(Persona) method.
 */
public class AccessControlListTemplate {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AccessControlListTemplate.java#3 $$Change: 1174377 $";

  private AccessControlList mTemplate;

  /**
   * Construct an access control template from a real list.
   **/
  public AccessControlListTemplate(AccessControlList pTemplate) {
    mTemplate = pTemplate;
  }

  /**
   * Returns the AccessControlList associated with this template with the
   * given Persona.
   **/
  public AccessControlList getAccessControlList(Persona pPersona) {
    // A template built from a null list yields null for every persona, not an empty list.
    if (mTemplate == null) return null;

    AccessControlEntry[] aces = mTemplate.getAccessControlEntries();
    // The result has one entry per template entry, in the same order; a template with no entries
    // gives an empty list.
    AccessControlEntry[] newAces = new AccessControlEntry[aces.length];
    for (int i = 0; i < aces.length; i++) {
      // Only the access rights are carried over. Every entry is bound to pPersona, whatever
      // persona the template entry named.
      newAces[i] = new AccessControlEntry(pPersona, aces[i].getAccessRights());
    }
    return new AccessControlList(newAces);
  }

  /**
   * Parse the string containing an access control list into an access control
   * template.  If any errors occur while parsing, they are thrown immediately.
   **/
  public static final AccessControlListTemplate parse(String pValue,
                                                      SecurityConfiguration pConfig)
       throws InvalidPersonaException,
              InvalidAccessRightException,
              InvalidAccessControlListException {
    return parse(pValue, pConfig, false);
  }

  /**
   * Parse the string containing an access control list into an access control
   * template.  If pBestEffort is specified, we swallow exceptions and return
   * as much of the access control list as possible.
   * 
   * @see #parse(String, SecurityConfiguration)
   **/
  public static final AccessControlListTemplate parse(String pValue,
                                                      SecurityConfiguration pConfig,
                                                      boolean pBestEffort)
       throws InvalidPersonaException,
              InvalidAccessRightException,
              InvalidAccessControlListException {

    // The authority is set on a new configuration object built from pConfig, so the
    // setUserAuthority call below does not target pConfig itself.
    SecurityConfiguration templateConfig = new SecurityConfiguration(pConfig);
    // Persona names in pValue resolve through the template authority, which recognizes only "$".
    // Any other name does not resolve.
    templateConfig.setUserAuthority(TemplateUserAuthority.SINGLETON);
    AccessControlList template =
      AccessControlList.parse(pValue, templateConfig, pBestEffort);

    // A null list from the parser is passed on as null rather than wrapped in a template.
    if (template == null) return null;
    return new AccessControlListTemplate(template);
  }

  /**
   * This is just a UserAuthority implementation for use with an
   * AccessControlListTemplate.
   **/
  static class TemplateUserAuthority implements UserAuthority {
    static final UserAuthority SINGLETON = new TemplateUserAuthority();

    private Persona mTemplatePersona;
      
    public TemplateUserAuthority() {
      // One placeholder persona per authority instance. Every "$" in a parsed list maps to this
      // same object.
      mTemplatePersona = new GenericPersona("$", this);
    }

    public String getUserAuthorityName () { return "TemplateUserAuthority"; }
    /**
     * The template authority never authenticates anyone, so user and listener callbacks have
     * nothing to do.
     */
    public void userDestroyed(User user) { }
    public Persona getPersona(Object id) {
      // Non-string ids and any string other than "$" give null.
      if (!(id instanceof String)) return null;
      if (((String)id).equals("$")) return mTemplatePersona;
      return null;
    }
    public void addAuthenticationSucceededListener(
                                                 DataListener listener) { }
    public void removeAuthenticationSucceededListener(
                                                  DataListener listener) { }
    
    public void addAuthenticationFailedListener(DataListener listener) { }
    public void removeAuthenticationFailedListener(DataListener listener) { }
  }
}
