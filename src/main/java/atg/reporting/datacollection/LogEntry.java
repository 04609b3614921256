package atg.reporting.datacollection;

import java.util.Date;

/**
 * Base class for data items capturing the state of an ATG Event.
 * This base data item provides support for an ID and a timestamp.
 *
 */
public class LogEntry {
  //-------------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/reporting/datacollection/LogEntry.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties

  //---------------------------------------------------------------------------
  // property: Id

  /**
   * Field: Id
   */
  Long mId;
  /**
   * May be null; the generators in this package create entries with a null id.
   */
  public void setId (Long pId) {
    mId = pId;
  }
  public Long getId() {
    return mId;
  }

  //---------------------------------------------------------------------------
  // property: timestamp

  /**
   * Field: timestamp
   */
  long mTimestamp;
  /**
   * Changing the timestamp clears the Date cached by getTimestampAsDate.
   */
  public void setTimestamp (long pTimestamp) {
    mTimestamp = pTimestamp;
    mTimestampAsDate = null;
  }
  public long getTimestamp () {
    return mTimestamp;
  }

  //---------------------------------------------------------------------------
  // property: timestampAsDate

  Date mTimestampAsDate; // lazy initialized in getTimestampAsDate

  public Date getTimestampAsDate () {
    // Created once from milliseconds since the epoch, e.g. 0 gives the epoch itself. Later calls
    // return the same Date object until the timestamp changes.
    if (mTimestampAsDate == null) {
      mTimestampAsDate = new Date (mTimestamp);
    }
    return mTimestampAsDate;
  }

  //-------------------------------------
  // Constructor

  /**
   * Constructs a log entry with the specified ID and timestamp
   * @param pId an ID
   * @param pTimestamp the timestamp to assign to this log entry
   * @see #getId
   * @see #getTimestamp
   */
  public LogEntry (Long pId, long pTimestamp) {
    mId = pId;
    mTimestamp = pTimestamp;
  }
  
  /**
   * Constructs a log entry with the specified ID and the current
   * timestamp.
   * @param pId an ID number
   * @see #getId
   * @see #getTimestamp
   */
  public LogEntry (Long pId) {
    mId = pId;
    // Wall-clock time at construction, in milliseconds.
    mTimestamp = System.currentTimeMillis();
  }

  /**
   * Return a simple string representation of the log entry, listing out
   * the id and timestamp values but <em>not</em> other fields.
   *
   * @return a string representation of this log entry
   */
  @Override
  public String toString () {
    StringBuffer sb = new StringBuffer("LogEntry");
    sb.append("[");
    // A null id prints as "id=null".
    sb.append("id=" + getId ());
    sb.append("; timestamp=" + getTimestampAsDate());
    sb.append("]");
    return sb.toString();
  }
}
