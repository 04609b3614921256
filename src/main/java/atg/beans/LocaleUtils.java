/*
 * Builds coarser locales from a given one, for example fr_CA_X becomes fr_CA, and then fr, so
 * lookups can fall back step by step.
 */
package atg.beans;

import java.util.Locale;

/**
 *
 * A set of static utility methods
 *
 */

public class LocaleUtils {
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/beans/LocaleUtils.java#3 $$Change: 1174377 $";

  public static Locale getLanguageCountryLocale(Locale pLocale){
    return (new Locale(pLocale.getLanguage(),pLocale.getCountry(),""));
  }
  public static Locale getLanguageLocale(Locale pLocale){
    return (new Locale(pLocale.getLanguage(),"",""));
  }

}
