package atg.service.jdbc;

import atg.adapter.gsa.SelectiveCacheInvalidationEvent;
import java.util.EventObject;
import javax.sql.DataSource;

/**
 * Sent by a SwitchingDataSource to its listeners: type 1 when it prepares to switch to another
 * data source, type 2 when it switches, type 3 when it starts.
 */
public class SwitchingDataSourceEvent extends EventObject {

  /** The data source prepares a switch */
  public static final int PREPARE_SWITCH = 1;
  /** The data source switched */
  public static final int SWITCH = 2;
  /** The data source started */
  public static final int START_SERVICE = 3;

  int mType;
  String mDataSourceName;
  DataSource mDataSource;
  SelectiveCacheInvalidationEvent[] mSelectiveCacheInvalidationEvents;
  boolean mRevert;

  /**
   * @param pSource the switching data source
   * @param pType PREPARE_SWITCH, SWITCH or START_SERVICE
   * @param pDataSourceName the name of the data source switched to
   * @param pDataSource the data source switched to
   * @param pEvents the items to invalidate with the switch, or null for all
   * @param pRevert true if a prepared switch is taken back
   */
  public SwitchingDataSourceEvent(Object pSource, int pType, String pDataSourceName, DataSource pDataSource,
                                  SelectiveCacheInvalidationEvent[] pEvents, boolean pRevert) {
    super(pSource);
    mType = pType;
    mDataSourceName = pDataSourceName;
    mDataSource = pDataSource;
    mSelectiveCacheInvalidationEvents = pEvents;
    mRevert = pRevert;
  }

  /** @return PREPARE_SWITCH, SWITCH or START_SERVICE */
  public int getType() { return mType; }

  /** @return the name of the data source switched to */
  public String getDataSourceName() { return mDataSourceName; }

  /** @return the data source switched to */
  public DataSource getDataSource() { return mDataSource; }

  /** @return the items to invalidate with the switch, or null for all */
  public SelectiveCacheInvalidationEvent[] getSelectiveCacheInvalidationEvents() { return mSelectiveCacheInvalidationEvents; }

  /** @return true if a prepared switch is taken back */
  public boolean isRevert() { return mRevert; }

  public String toString() {
    return "SwitchingDataSourceEvent[type=" + mType + ", dataSource=" + mDataSourceName + (mRevert ? ", revert" : "") + "]";
  }
}
