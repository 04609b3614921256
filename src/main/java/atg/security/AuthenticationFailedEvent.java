/*
 * Authentication event for a failed attempt, passing the authority, source name and user name
 * unchanged to AuthenticationEvent.
 */
package atg.security;

public class AuthenticationFailedEvent extends AuthenticationEvent
{
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/security/AuthenticationFailedEvent.java#3 $$Change: 1174377 $";
    public AuthenticationFailedEvent(UserAuthority pAuthority, String pSourceName, String pUserName) {
        super(pAuthority, pSourceName, pUserName);
      }
}
