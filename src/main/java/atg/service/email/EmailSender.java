package atg.service.email;

/**
 * The <code>EmailSender</code> is used to initiate sending of an
 * email message by supplying the email attributes:
 * <pre>
 *
 * <strong>Subject</strong>
 * <strong>From</strong>
 * <strong>To</strong>
 * <strong>Message Body</strong>
 * <strong>MIME Type</strong>
 *
 * </pre>
 *
 *
 */

public interface EmailSender
{

  /**
   * Several overloads differ only in whether one parameter is a String or a String[]. A bare null
   * literal in that position is therefore a compile-time ambiguity. sendEmailMessage(from, null,
   * subject, body) matches both the single and the array To form, and a null fifth argument
   * matches both the MIME type and the Bcc form. Callers must cast the null to the wanted type.
   * Every implementor must supply all six methods, so adding another overload here breaks every
   * existing implementation.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/email/EmailSender.java#3 $$Change: 1174377 $";

  /**
   * Sends an Email message with the supplied addresses, subject,
   * and body.
   * @param pFromAddress Address to send the message from
   * @param pToAddress Address to send the message to
   * @param pSubject The subject line of the email message
   * @param pBody The message to send
   * @exception atg.service.email.EmailException If an error occurs while sending message
   */
  public void sendEmailMessage( String pFromAddress,
                                String pToAddress,
                                String pSubject,
                                String pBody )
    throws EmailException;

  /**
   * <P> Send an email message to one or more recipients.
   * @param pFromAddress Address to send the message from
   * @param pToAddresses Addresses to send the message to
   * @param pSubject The subject line of the email message
   * @param pBody The message to send
   * @exception atg.service.email.EmailException If an error occurs while sending message
   */
  public void sendEmailMessage( String pFromAddress,
                                String[] pToAddresses,
                                String pSubject,
                                String pBody )
    throws EmailException;

  /**
   * Sends an Email message with the supplied addresses, subject,
   * and body and the given MIME type.
   * @param pFromAddress Address to send the message from
   * @param pToAddress Address to send the message to
   * @param pSubject The subject line of the email message
   * @param pBody The message to send
   * @param pMimeType The MIME type of the message
   * @exception atg.service.email.EmailException If an error occurs while sending message
   *
   * @see #sendEmailMessage( String, String, String, String )
   */
  public void sendEmailMessage( String pFromAddress,
                                String pToAddress,
                                String pSubject,
                                String pBody,
				String pMimeType )
    throws EmailException;

  /**
   * Sends an Email message with the supplied addresses, subject,
   * and body and the given Bcc.
   * @param pFromAddress Address to send the message from
   * @param pToAddress Address to send the message to
   * @param pSubject The subject line of the email message
   * @param pBody The message to send
   * @param pBcc The additional users to send the message to
   * @exception atg.service.email.EmailException If an error occurs while sending message
   *
   * @see #sendEmailMessage( String, String, String, String, String )
   */
  public void sendEmailMessage( String pFromAddress,
                                String pToAddress,
                                String pSubject,
                                String pBody,
				String[] pBcc)
    throws EmailException;

  /**
   * Sends an Email message with the supplied addresses, subject,
   * and body and the given MIME type.
   * @param pFromAddress Address to send the message from
   * @param pToAddresses Addresses to send the message to
   * @param pSubject The subject line of the email message
   * @param pBody The message to send
   * @param pMimeType The MIME type of the message
   * @exception atg.service.email.EmailException If an error occurs while sending message
   *
   * @see #sendEmailMessage( String, String[], String, String )
   */
  public void sendEmailMessage( String pFromAddress,
                                String[] pToAddresses,
                                String pSubject,
                                String pBody,
				String pMimeType )
    throws EmailException;

  /**
   * Sends an Email message with the supplied addresses, subject,
   * and body and the given Bcc.
   * @param pFromAddress Address to send the message from
   * @param pToAddress Addresses to send the message to
   * @param pSubject The subject line of the email message
   * @param pBody The message to send
   * @param pBcc The additional users to send the message to
   * @exception atg.service.email.EmailException If an error occurs while sending message
   *
   * @see #sendEmailMessage( String, String[], String, String )
   */
  public void sendEmailMessage( String pFromAddress,
                                String[] pToAddress,
                                String pSubject,
                                String pBody,
				String[] pBcc)
    throws EmailException;

} // end of interface
