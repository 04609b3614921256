package atg.service.zookeeper.impl;

import atg.nucleus.Nucleus;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.service.roster.RosterException;
import atg.service.roster.RosterUnavailableException;
import atg.service.roster.ServerDataRoster;
import atg.service.roster.ServiceMapRosterAdminServlet;

import java.util.Map;

import javax.servlet.Servlet;

import org.I0Itec.zkclient.exception.ZkException;
import org.apache.zookeeper.data.Stat;

/**
 * This class specializes the roster implementation to support a ZooKeeper-based
 * implementation of the generic roster. The announcement of this server's data
 * is handled by this class.
 * 
 */
public class ZooKeeperServerDataRoster<T> extends ZooKeeperRoster<T>
  implements ServerDataRoster<T> {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/impl/ZooKeeperServerDataRoster.java#1 $";

  /*
   * ------------------------------------------------------------- Fields
   */

  /**
   * Indicates if publish of the data should be active or not. This is false
   * during the early creation phase (up to PostStartupAction).
   */
  boolean mPublishActive;

  /*
   * ------------------------------------------------------------- Properties
   */

  /**
   * Data for this server, pushed to the roster when the service starts. The
   * datum is kind of a placeholder, allowing the configuration to preserve the
   * value so that when the service restarts and the user does NOT alter the
   * data again it is preserved. It does not represent a real-time value, ever.
   */
  private T mData;

  /**
   * 
   * Data for this server, pushed to the roster when the service starts. The
   * datum is kind of a placeholder, allowing the configuration to preserve the
   * value so that when the service restarts and the user does NOT alter the
   * data again it is preserved. It does not represent a real-time value, ever.
   * 
   * @return the data for this server.
   */
  public T getData() {
    return mData;
  }

  /**
   * If true, keys in maps that represent rosters are placed in the absolute
   * path with respect to the roster.
   * <p>
   * Default is false.
   * 
   * @beaninfo description: If true, keys in maps that represent rosters are
   *           placed in the absolute path with respect to the roster.
   */
  private boolean mUseAbsolutePathsInAdmin;

  /**
   * If true, keys in maps that represent rosters are placed in the absolute
   * path with respect to the roster.
   * <p>
   * Default is false.
   */
  public void setUseAbsolutePathsInAdmin(boolean pUseAbsolutePathsInAdmin) {
    mUseAbsolutePathsInAdmin = pUseAbsolutePathsInAdmin;
  }

  /**
   * If true, keys in maps that represent rosters are placed in the absolute
   * path with respect to the roster.
   * <p>
   * Default is false.
   */
  public boolean isUseAbsolutePathsInAdmin() {
    return mUseAbsolutePathsInAdmin;
  }

  //-------------------------------------
  // property: lastVersion
  private int mLastVersion = -1;

  /**
   * Set lastVersion
   * 
   * @param pLastVersion
   */
  public void setLastVersion(int pLastVersion) {
    this.mLastVersion = pLastVersion;
  }

  public int getLastVersion() {
    return mLastVersion;
  }

  //-------------------------------------

  /**
   * Name of the node under which this server's data is published; the
   * property is stored as the defaultEntryName.
   * 
   */
  private String mThisServerNodeName;

  public void setThisServerNodeName(String pThisServerNodeName) {
    this.setDefaultEntryName(pThisServerNodeName);
  }

  public String getThisServerNodeName() {
    return getDefaultEntryName();
  }

  /**
   * This is the node name supplied to us by the caller, or the name generated
   * by ZooKeeper for a sequential node at the base path.
   */
  private String mNodeName;

  public String getNodeName() {
    return mNodeName;
  }

  /*
   * ------------------------------------------------------------- Methods
   */

  /**
   * Sets the value of the data that this component resolves to. When the
   * service is running, this data will transition to the roster.
   * 
   * @param pData
   *          valid data value (or null).
   */
  @Override
  public synchronized void setDataForThisServer(T pData) {

    // Stored before the checks below, so a value set before publishing starts, or before a
    // restart, is still published later.
    mData = pData;

    // If not running, nothing to do.
    if (!mPublishActive)
      return;

    // If data going away, bail
    if (pData == null)
      return;

    try {

      ZkClientWrapper zkClient = getZkClient();
      Stat stat = null;

      // A name already published, including a generated sequential one, is reused so that rewrites
      // update the same node.
      String strName = mNodeName;
      if (strName == null) {
        // Not yet published
        strName = getDefaultEntryName();
      }

      if (strName != null) {
        String strPath = getPath(strName);
        stat = zkClient.getStat(strPath);
        if (stat == null) {
          if (isEphemeral()) {
            zkClient.createEphemeral(strPath, pData);
          } else {
            zkClient.createPersistent(strPath, pData);
          }
          // Read back to obtain the version of the newly created node.
          stat = zkClient.getStat(strPath);
        } else {
          // The write is conditional on the version just read; ZooKeeper rejects it if the node
          // changed in between.
          stat = zkClient.writeDataReturnStat(strPath, pData, stat.getVersion());
        }

      } else {
        // With no fixed name, addItem creates a sequential node and its generated name is
        // remembered.
        strName = addItem(null, pData);
        String strPath = getPath(strName);
        stat = zkClient.getStat(strPath);
      }

      mLastVersion = stat.getVersion();
      mNodeName = strName;

    } catch (RosterException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
  }

  /**
   * Removes the ZooKeeper node that this service has created.
   */
  @Override
  public synchronized void removeDataForThisServer() {

    // If not running, nothing to do.
    if (!mPublishActive)
      return;

    // With no published node name the path is null and nothing is deleted.
    String strNodePath = getPath(mNodeName);
    if (strNodePath != null) {
      try {
        getZkClient().delete(strNodePath);
        // Reset only after a successful delete, so a failed removal keeps the name for a later
        // attempt.
        mNodeName = null;
        mLastVersion = -1;
      } catch (ZkException e) {
        if (isLoggingError()) {
          logError(e);
        }
      } catch (RosterUnavailableException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }
  }

  /**
   * Rewrites the data to the ZooKeeper node without affecting the current
   * value.
   */
  public void rewriteData() {
    setDataForThisServer(getData());
  }

  @Override
  public void doStartService() throws ServiceException {

    // Without a fixed name, a persistent node gets a fresh sequential name each time it is
    // created, and it does not expire with the session.
    if (getDefaultEntryName() == null && !isEphemeral()) {
      vlogWarning("No value for thisServerNodeName (aka defaultEntryName) and configured to create non-ephemeral nodes. This probably represents a misconfiguration.");
    }

    // Check for disabled
    if (!isEnabled()) {
      vlogDebug("Disabled, not publishing to ZooKeeper.");
      return;
    }

    super.doStartService();

    Nucleus nucleus = getNucleus();
    // Without a Nucleus there is no post-startup phase, so publishing is enabled at once.
    if (nucleus == null) {
      mPublishActive = true;

      // Send data if active, but still no version set.
      if (getData() != null && mLastVersion == -1) {
        setDataForThisServer(getData());
      }

    } else {
      // Publishing waits until Nucleus startup finishes, so data is announced only once the server
      // is up.
      nucleus.addPostStartupAction(new PostStartupAction() {
        @Override
        public void performAction() {
          // The lock is taken on the roster, the same lock setDataForThisServer takes.
          synchronized (ZooKeeperServerDataRoster.this) {
            mPublishActive = true;

            // Send data if active, but still no version set.
            if (getData() != null && mLastVersion == -1) {
              setDataForThisServer(getData());
            }
          }
        }
      });
    }

  }

  @Override
  public void doStopService() throws ServiceException {
    // Only remove the node if data was published.
    if (mLastVersion != -1) {
      removeDataForThisServer();
    }
    super.doStopService();
  }

  /**
   * This method overrides the super implementation to return a servlet
   * specialized for Map support when the data is a map.
   */
  @Override
  protected Servlet createAdminServlet() {
    // The servlet type depends on the data present at the moment the servlet is created.
    if (getData() instanceof Map) {
      return new ServiceMapRosterAdminServlet<>((ZooKeeperServerDataRoster) reResolveThis(),
                                                 getNucleus(),
                                                 isUseAbsolutePathsInAdmin());
    } else {
      return super.createAdminServlet();
    }
  }

}
