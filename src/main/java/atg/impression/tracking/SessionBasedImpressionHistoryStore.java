package atg.impression.tracking;

import atg.nucleus.ServiceException;
import atg.repository.RepositoryItem;
import atg.service.datacollection.DataCollectorQueue;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

/**
 * 
 * Stores ImpressionHistory in the current users session, and
 * flushes any collected data to a data collector queue.
 * 
 * This implementation requires little resources.  When Impressions 
 * are added to the store, they are only kept in memory. 
 * 
 * When the histories are flushed, each <code>ImpressionHistory</code>
 * is pushed onto the flushedImpressionQueue.
 * 
 * 
 */

public class SessionBasedImpressionHistoryStore extends
  SimpleImpressionHistoryStore implements ImpressionHistoryStore {

  //-------------------------------------
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/impression/tracking/SessionBasedImpressionHistoryStore.java#3 $$Change: 1174377 $";

  /**
   * Session and profile are captured once, when the service starts.
   */
  String mSessionId;
  String mProfileId;
  String[] mSegmentIds;


  //-------------------------------------
  /**
   * Property: DataCollectorQueue
   */
  DataCollectorQueue mFlushedImpressionQueue;

  /**
   * Get the DataCollectorQueue associated with this list
   */
  public DataCollectorQueue getFlushedImpressionQueue() {
    return mFlushedImpressionQueue;
  }

  /**
   * Set the DataCollectorQueue associated with this list
   */
  public void setFlushedImpressionQueue(DataCollectorQueue pQueue) {
    mFlushedImpressionQueue = pQueue;
  }

  @Override
  public void doStartService() throws ServiceException {
    super.doStartService();

    // mProfileId stays null when there is no current profile.
    RepositoryItem profile = ServletUtil.getCurrentUserProfile();
    if (profile != null) {
      mProfileId = profile.getRepositoryId();
    } else {
      mProfileId = null;
    }

    // If the store starts outside a request, mSessionId stays null.
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();

    if (request != null) {
      // getSession() creates a session if the request has none.
      mSessionId = request.getSession().getId();
    }

    if (isLoggingDebug()) {
      logDebug("Profile ID is " + mProfileId);
      logDebug("Session ID is " + mSessionId);
    }
    
  }

  /**
   * flushedImpressionQueue must be set. doStopService flushes every cached history here, so a null
   * queue throws NullPointerException at stop.
   */
  @Override
  public void flushImpressionHistory(
    ImpressionHistory pImpressionHistory) {
    // Push history onto the flushedImpressionQueue
    // which processes via the locally configured DataCollectors
    getFlushedImpressionQueue().addDataItem(pImpressionHistory);
  }
}
