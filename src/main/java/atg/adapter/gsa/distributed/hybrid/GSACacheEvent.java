package atg.adapter.gsa.distributed.hybrid;

import java.io.Serializable;

/**
 * An event of the distributed hybrid cache mode: its type (1 invalidate, 2 remove, 3 load
 * into cache), the repository, the item descriptor and the item id (null: every item of the
 * item descriptor).
 */
public class GSACacheEvent implements Serializable {

  static final long serialVersionUID = 1L;

  /** the type of the event */
  int mEventType;

  /** the absolute name of the repository */
  String mRepositoryName;

  /** the name of the item descriptor */
  String mItemDescriptorName;

  /** the id of the item, or null */
  Object mId;

  /**
   * @param pEventType the type of the event
   * @param pRepositoryName the absolute name of the repository
   * @param pItemDescriptorName the name of the item descriptor
   * @param pId the id of the item, or null for every item
   */
  public GSACacheEvent(int pEventType, String pRepositoryName, String pItemDescriptorName, String pId) {
    this(pEventType, pRepositoryName, pItemDescriptorName, (Object) pId);
  }

  /**
   * @param pEventType the type of the event
   * @param pRepositoryName the absolute name of the repository
   * @param pItemDescriptorName the name of the item descriptor
   * @param pId the id of the item, or null for every item
   */
  public GSACacheEvent(int pEventType, String pRepositoryName, String pItemDescriptorName, Object pId) {
    mEventType = pEventType;
    mRepositoryName = pRepositoryName;
    mItemDescriptorName = pItemDescriptorName;
    mId = pId;
  }

  public String toString() {
    return "GSACacheEvent[" + mEventType + " " + mRepositoryName + " " + mItemDescriptorName + " " + mId + "]";
  }
}
