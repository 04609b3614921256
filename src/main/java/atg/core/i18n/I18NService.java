package atg.core.i18n;

import atg.servlet.DynamoHttpServletRequest;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Implemented by I18N-capable services.
 *
 **/

public interface I18NService
{
  //-------------------------------------
  // Class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/i18n/I18NService.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // getResourceBundle()
  //-------------------------------------
  /**
   * Returns the resource bundle for pLocale.
   **/
  public ResourceBundle getResourceBundle (Locale pLocale);

  //-------------------------------------
  // getString()
  //-------------------------------------
  /**
   * Returns a string from the resource bundle based on the locale
   **/
  public String getString (String pResource, Locale pLocale);

  //-------------------------------------
  // getFormat()
  //-------------------------------------
  /**
   * Returns a MessageFormat from the resource bundle based on the locale
   **/
  public MessageFormat getFormat (String pResource, Locale pLocale);

  //-------------------------------------
  // format(String, Locale)
  //-------------------------------------
  /**
   * Returns a string from the resource bundle based on the locale
   * and formats the message.
   *
   **/
  public String format (String pResource, Locale pLocale);

  //-------------------------------------
  // format(String, Object, Locale)
  //-------------------------------------
  /**
   * Returns a string from the resource bundle based on the locale
   * and substitutes the message with the given arguments.
   *
   **/
  public String format (String pResource, Object pArgument, 
                        Locale pLocale);
 
  //-------------------------------------
  // format(String, Object[], Locale)
  //-------------------------------------
  /**
   * Returns a string from the resource bundle based on the locale
   * and substitutes the message with the given arguments.
   *
   **/
  public String format (String pResource, Object[] pArguments,
    Locale pLocale);

  //-------------------------------------------------------------------------
  // method: getUserLocale
  //
  /** 
   * This method returns a Locale object, which may be used for 
   * internationalized formatting (such as for currency).
   * If the user has explicitly selected a locale, that locale will 
   * be returned, and its language-country and variant will be used.
   * If the user has not explicitly selected a locale, then
   * the locale will be reconstructed using the locale string
   * that occurs in the browser request headers, and using the user's
   * country setting as well from the shipping information.
   * <P>
   * NOTE: If you have implemented your own method for storing user locale
   * information, you will need to override this method to extract the user's 
   * locale setting.
   * 
   * @pRequest Dynamo Request
   * @pUseJVMDefault if true, return the default JVM locale if one cannot
   *   be obtained
   * 
   **/
  
  public Locale getUserLocale (DynamoHttpServletRequest pRequest,
                                      boolean pUseJVMDefault); 

  //-------------------------------------------------------------------------
  // method: setBestLocaleAndCharset
  //
  /** 
   * This method sets the charset on the servlet response based on the user 
   * locale for internationalization.
   * 
   * @param pRequest user request, pResponse servlet response if charset
   *                 is already being set on the request, and encoding UTF-8
   *                 then a default JVM locale will be set otherwise set the
   *                 charset based off of the locale.
   */
  
  public void setBestLocaleAndCharset(ServletRequest pRequest, ServletResponse pResponse,
    String pEncoding);

}
