package atg.service.email;

import java.util.Map;

/**
 * The <code>TrackableEmailSender</code> is a placeholder interface
 *  that allows EmailSender subsystems to extend the current 
 *  EmailSender interface. Specifically, this interface allows these
 *  components to support email tracking. This is useful if you want
 *  to "tag" outgoing email messages with tracking data that can later
 *  be used to retrieve such data if the email bounces.
 *
 *
 */

public interface TrackableEmailSender
extends EmailSender
{

  /**
   * Both methods differ only in whether To is a String or a String[], so a bare null To is
   * ambiguous at compile time and needs a cast. pBcc[] is ordinary array syntax, the same as
   * String[]. Because this extends EmailSender, implementors must supply all of its overloads as
   * well as these two.
   */
  public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/service/email/TrackableEmailSender.java#3 $$Change: 1174377 $";

  /**
   * Sends an Email message with the supplied From:, To:, Subject, Body,
   * BCC:, and tracking data.
   * 
   * @param pFromAddress 
   *    Address to send the message from
   * 
   * @param pToAddress 
   *    Address to send the message to
   *    
   * @param pSubject
   *    The subject line of the email message
   *    
   * @param pBody 
   *    The message to send
   *    
   * @param pBcc 
   *    The additional addresses to send the message to
   *    
   * @param pTrackingData
   *    A Map of Name-Value pairs of data to track (Optional)
   * 
   * @exception atg.service.email.EmailException 
   * 	If an error occurs while sending message
   *
   * @see #sendEmailMessage( String, String, String, String )
   */
  public void sendEmailMessage( String pFromAddress, 
                                String pToAddress, 
                                String pSubject, 
                                String pBody,
                                String pBcc[],
                                Map pTrackingData)
    throws EmailException;
    
  /**
   * Sends an Email message with the supplied From:, To:, Subject, Body,
   * BCC:, and tracking data.
   * @param pFromAddress Address to send the message from
   * @param pToAddresses Addresses to send the message to
   * @param pSubject The subject line of the email message
   * @param pBody The message to send
   * @param pBcc The additional addresses to send the message to
   * @param pTrackingData A Map of Name-Value pairs of data to track (Optional)
   * @exception atg.service.email.EmailException If an error occurs while sending message
   *
   * @see #sendEmailMessage( String, String, String, String )
   */
  public void sendEmailMessage( String pFromAddress, 
                                String pToAddresses[], 
                                String pSubject, 
                                String pBody,
                                String pBcc[],
                                Map pTrackingData)
    throws EmailException;
    
  
} // end of interface
