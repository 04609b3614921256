package atg.dms.patchbay;

/****************************************************************
 * A <code>MessageSource</code> is a component that creates 
 * <code>Message</code>s and hands them off to a <code>PatchBay</code>
 * for distribution.
 *
 *
 */
public interface MessageSource {

    /* --------------- Class data ---------------- */

    /** Class version string. */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/MessageSource.java#3 $$Change: 1174377 $";




	/* --------------- Interface methods ---------------- */


    /**
     * Set the MessageSourceContext for this MessageSource
     */
  public void setMessageSourceContext(MessageSourceContext pContext);
  /**
   * Start the MessageSource. Allow messages to be sent.
   *
   */
  public void startMessageSource();

  /**
   * Stop the MessageSource. Don't allow messages to be sent.
   *
   */
  public void stopMessageSource();

} // interface MessageSource
