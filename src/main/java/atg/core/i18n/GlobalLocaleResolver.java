package atg.core.i18n;

import atg.service.dynamo.LangLicense;
import atg.servlet.ServletUtil;

import java.util.Locale;

/**
 * This class provides a mechanism for components in different dealers
 * to maintain the concept of a global, "current" locale.
 **/
public class GlobalLocaleResolver
{
  //-------------------------------------
  // Member Variables
  //-------------------------------------
  
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/core/i18n/GlobalLocaleResolver.java#1 $$Change: 1179550 $";

  /** Registered LocaleResolver used to determine the current locale */
  static LocaleResolver sResolver = null;

  //-------------------------------------
  // Member Methods
  //-------------------------------------
  
  //-------------------------------------
  /**
   * Register a {@link LocaleResolver} that has a session-specific implementation
   * of the method to fetch the current locale for this session.
   *
   * @param pLocaleResolver the new locale resolver (or <code>null</code>)
   * @param pOverwrite set to <code>true</code> to overwrite the current
   *          locale resolver (if it has already been set).
   **/

  public static void registerLocaleResolver (LocaleResolver pLocaleResolver, 
                                             boolean pOverwrite)
  {
    // First set of users of the GlobalLocaleResolver "wins"
    if ((sResolver == null) || pOverwrite)
      sResolver = pLocaleResolver;
  } // registerLocaleResolver()
  
  //-------------------------------------
  /**
   * Return the current locale for the session.  If for some reason the current
   * locale can't be determined, the licensed default locale is used.
   **/

  public static Locale getCurrentLocale ()
  {
    // Same as passing true, so this never returns null unless the resolver or the licensed default
    // does.
    return getCurrentLocale (true);
  } // getCurrentLocale()

  //-------------------------------------
  /**
   * Return the current locale for the session (may return null).
   * 
   * @param pUseJVMDefault Set to true if the JVM default should be 
   *        returned if the locale cannot otherwise be obtained.
   **/

  public static Locale getCurrentLocale (boolean pUseJVMDefault)
  {
    Locale requestLocale = null;
    
    // Try to use the registered LocaleResolver
    if (sResolver != null) {
      // A registered resolver's answer is final, even when it is null: the request locale and the
      // default fallback are skipped, and pUseJVMDefault has no effect.
      return sResolver.getCurrentLocale();
    }

    // If no registered LocaleResolver, just default to requestLocale or default
    requestLocale = ServletUtil.getUserLocale();
    // Reached only when no resolver is registered.
    if (requestLocale != null) {
      return requestLocale;
    }
    
    // The fallback is the licensed default from LangLicense, not Locale.getDefault().
    if (pUseJVMDefault)
      return LangLicense.getLicensedDefault();
    
    // unable to return valid locale
    return null;
  } // getCurrentLocale()

} // class GlobalLocaleResolver
