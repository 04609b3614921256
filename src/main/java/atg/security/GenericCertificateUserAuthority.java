package atg.security;

import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Logs users in by an X.509 client certificate: the certificate must be valid now, its
 * subject's distinguished name is split into attributes (CN, O, E ...), and
 * {@link #findProfileIdFromDN} maps them to a profile id, whose persona the user is given.
 * The persona comes from the configured user authority, or (with none) from this one.
 */
public class GenericCertificateUserAuthority extends GenericUserAuthority implements CertificateUserAuthority {

  private String mUserAuthorityName;
  private UserAuthority mUserAuthority;

  /** Returns the authority that issues the personae; this one by default. */
  public UserAuthority getUserAuthority() {
    return mUserAuthority == null ? this : mUserAuthority;
  }

  /** Sets the authority that issues the personae. */
  public void setUserAuthority(UserAuthority pAuthority) {
    mUserAuthority = pAuthority;
  }

  @Override
  public String getUserAuthorityName() {
    return mUserAuthorityName == null ? getAbsoluteName() : mUserAuthorityName;
  }

  /** Sets the name of the authority. */
  public void setUserAuthorityName(String pName) { mUserAuthorityName = pName; }

  @Override
  public void userDestroyed(User pUser) {
  }

  /** Returns a persona of this authority named by the key. */
  @Override
  public Persona getPersona(Object pKey) {
    return pKey == null ? null : new GenericPersona(pKey.toString(), this);
  }

  /**
   * Maps the attributes of a subject's distinguished name to a profile id; the default takes
   * the common name (CN).
   */
  protected String findProfileIdFromDN(Map pSubjectDNProperties) {
    return (String) pSubjectDNProperties.get("CN");
  }

  /** Splits a distinguished name into its attributes, keyed by upper-case type. */
  public static Map parseDN(String pDN) {
    Map<String, String> map = new HashMap<>();
    try {
      for (Rdn rdn : new LdapName(pDN).getRdns()) {
        map.putIfAbsent(rdn.getType().toUpperCase(), String.valueOf(rdn.getValue()));
      }
    }
    catch (InvalidNameException e) {
      return map;
    }
    return map;
  }

  @Override
  public boolean login(User pUser, Certificate pCertificate) {
    if (!(pCertificate instanceof X509Certificate)) return false;
    X509Certificate cert = (X509Certificate) pCertificate;
    String dn = cert.getSubjectX500Principal().getName();
    try {
      cert.checkValidity();
    }
    catch (CertificateExpiredException | CertificateNotYetValidException e) {
      if (isLoggingDebug()) logDebug("certificate of " + dn + " is not valid now: " + e);
      fireAuthenticationFailed(getAbsoluteName(), dn);
      return false;
    }
    String id = findProfileIdFromDN(parseDN(dn));
    Persona persona = id == null ? null : getUserAuthority().getPersona(id);
    if (persona == null) {
      fireAuthenticationFailed(getAbsoluteName(), dn);
      return false;
    }
    if (pUser != null) pUser.addPersona(persona);
    fireAuthenticationSucceeded(getAbsoluteName(), id);
    return true;
  }
}
