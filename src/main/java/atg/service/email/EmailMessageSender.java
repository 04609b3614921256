package atg.service.email;

import javax.mail.Message;
import javax.mail.Transport;

/**
 * The <code>EmailMessageSender</code> is used to send an
 * <code>EmailMessage</code>.
 *
 */

public interface EmailMessageSender
{
  /**
   * Intended order of use is openConnection, then the two-argument sendEmailMessage as often as
   * needed on that transport, then closeConnection. The one-argument overload is documented to
   * open its own transport, so it needs neither open nor close around it.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/email/EmailMessageSender.java#3 $$Change: 1174377 $";

  /**
   * Create and start a new Mail transport agent and returns a new connection
   * to the agent.
   *
   * @return The mail transport agent
   * @exception atg.service.email.EmailException If the transport object could not be opened 
   */
  public Transport openConnection()
  throws EmailException;

  /**
   * Send an email message on an existing transport connection
   *
   * @param pMessage - the message to send
   * @param pTransport - the transport to send the message on
   *
   * @exception atg.service.email.EmailException If an error occurs while sending message
   *
   * @see #openConnection()
   */
  public void sendEmailMessage(Message pMessage, Transport pTransport)
  throws EmailException;

  /**
   * <P> Open up a transport object and send the supplied email message.
   * @param pMessage The email message
   * @exception atg.service.email.EmailException If an error occurs while sending message 
   */
  public void sendEmailMessage(Message pMessage) 
  throws EmailException;

  /**
   * Close the transport object
   *
   * @param pTransport the transport to close
   *
   * @exception atg.service.email.EmailException If the transport connection could not be closed
   *
   */
  public void closeConnection(Transport pTransport)
  throws EmailException;
} // end of interface
