package atg.security;

import atg.nucleus.GenericService;

import java.io.Serializable;
import java.util.Map;

public class PasswordHasherConfigurer extends GenericService implements
    Serializable {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/PasswordHasherConfigurer.java#3 $$Change: 1174377 $";

  private static final long serialVersionUID = 1L;
  PasswordHasher mPasswordHasher;
  // This will be applied as an optional alternative hashing algorithm
  PasswordHasher malternateUserPasswordHasher;

  public Map mcryptoAgilityPasswordHashers;

  /**
   * Get method on mPasswordHasher.
   */
  public PasswordHasher getPasswordHasher() {
    return mPasswordHasher;
  }

  /**
   * Set method on mPasswordHasher For property injection.
   */
  public void setPasswordHasher(PasswordHasher pHasher) {
    mPasswordHasher = pHasher;
  }

  /**
   * Get method on Alternate password hashing algorithm To use this capability to
   * enable compliance with new algorithms, set the following property:
   * malternateUserPasswordHasher
   */
  public PasswordHasher getAlternateUserPasswordHasher() {
    return malternateUserPasswordHasher;
  }

  /**
   * Set methos on Alternate password hashing algorithm, for property injection.
   */
  public void setAlternateUserPasswordHasher(
      PasswordHasher pAlternateUserPasswordHasher) {
    this.malternateUserPasswordHasher = pAlternateUserPasswordHasher;
  }

  /**
   * Get method on Crypto agility password hashing algorithms. It is used to
   * understand which algorithm is being used to encrypt user password.
   */
  public Map getCryptoAgilityPasswordHashers() {
    return mcryptoAgilityPasswordHashers;
  }

  /**
   * Set method on Crypto agility password hashing algorithms.
   */
  public void setCryptoAgilityPasswordHashers(
      Map pCryptoAgilityPasswordHashers) {
    this.mcryptoAgilityPasswordHashers = pCryptoAgilityPasswordHashers;
  }

  /**
   * Obtain the value of the password hasher supplied by mcryptoAgilityPasswordHashers
   * using the crypto agility password hasher identifier(Code) used to encrypt the
   * password stored in the DB.
   */
  public String getCryptoAgilityPasswordHasherValue(
      String cryptoAgilityPasswordHasherCode) {
    if (mcryptoAgilityPasswordHashers
        .containsKey(cryptoAgilityPasswordHasherCode)) {
      return mcryptoAgilityPasswordHashers
          .get(cryptoAgilityPasswordHasherCode).toString();
    } else if (isLoggingError()) {
      logError("CryptoAgilityPasswordHasherCode is not present in CryptoAgilityPasswordHashers Map. "
          + "Please make the entry in PropertyManager.cryptoAgilityPasswordHashers");
    }
    return null;
  }

  /**
   * Obtain the  key of password hasher supplied by mcryptoAgilityPasswordHashers
   * using the crypto agility password value and returns the identifier(Code) to
   * be stored in the DB.
   */
  public String getCryptoAgilityPasswordHasherCode(
      String cryptoAgilityPasswordHasherValue) {
    Map.Entry passwordHasherEntry;

    if (mcryptoAgilityPasswordHashers
        .containsValue(cryptoAgilityPasswordHasherValue)) {
      for (Object passwordHasherObj : mcryptoAgilityPasswordHashers.entrySet()) {
        passwordHasherEntry = (Map.Entry) passwordHasherObj;
        if (cryptoAgilityPasswordHasherValue
            .equals(passwordHasherEntry.getValue())) {
          return passwordHasherEntry.getKey().toString();
        }
      }
      if (isLoggingError()) {
        logError("CryptoAgilityPasswordHasherValue is  present in CryptoAgilityPasswordHashers Map. But match has not be found");
      }

    } else if (isLoggingError()) {
      logError("CryptoAgilityPasswordHasherValue is not present in CryptoAgilityPasswordHashers Map. "
          + "Please make the entry in PropertyManager.cryptoAgilityPasswordHashers");
    }
    return null;

  }

}
