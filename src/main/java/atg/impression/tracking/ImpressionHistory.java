package atg.impression.tracking;

import java.io.Serializable;

/**
 *
 * The ImpressionHistory class provides a bookkeeping
 * record for each Impression, such as the time at which
 * it was first displayed, and various flags such as whether
 * it has been clicked.  The addition of this information
 * allows the impression to be aggregated as part of a
 * data-item for a session, a user, or even larger groups
 * such as a segment of users.   
 * 
 * 
 */


public class ImpressionHistory implements Serializable {

  //-------------------------------------
  /** Class version string
   **/
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/impression/tracking/ImpressionHistory.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   *  Constant for Serialization
   **/
  private static final long serialVersionUID = 1L;


  //-------------------------------------
  /**
   * property: impression
   */
  Impression mImpression;

  /**
   * get the <code>Impression</code>.
   */
  public Impression getImpression() {
    return mImpression;
  }

  /**
   * set the <code>Impression</code>.
   */
  public void setImpression(Impression pImpression) {
    // Must be set before the history reaches a SimpleImpressionHistoryStore. The store keys on
    // getImpression().getId() and throws NullPointerException on a null impression.
    mImpression = pImpression;
  }

  //-------------------------------------
  /**
   * property: madeTimestamp
   */
  long mMadeTimestamp;

  /**
   * get the time at which this impression was first made, in milliseconds since the epoch.
   */
  public long getMadeTimestamp() {
    return mMadeTimestamp;
  }

  /**
   * set the time at which this impression was first made, in milliseconds since the epoch.
   */
  public void setMadeTimestamp(long pMadeTimestamp) {
    // ImpressionMadeListener fills this from the message timestamp, which is taken when the made
    // event is fired.
    mMadeTimestamp = pMadeTimestamp;
  }

  //-------------------------------------
  /**
   * property: madeCount
   */
  int mMadeCount = 1;

  /**
   * get the number of times this impression has been made (ie, seen). This is initialized as 1
   */
  public int getMadeCount() {
    // Starts at 1 because a history is created when the impression is first shown.
    return mMadeCount;
  }

  /**
   * set the number of times this impression has been made (ie, seen). This is initialized as 1
   */
  public void setMadeCount(int pMadeCount) {
    mMadeCount = pMadeCount;
  }

  //-------------------------------------
  /**
   * property: clickTimestamp
   */
  long mClickTimestamp;

  /**
   * get the time at which the Impression was first clicked on, in milliseconds since the epoch.
   */
  public long getClickTimestamp() {
    // Stays 0 until the first click. ImpressionPipelineServlet sets it only while clickCount is 0,
    // so later clicks keep the first time.
    return mClickTimestamp;
  }

  /**
   * set the time at which the Impression was first clicked on, in milliseconds since the epoch.
   */
  public void setClickTimestamp(long pClickTimestamp) {
    mClickTimestamp = pClickTimestamp;
  }

  //-------------------------------------
  /**
   * property: clickCount
   */
  int mClickCount;

  /**
   * get the number of times the Impression has been clicked on, since it was first made. This is initialized to 0
   */
  public int getClickCount() {
    // 0 means never clicked. The pipeline servlet fires the clicked event only when the count goes
    // from 0 to 1.
    return mClickCount;
  }

  /**
   * set the number of times a link associated with this impression has been clicked on.
   */
  public void setClickCount(int clickCount) {
    this.mClickCount = clickCount;
  }

}
