package atg.beans;

import java.util.Locale;
import java.util.Objects;

/**
 * The key of a locale-specific property editor registration: a type and a locale.
 */
public class LocaleKey
{
  final Class mType;
  Locale mLocale;

  /**
   * @param pType the edited type
   * @param pLocale the locale
   */
  public LocaleKey(Class pType, Locale pLocale) {
    mType = pType;
    mLocale = pLocale;
  }

  /**
   * Changes the locale, so that the key can be reused for another registration.
   * @param pLocale the locale
   */
  public void setLocale(Locale pLocale) {
    mLocale = pLocale;
  }

  /** @return the locale */
  public Locale getLocale() {
    return mLocale;
  }

  public boolean equals(Object pOther) {
    return pOther instanceof LocaleKey && mType == ((LocaleKey) pOther).mType &&
      Objects.equals(mLocale, ((LocaleKey) pOther).mLocale);
  }

  public int hashCode() {
    return Objects.hashCode(mType) * 31 + Objects.hashCode(mLocale);
  }

  public String toString() {
    return (mType == null ? "null" : mType.getName()) + "/" + mLocale;
  }
}
