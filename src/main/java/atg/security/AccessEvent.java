package atg.security;

/**
 * This class is used to generate events about access attempts for a
 * a user Persona.
 **/
public class AccessEvent extends SecurityDomainEvent {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AccessEvent.java#3 $$Change: 1174377 $";

  //------------------------------------
  // member variables 
  //------------------------------------
  /**
   * Persona for the current user who attempts access.
   **/
  private Persona mPersona;

  /**
   * Resource for which access is requested.
   **/
  private String mResourceName;

  /**
   * The access right requested.
   **/
  private AccessRight mAccessRight;

  /**
   * Instantiate an access event.
   **/
  public AccessEvent(SecurityDomain pDomain, 
                     Persona pPersona, 
                     String pResourceName, 
                     AccessRight pAccessRight) {
    // The domain is handed to SecurityDomainEvent. The other values are kept exactly as passed,
    // without null checks, so the getters may return null.
    super(pDomain);
    mPersona = pPersona;
    mResourceName = pResourceName;
    mAccessRight = pAccessRight;
  }

  /**
   * Return the user persona for the current access request.
   **/
  public Persona getPersona() { return mPersona; }
  /**
   * Return the resource name for the current access request.
   **/
  public String getResourceName() { return mResourceName; }

  /**
   * Return the access right requested by the persona.
   **/
  public AccessRight getAccessRight() { return mAccessRight; }
}
