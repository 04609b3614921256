package atg.adapter.gsa.event;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An event passed between SQL repositories: a cache entry to invalidate (type 1), a cache
 * entry to remove (type 2), or a notice that a server subscribed (type 3), on which the
 * receiving event server refreshes its subscriber lists. Events of types 1 and 2
 * carry three strings: the invalidation name of the sending repository, the item descriptor
 * name and the item id.
 */
public class GSAEvent implements Serializable
{
  /** Event type: invalidate a cached item */
  public static final int INVALIDATE = 1;

  /** Event type: remove a cached item */
  public static final int REMOVE = 2;

  /** Event type: a notice that a server subscribed */
  public static final int NOTICE = 3;

  /** The names of the event types, by type */
  static final String[] sEventTypeNames = { "unknown", "invalidate", "remove", "notice" };

  int mEventType;
  Object[] mData;

  /**
   * Creates an event.
   * @param pEventType the event type (1, 2 or 3)
   * @param pData the data the event carries
   */
  public GSAEvent(int pEventType, Object[] pData) {
    mEventType = pEventType;
    mData = pData;
  }

  /**
   * Returns the event type.
   * @return the event type
   */
  public int getEventType() {
    return mEventType;
  }

  /**
   * Returns the data the event carries.
   * @return the data
   */
  public Object[] getData() {
    return mData;
  }

  /**
   * Returns the name of an event type, for logging.
   * @param pEventType an event type
   * @return its name, or "unknown" for a type that is not defined
   */
  public static String getEventTypeName(int pEventType) {
    if (pEventType < 1 || pEventType >= sEventTypeNames.length)
      return sEventTypeNames[0] + "(" + pEventType + ")";
    return sEventTypeNames[pEventType];
  }

  @Override
  public String toString() {
    return "GSAEvent[" + getEventTypeName(mEventType) + " " + Arrays.toString(mData) + "]";
  }
}
