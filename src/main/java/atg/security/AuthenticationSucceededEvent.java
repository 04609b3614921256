/*
 * Authentication event for a successful attempt, passing the authority, source name and user name
 * unchanged to AuthenticationEvent.
 */
package atg.security;

public class AuthenticationSucceededEvent extends AuthenticationEvent
{
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/security/AuthenticationSucceededEvent.java#3 $$Change: 1174377 $";
    public AuthenticationSucceededEvent(UserAuthority pAuthority, String pSourceName, String pUserName) {
        super(pAuthority, pSourceName, pUserName);
      }
}
