package atg.purge;

/**
 * One item selected for purging: its repository id and the status of its processing.
 * Status 0 is pending, 1 purged, 2 not purgeable, 4 skipped after another task failed.
 */
public class PurgeItem {

  private final String mId;
  private Integer mStatus = 0;

  /**
   * Create a pending item for the given repository id.
   */
  public PurgeItem(String pId) {
    mId = pId;
  }

  /** The repository id of the item. */
  public String getId() {
    return mId;
  }

  /** The processing status of the item. */
  public synchronized Integer getStatus() {
    return mStatus;
  }

  /** Set the processing status of the item. */
  public synchronized void setStatus(Integer pStatus) {
    mStatus = pStatus;
  }

  @Override
  public String toString() {
    return "PurgeItem[" + mId + ", status=" + mStatus + "]";
  }
}
