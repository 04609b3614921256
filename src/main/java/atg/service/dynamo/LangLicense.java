package atg.service.dynamo;

import java.util.Locale;

/**
 * Gives the Locale that the resource bundles of the program are loaded in.
 */
public class LangLicense {

  /** The locale set for the program, or null for the JVM's default */
  static volatile Locale sLicensedDefault;

  /**
   * @return the Locale to load resource bundles in: the one set with
   *   setLicensedDefault, else the JVM's default Locale
   */
  public static Locale getLicensedDefault() {
    Locale locale = sLicensedDefault;
    return locale == null ? Locale.getDefault() : locale;
  }

  /**
   * Sets the Locale that resource bundles are loaded in.
   * @param pLocale the Locale, or null for the JVM's default
   */
  public static void setLicensedDefault(Locale pLocale) {
    sLicensedDefault = pLocale;
  }
}
