package atg.adapter.gsa.sqlimport;

import atg.core.util.ResourceUtils;
import atg.servlet.ServletUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

//--------------------------------------------------------------------------------------------------
/**
 * Utility class to get string and message resources from atg.adapter.gsa.sqlimport.Resources.
 *
 */
public class ResourceUtil
{
  
  //---------------------------------------------------------------------------
  // static member variables
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ResourceUtil.java#3 $" +
    "$Change: 1174377 $";

  /** Name of the resource bundle */
  public final static String sBundleName = "atg.adapter.gsa.sqlimport.Resources";

  /**
   * Static cached copy of ResourceBundle
   */
  static ResourceBundle sBundle = null;
  
  /**
   * Gets a string resource from  atg.adapter.gsa.sqlimport.Resources
   * Any error in getting the resource will result in the bundle name and
   * resource name being printed and the exception being rethrown.
   **/
  public static String getStringResource( String pResourceName )
    throws MissingResourceException
  {
    try
    {
      // The bundle is loaded on first use and cached for all later calls. It is looked up without
      // a locale, unlike in getMessage.
      if(sBundle == null) {
        sBundle = ResourceUtils.getBundle(sBundleName);
      }
      return ResourceUtils.getMsgResource(pResourceName, sBundleName, sBundle);
    }
    catch (MissingResourceException exc) {
      // Bundle and key are printed before rethrowing, so the failing lookup shows up even if a
      // caller drops the exception.
      System.err.println("ERROR: Unable to load resource " + sBundleName + "->"
                         + pResourceName + ": " + exc);
      throw exc;
    }
  }  

  /**
   * Get a formatted message for a resource, using the locale of the current
   * request if there is one, otherwise the default locale.
   * @return A string containing the fully formatted message
   */
  static String getMessage(String pResourceKey, Object[] pResourceParameters) {
    Locale locale = Locale.getDefault();
    // On a thread serving a request, the message uses that user's locale. Threads with no current
    // request keep the JVM default.
    if (ServletUtil.getCurrentRequest ()!=null) {
      locale = ServletUtil.getUserLocale(ServletUtil.getCurrentRequest ());
    }

    // This is fetched on every call instead of using sBundle, because the locale can differ from
    // one call to the next.
    ResourceBundle bundle = ResourceUtils.getBundle(sBundleName, locale);
    String msg = ResourceUtils.getMsgResource(pResourceKey, sBundleName, bundle);

    return MessageFormat.format (msg, pResourceParameters);
  }

  public static String format (String pMessage, Object[] pMessageArgs) {
    // With null arguments the pattern comes back untouched, so quotes and braces in it are not
    // interpreted by MessageFormat.
    if (pMessageArgs == null) {
      return pMessage;
    }
    return MessageFormat.format (pMessage, pMessageArgs);
  }
  
  // Define several commonly used format methods.    
    public static String format(String pMsg) {
      // The cast selects the array overload with no arguments, so the message is returned
      // unformatted.
      return format (pMsg, (Object[])null);
    }

    public static String format(String pMsg, Object pArg) {
      Object args[] = {pArg};
      return format (pMsg, args);
    } 

    public static String format(String pMsg, Object pArg1, Object pArg2) {
      Object args[] = {pArg1, pArg2};
      return format (pMsg, args);
    } 

    public static String format(String pMsg, 
       Object pArg1, Object pArg2, Object pArg3) {
      Object args[] = {pArg1, pArg2, pArg3};
      return format (pMsg, args);
    } 

    public static String format(String pMsg, 
       Object pArg1, Object pArg2, Object pArg3, Object pArg4) {
      Object args[] = {pArg1, pArg2, pArg3, pArg4};
      return format (pMsg, args);
    } 

    public static String format(String pMsg, 
       Object pArg1, Object pArg2, Object pArg3, Object pArg4, Object pArg5) {
      Object args[] = {pArg1, pArg2, pArg3, pArg4, pArg5};
      return format (pMsg, args);
    } 


} // of class ResourceUtil
