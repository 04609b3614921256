package atg.service.email;

import atg.core.util.ResourceUtils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class manages the error messages and exception messages
 * for EmailException and can be used by other classes as well.
 * 
 * 
 *
 */

public class EmailUserMessage {

  //-----------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/email/EmailUserMessage.java#3 $$Change: 1174377 $";


  //-----------------------------------
  // constants

  public static String RESOURCE_BUNDLE =  "atg.service.email.UserMessages";

  //-----------------------------------
  public static ResourceBundle getResourceBundle(Locale pLocale)
    throws MissingResourceException
    {
      // The bundle is looked up on every call, and a missing bundle propagates as
      // MissingResourceException.
      return ResourceUtils.getBundle(RESOURCE_BUNDLE, pLocale);
    }


  //-----------------------------------
  public static String getString(String pFormat, Locale pLocale) {
    // A missing key throws MissingResourceException; there is no fallback text.
    return getResourceBundle(pLocale).getString(pFormat);
  }

  //-----------------------------------
  public static MessageFormat getFormat(String pFormat, Locale pLocale) {
    // Text goes through MessageFormat, so a literal apostrophe in the resource must be written as
    // two.
    String pattern = getString(pFormat, pLocale);
    return (pLocale == null) ? new MessageFormat(pattern) : new MessageFormat(pattern, pLocale);
  }


  //-----------------------------------
  // format - takes 0 arguments
  public static String format(String pMsgType, Locale pLocale) {
    // Returned raw without MessageFormat, so quotes and braces appear exactly as written in the
    // resource.
    return getString(pMsgType, pLocale);
  }

  //------------------------------------
  // format - takes 1 argument, used as the first
  // format parameter.
  public static String format(String pMsgType, Object pArgs,
    Locale pLocale) {
      // Overloads are chosen by static type. An argument typed Object[] goes to the array form and
      // is spread over {0}, {1} and so on, not placed whole into {0}.
      Object [] args = { pArgs };
      MessageFormat mf = getFormat(pMsgType, pLocale);
      return mf.format(args);
    }


  //-----------------------------------
  // format - takes # of arguments corresponding to
  // the index of the argument in the String Array.
  public static String format(String pMsgType, Object[] pArgs,
    Locale pLocale) {
      MessageFormat mf = getFormat(pMsgType, pLocale);
      return mf.format(pArgs);
    }

}
