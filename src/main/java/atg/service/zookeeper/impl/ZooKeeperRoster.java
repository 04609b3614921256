package atg.service.zookeeper.impl;

import atg.core.util.callback.Callback;
import atg.core.util.callback.Callback2;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.service.roster.Roster;
import atg.service.roster.RosterAdminServlet;
import atg.service.roster.RosterException;
import atg.service.roster.RosterUnavailableException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;

import org.I0Itec.zkclient.IZkChildListener;
import org.I0Itec.zkclient.IZkDataListener;
import org.I0Itec.zkclient.exception.ZkException;

/**
 * A roster data structure that is built on top of ZooKeeper. The contents are
 * stored in a single data store directory, with node's in this branch
 * representing the entries in the roster. For example:
 * 
 * <pre>
 * {@code
 *  
 *  /roster
 *    /_000000000
 *    /_000000001
 *    /_000000002
 *    /_000000003
 *  
 *  
 * }
 * </pre>
 * 
 * When the roster is in ephemeral mode, the nodes are created as ephemeral
 * nodes and expire with the session that was opened with the ZooKeeper server.
 * <p>
 * The basePath is the root of the hierarchy; it is the branch where items will
 * be written to or read from.
 * <p>
 * The sequentialNodePrefix sets the prefix for new entries that have no name.
 */
public class ZooKeeperRoster<T> extends GenericService implements Roster<T> {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/impl/ZooKeeperRoster.java#1 $";

  /*
   * ------------------------------------------------------------- Fields
   */

  /**
   * Map serving as a cache of child listener wrappers
   */
  private Map<Callback<List<String>>, IZkChildListener> mExternalToInternalChildCallbacks = new HashMap<Callback<List<String>>, IZkChildListener>();

  /**
   * Map serving as a cache of data listener wrappers
   */
  private Map<Callback2<String, T>, IZkDataListener> mExternalToInternalDataCallbacks = new HashMap<Callback2<String, T>, IZkDataListener>();

  /**
   * Runs during construction, before a subclass's own field initializers, so an override of
   * createZooKeeperUtils cannot rely on subclass fields.
   */
  ZooKeeperUtils mZkUtils = createZooKeeperUtils();

  private boolean mEnabled = true;

  /*
   * ------------------------------------------------------------- Properties
   */

  /**
   * <p>
   * Enables or disables this roster component
   * </p>
   * 
   * @param pEnabled
   *          true if this component is enabled.
   * 
   * @beaninfo description: Enables or disables this roster component
   */
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  /**
   * Tells the caller whether or not this roster component is enabled.
   * 
   */
  public boolean isEnabled() {
    return mEnabled;
  }

  /**
   * Prefix for sequential node names
   */
  private String mSequentialNodePrefix = "_";

  private ZooKeeperClientServiceImpl mZooKeeperClient;

  /**
   * volatile so the double-checked default in getBasePath publishes a fully set value to other
   * threads.
   */
  private volatile String mBasePath;

  private volatile String mBasePathSlash;

  /**
   * Set prefix for sequential node names
   * 
   * @param pSequentialNodePrefix
   */
  public void setSequentialNodePrefix(String pSequentialNodePrefix) {
    mSequentialNodePrefix = pSequentialNodePrefix;
  }

  /**
   * Returns the prefix to use for sequential node names.
   */
  public String getSequentialNodePrefix() {
    return mSequentialNodePrefix;
  }

  /**
   * Specifies the ZooKeeper client component.
   * 
   * @param pZooKeeperClient
   */
  public void setZooKeeperClient(ZooKeeperClientServiceImpl pZooKeeperClient) {
    mZooKeeperClient = pZooKeeperClient;
  }

  public ZooKeeperClientServiceImpl getZooKeeperClient() {
    return mZooKeeperClient;
  }

  /**
   * Returns the ZkClient instance tied to this component. Handles the service
   * dependency.
   * 
   * @return the client of the ZooKeeper client component.
   * @throws RosterUnavailableException
   *           if this component is not running, disabled, or has no client
   *           component.
   */
  public ZkClientWrapper getZkClient() throws RosterUnavailableException {
    // Check for service disabled
    if (!isRunning() || !isEnabled())
      throw new RosterUnavailableException(getAbsoluteName());

    // May return null when the client component has no connected client; doStartService checks for
    // that.
    ZooKeeperClientServiceImpl clientCmpn = getZooKeeperClient();
    if (clientCmpn != null)
      return clientCmpn.getClient();
    else
      throw new RosterUnavailableException(getAbsoluteName());
  }

  /**
   * Sets the branch name within the ZooKeeper tree that will be used to store
   * the entries for this roster. Distinct rosters will exist on distinct
   * branches of the tree.
   * 
   * @param pBasePath
   */
  public void setBasePath(String pBasePath) {
    if (pBasePath != null) {
      mBasePathSlash = pBasePath + "/";
    }
    mBasePath = pBasePath;
  }

  /**
   * The base path for this roster in the ZooKeeper hierarchy. All entries added
   * to this roster will be children of this branch.
   * <p>
   * This value will default to getAbsoluteName if not otherwise set.
   * 
   */
  public String getBasePath() {
    // Double-checked lazy default: the component's absolute name becomes the base path on first
    // use, and the slash form is set with it.
    String result = mBasePath;
    if (result == null)
      synchronized (this) {
        result = mBasePath;
        if (result == null) {
          setBasePath(getAbsoluteName());
          result = mBasePath;
        }
      }
    return result;
  }

  /**
   * Returns the base path for this roster with a trailing slash. This is useful
   * for prefixing a keyed named when constructing the full path, so it is
   * cached for convenience.
   */
  public String getBasePathSlash() {
    // A null slash form means no base path was set yet; getBasePath fills in both fields.
    String result = mBasePathSlash;
    if (result == null) {
      // In case basePath was modified independently
      getBasePath();
      result = mBasePathSlash;
    }
    return result;
  }

  private boolean mEphemeral = true;

  /**
   * Configures whether or not this component will use ephemeral mode when
   * creating a node for the roster entry. An ephemeral node will "expire" after
   * the time-out period (of the session) has passed. The default for this
   * property is true, so that the entries in the roster are cleaned up
   * automatically.
   * 
   * @param pEphemeral
   */
  public void setEphemeral(boolean pEphemeral) {
    mEphemeral = pEphemeral;
  }

  /**
   * Returns the ephemeral property. See setEphemeral for details.
   * 
   */
  public boolean isEphemeral() {
    return mEphemeral;
  }

  /**
   * Specifies a default entry name to be used for "this" server.
   */
  private String mDefaultEntryName;

  public void setDefaultEntryName(String pDefaultEntryName) {
    mDefaultEntryName = pDefaultEntryName;
  }

  public String getDefaultEntryName() {
    return mDefaultEntryName;
  }

  /*
   * ------------------------------------------------------------- Methods
   */

  @Override
  public void doStartService() throws ServiceException {
    super.doStartService();

    try {
      // When the client component has no connected client, startup fails with a
      // NullPointerException rather than a ServiceException.
      if (getZkClient() == null)
        throw new NullPointerException("zkClient");

      // Register as a dependent component of the client
      if (getZooKeeperClient() != null) {
        getZooKeeperClient().addDependentComponent(this);
      }

      // Create a persistent branch for this
      getZkClient().createPersistent(getBasePath(), true);

    } catch (RosterException e) {
      throw new ServiceException(e);
    }
  }

  @Override
  public void doStopService() throws ServiceException {
    // Remove the dependent component registration
    if (getZooKeeperClient() != null) {
      getZooKeeperClient().removeDependentComponent(this);
    }

    super.doStopService();
  }

  @Override
  public String addItem(String pName, T pData) throws RosterException {
    // A null name falls back to the default entry name. Only when both are null is a sequential
    // node created.
    String strName = pName == null ? getDefaultEntryName() : pName;

    vlogDebug("addItem({0}, {1})", pName, pData);

    // Check for disabled
    if (!isEnabled()) {
      vlogDebug("Ignoring add item, not enabled.");
      // A disabled roster returns null instead of throwing.
      return null;
    }

    ZkClientWrapper zkClient = getZkClient();

    String result = strName;
    try {

      if (strName == null) {
        // ZooKeeper appends a counter to the prefix path and returns the full path, and getName
        // keeps its last segment. For example, "/roster/_" may become "/roster/_0000000003",
        // reported as "_0000000003".
        String strPath = getPath(getSequentialNodePrefix());
        if (isEphemeral()) {
          result = getName(zkClient.createEphemeralSequential(strPath, pData));
        } else {
          result = getName(zkClient.createPersistentSequential(strPath, pData));
        }
      } else {
        String strPath = getPath(strName);
        mZkUtils.setNodeContent(zkClient, strPath, pData, isEphemeral());
      }

      return result;
    } catch (ZkException e) {
      throw new RosterException(e);
    }
  }

  @Override
  public void removeItem(String pName) throws RosterException {
    vlogDebug("Removing item {0}", pName);

    // Check for disabled
    if (!isEnabled()) {
      vlogDebug("Ignoring remove item, not enabled.");
      return;
    }

    String strPath = getPath(pName);
    getZkClient().delete(strPath);
  }

  @Override
  public Map<String, T> getItems() throws RosterException {
    // A disabled roster yields an empty map, never null.
    Map<String, T> result = new HashMap<String, T>();

    // Check for disabled
    if (isEnabled()) {

      ZkClientWrapper zkClient = getZkClient();

      List<String> childNames = zkClient.getChildren(getBasePath());

      for (String strChildName : childNames) {
        String strPath = getPath(strChildName);

        T value = (T) zkClient.readData(strPath, true);
        // Children whose data reads as null are left out, so the map can hold fewer entries than
        // the child listing.
        if (value != null) {
          result.put(strChildName, value);
        }
      }
    }

    return result;
  }

  @Override
  public T getItem(String pName) throws RosterException {
    // Check for disabled
    if (!isEnabled())
      return null;

    String strPath = getPath(pName);
    return (T) getZkClient().readData(strPath, true);
  }

  @Override
  public void addChangeListener(Callback<List<String>> pCallback)
    throws RosterException {
    // Check for disabled
    if (!isEnabled())
      return;
    // The cached wrapper is reused so that removeChangeListener can unsubscribe the same instance.
    IZkChildListener wrapper = getWrapper(pCallback);
    getZkClient().subscribeChildChanges(getBasePath(), wrapper);

  }

  @Override
  public void removeChangeListener(Callback<List<String>> pCallback)
    throws RosterException {
    // Check for disabled
    if (!isEnabled())
      return;

    IZkChildListener wrapper = getWrapper(pCallback);
    getZkClient().unsubscribeChildChanges(getBasePath(), wrapper);

  }

  @Override
  public void addChangeListenerForName(String pName,
                                       Callback2<String, T> pCallback)
    throws RosterException {
    // Check for disabled
    if (!isEnabled())
      return;

    IZkDataListener wrapper = getWrapper(pCallback);
    String strPath = getPath(pName);
    getZkClient().subscribeDataChanges(strPath, wrapper);

  }

  @Override
  public void removeChangeListenerForName(String pName,
                                          Callback2<String, T> pCallback)
    throws RosterException {
    // Check for disabled
    if (!isEnabled())
      return;

    IZkDataListener wrapper = getWrapper(pCallback);

    String strPath = getPath(pName);
    getZkClient().unsubscribeDataChanges(strPath, wrapper);

  }

  /**
   * Get existing wrapper from our map, or create a new one if needed.
   * 
   * @param pCallback
   */
  IZkChildListener getWrapper(Callback<List<String>> pCallback) {
    synchronized (mExternalToInternalChildCallbacks) {
      IZkChildListener result = mExternalToInternalChildCallbacks.get(pCallback);
      if (result == null) {
        result = new IZkChildListenerWrapper(pCallback);
        mExternalToInternalChildCallbacks.put(pCallback, result);
      }
      return result;
    }
  }

  /**
   * Get existing wrapper from our map, or create a new one if needed.
   * 
   * @param pCallback
   */
  IZkDataListener getWrapper(Callback2<String, T> pCallback) {
    synchronized (mExternalToInternalDataCallbacks) {
      IZkDataListener result = mExternalToInternalDataCallbacks.get(pCallback);
      if (result == null) {
        result = new IZkDataListenerWrapper(pCallback);
        mExternalToInternalDataCallbacks.put(pCallback, result);
      }
      return result;
    }
  }

  /*
   * ------------------------------------------------------------- Protected
   * methods
   */

  /**
   * Returns the full path for a keyed name relative to this roster. For
   * example, assume this roster's base path was "/ATGTestRoster". The call to
   * this method with name "node123" will return "/ATGTestRoster/node123".
   * 
   * @param pName
   *          the name of the entry.
   */
  protected String getPath(String pName) {
    // A null name yields a null path rather than the base path itself.
    if (pName == null)
      return null;

    return getBasePathSlash() + pName;
  }

  /**
   * Returns the name of a keyed value given it's full (absolute) path.
   * 
   * @param pName
   */
  protected String getName(String pName) {
    // Example: "/roster/_0000000003" gives "_0000000003"; a string with no slash is returned as
    // is.
    int idxLastSlash = pName.lastIndexOf("/");
    if (idxLastSlash == -1)
      return pName;
    else
      return pName.substring(idxLastSlash + 1);
  }

  /**
   * This method overrides the super implementation to return an admin servlet
   * limited to the capabilities of a roster (defined in the RosterAdminServlet
   * class).
   */
  @Override
  protected Servlet createAdminServlet() {
    return new RosterAdminServlet<>((ZooKeeperRoster) reResolveThis(),
                                     getNucleus());
  }

  /**
   * Chops off the base path from the incoming path.
   */
  protected String removeBasePathPrefix(String pPath) {
    String strPath = pPath;
    String prefix = getBasePathSlash();
    // Paths outside the base, and names that are already relative, are returned unchanged.
    if (strPath.startsWith(prefix)) {
      strPath = strPath.substring(prefix.length());
    }
    return strPath;
  }

  /**
   * Returns the instance that will be used internally to support the
   * ZooKeeperUtils. Subclasses may override this to provide a different
   * implementation.
   */
  protected ZooKeeperUtils createZooKeeperUtils() {
    return new ZooKeeperUtils(this);
  }

  /*
   * ------------------------------------------------------------- Callback
   * wrappers
   */

  /**
   * Wrapping the callback we are given.
   * 
   */
  class IZkChildListenerWrapper implements IZkChildListener {
    final Callback<List<String>> mCallback;

    IZkChildListenerWrapper(Callback<List<String>> pCallback) {
      mCallback = pCallback;
    }

    @Override
    public void handleChildChange(String parentPath, List<String> currentChilds)
      throws Exception {
      // Re-package the incoming data to fit the contract
      if (currentChilds == null)
        currentChilds = new ArrayList<String>();
      List<String> childNames = new ArrayList<String>(currentChilds.size());
      for (String strPath : currentChilds) {
        childNames.add(removeBasePathPrefix(strPath));
      }

      mCallback.handleCallback(childNames);
    }
  }

  /**
   * Wrapping the data callback we are given.
   */
  class IZkDataListenerWrapper implements IZkDataListener {
    final Callback2<String, T> mCallback;

    public IZkDataListenerWrapper(Callback2<String, T> pCallback) {
      mCallback = pCallback;
    }

    @Override
    public void handleDataChange(String dataPath, Object data)
      throws Exception {
      mCallback.handleCallback(removeBasePathPrefix(dataPath), (T) data);
    }

    @Override
    public void handleDataDeleted(String dataPath) throws Exception {
      // A deleted node is reported as a change with null data.
      mCallback.handleCallback(removeBasePathPrefix(dataPath), null);
    }
  }
}
