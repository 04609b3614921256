package atg.core.i18n;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds locales from their ids ("en", "en_US", "en-US", "sr_RS_Latn") and caches them.
 */
public class LocaleUtils
{
  static final ConcurrentHashMap<String, Locale> sLocales = new ConcurrentHashMap<>();

  /** Not instantiated. */
  private LocaleUtils() {}

  /**
   * Returns the locale of an id, shared with earlier callers of the same id.
   * @param pLocaleIDString the id
   * @return the locale, or null for a null id
   */
  public static Locale getCachedLocale(String pLocaleIDString) {
    if (pLocaleIDString == null) return null;
    return sLocales.computeIfAbsent(pLocaleIDString, LocaleUtils::constructLocale);
  }

  /**
   * Builds a new locale from an id: language, country and variant separated by '_' or '-'.
   * @param pLocaleIDString the id
   * @return the locale, or null for a null id
   */
  public static Locale constructLocale(String pLocaleIDString) {
    if (pLocaleIDString == null) return null;
    String[] parts = pLocaleIDString.trim().split("[_-]", 3);
    String lang = parts[0];
    String country = parts.length > 1 ? parts[1] : "";
    String variant = parts.length > 2 ? parts[2] : "";
    return new Locale(lang, country, variant);
  }

  /**
   * Returns the name of a locale's language as shown in another locale, its first letter
   * upper-cased.
   * @param pLocale the locale whose language is named
   * @param pInLocale the locale to name it in
   * @return the name
   */
  public static String getCapitalizedDisplayLanguage(Locale pLocale, Locale pInLocale) {
    String name = pLocale.getDisplayLanguage(pInLocale);
    if (name.length() == 0) return name;
    return name.substring(0, 1).toUpperCase(pInLocale) + name.substring(1);
  }
}
