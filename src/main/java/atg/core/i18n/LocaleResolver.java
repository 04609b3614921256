package atg.core.i18n;

import java.util.Locale;

/**
 * This interface is implemented by session-specific classes that have
 * access to the {@link Locale} object for this session.
 **/
public interface LocaleResolver
{
  //-------------------------------------
  /**
   * Class version string
   **/

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/core/i18n/LocaleResolver.java#1 $$Change: 1179550 $";

  //-------------------------------------
  /**
   * Return the current locale for this session
   **/

  public Locale getCurrentLocale ();
  
} // interface LocaleResolver
