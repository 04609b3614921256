package atg.security;

/**
 * Event signalling a successful or failed authentication attempt.
 */
public class AuthenticationEvent extends UserAuthorityEvent {
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/security/AuthenticationEvent.java#3 $$Change: 1174377 $";
    /**
     * Name of the source that originated the event.
     */
    private String mSourceName;

    /**
     * User id string.
     */
    private String mId;

    /**
     * pId is the user id; both subclasses pass the user name here.
     */
    public AuthenticationEvent(UserAuthority pAuthority, String pSourceName, String pId) {
        super(pAuthority);
        mSourceName = pSourceName;
        mId = pId;
      }

    public String getId() {
        return mId;
      }

    public String getSourceName() {
        return mSourceName;
      }
}
