package atg.service.email;

import java.util.Properties;

import javax.mail.Session;

/**
 * Helpers for building MIME messages.
 */
public class MimeMessageUtils {

  /** The shared session, made on first use. */
  private static Session sDefaultSession;

  /**
   * Returns the session shared by messages that are built without one, made from the system
   * properties (mail.smtp.host ...) on first use.
   * @return the shared session
   */
  public static synchronized Session getDefaultSession() {
    if (sDefaultSession == null)
      sDefaultSession = Session.getInstance(new Properties(System.getProperties()));
    return sDefaultSession;
  }
}
