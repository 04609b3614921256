/*
 * Declares the one factory method that builds a JNDI Context from a provider URL, user name,
 * password and principal. Failures are reported as NamingException.
 */
package atg.dms.patchbay;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * JMS Initial Context Factory
 * 
 **/

public interface JMSInitialContextFactory
{
  //-------------------------------------
  /** 
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/JMSInitialContextFactory.java#3 $$Change: 1174377 $";

  public Context createInitialContext
    (String pProviderURL, String pUserName, String pPassword, String pPrincipal) 
    throws NamingException;

} // end interface JMSInitialContextFactory
