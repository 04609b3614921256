package atg.security;

import java.security.cert.Certificate;

/**
 * A user authority that logs users in by a client certificate.
 */
public interface CertificateUserAuthority extends UserAuthority {

  /**
   * Maps the certificate to a persona and, if one is found, gives it to the user.
   * @return true if the user was logged in
   */
  public boolean login(User pUser, Certificate pCertificate);
}
