package atg.servlet.sessionsaver;

import javax.servlet.ServletException;

/**
 *  this is a class of exceptions related to helper functions
 *  for the session federation or support thereof.
 **/
public class SessionFederationException extends ServletException {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/sessionsaver/SessionFederationException.java#3 $$Change: 1174377 $";

  public SessionFederationException()
  {
  }

  /**
   * Carries only a message. No constructor takes a cause.
   */
  public SessionFederationException( String pString )
  {
    super( pString );
  }
};
