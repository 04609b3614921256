package atg.core.i18n;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

/**
 * This servlet saves the current locale to the session.
 * A locale remembered in the session is set as a request
 * parameter when the request carries no locale of its own.
 **/
public class CurrentLocaleServlet extends InsertableServletImpl 
{
  //-------------------------------------
  // Member Variables
  //-------------------------------------
  
  /** Class version string */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/core/i18n/CurrentLocaleServlet.java#3 $$Change: 1174377 $";

  /**
   * Derived from the version string, so any change to CLASS_VERSION changes the serial id.
   */
  private static final long serialVersionUID = CurrentLocaleServlet.CLASS_VERSION.hashCode();

  /**
   * Name used for the locale request parameter and for the session
   * attribute holding the remembered locale.
   **/
  public static String LOCALE_PARAM_NAME = ServletUtil.LOCALE_PARAM.getName();

  //-------------------------------------
  // Member Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Whenever locale information is received from the user, we store
   * it in the session; otherwise a remembered locale is applied to the request.
   */
  @Override
  public void service (DynamoHttpServletRequest pRequest, 
                       DynamoHttpServletResponse pResponse)
    throws IOException, ServletException 
  {
    Locale reqLocale = null;

    // The parameter may arrive as a String, parsed by LocaleTools, or as a Locale; any other type
    // yields no locale.
    Object requestObj = pRequest.getObjectParameter(ServletUtil.LOCALE_PARAM);

    if (requestObj != null) {
        if(requestObj instanceof String) {
            reqLocale = LocaleTools.getLocale((String)requestObj);
        } else if (requestObj instanceof Locale) {
            reqLocale = (Locale)requestObj;
        }
        
        // If the parameter is present but yields no locale, nothing is stored, and the remembered
        // locale is not applied to this request either.
        if (reqLocale != null)
          {
            // Remember it for later requests in this session
            pRequest.getSession().setAttribute(LOCALE_PARAM_NAME, reqLocale);
            
            if (isLoggingDebug())
              logDebug("Remember locale: " + reqLocale);
          }
      } else {
        // getSession() creates a session when none exists, even when nothing has been remembered
        // yet.
        HttpSession session = pRequest.getSession();
        reqLocale = (Locale)session.getAttribute (LOCALE_PARAM_NAME);
        
        if (reqLocale != null)
          {
            // Setting the parameter lets servlets further down the pipeline see the remembered
            // locale as if this request had sent it.
            pRequest.setParameter (LOCALE_PARAM_NAME, reqLocale);
            
            if (isLoggingDebug())
              logDebug("Using remembered locale: " + reqLocale);
          }	
      }

    // Pass the request on down the chain
    passRequest(pRequest, pResponse);
  } // service()
} // class CurrentLocaleServlet
