package atg.security;

import java.util.EventObject;

/**
 * The base class of events fired by a security domain.
 */
public class SecurityDomainEvent extends EventObject {

  /** Creates an event fired by the given domain. */
  public SecurityDomainEvent(SecurityDomain pDomain) {
    super(pDomain);
  }

  /** Returns the domain that fired the event. */
  public SecurityDomain getSecurityDomain() {
    return (SecurityDomain) getSource();
  }
}
