package atg.service.email;

import java.util.EventListener;

/**
 * The <code>EmailListener</code> is implemented by components
 * that wish to receive email events.  The <code>EmailSender</code>
 * can be used to send the email messages.
 *
 *
 * @see EmailEvent
 * @see EmailSender
 */

public interface EmailListener
extends EventListener
{
  /**
   * Interface constants are implicitly public static final, so implementors inherit this one.
   * EventListener declares no methods, so sendEmailEvent is the only method an implementor must
   * supply.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/email/EmailListener.java#3 $$Change: 1174377 $";

  /**
   * Called to deliver an email event to this listener.
   * @param pEmailEvent The email event
   * @exception atg.service.email.EmailException If the event could not be handled
   */
  public void sendEmailEvent( EmailEvent pEmailEvent )
    throws EmailException;

} // end of interface
