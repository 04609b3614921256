package atg.security;

/**
 * This event is thrown when an access denied exception occurs.
 **/
public class AccessDeniedEvent extends AccessEvent {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AccessDeniedEvent.java#3 $$Change: 1174377 $";

  /**
   * Instantiate an access event.
   **/
  public AccessDeniedEvent(SecurityDomain pDomain, 
                           Persona pPersona, 
                           String pResourceName, 
                           AccessRight pAccessRight) {
    // Adds no state. The event type alone marks the attempt as denied.
    super(pDomain, pPersona, pResourceName, pAccessRight);
  }
}
