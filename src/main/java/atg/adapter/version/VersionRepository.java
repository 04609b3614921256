package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSARepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.Utils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.CompositeKey;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import atg.adapter.gsa.LoadBatchItem;
import atg.adapter.gsa.LoadingStrategyContext;
import atg.adapter.gsa.externalcache.GSAExternalCacheManager;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManagerURI;
import javax.sql.DataSource;
import atg.adapter.gsa.event.GSAEventServer;
import atg.core.jdbc.JDBCUtils;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.service.idgen.SQLIdGenerator;
import java.util.Map;
import java.util.Set;
import atg.core.util.LRUMap;
import atg.dtm.TransactionUtil;
import atg.repository.ConcurrentUpdateException;
import atg.repository.Repository;
import atg.versionmanager.WorkingVersion;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.Table;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.MutableRepository;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import atg.adapter.gsa.query.Builder;
import atg.core.util.StringUtils;
import atg.repository.Query;
import atg.repository.RemovedItemException;
import atg.versionmanager.impl.WorkspaceRepositoryImpl;
import java.util.Arrays;
import atg.diff.Change;
import atg.diff.SetChangeFinder;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.QueryOptions;
import java.util.LinkedHashSet;
import atg.adapter.gsa.GSAContentItem;
import atg.adapter.gsa.GSAFolder;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.core.util.ResourceUtils;
import java.sql.SQLException;
import java.util.Locale;
import java.util.MissingResourceException;
import atg.deployment.manifest.DependencySorter;
import atg.repository.RepositoryChangedItem;
import atg.repository.PropertiesChangedEvent;
import atg.versionmanager.ReplicationContext;
import atg.versionmanager.ReplicationPhase;
import atg.versionmanager.ReplicationState;
import atg.versionmanager.ReplicationStatus;

/**
 * VersionRepository extends the GSA Repository
 * (atg.adapter.gsa.GSARepository) with versioned items. Items of
 * version-enabled descriptors are looked up in, added to and updated in the
 * current development line; all other items are handled by the GSA
 * repository.
 *
 * A wrapper repository around the GSARepository implementation
 * which adds support for versioned items based on the
 * VersionManager versioning system.
 *
 * A GSARepository that builds and wraps a second GSARepository in doStartService. Each overridden
 * setter applies the value to this repository first and then to the wrapped one, so settings made
 * after start reach both.
 *
 * Versioned GSA repository that answers checked-out queries per workspace and reverts workspace
 * versions, including updates to the other side of bidirectional relationships.
 *
 * Repository class that implements versioning policy.
 *
 * <p> This class is the primary interface between callers and a versioned data
 * source. It is a GSARepository that manifests itself the same way that a
 * non-versioned repository does.
 *
 * Repository that presents versioned items per development line or workspace. It combines results
 * from each VersionItemDescriptor, where a sub-type's IDs must not be counted again under its
 * parent.
 *
 * The raw collections and thread-locals used throughout would otherwise raise unchecked warnings.
 *
 * Versioned repository over a wrapped GSA repository. It replicates top-level descriptors in
 * dependency order and mirrors dynamic property and type settings into the wrapped repository.
 */
@SuppressWarnings("unchecked")
public class VersionRepository
  extends GSARepository
  implements RepositoryVersionContainer
{

  /**
   * Records whether dynamic type and/or dynamic property metadata changed.
   **/
  class DynamicMetadataChangeInfo
  {
    /**
     * Both flags are public and mutable, so any holder of this object can change them after
     * construction.
     */
    public boolean mDynamicTypeChanges;
    public boolean mDynamicPropertyChanges;

    public DynamicMetadataChangeInfo(boolean pDynamicTypeChanges, boolean pDynamicPropertyChanges)
    {
      mDynamicTypeChanges = pDynamicTypeChanges;
      mDynamicPropertyChanges = pDynamicPropertyChanges;
    }
  }

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /**
   * The names of the columns that hold versioning metadata.
   **/
  Collection META_COLUMNS = new HashSet();

  /**
   * Adds the versioning metadata column names to META_COLUMNS.
   **/
  private void setMetaColumns()
  {
    // The set captures the column names in effect when this runs. A column renamed through its
    // setter afterwards is not reflected, and the old name stays in the set. Because META_COLUMNS
    // is a HashSet, two properties configured with the same column name leave a single entry.
    META_COLUMNS.add(getAssetVersionColumnName());
    META_COLUMNS.add(getSecondAssetVersionColumnName());
    META_COLUMNS.add(getWorkspaceColumnName());
    META_COLUMNS.add(getBranchColumnName());
    META_COLUMNS.add(getIsBranchHeadColumnName());
    META_COLUMNS.add(getVersionDeletedColumnName());
    META_COLUMNS.add(getVersionEditableColumnName());
    META_COLUMNS.add(getPredecessorColumnName());
    META_COLUMNS.add(getCheckinDateColumnName());
  }

  /**
   * Resource bundle to get localized messages.
   **/
  static final String RESOURCE_NAME = "atg.adapter.version.VersionRepositoryResources";
  /**
   * The bundle is loaded once when the class initializes, using the licensed default locale.
   * Changing the locale later does not reload it.
   */
  static ResourceBundle sResources =
    ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * This is a shared static, so changing it affects every instance of this repository.
   */
  static Integer sInitialVersion = 1;

  //-------------------------------------
  // Error codes
  //-------------------------------------

  /**
   * You have tried to treat a development line that is not a Workspace
   * as if it were a workspace.
   **/
  public static final String ERR_DEVLINE_NOT_WORKSPACE = "devlineNotWorkspace";

  /**
   * You have tried to modify a Workspace that is not editable.
   **/
  public static final String ERR_DEVLINE_NOT_EDITABLE_WORKSPACE = "devlineNotEditableWorkspace";

  /**
   * You may add only transient items.
   **/
  public static final String ERR_ADD_NONTRANSIENT = "addNonTransientItem";

  /**
   * The addItem method detected a different development line than expected.
   **/
  public static final String ERR_ADD_ITEM_DIFFLINE = "addItemDifferentLine";

  /**
   * The user tried to add an item of invalid type.
   **/
  public static final String ERR_ADD_ITEM_INVALID_TYPE = "addItemInvalidType";

  /**
   * The user tried to update an item, but it is not an instance of the correct type.
   **/
  public static final String ERR_UPDATE_ITEM_INVALID_TYPE = "updateItemInvalidType";

  /**
   * An operation was attempted on a type that is not versioned.
   **/
  public static final String ERR_TYPE_NOT_VERSIONED = "typeNotVersioned";

  /**
   * Remove item failed.
   **/
  public static final String ERR_REMOVE_ITEM = "removeItemFailed";

  /**
   * The method checkin() was invoked with a null working version.
   **/
  public static final String ERR_CHECKIN_NULL_WV = "checkinNullWorkingVersion";

  /**
   * The method checkin() found that the working version was out of date.
   **/
  public static final String ERR_WORKVER_OUT_OF_DATE = "workverOutOfDate";


  /**
   * The method checkin() found that the working version for specific type was out of date.
   **/
  public static final String ERR_WORKVER_OF_TYPE_OUT_OF_DATE = "workverOfTypeOutOfDate";

  /**
   * The method checkin() did not find the requested workspace to check "in" to.
   **/
  public static final String ERR_CHECKIN_FAILED_WS = "checkinFailedWorkspace";

  /**
   * The method checkin() could not find the head of branch version.
   **/
  public static final String ERR_CHECKIN_NO_HOB = "checkinNoHOB";

  /**
   * The method checkout() did not find the requested workspace to check "into".
   **/
  public static final String ERR_CHECKOUT_NO_WS = "checkoutNoWorkspace";

  /**
   * The method checkout() found duplicate versions.
   **/
  public static final String ERR_CHECKOUT_DUPLICATE_VERSIONS = "checkoutDuplicateVersions";


  /**
   * The method checkin() found duplicate HOB versions.
   **/
  public static final String ERR_CHECKIN_DUPLICATE_HEAD_VERSIONS = "checkinDuplicateHeadVersions";


  /**
   * The method checkout() did not find the version requested.
   **/
  public static final String ERR_CHECKOUT_NO_VER = "checkoutFailedNoVersion";

  /**
   * The method checkout() has been called with a null version to check out.
   **/
  public static final String ERR_CHECKOUT_NULL_VER = "checkoutNullVersion";

  /**
   * The method checkout() is being called against a workspace which is "frozen",
   * i.e. not currently open.
   **/
  public static final String ERR_CHECKOUT_ON_FROZEN_WS = "checkoutOnFrozenWS";

  /**
   * Resource key for a checkout that is already in process. Like the other codes, it is looked up
   * in sResources.
   */
  public static final String ERR_CHECKOUT_IN_PROCESS = "checkoutInProcess";

  /**
   * Resource key for a checkout that could not get a lock.
   */
  public static final String ERR_CHECKOUT_NO_LOCK = "checkoutNoLock";

  /**
   * The revert() method could not find a workspace to use for lookup of versions.
   **/
  public static final String ERR_REVERT_NO_WS = "revertNoWorkspace";


  /**
   * An action needs a workspace to find status information and this one was passed as null.
   **/
  public static final String ERR_NULL_WORKSPACE = "nullWorkspace";

  /**
   * An action needs a snapshot to find status information and this one was passed as null.
   **/
  public static final String ERR_NULL_SNAPSHOT = "nullSnapshot";

  /**
   * We need a branch to work with but this branch was passed as null.
   **/
  public static final String ERR_NULL_BRANCH = "nullBranch";

  /**
   * We need a parent branch to work with but this branch was passed as null.
   **/
  public static final String ERR_NULL_PARENT_BRANCH = "nullParentBranch";

  /**
   * The method getWorkingVersion() was called without a workspace. A workspace is required.
   **/
  public static final String ERR_GWV_NULL_WS = "gwvNoWorkspace";

  /**
   * The method getWorkingVersion() was called for a version which is not checked out.
   **/
  public static final String ERR_GWV_CHECKED_IN = "gwvCheckedIn";

  /**
   * A method needs a line to work with but it was passed as null.
   **/
  public static final String ERR_NULL_LINE = "nullLine";


  /**
   * In the resolve() method there is no working version available.
   **/
  public static final String ERR_RESOLVE_NO_WV = "resolveNoWorkingVersion";


  /**
   * In the refresh() method there is no working version available.
   **/
  public static final String ERR_REFRESH_NO_WV = "refreshNoWorkingVersion";


  /**
   * In the resolve() method there is no checked out version available.
   **/
  public static final String ERR_RESOLVE_NO_HOB = "resolveNoHOB";


  /**
   * In the refresh() method there is no checked out version available.
   **/
  public static final String ERR_REFRESH_NO_HOB = "refreshNoHOB";


  /**
   * In the merge() method source version was null.
   **/
  public static final String ERR_MERGE_NULL_SOURCE_VER = "mergeNullSourceVersion";

  /**
   * In the merge() method target version was null.
   **/
  public static final String ERR_MERGE_NULL_TARGET_VER = "mergeNullTargetVersion";

  /**
   * In merge() we have tried to merge two versions of an item which have the
   * same branch id.
   **/
  public static final String ERR_MERGE_SAME_BRANCH = "mergeSameBranch";

  /**
   * The merge() method failed.
   **/
  public static final String ERR_MERGE_FAILED = "mergeFailed";


  /**
   * In mergeToWorkspaces() request is targeted for one or more closed workspaces.
   */
  public static final String ERR_TARGET_WORKSPACE_NOT_OPEN = "targetWorkspaceNotOpen";


  /**
   * Resource key used when the workspace being reverted to is still open.
   */
  public static final String ERR_WORKSPACE_TO_REVERT_TO_OPEN = "workspaceToRevertToOpen";

  /**
   * In revertToWorkspace() request is performed with workspace and workspace revert is failed.
   */
  public static final String ERR_REVERT_TO_WORKSPACE_FAILED = "revertToWorkspaceFailed";

  /**
   * When removing a branch, we can't remove the main.
   */
  public static final String ERR_REMOVE_BRANCH_IS_MAIN = "errRemoveBranchIsMain";

  /**
   * The database type is not supported while trying to purge items
   **/
  public static final String ERR_DB_NOT_SUPPORTED_FOR_PURGE = "errDBNotSupportedForPurge";


  /**
   * Error thrown when a lock request is made with no running transaction.
   **/

  public static final String ERR_NO_TRANSACTION_DURING_LOCK_REQUEST = "errorNoTransactionDuringLockRequest";
  /**
   * Error thrown when a specific version of an item was queried on a snapshot.
   **/
  public static final String ERR_SPECIFIC_VERSION_QUERIED_ON_SNAPSHOT = "errorSpecificVersionQueriedOnSnapshot";
  

  /* Thrown when createItem is called with the id of an item that already exists */
  public static final String ERR_CREATE_ITEM_CALLED_WITH_EXISTING_ID = "errorCreateItemCalledWithExistingID";

  
  /**
   * Warning key rather than an error key, for a checkout that finds a working version already
   * present.
   */
  public static final String WARN_CHECKOUT_WORKING_EXISTS = "checkoutWorkingExists";


  //-------------------------------------
  // Messages
  //-------------------------------------
  public static final String MSG_CHECKIN = "checkin";
  public static final String MSG_CHECKIN_TYPE = "checkinType";
  public static final String MSG_CHECKIN_REPOSITORY = "checkinRepository";
  /**
   * The key string is spelled "opimizedRevert", and the resource bundle entry has to match that
   * exact spelling.
   */
  public static final String MSG_OPTIMIZED_REVERT = "opimizedRevert";
  public static final String MSG_CHECKOUT = "checkout";
  public static final String MSG_CHECKOUT_VERSION = "checkoutVersion";
  public static final String MSG_REVERT = "revert";
  public static final String MSG_CREATE_SNAPSHOT = "createSnapshot";
  public static final String MSG_REMOVE_SNAPSHOT = "removeSnapshot";
  public static final String MSG_RESOLVE = "resolve";
  public static final String MSG_REFRESH = "refresh";
  public static final String MSG_SNAPSHOT_ITEM_TYPE = "snapshotItemType";
  public static final String MSG_SNAPSHOT_DIFF = "snapshotDiff";
  public static final String MSG_CREATE_BRANCH = "createBranch";
  public static final String MSG_REMOVE_BRANCH = "removeBranch";
  public static final String MSG_BRANCH_ITEM_TYPE = "branchItemType";
  public static final String MSG_GET_VERSION_ITEM = "getVersionItem";
  public static final String MSG_GET_VERSION_ITEM_VER = "getVersionItemVer";
  public static final String MSG_GET_WORK_VERSION_ITEM = "getWorkingVersionItem";
  public static final String MSG_GET_HISTORY = "getHistory";
  public static final String MSG_GET_WORKING_VERS = "getWorkingVersions";
  public static final String MSG_GET_WORKING_VERS_STATUS = "getWorkingVersionsStatus";
  public static final String MSG_GET_WORKING_VERS_TYPE = "getWorkingVersionsType";
  public static final String MSG_GET_VERSIONS_IN_LINE = "getVersionsInLine";
  public static final String MSG_GET_ALL_VERSIONS_IN_LINE = "getAllVersionsInLine";
  public static final String MSG_GET_OUT_OF_DATE_VERSION_IDS = "getOutOfDateVersionIDs";
  public static final String MSG_GET_OUT_OF_DATE_VERSIONS = "getOutOfDateVersions";
  public static final String MSG_GET_VERSIONS_IN_WORKSPACE = "getVersionIdsInWorkspace";
  public static final String MSG_GET_COUNT_ALL_VERSIONS_IN_LINE = "getCountAllVersionsInLine";
  public static final String MSG_GET_VERSIONS_WORKSPACE = "getVersionsWorkspace";
  public static final String MSG_MERGE_TO_WORKSPACE = "mergeToWorkspace";
  public static final String MSG_PURGE_VERSIONS = "purgeVersions";
  public static final String MSG_IS_CHECKED_OUT = "isCheckedOut";
  public static final String MSG_NOT_IN_LINE_ENTRY_EXISTS = "notInLineEntryExists";
  public static final String MSG_ITEM_CHECKED_OUT = "itemCheckedOut";
  public static final String MSG_ITEM_NOT_CHECKED_OUT = "itemNotCheckedOut";
  
  
  /* The VersionManager used by this repository */
  VersionManager mVersionManager;
  
  /**
   * Set the version manager used by this repository
   * 
   * @param pVersionManager
   **/
  public void setVersionManager(VersionManager pVersionManager)
  {
    this.mVersionManager = pVersionManager;
  }

  /**
   * Returns version manager associated with this repository
   */
  public VersionManager getVersionManager()
  {
    return mVersionManager;
  }
  

  boolean mPurgeSupported = true;
  
  /**
   * Set the 'purgeSupported' flag.
   **/
  public void setPurgeSupported(boolean pPurgeSupported) {
      mPurgeSupported = pPurgeSupported;
  }

  /**
   * The 'purgeSupported' flag.
   *
   * @return  A boolean.
   **/
  public boolean isPurgeSupported() {
      return mPurgeSupported;
  }

  //-------------------------------------
  /**
   * Property: versionItemsByDefault
   * @beaninfo
   *   default: false
   **/
  boolean mVersionItemsByDefault = false;
  /**
   * Both getX and isX readers return the same field, so the property reads the same whichever
   * accessor form a bean tool picks.
   */
  public void setVersionItemsByDefault(boolean pVersionItemsByDefault)
  {
    mVersionItemsByDefault = pVersionItemsByDefault;
  }
  public boolean getVersionItemsByDefault()
  {
    return mVersionItemsByDefault;
  }
  public boolean isVersionItemsByDefault()
  {
    return mVersionItemsByDefault;
  }

  //-------------------------------------
  /**
   * Property: assertCheckout
   * @beaninfo
   *   default: true
   **/
  boolean mAssertCheckout = true;
  /**
   * Defaults to true. Both reader forms return this single field.
   */
  public void setAssertCheckout(boolean pAssertCheckout)
  {
    mAssertCheckout = pAssertCheckout;
  }
  public boolean getAssertCheckout()
  {
    return mAssertCheckout;
  }
  public boolean isAssertCheckout()
  {
    return mAssertCheckout;
  }

  /**
   * Defaults to true. The get and is accessors below return the same field.
   */
  boolean mAssertBranchHeadCount = true;

  /**
   * Set the 'assertBranchHeadCount' flag.
   *
   * @param pAssertBranchHeadCount A boolean.
   **/
  public void setAssertBranchHeadCount(boolean pAssertBranchHeadCount) {
    mAssertBranchHeadCount = pAssertBranchHeadCount;
  }

  /**
   * The 'assertBranchHeadCount' flag.
   *
   * @return  A boolean.
   **/
  public boolean getAssertBranchHeadCount() {
    return mAssertBranchHeadCount;
  }

  /**
   * The 'assertBranchHeadCount' flag.
   *
   * @return  A boolean.
   **/
  public boolean isAssertBranchHeadCount() {
    return mAssertBranchHeadCount;
  }

  /**
   * The default column names below are what setMetaColumns records unless they are overridden
   * first.
   */
  String mVersionDeletedColumnName = "version_deleted";

  /**
   * Set whatever name we've been given
   **/
  public void setVersionDeletedColumnName( String pName ) {
    mVersionDeletedColumnName = pName;
  }

  /**
   * Return the name of the version deleted column we use for node
   **/
  public String getVersionDeletedColumnName() {
    return mVersionDeletedColumnName;
  }

  String mVersionEditableColumnName = "version_editable";

  /**
   * Set whatever name we've been given for the version editable column
   **/
  public void setVersionEditableColumnName( String pName ) {
    mVersionEditableColumnName = pName;
  }

  /**
   * Return the name of the version editable column we use for node
   **/
  public String getVersionEditableColumnName() {
    return mVersionEditableColumnName;
  }

  String mAssetVersionColumnName = "asset_version";

  /**
   * Set whatever name we've been given for the version column.
   **/
  public void setAssetVersionColumnName( String pName ) {
    mAssetVersionColumnName = pName;
  }

  /**
   * Return the name of the version column we use for node
   **/
  public String getAssetVersionColumnName() {
    return mAssetVersionColumnName;
  }

  String mSecondAssetVersionColumnName = "sec_asset_version";

  /**
   * Set whatever name we've been given for the second version column.
   **/
  public void setSecondAssetVersionColumnName( String pName ) {
    mSecondAssetVersionColumnName = pName;
  }

  /**
   * Return the name of the second version column we use for node
   **/
  public String getSecondAssetVersionColumnName() {
    return mSecondAssetVersionColumnName;
  }

  String mPredecessorColumnName = "pred_version";

  /**
   * Set whatever name we've been given for the predecessor column.
   **/
  public void setPredecessorColumnName( String pName ) {
    mPredecessorColumnName = pName;
  }

  /**
   * Return the name of the predecessor column we use for node
   **/
  public String getPredecessorColumnName() {
    return mPredecessorColumnName;
  }

  String mWorkspaceColumnName = "workspace_id";

  /**
   * Set whatever name we've been given for the workspace column.
   **/
  public void setWorkspaceColumnName( String pName ) {
    mWorkspaceColumnName = pName;
  }

  /**
   * Return the name of the workspace column we use for node
   **/
  public String getWorkspaceColumnName() {
    return mWorkspaceColumnName;
  }

  String mBranchColumnName = "branch_id";

  /**
   * Set whatever name we've been given for the branch column.
   **/
  public void setBranchColumnName( String pName ) {
    mBranchColumnName = pName;
  }

  /**
   * Return the name of the branch column we use for node
   **/
  public String getBranchColumnName() {
    return mBranchColumnName;
  }

  String mIsBranchHeadColumnName = "is_head";

  /**
   * Set whatever name we've been given for the branch head column.
   **/
  public void setIsBranchHeadColumnName( String pName ) {
    mIsBranchHeadColumnName = pName;
  }

  /**
   * Return the name of the branch head column we use for node
   **/
  public String getIsBranchHeadColumnName() {
    return mIsBranchHeadColumnName;
  }

  String mCheckinDateColumnName = "checkin_date";

  /**
   * Set whatever name we've been given for the check in date column.
   **/
  public void setCheckinDateColumnName( String pName ) {
    mCheckinDateColumnName = pName;
  }

  /**
   * Return the name of the check in date column we use for node
   **/
  public String getCheckinDateColumnName() {
    return mCheckinDateColumnName;
  }

  /**
   * The default is a property name, not a column name, and it is not added to META_COLUMNS.
   */
  String mHistoryIdPropertyName = "historyIdProperty";

  /**
   * Set whatever name we've been given for the history id property.
   **/
  public void setHistoryIdPropertyName( String pName ) {
    mHistoryIdPropertyName = pName;
  }

  /**
   * Return the name of the history id property we use for node
   **/
  public String getHistoryIdPropertyName() {
    return mHistoryIdPropertyName;
  }

  /**
   * Default of 2000 per batch. Values of zero or less are not checked by the setter.
   */
  int mBranchingBatchSize = 2000;

  /**
   * Set the batch size used for branching queries.
   **/
  public void setBranchingBatchSize( int pSize ) {
    mBranchingBatchSize = pSize;
  }

  /**
   * Return the batch size used for branching queries.
   **/
  public int getBranchingBatchSize() {
    return mBranchingBatchSize;
  }

  boolean mRemoveReferencesToItemBeforeRemoveItem = false;

  /**
   * a bean property to determine whether you want to remove references to the item before
   * you remove the item.
   **/
  public boolean isRemoveReferencesToItemBeforeRemoveItem() {
    return mRemoveReferencesToItemBeforeRemoveItem;
  }

  /**
   * set indication of whether you want to remove references to the item before you remove the item.
   **/
  public void setRemoveReferencesToItemBeforeRemoveItem(boolean pRemoveReferencesToItemBeforeRemoveItem) {
    mRemoveReferencesToItemBeforeRemoveItem = pRemoveReferencesToItemBeforeRemoveItem;
  }

  boolean mPreloadItemTypeProperties = false;

  /**
   * a bean property to determine whether to preload item type properties on a CurrentVersionItem.
   **/
  public boolean isPreloadItemTypeProperties() {
    return mPreloadItemTypeProperties;
  }

  /**
   * set indication of whether to preload item type properties on a CurrentVersionItem.
   **/
  public void setPreloadItemTypeProperties(boolean pPreloadItemTypeProperties) {
    mPreloadItemTypeProperties = pPreloadItemTypeProperties;
  }

  /**
   * The maximum amount time the head of line cache will return data before forcing an 
   * HoL query - Default is one hour
   **/
  long mMaxHeadOfLineCacheTimeout = 1 * 60 * 60 * 1000;
  public long getMaxHeadOfLineCacheTimeout() {
    return mMaxHeadOfLineCacheTimeout;
  }
  public void setMaxHeadOfLineCacheTimeout(long pMaxHeadOfLineCacheTimeout) {
    this.mMaxHeadOfLineCacheTimeout = pMaxHeadOfLineCacheTimeout;
  }

  /**
   * The maximum amount time for the Current Version Item cache -
   * Default is one hour (In MilliSecond)
   **/
  long mMaxCurrentVersionItemCacheTimeout = 1 * 60 * 60 * 1000;
  public long getMaxCurrentVersionItemCacheTimeout() {
    return mMaxCurrentVersionItemCacheTimeout;
  }
  public void setMaxCurrentVersionItemCacheTimeout(long pMaxCurrentVersionItemCacheTimeout) {
    this.mMaxCurrentVersionItemCacheTimeout = pMaxCurrentVersionItemCacheTimeout;
  }


  /**
   * Whether to sort workspace and branch separately (default true)
   **/
  boolean mSortWorkspaceAndBranchSeparately = true;
  public boolean isSortWorkspaceAndBranchSeparately() {
    return mSortWorkspaceAndBranchSeparately;
  }

  public void setSortWorkspaceAndBranchSeparately(boolean pSortWorkspaceAndBranchSeparately) {
    mSortWorkspaceAndBranchSeparately = pSortWorkspaceAndBranchSeparately;
  }

  boolean mUseNotExistsCountQuery = true;
  /**
   * bean property: useNotExistsCountQuery
   * 
   * @return Whether or not this repository should use a count
   *         query with a subquery in the where clause, or a count
   *         on a subquery containing a minus operator.
   */
  public boolean isUseNotExistsCountQuery () {
    return mUseNotExistsCountQuery;
  } 

  /**
   * bean property: useNotExistsCountQuery
   * 
   * @param pUseNotExistsCountQuery - A boolean indicating whether to use a query
   * with a not exists subquery in it (true), or to use a select
   * count over a select minus another select.
   */
  public void setUseNotExistsCountQuery ( boolean pUseNotExistsCountQuery ) {
    mUseNotExistsCountQuery = pUseNotExistsCountQuery;
  }

  /**
   * The wrapped GSA repository.
   **/
  GSARepository mWrappedRepository;

  /**
   * Set the wrapped repository and register this repository
   * as its version repository wrapper.
   **/
  public void setWrappedRepository(GSARepository pWrappedRepository) {
    // A null argument clears this field but leaves any earlier wrapped repository still registered
    // with this wrapper.
    mWrappedRepository = pWrappedRepository;
    if( mWrappedRepository != null ) {
      // The back-reference lets the wrapped GSARepository find this versioning wrapper, so the two
      // must be set as a pair.
      mWrappedRepository.setVersionRepositoryWrapper(this);
    }
  }

  public GSARepository getWrappedRepository() {
    return mWrappedRepository;
  }

  //-------------------------------------

  /**
   * Filter out deleted items? Defaults to "true".
   */
  static ThreadLocal sFilterDeleted = new ThreadLocal() {
      public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";

      // Each thread starts with filtering on. setFilterDeleted changes only the calling thread's
      // value, and the value stays in place for later work on a pooled thread until it is set
      // back.
      protected synchronized Object initialValue() {
        return Boolean.TRUE;
      }
    };

  public static void setFilterDeleted( boolean pFilterDeleted ) {
    // Only the calling thread is affected. Other threads keep their own value, which defaults to
    // true.
    sFilterDeleted.set( new Boolean( pFilterDeleted ) );
  }

  public static boolean getFilterDeleted() {
    // The cast is safe because only Boolean values are ever stored, by initialValue and
    // setFilterDeleted.
    return ((Boolean) sFilterDeleted.get()).booleanValue();
  }

  //-------------------------------------

  /**
   * Whether a merge is in progress on this thread. Defaults to "false".
   */
  static ThreadLocal sMergeInProgress = new ThreadLocal() {
      public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";

      // Each thread starts with no merge in progress. The value is per thread, so a merge on one
      // thread is never visible to another.
      protected synchronized Object initialValue() {
        return Boolean.FALSE;
      }
    };

  //-------------------------------------

  /**
   * Per-thread properties to ignore on checkout clone. Defaults to null.
   */
  static ThreadLocal sIgnorePropertiesOnCheckoutClone = new ThreadLocal() {
      public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";

      // Null means no properties are ignored. Readers of this value must handle null, since every
      // thread starts with it.
      protected synchronized Object initialValue() {
        return null;
      }
    };


  //-------------------------------------
  // public methods for repository interface
  //-------------------------------------

  /**
   * <p>
   * Returns the RepositoryItem with the given id in the default view.
   * <p>
   *
   * @param pId the id of the repository item to get
   *
   * @return the repository item.  Returns null if one isn't found.
   **/
  public RepositoryItem getItem( String pId ) 
    throws RepositoryException 
  {
    return getItem( pId, getDefaultViewName() );
  }

  /**
   * <p>
   * Returns the RepositoryItem with the given id and item descriptor.
   * <p>
   *
   * @param pId the id of the repository item to get
   * @param pDescriptorName name of the item descriptor
   *
   * @return the repository item.  Returns null if one isn't found.
   **/
  public RepositoryItem getItem( String pId, String pDescriptorName ) 
    throws RepositoryException 
  {
    // A null id throws instead of returning null. Only a well-formed id that matches no version
    // yields null.
    if( pId == null ) {
      throw new RepositoryException( format( "ERR_NULL_ID" ) );
    }
    VersionItemDescriptor desc = getVersionDescriptor( pDescriptorName );

    // A null versioned descriptor means the type is not versioned, so the read is handed unchanged
    // to GSARepository.
    if( desc == null ) {
      return super.getItem( pId, pDescriptorName );
    }
    else {
      GSAId id = desc.stringToRawId( pId );
      DevelopmentLine cl = getCurrentDevelopmentLine();
      boolean isWS = ( cl instanceof Workspace );
      boolean filter = ((Boolean) sFilterDeleted.get()).booleanValue();
      // The deleted-item filter is read from this thread's flag, so a caller that turned it off
      // with setFilterDeleted(false) on this thread also gets items the version layer would
      // otherwise hide. isWS tells the lookup whether the current line is a Workspace; it is false
      // for a Snapshot, a plain branch or a null line.
      GSAItem ci = desc.getVersionItem( id , false , cl , isWS, filter );

      // A null from the version lookup is reported to the caller as "not found", the same result
      // as a missing id, rather than as an error.
      if( ci == null ) {
        // Handle as if not found
        return null;
      }
      else {
        // A Snapshot is passed in the snapshot argument with the line argument null. Any other
        // line, including null, goes in the line argument with the snapshot argument null, so
        // exactly one of the two is ever set.
        if( cl instanceof Snapshot ) {
          return desc.getOrCreateCurrentVersionItem( id, ci, null, (Snapshot) cl );
        }
        else {
          return desc.getOrCreateCurrentVersionItem( id, ci, cl, null );
        }
      }
    }
  }

  /**
   * Retrieves multiple versionable items from the repository
   * using the default view.
   *
   * @param pIds - an array containing key names for objects in the repository.
   *
   * @throws RepositoryException caused by RDBMS errors, or inability
   *         to locate items in the repository
   *
   * @return an array of Items that correspond to the given set of id's
   *         in pIds.
   **/
  public RepositoryItem[] getItems( String[] pIds )
    throws RepositoryException
  {
    return getItems( pIds, getDefaultViewName() );
  }

  /**
   * Retrieves many versionable items from the repository given a 
   * given item descriptor.
   *
   * @param pIds An array of string ids of items to retrieve from
   *        the repository.
   * @param pDescriptorName the name of the item descriptor which
   *        defines the metadata for the items with respect to the 
   *        current repository
   *
   * @throws RepositoryException thrown when we cannot access the repository
   *         or when pIds is null.
   *
   * @return an array of Items that correspond to the given set of id's
   *         in pIds.
   *
   **/
  public RepositoryItem[] getItems( String[] pIds, String pDescriptorName )
    throws RepositoryException
  {
    // Only a null array is rejected here. Null entries inside the array are passed one by one to
    // stringToRawId.
    if( pIds == null ) {
      throw new RepositoryException( format( "ERR_NULL_ID" ) );
    }

    VersionItemDescriptor desc = getVersionDescriptor( pDescriptorName );
    if( desc == null ) {
      return super.getItems( pIds, pDescriptorName );
    }
    else {
      // Convert our string ids to GSAId's
      GSAId[] ids = new GSAId[ pIds.length ];
      // Each string id is converted with the versioned descriptor, so the resulting GSAId array
      // has the same length and order as pIds.
      for( int i = 0; i < pIds.length; i++ ) {
        ids[ i ] = desc.stringToRawId( pIds[ i ] );
      }

      // This resolves to the GSAId[] overload, not back to this method, so there is no recursion.
      return getItems( ids, pDescriptorName );
    }
  }

  /**
   * Retrieves items from the repository.  For versioned descriptors the
   * lazy loading flag is ignored.
   *
   * @param pIds an array of string representations of identity values
   *        that uniquely identify an item in this repository.
   * @param pDescriptorName the item descriptor that describes the 
   *        metadata of the items we'll retrieve
   * @param pAllowLazyLoading a boolean flag that indicates whether
   *        lazy loading is allowed
   *
   * @throws RepositoryException when we cannot access the repository
   *
   * @return an array corresponding to all items with the request identites
   *         in this repository.
   **/
  public RepositoryItem[] getItems( String[] pIds, String pDescriptorName,
                  boolean pAllowLazyLoading )
    throws RepositoryException
  {
    VersionItemDescriptor desc = getVersionDescriptor( pDescriptorName );
    if( desc == null ) {
      return super.getItems( pIds, pDescriptorName, pAllowLazyLoading );
    }
    else {
      // For versioned descriptors pAllowLazyLoading is dropped and the eager two-argument path is
      // always used.
      return getItems( pIds, pDescriptorName );
    }
  }

  /**
   * Overrides Repository.
   *
   * @return the name of the default view
   **/
  public String getDefaultViewName()
  {
    // This adds no behaviour of its own. It only exposes the GSARepository result through this
    // class.
    return super.getDefaultViewName();
  }

  /**
   * overrides repository
   *
   * @return an array of strings of view names supported by this repository.
   **/
  public String[] getViewNames()
  {
    return super.getViewNames();
  }

  /**
   * <p>
   * Returns the repository view with the given view name.
   * <p>
   *
   * @param pName the name of the view to get
   *
   * @return the view with the given name.
   **/
  public RepositoryView getView( String pName )
    throws RepositoryException
  {
    return super.getView( pName );
  }

  //=====================================
  // RepositoryImpl Methods
  //=====================================

  /**
   * <p>
   * Returns an array of item descriptor names that this repository knows about.
   * <p>
   *
   * @return the item descriptor name
   **/
  public String[] getItemDescriptorNames()
  {
    return super.getItemDescriptorNames();
  }

  /**
   * <p>
   * Returns the RepositoryItemDescriptor with the given name.
   * <p>
   *
   * @param pName the name of the repository item descriptor to get
   *
   * @return the item descriptor.  Returns null if one isn't found.
   **/
  public RepositoryItemDescriptor getItemDescriptor( String pName )
    throws RepositoryException
  {
    // This is plain delegation. Versioned descriptors are looked up separately through
    // getVersionDescriptor.
    return super.getItemDescriptor( pName );
  }


  //=====================================
  // Overrides
  //=====================================

  /**
   * Returns the modifiable version of the item with the given id
   * in the default view.
   *
   * @param pId the id of the item
   *
   * @return the Modifiable version of the item, or null if not found.
   **/
  public MutableRepositoryItem getItemForUpdate( String pId )
    throws RepositoryException
  {
    // The default view name is used as the item descriptor name, so versioning applies only if
    // that descriptor is versioned.
    return getItemForUpdate( pId, getDefaultViewName() );
  }

  /**
   * Returns the modifiable version of the item with the given id
   * and item descriptor, taken from the current development line.
   *
   * @param pId the id of the item
   * @param pDescriptorName the name of the item descriptor
   *
   * @return the Modifiable version of the item, or null if not found.
   **/
  public MutableRepositoryItem getItemForUpdate( String pId, String pDescriptorName )
    throws RepositoryException
  {
    // A null id is rejected with an exception, while an id that matches nothing returns null.
    if( pId == null ) {
      throw new RepositoryException( format( "ERR_NULL_ID" ) );
    }
    VersionItemDescriptor desc = getVersionDescriptor( pDescriptorName );
    // Descriptors that are not versioned bypass the version logic and get the plain GSARepository
    // update behaviour.
    if( desc == null ) {
      return super.getItemForUpdate( pId, pDescriptorName );
    }
    else {
      MutableRepositoryItem modifiedClone = null;
      GSAId id = desc.stringToRawId( pId );
      // Unlike getItem, this lookup passes true as its second argument, always passes false for
      // the workspace flag, and always passes true for the filter. The thread-local deleted-item
      // flag is never consulted here.
      GSAItem ci = desc.getVersionItem( id, true, getCurrentDevelopmentLine(), false, true );
      if( ci == null ) {
        // Handle as if not found
        return null;
      }
      else {
        // The current line is always passed in the line argument and the snapshot argument is
        // always null, even when the current line is a Snapshot. getItem handles that case
        // differently.
        modifiedClone = desc.getOrCreateCurrentVersionItem( id, ci, getCurrentDevelopmentLine(), null );
      }

      return modifiedClone;
    }
  }

  /**
   * Returns the modifiable versions of the items with the given ids
   * in the default view.
   *
   * @param pIds An array of string ids of items to retrieve from
   *        the repository.
   *
   * @return the Modifiable versions of the items.
   **/
  public MutableRepositoryItem[] getItemsForUpdate( String[] pIds )
    throws RepositoryException
  {
    // This uses the default view name as the descriptor name, the same way
    // getItemForUpdate(String) does.
    return getItemsForUpdate( pIds, getDefaultViewName() );
  }




  // ---------------------------
  // Method Overrides
  // ---------------------------

  @Override
  public MutableRepositoryItem[] getItemsForUpdate(String[] pIds,
      String pDescriptorName) throws RepositoryException {

    // A null array is an error, but null entries inside it are allowed and skipped below.
    if (pIds == null)
      throw new RepositoryException(format("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor(pDescriptorName);
    if (descriptor == null)
      return super.getItemsForUpdate(pIds, pDescriptorName);

    // Look up each id for update
    ArrayList<MutableRepositoryItem> items = new ArrayList<MutableRepositoryItem>(pIds.length);
    // Null ids and ids with no item are dropped, so the result can be shorter than pIds and its
    // positions need not match pIds. When nothing is found the method returns null, not an empty
    // array.
    for (int i = 0; i < pIds.length; i++) {

      // skip over ids that are null
      if (pIds[i] == null)
        continue;

      // get the item and add it to the list if not null
      MutableRepositoryItem item = getItemForUpdate(pIds[i], pDescriptorName);
      if (item != null)
        items.add(item);
    }

    // return an array of items or null if there were none
    if (items.size() == 0)
      return null;
    MutableRepositoryItem[] itemsArray = new MutableRepositoryItem[items.size()];
    return items.toArray(itemsArray);
  }

  @Override
  public MutableRepositoryItem createItem(String pDescriptorName)
      throws RepositoryException {

    VersionItemDescriptor descriptor = getVersionDescriptor(pDescriptorName);
    if (descriptor == null)
      return super.createItem(pDescriptorName);

    // The descriptor issues the new id, and the GSAId overload does the versioned creation.
    GSAId id = descriptor.getNewId();
    return createItem(id, pDescriptorName);
  }

  @Override
  public MutableRepositoryItem createItem(String pId, String pDescriptorName)
      throws RepositoryException {

    if (pId == null)
      throw new RepositoryException(format("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor(pDescriptorName);
    if (descriptor == null)
      return super.createItem(pId, pDescriptorName);

    // The string id is converted to the descriptor's raw GSAId form before the versioned create.
    GSAId vid = descriptor.stringToRawId(pId);
    return createItem(vid, pDescriptorName);
  }


  /**
   * If in a workspace, this will merge in the asset. Otherwise it will throw a
   * RepositoryException.
   * 
   * @param pItem
   *          the item the user wants added.
   * @param pDescriptorName
   *          the name of the descriptor that owns the item they wish added.
   * @return the repository item that was added.
   * @exception RepositoryException
   *              if the input item is null or of the wrong type, or the
   *              current line is not an open workspace
   * @see atg.repository.Repository#addItem(atg.repository.MutableRepositoryItem)
   */
  @Override
  public RepositoryItem addItem(RepositoryItem pItem, String pDescriptorName)
      throws atg.repository.RepositoryException {

    if (pItem == null) {
      throw new RepositoryException(format("ERR_NULL_ITEM"));
    }
    VersionItemDescriptor descriptor = getVersionDescriptor(pDescriptorName);
    if (descriptor == null) {
      // if the requested descriptor is not for a version-enabled item delegate
      // to super
      MutableRepositoryItem item = null;
      // A ClassCastException from this cast is rethrown as a RepositoryException that names the
      // item's class.
      try {
        item = (MutableRepositoryItem) pItem;
      } catch (ClassCastException cce) {
        // the input item is not mutable throw an exception
        throw new RepositoryException(format("ERR_INVALID_ITEM", pItem
            .getClass().getName()));
      }
      return super.addItem(item);
    }

    // The input item has to be of type CurrentVersionItem
    if (!(pItem instanceof CurrentVersionItem)) {
      throw new RepositoryException(formatMsg("addItemInvalidType", pItem
          .getClass().getName()));
    }
    CurrentVersionItem cvi = (CurrentVersionItem) pItem;

    // Only a Workspace that is not checked in accepts new assets. Any other line, or no line at
    // all, falls through to the devlineNotWorkspace exception at the end.
    DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine();

    // error out if not in an open workspace
    if (cl instanceof Workspace && !((Workspace) cl).isCheckedIn()) {
      Workspace ws = (Workspace) cl;

      // Get the internal MutableRepositoryItem that hasn't yet been added to
      // the repository
      MutableRepositoryItem current = (MutableRepositoryItem) cvi
          .getTransientItem();

      // With no transient item the asset has already been added. The input item is returned
      // unchanged, no transaction is begun and only a warning is logged.
      if (current == null) {
        if (isLoggingWarning()) {
          String msg = formatMsg("addNonTransientItem", pDescriptorName,
              pItem.getRepositoryId());
          logWarning(msg);
        }
        return pItem;
      }

      RepositoryItem answer = pItem;

      // success stays false until the last step of the try block, so any exception before that
      // makes td.end(!success) roll the transaction back.
      TransactionDemarcation td = new TransactionDemarcation();
      boolean success = false;
      try {
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
        String createdIn = (String) current.getPropertyValue(
            getWorkspaceColumnName());
        Integer version = (Integer) current.getPropertyValue(
            getAssetVersionColumnName());

        // An item may only be added in the workspace it was created in. The other workspace is
        // looked up only to name it in the message, and a failed lookup leaves that name null.
        if (!(ws.getID().equals(createdIn))) {
          Workspace ciw = null;
          try {
            ciw = this.getVersionManager().getWorkspaceByID(createdIn);
          } catch (VersionException ve) {
            // the workspace name is only used in the message
          }
          throw new RepositoryException(formatMsg("addItemDifferentLine",
              ws.getName(), ciw == null ? null : ciw.getName()));
        }

        // Add the asset through the wrapped repository.
        GSAItem added = (GSAItem) getWrappedRepository().addItem(current);

        // Set the internal MutableRepositoryItem to null now that it has
        // been added.
        cvi.setTransientItem(null);

        // Check to see if the history id (or representative property) has changed.
        // If so then we need to setup a new currentmutableversionitem.
        Object idval = added.getPropertyValue(descriptor.getHistoryIdProperty());
        // If the stored history id differs from the id the caller holds, a new CurrentVersionItem
        // is built for it and returned instead. Callers must use the return value rather than
        // pItem.
        if (!idval.toString().equals(pItem.getRepositoryId())) {
          GSAId historyId = (idval instanceof GSAId)
              ? (GSAId) idval : descriptor.generateGSAId(idval);
          cvi = descriptor.getOrCreateCurrentVersionItem(
              historyId, added, cl, (Snapshot)null);
          answer = cvi;
        }

        // Create a RepositoryWorkingVersionItem for the version addition
        // data.
        RepositoryWorkingVersionItem rwvi = createRepositoryWorkingVersionItem(
            answer.getRepositoryId(), added, descriptor, null);

        ws.addNewAsset(VersionManagerURI.REPOSITORY_ITEM, rwvi,
            getRepositoryName(), pDescriptorName, version);

        // Send a property change event.
        descriptor.sendPropertiesChangedEvent(cvi, PropertiesChangedEvent.INSERT, null);
        success = true;

      } catch (VersionException ve) {
        if (isLoggingError())
          logError(ve);
        throw new atg.repository.RepositoryException(ve);
      } catch (TransactionDemarcationException tde) {
        if (isLoggingError())
          logError(tde);
        throw new atg.repository.RepositoryException(tde);
      } finally {
        try {
          // A failure to end the transaction is only logged. The method still returns answer.
          td.end(!success);
        } catch (TransactionDemarcationException tde) {
          if (isLoggingError())
            logError(tde);
        }
      }
      return answer;
    }

    // We are not in a workspace, throw an exception
    String lineName = (cl == null) ? "null" : cl.getName();
    // The message uses the literal "null" when there is no current development line.
    throw new RepositoryException(formatMsg("devlineNotWorkspace", lineName));
  }


  @Override
  public RepositoryItem addItem(MutableRepositoryItem pItem)
      throws atg.repository.RepositoryException {

    if (pItem == null) {
      throw new RepositoryException(format("ERR_NULL_ITEM"));
    }
    RepositoryItemDescriptor tmp = pItem.getItemDescriptor();
    // Items whose descriptor is not version-enabled go to the GSA repository unchanged.
    if (!(tmp instanceof VersionItemDescriptor)) {
      // if the requested descriptor is not for a version-enabled item delegate
      // to super
      return super.addItem(pItem);
    }
    VersionItemDescriptor descriptor = (VersionItemDescriptor) tmp;

    if (!(pItem instanceof CurrentVersionItem))
      throw new RepositoryException(formatMsg("addItemInvalidType", pItem
          .getClass().getName()));
    CurrentVersionItem cvi = (CurrentVersionItem) pItem;

    DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine();

    // error out if not in an open workspace
    if (cl instanceof Workspace && !((Workspace) cl).isCheckedIn()) {
      Workspace ws = (Workspace) cl;

      // Get the internal MutableRepositoryItem that hasn't yet been added to
      // the repository
      MutableRepositoryItem current = (MutableRepositoryItem) cvi
          .getTransientItem();

      // An item that is already added is returned as is, with a warning and without starting a
      // transaction.
      if (current == null) {
        if (isLoggingWarning()) {
          String msg = formatMsg("addNonTransientItem",
              descriptor.getItemDescriptorName(), pItem.getRepositoryId());
          logWarning(msg);
        }
        return pItem;
      }

      RepositoryItem answer = pItem;

      TransactionDemarcation td = new TransactionDemarcation();
      boolean success = false;
      try {
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
        String createdIn = (String) current.getPropertyValue(
            getWorkspaceColumnName());
        Integer version = (Integer) current.getPropertyValue(
            getAssetVersionColumnName());

        // As in the other addItem, the item must have been created in this workspace. This message
        // also includes the transient item's text.
        if (!(ws.getID().equals(createdIn))) {
          Workspace ciw = null;
          try {
            ciw = this.getVersionManager().getWorkspaceByID(createdIn);
          } catch (VersionException ve) {
            // the workspace name is only used in the message
          }
          throw new RepositoryException(formatMsg("addItemDifferentLine",
              ws.getName(), ciw == null ? null : ciw.getName(),
              current.toString()));
        }

        // Is this item a dynamic subtype descriptor item? If yes then we
        // need to create or updated the versioned descriptor to reflect
        // the repository item.
        if (current.getItemDescriptor().getItemDescriptorName()
           .equals("das_gsa_dynamic_type"))
          handleAddDynamicSubTypeRepositoryItem(current);

        // Is this item a dynamic property item? If yes then we need
        // to create or update the versioned itemdescriptor to reflect
        // an updated set of properties for the descriptor.
        else if (current.getItemDescriptor().getItemDescriptorName()
            .equals("das_gsa_dynamic_prop"))
          handleNewDynamicPropertyRepositoryItem(current, true);

        // Add the asset through the wrapped repository.
        GSAItem added = (GSAItem) getWrappedRepository().addItem(current);

        // Set the internal MutableRepositoryItem to null now that it has
        // been added.
        cvi.setTransientItem(null);

        // Check to see if the history id (or representative property) has changed.
        // If so then we need to setup a new currentmutableversionitem.
        Object idval = added.getPropertyValue(descriptor.getHistoryIdProperty());
        // A changed history id replaces the returned item, so callers should keep the return
        // value.
        if (!idval.toString().equals(pItem.getRepositoryId())) {
          GSAId historyId = (idval instanceof GSAId)
              ? (GSAId) idval : descriptor.generateGSAId(idval);
          cvi = descriptor.getOrCreateCurrentVersionItem(
              historyId, added, cl, (Snapshot)null);
          answer = cvi;
        }

        // Create a RepositoryWorkingVersionItem for the version addition
        // data.
        RepositoryWorkingVersionItem rwvi = createRepositoryWorkingVersionItem(
            answer.getRepositoryId(), added, descriptor, null);

        ws.addNewAsset(VersionManagerURI.REPOSITORY_ITEM, rwvi, getRepositoryName(),
            descriptor.getItemDescriptorName(), version);

        // Must stay the last statement in the try, so every earlier failure rolls back.
        success = true;
      } catch (VersionException ve) {
        if (isLoggingError()) {
          logError(ve);
        }
        throw new atg.repository.RepositoryException(ve);
      } catch (TransactionDemarcationException tde) {
        if (isLoggingError()) {
          logError(tde);
        }
        throw new atg.repository.RepositoryException(tde);
      } finally {
        try {
          td.end(!success);
        } catch (TransactionDemarcationException tde) {
          if (isLoggingError()) {
            logError(tde);
          }
        }
      }
      // Unlike the other addItem, the event is sent only after the transaction has ended. It is
      // never sent when the try block threw.
      descriptor.sendPropertiesChangedEvent(cvi,
          PropertiesChangedEvent.INSERT, null);
      return answer;
    }

    // We are not in a workspace, throw an exception
    String lineName = (cl == null) ? "null" : cl.getName();
    throw new RepositoryException(formatMsg("devlineNotWorkspace", lineName));
  }


  @Override
  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {

    if (pItem == null) {
      throw new RepositoryException(format("ERR_NULL_ITEM"));
    }

    RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();
    if (!(descriptor instanceof VersionItemDescriptor)) {
      super.updateItem(pItem);
      return;
    }

    VersionItemDescriptor vd = (VersionItemDescriptor) descriptor;

    GSAItem working = null;

    // Only CurrentVersionItems and RepositoryVersionItemImpl working items can be updated. Any
    // other type is rejected below.
    if (pItem instanceof CurrentVersionItem) {

      // A transient item that has not been added yet has nothing to update.
      if (((CurrentVersionItem) pItem).getTransientItem() != null)
        return;

      // The working version is read from the current line only, without parent lines, and with
      // deleted versions filtered.
      GSAId id = vd.stringToRawId(pItem.getRepositoryId());
	  working = vd.getVersionItem(id, false, getCurrentDevelopmentLine(), false, true);
    } else if (pItem instanceof RepositoryWorkingVersionItem
        && pItem instanceof RepositoryVersionItemImpl) {
      // A working version item already wraps its GSAItem, so no lookup is needed.
      working = ((RepositoryVersionItemImpl) pItem).getVersionItem();
    } else {
      throw new RepositoryException(formatMsg("updateItemInvalidType",
          pItem.getClass().getName()));
    }

    // When no working version exists in this line, the call returns without updating anything.
    if (working != null) {

      // Check for a dynamic subtype (sub-item descriptor) item. If one
      // is found then the descriptor properties need to be handled based
      // upon whether the item has been deleted or updated.
      if (working.getItemDescriptor().getItemDescriptorName().equals(
          "das_gsa_dynamic_type")) {

        // A deleted dynamic type has its descriptor changes removed, while a live one is validated
        // before the update.
        if (this.isVersionDeleted(working))
          handleRemoveDynamicSubTypeRepositoryItem(working);
        else
          validateUpdatedDynamicSubTypeRepositoryItem(working);
      }

      // Check for a dynamic prop (item property) item. If one
      // is found then the descriptor properties need to be handled based
      // upon whether the item has been deleted or updated.
      else if (working.getItemDescriptor().getItemDescriptorName().equals(
          "das_gsa_dynamic_prop")) {

        if (this.isVersionDeleted(working))
          handleRemoveDynamicPropertyRepositoryItem(working);
        else
          validateUpdatedDynamicPropertyRepositoryItem(working);
      }

      // update through the version item's own descriptor
      ((GSAItemDescriptor) working.getItemDescriptor()).updateItem(working);
    }
  }

  @Override
  public void removeItem(String pId) throws RepositoryException {
    // Without a descriptor name, the default view's descriptor is used.
    removeItem(pId, getDefaultViewName());
  }


  @Override
  public void removeItem(String pId, String pDescriptorName)
      throws RepositoryException {

    if (pId == null)
      throw new RepositoryException(format("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor(pDescriptorName);
    if (descriptor == null) {
      super.removeItem(pId, pDescriptorName);
      return;
    }

    // Versioned removal works on the raw GSAId form of the string id.
    GSAId id = descriptor.stringToRawId(pId);
    removeItem(id, pDescriptorName);
  }


  // ---- Content item methods ----

  @Override
  public ContentRepositoryItem getItemByPath(String pPath)
      throws RepositoryException {

    // search the top-level content descriptors and return the first
    // matching content item
    for (int i = 0; i < getContentItemDescriptors().length; i++) {
      GSAItemDescriptor d = getContentItemDescriptors()[i];
      RepositoryItem item;
      // Only descriptors with no parent, or whose parent is not a content descriptor, are
      // searched. The first match in array order wins.
      if (d.getParentItemDescriptor() == null || !d.getParentDescriptor().isContent()) {
        if ((item = d.getItemByPath(pPath)) != null
            && item instanceof ContentRepositoryItem) {
          return (ContentRepositoryItem) item;
        }
      }
    }
    // Null means no top-level content descriptor has an item at this path.
    return null;
  }


  @Override
  public ContentRepositoryItem[] getItemsByPath(String[] pPaths)
      throws RepositoryException {

    // A null path array gives null, whereas getFoldersByPath gives an empty array.
    if (pPaths == null)
      return null;
    ContentRepositoryItem[] items = new ContentRepositoryItem[pPaths.length];
    for (int i = 0; i < items.length; i++) {
      // Paths with no item leave a null entry, so positions stay aligned with pPaths.
      items[i] = getItemByPath(pPaths[i]);
    }
    return items;
  }


  @Override
  public ContentRepositoryFolder getRootFolder() throws RepositoryException {

    // Get the folder item descriptor.
    GSAItemDescriptor fid = getFolderItemDescriptor();
    // if there is no folder item descriptor then return null;
    if (fid == null)
      return null;

    // Return the root folder.
    return (ContentRepositoryFolder) fid.getItemByPath(getPathSeparator());
  }

  @Override
  public ContentRepositoryFolder getFolder(String pId)
      throws RepositoryException {

    // Get the folder item default descriptor.
    GSAItemDescriptor fid = getFolderItemDescriptor();
    // if there is no folder item, then return null.
    if (fid == null)
      return null;

    // Return item as a content repository folder.
    return (ContentRepositoryFolder) getItem(pId, fid.getItemDescriptorName());
  }

  @Override
  public ContentRepositoryFolder[] getFolders(String[] pIds)
      throws RepositoryException {

    GSAItemDescriptor fid = getFolderItemDescriptor();
    // With no folder descriptor or a null id array, an empty array is returned rather than null.
    if (fid == null || pIds == null)
      return new ContentRepositoryFolder[0];

    ContentRepositoryFolder[] items = new ContentRepositoryFolder[pIds.length];
    for (int i = 0; i < items.length; i++) {
      // Ids with no folder leave a null entry at the same position.
      items[i] = getFolder(pIds[i]);
    }
    return items;
  }


  @Override
  public ContentRepositoryFolder getFolderByPath(String pPath)
      throws RepositoryException {

    // Get the folder item descriptor.
    GSAItemDescriptor fid = getFolderItemDescriptor();
    // if there is no folder item descriptor then return null;
    if (fid == null)
      return null;

    // Return the folder at the path.
    return (ContentRepositoryFolder) fid.getItemByPath(pPath);

  }


  @Override
  public ContentRepositoryFolder[] getFoldersByPath(String[] pPaths)
      throws RepositoryException {

    // Get the folder item default descriptor.
    GSAItemDescriptor fid = getFolderItemDescriptor();
    // With no folder descriptor or a null path array, an empty array is returned rather than null.
    if (fid == null || pPaths == null)
      return new ContentRepositoryFolder[0];

    // Return an array of folders.
    ContentRepositoryFolder[] items = new ContentRepositoryFolder[pPaths.length];
    for (int i = 0; i < items.length; i++) {
      items[i] = getFolderByPath(pPaths[i]);
    }
    return items;
  }



  @Override
  public String getPathSeparator() {
    return super.getPathSeparator();
  }


  /**
   * getItem looks up the repository item by id. Items of a version-enabled
   * descriptor are looked up as versions in the current development line
   * and returned as CurrentVersionItems; other items are looked up by
   * super.getItem.
   * 
   * @param pId
   *          The id of the item to be looked up from the database.
   * @param pDescriptorName
   *          The name of the descriptor that this item corresponds to.
   * @return the RepositoryItem associated with the id.
   */
  @Override
  public RepositoryItem getItem(CompositeKey pId, String pDescriptorName)
      throws RepositoryException {

    // Insure that the input id is not null.
    if (pId == null)
      throw new RepositoryException(format("ERR_NULL_ID"));

    // Get the descriptor instance. If none is found, just pass the
    // request through to the superclass.
    VersionItemDescriptor descriptor = getVersionDescriptor(pDescriptorName);
    if (descriptor == null)
      return super.getItem(pId, pDescriptorName);


    // Get the gsaid instance representing the request. If the request is
    // already a gsaid, use it otherwise generate a gsaid for the request.
    GSAId gid;
    // A GSAId key is used as is, and any other CompositeKey is converted by the descriptor.
    if (pId instanceof GSAId)
      gid = (GSAId)pId;
    else
      gid = descriptor.generateGSAId(pId);

    // Get versioned item.
    DevelopmentLine cl = getCurrentDevelopmentLine();
    // Parent lines are searched only when the current line is a workspace. Snapshots and other
    // lines see only their own versions.
    boolean recurse = (cl instanceof Workspace);
    boolean filterDeleted = (Boolean) sFilterDeleted.get();
    // The lookup honours this thread's sFilterDeleted setting. A snapshot is passed as the
    // snapshot with a null line, and any other line as the line with a null snapshot.
    GSAItem current = descriptor.getVersionItem(gid, false, cl,
        recurse, filterDeleted);

    // if the item was not found return null.
    if (current == null)
      return null;
    else {
      // Use the realized item to create a CurrentVersionItem.
      if (cl instanceof Snapshot)
        return descriptor.getOrCreateCurrentVersionItem(gid, current, null, (Snapshot) cl);
      else
        return descriptor.getOrCreateCurrentVersionItem(gid, current, cl,
            (Snapshot)null);
    }
  }



  /**
   * getItems looks up the repository items by id in general.
   */
  @Override
  public RepositoryItem[] getItems(CompositeKey[] pIds, String pDescriptorName)
      throws RepositoryException {

    // if the input id list is null throw an exception
    if (pIds == null)
      throw new RepositoryException(format("ERR_NULL_ID"));

    VersionItemDescriptor descriptor = getVersionDescriptor(pDescriptorName);
    if (descriptor == null)
      return super.getItems(pIds, pDescriptorName);

    // create a list of gsaid to be used in requesting items from the database
    List<GSAId> gsaids = new ArrayList<GSAId>(pIds.length);
    GSAId gid;
    for (int i = 0; i < pIds.length; i++) {

      if (pIds[i] == null)
        continue;

      // get the id as a gsaid
      if (pIds[i] instanceof GSAId)
        gid = (GSAId) pIds[i];
      else
        gid = descriptor.generateGSAId(pIds[i]);
      // Incomplete ids are dropped without an error.
      if (gid != null && !Utils.isIncompleteId(gid))
        gsaids.add(gid);
    }

    // Get the versioned items for this line, also searching parent lines
    // when in a workspace.
    DevelopmentLine cl = getCurrentDevelopmentLine();
    boolean recurse = (cl instanceof Workspace);
    boolean filterDeleted = (Boolean) sFilterDeleted.get();
    // Parent lines are searched only in a workspace, and deleted versions are filtered per this
    // thread's flag.
    Collection current = descriptor.getVersionItems(gsaids, false, cl, recurse, filterDeleted);

    // Assemble the array needed by the caller.
    List<CurrentVersionItem> answer = new ArrayList<CurrentVersionItem>(current.size());
    Iterator iter = current.iterator();
    while (iter.hasNext()) {

      // get the next item
      GSAItem itm = (GSAItem) iter.next();
      // The returned collection may contain nulls, which are skipped. The result therefore need
      // not have one entry per requested id.
      if (itm == null)
        continue;


      // create the CurrentVersionItem that corresponds to the GSAItem
      Object idval = itm.getPropertyValue(descriptor.getHistoryIdProperty());
      // Each result is keyed by the history id read from the item itself, because results cannot
      // be matched back to pIds by position.
      GSAId historyId = (idval instanceof GSAId)
          ? (GSAId) idval : descriptor.generateGSAId(idval);

      // Create the current version item.
      CurrentVersionItem tmp = null;
      // Snapshots are bound as the snapshot with a null line. Other lines are bound as the line
      // with a null snapshot.
      if (cl instanceof Snapshot) {
        tmp = descriptor.getOrCreateCurrentVersionItem(historyId,
            itm, null, (Snapshot) cl);
      }
      else
        tmp = descriptor.getOrCreateCurrentVersionItem(historyId, itm,
            cl, (Snapshot)null);
      answer.add(tmp);
    }

    // return an array of CurrentVersionItems
    return answer.toArray(new CurrentVersionItem[0]);
  }

  @Override
  public RepositoryItem[] getItems(CompositeKey[] pIds, String pDescriptorName,
      boolean pAllowLazyLoading)
  throws RepositoryException {

    // For version-enabled descriptors pAllowLazyLoading is ignored.
    VersionItemDescriptor descriptor = getVersionDescriptor(pDescriptorName);
    if (descriptor == null)
      return super.getItems(pIds, pDescriptorName, pAllowLazyLoading);
    else
      return getItems(pIds, pDescriptorName);
  }

  /**
   * getItemForUpdate looks up the repository item by id in general.
   */
  @Override
  public MutableRepositoryItem getItemForUpdate(CompositeKey pId,
      String pDescriptorName) throws RepositoryException {

    // make sure the id is not null and throw an exception otherwise
    if (pId == null)
      throw new RepositoryException(format("ERR_NULL_ID"));

    // Get the descriptor instance. If none is found, just pass the
    // request through to the superclass.
    VersionItemDescriptor descriptor = getVersionDescriptor(pDescriptorName);
    if (descriptor == null)
      return super.getItemForUpdate(pId, pDescriptorName);

    // Get the GSAId instance representing the request. If the request is
    // already a GSAId use it, otherwise generate a GSAId for the request.
    GSAId gid;
    // A GSAId key is used as is, and any other key is converted by the descriptor.
    if (pId instanceof GSAId)
      gid = (GSAId)pId;
    else
      gid = descriptor.generateGSAId(pId);
    
    // Get the versioned item for this line and do not include parent lines
    // for versioned items.
    GSAItem working = descriptor.getVersionItem(
        gid, true, getCurrentDevelopmentLine(), false, true);

    // if no working item, then return null.
    if (working == null)
      return null;
    else
      return descriptor.getOrCreateCurrentVersionItem(
          gid, working, getCurrentDevelopmentLine(), (Snapshot) null);
  }

  /**
   * getItemsForUpdate looks up the repository item by id in general.
   */
  @Override
  public MutableRepositoryItem[] getItemsForUpdate(CompositeKey[] pIds,
      String pDescriptorName) throws RepositoryException {

    // if the input id array is null throw an exception
    if (pIds == null)
      throw new RepositoryException(format("ERR_NULL_ID"));


    // Get the descriptor instance. If none is found, just pass the
    // request through to the superclass.
    VersionItemDescriptor descriptor = getVersionDescriptor(pDescriptorName);
    // Non-versioned descriptors go to the GSA repository.
    if (descriptor == null)
      return super.getItemsForUpdate(pIds, pDescriptorName);

    // create a array list of ids for used in constructing the query
    ArrayList ids = new ArrayList(pIds.length);
    // Only null keys are removed. Unlike getItems, keys are passed on without conversion to GSAId
    // or a check for incomplete ids.
    for (int i = 0; i < pIds.length; i++) {
      if (pIds[i] != null)
        ids.add(pIds[i]);
    }

    // Get the versioned items for this line only
    Collection current = descriptor.getVersionItems(ids, true,
        getCurrentDevelopmentLine(), false, true);

    // Assemble the array needed by the caller
    List items = new ArrayList(ids.size());
    Iterator iter = current.iterator();
    while (iter.hasNext()) {
      GSAItem versionItem = (GSAItem) iter.next();
      // Null entries in the returned collection are skipped, so the array can be shorter than
      // pIds.
      if (versionItem != null) {
        // The CurrentVersionItem is keyed by the history id stored on the version item.
        Object tmp = versionItem.getPropertyValue(descriptor.getHistoryIdProperty());
        GSAId gid = (tmp instanceof GSAId)
            ? (GSAId)tmp : descriptor.generateGSAId(tmp);
        items.add(
            descriptor.getOrCreateCurrentVersionItem(gid,
                versionItem, getCurrentDevelopmentLine(), (Snapshot)null));
      }
    }

    // return an array of CurrentMutableRepositoryItems
    if (items.size() == 0)
      return null;
    // Reached only with at least one item. An empty result returns null just above.
    MutableRepositoryItem[] itemsArray = new MutableRepositoryItem[items.size()];
    return (MutableRepositoryItem[]) items.toArray(itemsArray);
  }



  /**
   * Create an item for use with the version repository layer.
   * Confirms that the current line of development is a workspace,
   * and that new rows to be created are inserted in conjunction
   * with a new current version item.
   * @param pId is the key used to create the new row.
   * @param pDescriptorName is the item descriptor to create such row into.
   */
  public MutableRepositoryItem createItem (CompositeKey pId, String pDescriptorName)
    throws RepositoryException {
    // The null check runs before the descriptor lookup, so null ids are rejected for nonversioned
    // descriptors as well.
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));

    // if nonversioned descriptor, just use the default mechanism:
    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);
    if (descriptor == null) {
      return super.createItem (pId, pDescriptorName);
    }

    // transactional now.
    TransactionDemarcation td = new atg.dtm.TransactionDemarcation ();
    CurrentVersionItem createItem = null;
    boolean success = false;
    try {
      // Every versioned method here begins its demarcation in this same mode and ends it in the
      // finally block below.
      td.begin (getTransactionManager(), TransactionDemarcation.REQUIRED);

      // This id has no version column. The versioned row id is built from it further down.
      GSAId id = descriptor.generateGSAId (pId);

      // the current line must be a workspace that is not checked in
      DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine ();
      // A null line fails the instanceof test, so it is reported here as "null" rather than
      // causing a NullPointerException.
      if ((! (cl instanceof Workspace)) ||
          (((Workspace)cl).isCheckedIn())) {
        String lineName = (cl == null) ? "null" : cl.getName ();
        throw new RepositoryException
          (formatMsg ("devlineNotWorkspace", lineName));
      }

      // First, check for the existence of the currently visible version:
      // if a version exists, and it is not deleted, then error, since
      // we can't create something that already exists.  If the version
      // is editable and marked deleted, then revert the version and
      // re-create it.
      GSAItem targetVersion =
        ((VersionItemDescriptor)descriptor.getBaseDescriptor()).getVersionItem
          (id, false, cl, true, false);
      // If a live version exists, creation fails. If a deleted version is editable, it is reverted
      // and then re-created. If a deleted version is not editable, nothing is reverted and a new
      // version is created on top of it.
      if (targetVersion != null) {
        if (! isVersionDeleted(targetVersion)) {
          throw new RepositoryException
            (formatMsg ("errorCreateItemCalledWithExistingID", id,
                        descriptor.getItemDescriptorName()));
        } else if (isVersionEditable(targetVersion)) {
          // _revert_ the item first
          revert ((Workspace)cl, id.toString(), pDescriptorName);
        }
      }

      // get next version:
      int ver = descriptor.getNextVersionId (id);
      // The row key is the caller's key values plus the version number as the last column. For
      // example, key values ("x","y") with ver 3 give ["x","y",3].
      Object []idvals = new Object[pId.getValueCount()+1];
      System.arraycopy (pId.getValues(), 0, idvals, 0,
                        pId.getValueCount());
      idvals[idvals.length-1] = ver;
      GSAId vid =
        descriptor.getWrappedDescriptor().generateGSAId (idvals);

      // The row is created in the wrapped repository under the versioned id. This repository only
      // tracks it through the current-version item.
      MutableRepositoryItem item =
        getWrappedRepository().createItem (vid, pDescriptorName);

      // fill in workspace, branch, etc.
      Branch parentBranch = null;
      try {
        // parentBranch is dereferenced below with no null check, so this line must have a parent
        // branch.
        parentBranch = cl.getParentBranch ();
      } catch (VersionException e) {
        throw new RepositoryException (e);
      }
      // A new working version is owned by this workspace, is not the branch head, is editable and
      // is not deleted.
      item.setPropertyValue (getWorkspaceColumnName(), cl.getID ());
      item.setPropertyValue (getBranchColumnName(), parentBranch.getID ());
      item.setPropertyValue (getIsBranchHeadColumnName(), Boolean.FALSE);
      item.setPropertyValue (getVersionEditableColumnName(), Boolean.TRUE);
      item.setPropertyValue (getVersionDeletedColumnName(), Boolean.FALSE);

      // set the predecessor value based on the version visible
      // in the parent line, prior to checkin.
      if (ver > 1) {
        // The predecessor is read from the parent line, not from the workspace, so it is the
        // version that was visible before this checkout. Version 1, or a version with nothing
        // visible in the parent line, keeps a null predecessor. removeItem relies on that null to
        // revert instead of marking the version deleted.
        GSAItem hob = null;
        try {
          // get predecessor _from_prior_ to checkin:
          hob = descriptor.getVersionItem (id, false, cl.getParentLine(),
                                           false, false);
        } catch (VersionException ve) {
          throw new RepositoryException (ve);
        }

        if (hob != null) {
          item.setPropertyValue (getPredecessorColumnName(),
                                 hob.getPropertyValue
                                 (getAssetVersionColumnName()));
        }
      }

      // register the item with the current version data for this line.
      // No events are sent here.
      createItem = descriptor.getOrCreateCurrentVersionItem (id, (GSAItem)item, cl,
                                                             null);

      // success is set only after every step has completed. Any exception, including a
      // RepositoryException that is not caught here, leaves it false, and the finally block then
      // ends with true to roll back.
      success = true;
    } catch (TransactionDemarcationException e) {
      if (isLoggingError())
        logError (e);
      throw new RepositoryException (e);
    }
    finally {
      // A failure while ending the transaction is only logged. The caller still gets the item, or
      // the original exception.
      try {
        if (success) {
          td.end (false);
        } else {
          td.end (true);
        }
      } catch (TransactionDemarcationException e) {
        if (isLoggingError())
          logError (e);
      }
    }

    // return this item:
    return createItem;
  }

  /**
   * Remove an item checked out to a workspace.  To do this,
   * we edit the item to set the deleted flag, or revert the
   * working version if it has no predecessor.
   */
  public void removeItem (CompositeKey pId, String pDescriptorName)
    throws RepositoryException {
    if (pId == null)
      throw new RepositoryException (format("ERR_NULL_ID"));

    // If not versioned descriptor, call super and return now:
    VersionItemDescriptor descriptor = getVersionDescriptor (pDescriptorName);
    if (descriptor == null) {
      super.removeItem (pId, pDescriptorName);
      return;
    }
    if (isLoggingDebug()) {
      logDebug ("removeItem(" + pDescriptorName +
                   ":" + pId + ")");
    }

    // See about getting a workspace; if none, throw error here:
    DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine ();
    // Unlike createItem, this check runs before the transaction begins, so a bad line throws with
    // no transaction started.
    if ((! (cl instanceof Workspace)) ||
        (((Workspace)cl).isCheckedIn())) {
      String lineName = (cl == null) ? "null" : cl.getName ();
      throw new RepositoryException
        (formatMsg ("devlineNotWorkspace", lineName));
    }
    Workspace ws = (Workspace)cl;

    // is transactional:
    TransactionDemarcation td = new atg.dtm.TransactionDemarcation ();
    boolean success = false;
    try {
      td.begin (getTransactionManager(), TransactionDemarcation.REQUIRED);

      GSAId id = descriptor.generateGSAId (pId);

      // First, handle cascading removal of referenced items
      RepositoryPropertyDescriptor []pds =
        descriptor.getCascadeDeleteProperties();
      // Cascading deletes and clearing references both run before the existence check. They are
      // therefore committed even when the item is then found not to exist.
      if (pds.length > 0) {
        descriptor.removeReferencedItems (id, pds);
      }

      // clear many-to-one references to this item
      RepositoryPropertyDescriptor[] manyProps = descriptor.getManyToOneProperties();
      if(manyProps.length > 0){
        descriptor.clearReferencesToItem(id, manyProps);
      }

      // see if the item exists
      RepositoryItem wrappeditem = getItem(id, descriptor.getItemDescriptorName());

      // remove references to the item first if the repository is configured to
      if(isRemoveReferencesToItemBeforeRemoveItem() && wrappeditem!= null){
        // This is done only when configured and only for an item that exists.
        RepositoryUtils.removeReferencesToItem(wrappeditem);
      }

      if(wrappeditem != null){

        // several cases: 1. item is checked out to us, 2. item
        // is not checked out to us, and not checked out.
        GSAItem working = descriptor.getVersionItem (id, true, ws, false, true);

        // working item is null if nothing was found at all
        if (working == null) {
          // nothing to do
          success = true;
          // Returning inside the try still passes through the finally block, which commits because
          // success is true.
          return;
        }

        // check the predecessor column.  If non-null,
        //   just set the delete flag on this working stuff.
        Object predecessor = working.getPropertyValue (getPredecessorColumnName());

        // A null predecessor means this version was never checked in. Reverting discards it
        // outright instead of leaving a deleted marker for checkin.
        if (predecessor == null) {
          // null handling: revert checkout of the item.

          // version manager wants the NON QUALIFIED repos name?
          String repName =
            mVersionManager.getRepositoryNameInVersionManager (getAbsoluteName());

          // Find the itemDescriptor of the working item.  This
          // may be a different descriptor if the item has been
          // refined.
          String itemDescName = working.getItemDescriptor().getItemDescriptorName();
          // The version number is read through the working item's own descriptor, which can be a
          // refinement of pDescriptorName. The URI below is still built with pDescriptorName.
          Integer versionNum = (Integer) working.getPropertyValue(
            getVersionDescriptor(itemDescName).getAssetVersionProperty().getName());

          VersionManagerURI uri = VersionManagerURI.getURI (
                   mVersionManager.getName(),
                   repName,
                   pDescriptorName,
                   id.toString(), versionNum);

          ws.revert (ws.getWorkingVersion (uri));

          success = true;
          return;
        }

        // Otherwise the row is kept and only flagged as deleted, so that checkin can carry the
        // deletion to the branch.
        working.setPropertyValue (getVersionDeletedColumnName(), Boolean.TRUE);

        getWrappedRepository().updateItem (working);

        // Dynamic type and property items need extra cleanup once they are flagged as deleted.
        if(working.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_type")){
          handleRemoveDynamicSubTypeRepositoryItem(working);
        }
        else if(working.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_prop")){
          handleRemoveDynamicPropertyRepositoryItem(working);
        }

        //now fire the batch listener.
        String vhid = pId.toString();

        RepositoryWorkingVersionItem wv =
          createRepositoryWorkingVersionItem (vhid,
                                              working,
                                              descriptor,
                                              ws);
        descriptor.sendPropertiesChangedEvent (wv, PropertiesChangedEvent.DELETE, null);

        success = true;
      } else {
        // item doesn't exist: nothing to remove
        success = true;
      }
    } catch (RepositoryException re) {
      // log
      String msg = formatMsg ("removeItemFailed", pDescriptorName,
                              pId.toString ());
      // Each failure is logged here and then rethrown wrapped, together with the descriptor name
      // and id.
      if (isLoggingError())
        logError (msg, re);
      throw new RepositoryException (msg, re);
    } catch (VersionException ve) {
      // log
      String msg = formatMsg ("removeItemFailed", pDescriptorName,
                              pId.toString ());
      if (isLoggingError())
        logError (msg, ve);
      throw new RepositoryException (msg, ve);
    } catch (TransactionDemarcationException e) {
      if (isLoggingError())
        logError (e);
      throw new RepositoryException (e);
    }
    finally {
      try {
        if (success) {
          td.end (false);
        } else {
          td.end (true);
        }
      } catch (TransactionDemarcationException e) {
        if (isLoggingError())
          logError (e);
      }
    }
  }

  /**
   * make a bulk load operation on the repository;
   * loads the items eagerly through getItems
   */
  public void loadBatch (LoadBatchItem []pItems, String pItemDescName)
    throws RepositoryException {
    // An empty pItems array gives an empty ids array, which is still passed to getItems.
    String []ids = new String[pItems.length];
    for (int i = 0; i < pItems.length; i++) {
      ids[i] = pItems[i].getRepositoryId ();
    }
    try {
      // The eager strategy applies only for the duration of getItems. The pop in the finally block
      // keeps the strategy stack balanced even when loading throws.
      LoadingStrategyContext.pushLoadStrategy
        ("eager");
      getItems (ids, pItemDescName);
    } finally {
      LoadingStrategyContext.popLoadStrategy();
    }
  }

  /**
   * set the data source; on super and on the wrapped repository
   */
  public void setDataSource (DataSource pDataSource) {
    // This repository is configured first, then the wrapped one. The wrapped repository may not
    // exist yet when properties are set, and in that case it is skipped here. The same pattern is
    // used by every setter below.
    super.setDataSource (pDataSource);

    // now set the wrapped repository:
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setDataSource (pDataSource);
  }

  /**
   * set the default text search format; on super and on the wrapped repository
   */
  public void setDefaultTextSearchStringFormat (String pDefaultTextSearchStringFormat) {
    super.setDefaultTextSearchStringFormat (pDefaultTextSearchStringFormat);

    // now set the wrapped repository:
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setDefaultTextSearchStringFormat (pDefaultTextSearchStringFormat);
  }

  /**
   * set up the disable item caches property
   */
  public void setDisableItemCachesAtStartup (boolean pDisableItemCachesAtStartup) {
    super.setDisableItemCachesAtStartup (pDisableItemCachesAtStartup);

    // now set the wrapped repository:
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setDisableItemCachesAtStartup (pDisableItemCachesAtStartup);
  }

  /**
   * set up the disable query caches property
   */
  public void setDisableQueryCachesAtStartup (boolean pDisableQueryCachesAtStartup) {
    super.setDisableQueryCachesAtStartup (pDisableQueryCachesAtStartup);

    // now set the wrapped repository:
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setDisableQueryCachesAtStartup (pDisableQueryCachesAtStartup);

  }

  /**
   * set up the enforceRequiredProperties flag
   */
  public void setEnforceRequiredProperties (boolean pEnforceRequiredProperties) {
    super.setEnforceRequiredProperties (pEnforceRequiredProperties);
    // now set the wrapped repository:
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setEnforceRequiredProperties (pEnforceRequiredProperties);
  }


  /**
   * set up the CheckStringLengths flag
   */
  public void setCheckStringLengths (boolean pCheckStringLengths) {
    super.setCheckStringLengths (pCheckStringLengths);
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setCheckStringLengths (pCheckStringLengths);
  }

  /**
   * save an item after we commit.
   * Here we do several phases:
   * 1. check if item belongs to same line as used in addItem()
   * 2. add it through its GSA item descriptor
   * 3. inform workspace of newly added item
   * 4. send changed event for new item
   */
  public RepositoryItem addItemOnCommit (MutableRepositoryItem pItem)
    throws RepositoryException {
    if (pItem == null) {
      throw new RepositoryException (format ("ERR_NULL_ITEM"));
    }
    RepositoryItemDescriptor tmp = pItem.getItemDescriptor ();

    // if nonversioned descriptor, just use the default mechanism:
    if (! (tmp instanceof VersionItemDescriptor)) {
      // Nonversioned items go through the plain GSA path, so the version and workspace checks that
      // follow do not apply to them.
      return super.addItemOnCommit (pItem);
    }
    VersionItemDescriptor descriptor = (VersionItemDescriptor)tmp;

    // A versioned descriptor can only add the current-version wrapper created by createItem.
    if (! (pItem instanceof CurrentVersionItem)) {
      throw new RepositoryException
        (formatMsg ("addItemInvalidType", pItem.getClass().getName()));
    }
    CurrentVersionItem cvi = (CurrentVersionItem)pItem;

    // set up and register it with the workspace/version in the version data:
    DevelopmentLine cl = WorkingContext.getCurrentDevelopmentLine ();
    // This check runs before the transaction begins, as it does in removeItem.
    if ((! (cl instanceof Workspace)) ||
        (((Workspace)cl).isCheckedIn())) {
      String lineName = (cl == null) ? "null" : cl.getName ();
      throw new RepositoryException
        (formatMsg ("devlineNotWorkspace", lineName));
    }
    Workspace ws = (Workspace)cl;

    // get the transient version: that is where we keep all our
    // data for the put:
    GSAItem current = cvi.getTransientItem ();
    // An item without a transient version is returned unchanged, with only a warning, and nothing
    // is added.
    if (current == null) {
      // ignore, log warning...
      if (isLoggingWarning()) {
        String msg = formatMsg ("addNonTransientItem",
                                descriptor.getItemDescriptorName(),
                                pItem.getRepositoryId());
        logWarning (msg);
      }
      return pItem;
    }

    // is transactional now.
    boolean success = false;
    TransactionDemarcation td =
      new atg.dtm.TransactionDemarcation ();
    try {
      td.begin (getTransactionManager(), TransactionDemarcation.REQUIRED);

      // the item must have been created in the workspace we are
      // now operating in; registering it against a different
      // line is not allowed.
      String createdIn = (String)current.getPropertyValue
        (getWorkspaceColumnName ());
      // The version is read from the transient item before the add, so it can be passed to the
      // workspace registration below.
      Integer version = (Integer)current.getPropertyValue (getAssetVersionColumnName());

      // A null workspace column never equals the workspace id, so such an item is also rejected.
      if (! ws.getID().equals (createdIn)) {
        Workspace ciw = null;
        try {
          // A failed lookup only leaves the workspace name null in the error message. The
          // exception is still thrown below.
          ciw = getVersionManager ().getWorkspaceByID (createdIn);
        } catch (VersionException vE) {
        }
        throw new RepositoryException
          (formatMsg ("addItemDifferentLine", ws.getName(),
                      (ciw == null) ? null :
                      ciw.getName ()));
      }

      // add the item through its own GSA item descriptor
      GSAItem added = (GSAItem)
        ((GSAItemDescriptor)
         current.getItemDescriptor()).addItemOnCommit (current);

      // The working-version wrapper is given a null workspace here, unlike in removeItem.
      RepositoryWorkingVersionItem rwvi =
        createRepositoryWorkingVersionItem (pItem.getRepositoryId(),
                                            added, descriptor,
                                            null);

      // register the new asset with the workspace
      ws.addNewAsset
        (VersionManagerURI.REPOSITORY_ITEM,
         rwvi,
         getRepositoryName(),
         descriptor.getItemDescriptorName(),
         version);

      // The changed event is sent only after the workspace has registered the asset.
      descriptor.sendPropertiesChangedEvent (cvi, PropertiesChangedEvent.INSERT, null);

      // we made it:
      success = true;
    } catch (VersionException ve) {
      if (isLoggingError())
        logError (ve);
      throw new RepositoryException (ve);
    } catch (TransactionDemarcationException e) {
      if (isLoggingError())
        logError (e);
      throw new RepositoryException (e);
    }
    finally {
      try {
        if (success) {
          td.end (false);
        } else {
          td.end (true);
        }
      } catch (TransactionDemarcationException e) {
        if (isLoggingError())
          logError (e);
      }
    }

    // return that we added it:
    return pItem;
  }

  /**
   * add a versionBatchEventListener to all of our _local_
   * descriptors.  This replicates you having
   * added listeners to each descriptor.
   */
  public synchronized void addVersionBatchEventListener
      (VersionBatchEventListener pVersionBatchEventListener) {
    // Only local descriptors that are VersionItemDescriptors receive the listener. Descriptors
    // that fail to load are printed and skipped, because d stays null.
    String[] descriptorNames = getItemDescriptorNames ();
    if (descriptorNames == null)
      return;
    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor (descName);
      } catch (RepositoryException re) {
        re.printStackTrace ();
      }
      if (d instanceof VersionItemDescriptor)
        ((VersionItemDescriptor)d).addVersionBatchEventListener
          (pVersionBatchEventListener);
    }
  }

  /**
   * remove a versionBatchEventListener from all of our _local_
   * descriptors.  This replicates you having
   * removed listeners from each descriptor.
   */
  public synchronized void removeVersionBatchEventListener
      (VersionBatchEventListener pVersionBatchEventListener) {
    // Removal visits the same descriptors that addVersionBatchEventListener does, so a listener
    // that was added can be removed again.
    String[] descriptorNames = getItemDescriptorNames ();
    if (descriptorNames == null)
      return;
    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      GSAItemDescriptor d = null;
      try {
        d = getValidItemDescriptor (descName);
      } catch (RepositoryException re) {
        re.printStackTrace ();
      }
      if (d instanceof VersionItemDescriptor)
        ((VersionItemDescriptor)d).removeVersionBatchEventListener
          (pVersionBatchEventListener);
    }
  }

  /**
   * link up to all of the table invalidators which match tables we
   * plan to listen on, to invalidate our data.  Part of this work
   * is done by the wrapped repository.
   */
  public synchronized void addTableInvalidationListeners () {
    // let the wrapped repository add its listeners:
    if (getWrappedRepository () != null) {
      // The wrapped repository registers listeners for the versioned descriptors, so the loop
      // below registers only the nonversioned ones.
      getWrappedRepository ().addTableInvalidationListeners ();
    }

    // prior to adding, remove any possible old one...
    removeTableInvalidationListeners ();

    // now walk the descriptors and for each non-versioned
    // descriptor, add its listeners.
    String[] descriptorNames = getItemDescriptorNames ();
    // Descriptors are only visited after the removal above, so repeated calls do not register the
    // same listeners twice.
    if (descriptorNames == null) {
      return;
    }
    for (int i = 0; i < descriptorNames.length; i++) {
      // if its a VersionItemDescriptor, skip it and assume
      // the _wrapped_ repository handles it:
      String descName = descriptorNames[i];
      try {
        // A descriptor that fails to load is printed and skipped, and the remaining descriptors
        // are still processed.
        GSAItemDescriptor d = getValidItemDescriptor (descName);
        if (d instanceof VersionItemDescriptor) {
          // do nothing -- has a wrapped repo that works for it
        } else {
          d.addTableInvalidationListeners ();
        }
      } catch (RepositoryException re) {
        re.printStackTrace ();
      }
    }
  }

  /**
   * unlink from all of our table invalidator listeners
   */
  public void removeTableInvalidationListeners () {
    // This method is not synchronized, unlike addTableInvalidationListeners, which calls it.
    String[] descriptorNames = getItemDescriptorNames ();
    if (descriptorNames == null) {
      return;
    }
    for (int i = 0; i < descriptorNames.length; i++) {
      String descName = descriptorNames[i];
      // Lookup failures are ignored silently here, while the add path prints them.
      try {
        GSAItemDescriptor d = getValidItemDescriptor (descName);
        if (d instanceof VersionItemDescriptor) {
          // do nothing -- has a wrapped repo that works for it
        } else {
          d.removeTableInvalidationListeners ();
        }
      } catch (RepositoryException re) {
      }
    }
  }

  /**
   * set cache locality on super and on the wrapped repository
   */
  public void setCacheLocality (String pCacheLocality) {
    super.setCacheLocality (pCacheLocality);

    GSARepository repository = getWrappedRepository ();
    if (repository != null) {
      repository.setCacheLocality (pCacheLocality);
    }
  }

  /**
   * set up an external cache manager
   */
  public void setExternalCacheManager (GSAExternalCacheManager pExternalCacheManager) {
    super.setExternalCacheManager (pExternalCacheManager);
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setExternalCacheManager (pExternalCacheManager);
  }

  /**
   * set whether weak properties are stored with the external cache
   */
  public void setStoreWeakPropertiesWithExternalCache (boolean pStoreWeakPropertiesWithExternalCache) {
    super.setStoreWeakPropertiesWithExternalCache (pStoreWeakPropertiesWithExternalCache);
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setStoreWeakPropertiesWithExternalCache (pStoreWeakPropertiesWithExternalCache);
  }

  /**
   * set up external cache batching helper
   */
  public void setEnableExternalCacheBatching (boolean pEnableExternalCacheBatching) {
    super.setEnableExternalCacheBatching (pEnableExternalCacheBatching);
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setEnableExternalCacheBatching (pEnableExternalCacheBatching);
  }

  /**
   * set up external cache batching helper
   */
  public void setExternalCacheBatchInfoSize (int pExternalCacheBatchInfoSize) {
    super.setExternalCacheBatchInfoSize (pExternalCacheBatchInfoSize);
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setExternalCacheBatchInfoSize (pExternalCacheBatchInfoSize);
  }

  /**
   * set up external cache batching helper
   */
  public void setExternalCacheBatchInfoTimeout (long pExternalCacheBatchInfoTimeout) {
    super.setExternalCacheBatchInfoTimeout (pExternalCacheBatchInfoTimeout);
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setExternalCacheBatchInfoTimeout (pExternalCacheBatchInfoTimeout);
  }

  /**
   * set whether or not to invalidate the external cache on a full cache
   * invalidation
   */
  public void setInvalidateExternalCacheOnFullInvalidate
      (boolean pInvalidateExternalCacheOnFullInvalidate) {
    super.setInvalidateExternalCacheOnFullInvalidate
      (pInvalidateExternalCacheOnFullInvalidate);
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setInvalidateExternalCacheOnFullInvalidate
        (pInvalidateExternalCacheOnFullInvalidate);
  }

  /**
   * set whether to warm the cache if it is external
   */
  public void setWarmCacheIfExternal (boolean pWarmCacheIfExternal) {
    super.setWarmCacheIfExternal (pWarmCacheIfExternal);
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setWarmCacheIfExternal (pWarmCacheIfExternal);
  }

  /**
   * set whether the cache is used for deletes
   */
  public void setUseCacheForDelete (boolean pUseCacheForDelete) {
    super.setUseCacheForDelete (pUseCacheForDelete);
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setUseCacheForDelete (pUseCacheForDelete);
  }

  /**
   * The batch size is passed to the wrapped repository as well, so batch loads through either
   * layer use the same size.
   */
  public void setLoadItemBatchSize (int pLoadItemBatchSize) {
    super.setLoadItemBatchSize (pLoadItemBatchSize);
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setLoadItemBatchSize (pLoadItemBatchSize);
  }

  /**
   * set up the flag which controls the generation of SQL
   * using 'subquery' constructs for includes item queries.
   */
  public void setUseSubQueriesForIncludesItem (boolean pUseSubQueriesForIncludesItem) {
    super.setUseSubQueriesForIncludesItem (pUseSubQueriesForIncludesItem);
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setUseSubQueriesForIncludesItem (pUseSubQueriesForIncludesItem);
  }

  /**
   * Lazy loading is set on both layers. loadBatch still forces eager loading for its own getItems
   * call.
   */
  public void setLazyLoadItems (boolean pLazyLoadItems) {
    super.setLazyLoadItems (pLazyLoadItems);
    GSARepository rep = getWrappedRepository ();
    if (rep != null)
      rep.setLazyLoadItems (pLazyLoadItems);
  }


	/**
	 * Raw list, set back to null in doStopService.
	 */
	List mDeployableTypeNames;

	/**
	 * Sets the lazy-load properties threshold. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLazyLoadPropertiesThreshold
	 */
	public void setLazyLoadPropertiesThreshold(int pLazyLoadPropertiesThreshold) {
		super.setLazyLoadPropertiesThreshold(pLazyLoadPropertiesThreshold);
		// The wrapped repository is null until doStartService creates it, and stays null when
		// start is deferred. Settings made before then reach only this repository; doStartService
		// carries them across through copyFromOtherRepository.
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLazyLoadPropertiesThreshold(pLazyLoadPropertiesThreshold);
		}
	}

	/**
	 * Sets the flag specifying whether to prohibit duplicates in collections. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pProhibitCollectionDuplicates
	 */
	public void setProhibitCollectionDuplicates(
			boolean pProhibitCollectionDuplicates) {
		super.setProhibitCollectionDuplicates(pProhibitCollectionDuplicates);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setProhibitCollectionDuplicates(pProhibitCollectionDuplicates);
		}
	}

	/**
	 * Sets the lazy batch-load timeout. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLazyBatchLoadTimeout
	 */
	public void setLazyBatchLoadTimeout(long pLazyBatchLoadTimeout) {
		super.setLazyBatchLoadTimeout(pLazyBatchLoadTimeout);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLazyBatchLoadTimeout(pLazyBatchLoadTimeout);
		}
	}

	/**
	 * Sets the local transaction mode initialization flag. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLocalTransactionModeInitialization
	 */
	public void setLocalTransactionModeInitialization(
			boolean pLocalTransactionModeInitialization) {
		super.setLocalTransactionModeInitialization(pLocalTransactionModeInitialization);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLocalTransactionModeInitialization(pLocalTransactionModeInitialization);
		}
	}

	/**
	 * Sets the auto-commit mode initialization flag. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pAutoCommitInitialization
	 */
	public void setAutoCommitInitialization(
			boolean pAutoCommitInitialization) {
		super.setAutoCommitInitialization(pAutoCommitInitialization);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setAutoCommitInitialization(pAutoCommitInitialization);
		}
	}

	/**
	 * Sets the flag to automatically update subscribers. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pAutoUpdateSubscribers
	 */
	public void setAutoUpdateSubscribers(
			boolean pAutoUpdateSubscribers) {
		super.setAutoUpdateSubscribers(pAutoUpdateSubscribers);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setAutoUpdateSubscribers(pAutoUpdateSubscribers);
		}
	}

	/**
	 * Sets the table-checking flag. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pCheckTables
	 */
	public void setCheckTables(
			boolean pCheckTables) {
		super.setCheckTables(pCheckTables);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setCheckTables(pCheckTables);
		}
	}

	
	/**
	 * Sets the flag to escape wildcard characters in queries. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pEscapeWildcards
	 */
	public void setEscapeWildcards(
			boolean pEscapeWildcards) {
		super.setEscapeWildcards(pEscapeWildcards);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setEscapeWildcards(pEscapeWildcards);
		}
	}
	
	
	
	/**
	 * Sets the event server. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pEventServer
	 */
	public void setEventServer(GSAEventServer pEventServer) {
		super.setEventServer(pEventServer);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setEventServer(pEventServer);
		}
	}
	
	/**
	 * Sets the locale sensitive sorting. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLocaleSensitiveSorting
	 */
	public void setLocaleSensitiveSorting(boolean pLocaleSensitiveSorting) {
		super.setLocaleSensitiveSorting(pLocaleSensitiveSorting);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLocaleSensitiveSorting(pLocaleSensitiveSorting);
		}
	}
	
	/**
	 * Sets the lock timeout threshold. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLockTimeout
	 */
	public void setLockTimeout(
			long pLockTimeout) {
		super.setLockTimeout(pLockTimeout);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLockTimeout(pLockTimeout);
		}
	}
	
	/**
	 * Sets the metadata schema pattern. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pMetaDataSchemaPattern
	 */
	public void setMetaDataSchemaPattern(
			String pMetaDataSchemaPattern) {
		super.setMetaDataSchemaPattern(pMetaDataSchemaPattern);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setMetaDataSchemaPattern(pMetaDataSchemaPattern);
		}
	}
	
	
	
	
	
	
	
	/**
	 * Sets the metadata catalog name. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pMetaDataCatalogName
	 */
	public void setMetaDataCatalogName(
			String pMetaDataCatalogName) {
		super.setMetaDataCatalogName(pMetaDataCatalogName);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setMetaDataCatalogName(pMetaDataCatalogName);
		}
	}
	
	
	/**
	 * Sets the outer-join support. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pOuterJoinSupport
	 */
	public void setOuterJoinSupport(
			String pOuterJoinSupport) {
		super.setOuterJoinSupport(pOuterJoinSupport);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setOuterJoinSupport(pOuterJoinSupport);
		}
	}
	
	/**
	 * Sets the path separator. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pPathSeparator
	 */
	public void setPathSeparator(
			String pPathSeparator) {
		super.setPathSeparator(pPathSeparator);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setPathSeparator(pPathSeparator);
		}
	}
	
	/**
	 * Sets the safe SQL types. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pSafeSQLTypes
	 */
	public void setSafeSQLTypes(
			String[] pSafeSQLTypes) {
		super.setSafeSQLTypes(pSafeSQLTypes);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setSafeSQLTypes(pSafeSQLTypes);
		}
	}
	
	/**
	 * Sets the SQL lower function. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pSQLLowerFunction
	 */
	public void setSQLLowerFunction(
			String pSQLLowerFunction) {
		super.setSQLLowerFunction(pSQLLowerFunction);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setSQLLowerFunction(pSQLLowerFunction);
		}
	}
	
	/**
	 * Sets the set-auto-commit flag. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pSetAutoCommit
	 */
	public void setSetAutoCommit(
			boolean pSetAutoCommit) {
		super.setSetAutoCommit(pSetAutoCommit);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setSetAutoCommit(pSetAutoCommit);
		}
	}
	
	
	/**
	 * Sets the flag to skip null properties. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pSkipNullProperties
	 */
	public void setSkipNullProperties(
			boolean pSkipNullProperties) {
		super.setSkipNullProperties(pSkipNullProperties);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setSkipNullProperties(pSkipNullProperties);
		}
	}
	
	/**
	 * Sets the flag to allow null property values. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pAllowNullValues
	 */
	public void setAllowNullValues(
			boolean pAllowNullValues) {
		super.setAllowNullValues(pAllowNullValues);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setAllowNullValues(pAllowNullValues);
		}
	}
	
	
	/**
	 * Sets the flag whether or not to store transient items. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pStoreTransientItems
	 */
	public void setStoreTransientItems(
			boolean pStoreTransientItems) {
		super.setStoreTransientItems(pStoreTransientItems);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setStoreTransientItems(pStoreTransientItems);
		}
	}
	
	/**
	 * Sets the flag specifying whether to use database queries. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pUseDatabaseQueries
	 */
	public void setUseDatabaseQueries(
			boolean pUseDatabaseQueries) {
		super.setUseDatabaseQueries(pUseDatabaseQueries);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setUseDatabaseQueries(pUseDatabaseQueries);
		}
	}
	
	
	/**
	 * Sets the flag to use JDBC setObject(). Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pUseSetObject
	 */
	public void setUseSetObject(
			boolean pUseSetObject) {
		super.setUseSetObject(pUseSetObject);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setUseSetObject(pUseSetObject);
		}
	}
	
	/**
	 * Sets the flag to use JDBC setBinaryStream(). Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pUseSetBinaryStream
	 */
	public void setUseSetBinaryStream(
			boolean pUseSetBinaryStream) {
		super.setUseSetBinaryStream(pUseSetBinaryStream);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setUseSetBinaryStream(pUseSetBinaryStream);
		}
	}
	
	
	/**
	 * Sets the flag to use JDBC setAsciiStream(). Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pUseSetAsciiStream
	 */
	public void setUseSetAsciiStream(
			boolean pUseSetAsciiStream) {
		super.setUseSetAsciiStream(pUseSetAsciiStream);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setUseSetAsciiStream(pUseSetAsciiStream);
		}
	}
	
	/**
	 * Sets the flag to use Unicode stream. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pUseSetUnicodeStream
	 */
	public void setUseSetUnicodeStream(
			boolean pUseSetUnicodeStream) {
		super.setUseSetUnicodeStream(pUseSetUnicodeStream);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setUseSetUnicodeStream(pUseSetUnicodeStream);
		}
	}
	
	/**
	 * Sets the flag for handling ranges in memory. Calls into parent setter, and, 
	 * in addition, calls into setter of wrapped repository.
	 * 
	 * @param pHandleRangesInMemory
	 */
	public void setHandleRangesInMemory(boolean pHandleRangesInMemory) {
		super.setHandleRangesInMemory(pHandleRangesInMemory);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setHandleRangesInMemory(pHandleRangesInMemory);
		}
	}
	
	/**
	 * Sets the flag to simulate text search queries. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pWildcards
	 */
	public void setSimulateTextSearchQueries(boolean pWildcards) {
		super.setSimulateTextSearchQueries(pWildcards);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setSimulateTextSearchQueries(pWildcards);
		}
	}
	
	/**
	 * Sets the simulated text-search match operator. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pOperation
	 */
	public void setSimulateTextSearchQueriesMatchingOperation(int pOperation) {
		super.setSimulateTextSearchQueriesMatchingOperation(pOperation);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setSimulateTextSearchQueriesMatchingOperation(pOperation);
		}
	}
	
	/**
	 * Sets the wildcard escape character. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pWildcardEscapeCharacter
	 */
	public void setWildcardEscapeCharacter(char pWildcardEscapeCharacter) {
		super.setWildcardEscapeCharacter(pWildcardEscapeCharacter);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setWildcardEscapeCharacter(pWildcardEscapeCharacter);
		}
	}
	
	/**
	 * Sets the flag for using transactions for cached reads. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pUseTransactionsForCachedReads
	 */
	public void setUseTransactionsForCachedReads(
			boolean pUseTransactionsForCachedReads) {
		super.setUseTransactionsForCachedReads(pUseTransactionsForCachedReads);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setUseTransactionsForCachedReads(pUseTransactionsForCachedReads);
		}
	}
	
	/**
	 * Sets the maximum length of table name. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLength
	 */
	public void setMaxTableNameLength(int pLength) {
		super.setMaxTableNameLength(pLength);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setMaxTableNameLength(pLength);
		}
	}

	/**
	 * Creates the internal wrapped repository. Calls into super class's start
	 * service behavior.
	 */
	public void doStartService() {
		// Deferred start: only the flag is recorded, and no wrapped repository, id generator or
		// name binding is created on this pass.
		if( isStartBeforeSwitchingDataSource()) {
			mWaitFor_START_SERVICE_Event=true;
			return;
		}
		GSARepository container = new GSARepository();

		// The wrapped repository is attached before the copy. From here on, every overridden
		// setter called on this repository also reaches the container, so
		// setStoreTransientItems(true) below lands on the container twice.
		setWrappedRepository(container);
		container.copyFromOtherRepository(this);
		// The container is bound under the derived name; for a repository named "Catalog" that is
		// "Catalog-ver".
		String name = getRepositoryName() + "-ver";
		container.setRepositoryName(name);
		container.setExposedRepository(this);
		// Schema info cache updates are turned off on both repositories, not only on the
		// container.
		container.setUpdateSchemaInfoCache(false);
		setUpdateSchemaInfoCache(false);
		container.setStoreTransientItems(true);
		setStoreTransientItems(true);
		if (getNameContext() != null) {
			getNameContext().putElement(name, container);
		}
		if (getNucleus() != null) {
			container.setNucleus(getNucleus());
		}
		container.updateInvalidationAbsoluteName();

		// The container gets its own SQLIdGenerator. Its transaction manager, data source and XML
		// tools factory come from this repository's generator when that is an SQLIdGenerator,
		// otherwise from this repository itself.
		SQLIdGenerator idGen = new SQLIdGenerator();
		if (getIdGenerator() instanceof SQLIdGenerator) {
			SQLIdGenerator tmp = (SQLIdGenerator) getIdGenerator();
			idGen.setTransactionManager(tmp.getTransactionManager());
			idGen.setDataSource(tmp.getDataSource());
			idGen.setXMLToolsFactory(tmp.getXMLToolsFactory());
		} else {
			idGen.setTransactionManager(getTransactionManager());
			idGen.setDataSource(getDataSource());
			idGen.setXMLToolsFactory(getXMLToolsFactory());
		}
		ServiceEvent ev = new ServiceEvent(this, idGen, getNucleus(), null);
		try {
			// A start failure is only logged. The unstarted generator is still handed to the
			// container below.
			idGen.startService(ev);
		} catch (ServiceException exc) {
			if (isLoggingError()) {
				logError("Failed to start SQL IdGenerator: " + exc);
			}
		}
		container.setIdGenerator(idGen);
		container.setParsedFirstPass(true);
		container.setDisableRepositoryGroupsCache(isDisableRepositoryGroupsCache());
		// The parent start runs only after the container has been fully configured. The group
		// container and group properties are read after it, so the container receives the values
		// as they stand once the parent has started.
		super.doStartService();
		container.setGroupContainer(getGroupContainer());
		container.setGroupProperties(getGroupProperties());
		container.setUseSetAsciiStream(isUseSetAsciiStream());
		// The putter is cleared and then read back; the getter's result is discarded, so this call
		// is made only for its effect.
		container.setPreparedStatementPutter(null);
		container.getPreparedStatementPutter();
		// called only for its side effects; the result is not used
		getAbsoluteName();
		// Runs last, after both repositories are configured and the parent has started.
		setMetaColumns();
	}
	
	/**
	 * Reads the definition files into this repository and then into the wrapped repository, which
	 * reads none itself: there each item type is a plain descriptor of the version rows.
	 */
	@Override
	protected boolean readXMLFiles() throws RepositoryException, java.io.IOException {
		boolean result = super.readXMLFiles();
		// an asset's id here is its version rows' id without the version columns
		String[] names = getItemDescriptorNames();
		for (int i = 0; names != null && i < names.length; i++) {
			if (!(getItemDescriptor(names[i]) instanceof VersionItemDescriptor))
				continue;
			VersionItemDescriptor descriptor = (VersionItemDescriptor) getItemDescriptor(names[i]);
			atg.adapter.gsa.Table[] tables = descriptor.getTables();
			for (int t = 0; tables != null && t < tables.length; t++) {
				List ids = new ArrayList();
				String[] all = tables[t].getIdColumnNames();
				for (int c = 0; c < all.length; c++)
					if (!all[c].equalsIgnoreCase(getAssetVersionColumnName()) && !all[c].equalsIgnoreCase(getSecondAssetVersionColumnName()))
						ids.add(all[c]);
				tables[t].setIdColumnNames((String[]) ids.toArray(new String[ids.size()]));
			}
			descriptor.setPrimaryTable(descriptor.getPrimaryTable());
		}
		GSARepository wrapped = getWrappedRepository();
		atg.xml.XMLFile[] files = getDefinitionFiles();
		if (wrapped == null || files == null)
			return result;
		for (int pass = 1; pass <= 2; pass++) {
			for (int i = 0; i < files.length; i++) {
				java.io.InputStream in = null;
				try {
					in = files[i].getAsStream();
					atg.adapter.gsa.xml.TemplateParser.addToTemplate(in, files[i].getXMLFileName(), getXMLToDOMParser(), wrapped, pass);
				}
				catch (atg.xml.XMLFileException exc) {
					if (isLoggingError())
						logError(exc);
					result = false;
				}
				finally {
					if (in != null)
						in.close();
				}
			}
		}
		return result;
	}

	/**
	 * This method stops the service for this component. Here we simply call
	 * into the super class, stop the service for the internal, wrapped
	 * repository that has been created, and clear the cached deployable
	 * type names.
	 */
	public void doStopService() {
		super.doStopService();
		// Unlike the setters, this does not check for a wrapped repository, so it expects
		// doStartService to have created one.
		getWrappedRepository().doStopService();
		mDeployableTypeNames = null;
	}

	/**
	 * Sets the logging-for-information flag. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLogging
	 */
	public void setLoggingInfo(boolean pLogging) {
		super.setLoggingInfo(pLogging);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLoggingInfo(pLogging);
		}
	}
	/**
	 * Sets the logging-for-warning flag. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLogging
	 */
	public void setLoggingWarning(boolean pLogging) {
		super.setLoggingWarning(pLogging);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLoggingWarning(pLogging);
		}
	}
	
	/**
	 * Sets the logging-for-error flag. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLogging
	 */
	public void setLoggingError(boolean pLogging) {
		super.setLoggingError(pLogging);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLoggingError(pLogging);
		}
	}
	
	/**
	 * Sets the logging-for-debug flag. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLogging
	 */
	public void setLoggingDebug(boolean pLogging) {
		super.setLoggingDebug(pLogging);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLoggingDebug(pLogging);
		}
	}
	
	/**
	 * Sets the debug level. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pDebugLevel
	 */
	public void setDebugLevel(int pDebugLevel) {
		super.setDebugLevel(pDebugLevel);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setDebugLevel(pDebugLevel);
		}
	}

	/**
	 * Checks-in a workspace to its parent.
	 * 
	 * @param ws
	 *            The workspace being checked in
	 * 
	 * @throws RepositoryException
	 */
	public void checkIn(Workspace ws) throws RepositoryException {
    // The full asset version count chooses between the optimized and non-optimized check-in in the
    // overload below.
    int assetVersionCount=ws.getAllAssetVersionsCount();
    checkIn (ws,assetVersionCount);
  }

	/**
	 * Checks-in a workspace to its parent.
	 * 
	 * @param ws
	 *            The workspace being checked in
	 * 
	 * @throws RepositoryException
	 */
	public void checkIn(Workspace ws, int workspaceAssetVersionsCount) throws RepositoryException {

		// Below the optimization threshold, and on Solid or MySQL, the non-optimized checkin is used.
    if (workspaceAssetVersionsCount >=0 && workspaceAssetVersionsCount < getVersionManager().getWorkspaceOptimizationThresholdAssetCount() || JDBCUtils.isSolid(this.getDatabaseName()) || JDBCUtils.isMySQL(this.getDatabaseName())) {
		// Because && binds tighter than ||, Solid and MySQL always take this path whatever the
		// count. On other databases a negative count skips the threshold test, so it never lands
		// here.
		checkInInternal(ws);
	}
	else {
		// Reached on databases other than Solid and MySQL when the count is at or above the
		// threshold, or negative. With a threshold of 500, both 500 and -1 come here and 499 does
		// not.
		checkInInternalOptimized(ws);
	}
		
		// The parent branch is fetched only after the check-in work has run. A VersionException is
		// rethrown as a RepositoryException.
		Branch b;
		try {
			b = ws.getParentBranch();
		} catch (VersionException ex) {
			throw new RepositoryException(ex);
		}
		// On the first descriptor whose head count check fails, the caches of that descriptor and
		// of its wrapped descriptor are invalidated, each in its own distributed cache mode, and
		// the check-in fails. Descriptors later in the array are not checked.
		if (getAssertBranchHeadCount()) {
			for (int i = 0; i < getVersionDescriptors().length; i++) {
				VersionItemDescriptor vid = getVersionDescriptors()[i];
				if (vid.assertBranchHeadCount(b.getID(), ws.getID()) == false) {
					vid.invalidateCaches(vid.isDistributedCacheMode());
					vid.getWrappedDescriptor().invalidateCaches(
							vid.getWrappedDescriptor().isDistributedCacheMode());
					throw new RepositoryException(formatMsg(
							"checkinDuplicateHeadVersions", getAbsoluteName(),
							vid.getItemDescriptorName(), b.getID()));
				}
			}
		}
		// Iterate over item descriptors
		for (int i = 0; i < getVersionDescriptors().length; i++) {

			// For every property checkout dependency, each listed item is refreshed in the
			// workspace it is keyed under.
			VersionItemDescriptor vid = getVersionDescriptors()[i];
			// Get PropertyCheckoutDependencies
			Collection pcds = vid.getPropertyCheckoutDependencies();
			Iterator pcdIter = pcds.iterator();
			while (pcdIter.hasNext()) {
				PropertyCheckoutDependency pcd = (PropertyCheckoutDependency) pcdIter
						.next();
				// Non-head versions keyed by workspace id, refreshed below.
				Map multiNonHeads = vid.getBidirectionalAuxiliaryOrMultiNonHeads(
						pcd);
				Set workspaceIds = multiNonHeads.keySet();
				Iterator wrkspIt = workspaceIds.iterator();
				while (wrkspIt.hasNext()) {
					String wrkspId = (String) wrkspIt.next();
					// Each map value must be a Collection whose elements are GSAId, or the casts
					// here and below throw, and the outer catch handles that.
					Iterator idIter = ((Collection) (multiNonHeads
							.get(wrkspId))).iterator();
					Workspace workspaceByID = null;
					try {
						// The lookup sits inside the outer try, so a failed lookup is handled by
						// the outer catch with workspaceByID still null in the message.
						workspaceByID = getVersionManager()
								.getWorkspaceByID(wrkspId);
						while (idIter.hasNext()) {
							GSAId id = (GSAId) idIter.next();
							// A failed refresh is logged and the loop moves on to the next id. It
							// stops only when the transaction is marked for rollback.
							try{
								refresh(id.toString(), vid
									.getItemDescriptorName(), workspaceByID);
							}
							catch(Exception e){
								if (isLoggingWarning()) {
								    logWarning("Update of head versions for bidirectional property " + pcd
                                        + " during checkin for table \"" + pcd.getOwnedProperty().getTable()
                                        + "\" on item-descriptor \"" + vid.getItemDescriptorName()
                                        + "\" for asset id " + id + " in workspace " + workspaceByID
                                        + " failed due to:",e);
								}
								if(currentTransactionMarkedForRollback()){
									// The rethrow is caught by the outer catch below, which logs
									// the failure a second time. That catch wraps it in a
									// RepositoryException only when the transaction is still
									// marked for rollback.
									throw e;
								}
							}
						}
					} catch (Exception e1) {
						if (isLoggingWarning()) {
							logWarning("Update of head versions for bidirectional property " + pcd
		                            + " during checkin for table \"" + pcd.getOwnedProperty().getTable()
		                            + "\" on item-descriptor \"" + vid.getItemDescriptorName()
		                            + "\" for "
		                            + "workspace " + workspaceByID + " failed due to:", e1);
						}
						// Otherwise the failure is swallowed and the loop continues with the next
						// workspace.
						if(currentTransactionMarkedForRollback()){
							throw new RepositoryException(e1);
						}
					}
				}
			}
		}
	}




  /**
   * Finds the root item types whose dynamic types or properties were changed in the given workspace
   * and caches the result per workspace.
   * 
   * @return true if any type with changed dynamic metadata was found
   * @exception RepositoryException
   *              if error identifying such types.
   */
  private boolean findDynamicMetaDataChangesInWorkspace(Workspace pWorkspace) throws RepositoryException
  {
    // A cached entry, even an empty one, is returned without querying again, so a second call for
    // the same workspace reports the first result even if the workspace has changed since.
    Map<String, DynamicMetadataChangeInfo> typesWithChangedDynamicMetadata = sDynamicMetadataChangeInfos.get(pWorkspace);
    if (typesWithChangedDynamicMetadata != null)
    {
      if (isLoggingDebug())
      {
        if (typesWithChangedDynamicMetadata.isEmpty())
        {
          logDebug("No dynamic metatdata found in workspace - " + pWorkspace.getName()); //$NON-NLS-1$
        }
        else
        {
          Set<String> rootTypesToReload = typesWithChangedDynamicMetadata.keySet();
          StringBuffer sb = new StringBuffer();
          for (String root : rootTypesToReload)
          {
            sb.append(root).append(" "); //$NON-NLS-1$
          }
          logDebug("Following types identified for reload " + sb.toString()); //$NON-NLS-1$
        }
      }
      return !typesWithChangedDynamicMetadata.isEmpty();
    }

    // Keys are root item descriptor names. The values record whether that root needs its dynamic
    // types reloaded, its dynamic properties reloaded, or both.
    typesWithChangedDynamicMetadata = new HashMap<String, DynamicMetadataChangeInfo>();
    Set<RepositoryItem> dynamicMetadataItems = getWorkingVersions(pWorkspace, getDynamicTypeItemDescriptor());

    /**
     * Store the mapping between the type_names of subtypes found via dynamic type changes and their
     * root_item_descriptor. It is used below for the dynamic property changes of such types.
     */
    Map<String, String> newDescriptorRootNameMap = new HashMap<String, String>();
    for (RepositoryItem nextItem : dynamicMetadataItems)
    {
      String name = (String) nextItem.getPropertyValue("type_name"); //$NON-NLS-1$
      if (isLoggingDebug())
      {
        logDebug("Dynamic subtype metadata [" + name + "] found in workspace [" + pWorkspace.getName() + "]"); //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-2$
      }

      String rooDescriptorName = (String) nextItem.getPropertyValue("root_item_descriptor"); //$NON-NLS-1$
      if (isLoggingDebug())
      {
        logDebug("Root Item Descriptor [" + rooDescriptorName + "] will be marked for dynamic property reload"); //$NON-NLS-1$ //$NON-NLS-2$
      }

      // A subtype defined in this workspace is mapped here so the property loop below can find its
      // root without looking the descriptor up in a repository.
      newDescriptorRootNameMap.put(name, rooDescriptorName);
      DynamicMetadataChangeInfo info = new DynamicMetadataChangeInfo(true, false);

      // The type loop must run before the property loop. This put replaces any existing entry, so
      // running it after the property loop would drop a property flag already set for the same
      // root. Two subtypes with the same root both store (true, false) here, so nothing is lost.
      typesWithChangedDynamicMetadata.put(rooDescriptorName, info);

    }

    dynamicMetadataItems = getWorkingVersions(pWorkspace, getDynamicPropertyItemDescriptor());
    for (RepositoryItem nextItem : dynamicMetadataItems)
    {
      String descriptorName = (String) nextItem.getPropertyValue("item_descriptor"); //$NON-NLS-1$

      if (isLoggingDebug())
      {
        logDebug("Dynamic property metadata [" + descriptorName + "] found in workspace [" + pWorkspace.getName() + "]"); //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-2$
      }

      // If the type is a newly found subtype, use the root name stored above.
      // If not, get the root from the item descriptor in the named repository.
      String rootName = newDescriptorRootNameMap.containsKey(descriptorName) ? newDescriptorRootNameMap.get(descriptorName) : null;

      // This branch runs when the descriptor was not among the dynamic types above, or when its
      // stored root name was null.
      if (rootName == null)
      {
        String repositoryName = (String) nextItem.getPropertyValue("repository"); //$NON-NLS-1$
        Repository repos = (Repository) resolveName(repositoryName);
        RepositoryItemDescriptor descriptor = repos.getItemDescriptor(descriptorName);
        if (((GSAItemDescriptor) descriptor).getRootDescriptor() != null)
        {
          rootName = ((GSAItemDescriptor) descriptor).getRootDescriptor().getItemDescriptorName();
        }
        else
        {
          // A descriptor with no root descriptor is itself the root.
          rootName = descriptorName;
        }
      }

      if (isLoggingDebug())
      {
        logDebug("Root Item Descriptor [" + rootName + "] will be marked for dynamic property reload"); //$NON-NLS-1$ //$NON-NLS-2$
      }

      // A root already flagged for type changes keeps that flag and gains the property flag, so it
      // ends up with both.
      DynamicMetadataChangeInfo info = typesWithChangedDynamicMetadata.get(rootName);
      if (info == null)
      {
        info = new DynamicMetadataChangeInfo(false, true);
        typesWithChangedDynamicMetadata.put(rootName, info);
      }
      else
      {
        info.mDynamicPropertyChanges = true;
      }
    }

    if (isLoggingDebug())
    {
      if (typesWithChangedDynamicMetadata.isEmpty())
      {
        logDebug("No dynamic metatdata found in workspace - " + pWorkspace.getName()); //$NON-NLS-1$
      }
      else
      {
        Set<String> rootTypesToReload = typesWithChangedDynamicMetadata.keySet();
        StringBuffer sb = new StringBuffer();
        for (String root : rootTypesToReload)
        {
          sb.append(root).append(" "); //$NON-NLS-1$
        }
        logDebug("Following types identified for reload " + sb.toString()); //$NON-NLS-1$
      }
    }

    // The map is stored even when it is empty, so later calls return the cached "nothing changed"
    // result.
    sDynamicMetadataChangeInfos.put(pWorkspace, typesWithChangedDynamicMetadata);
    return !typesWithChangedDynamicMetadata.isEmpty();
  }

  /**
   * Returns an empty set when the descriptor is null or is not a VersionItemDescriptor. Ids that
   * are not GSAId are skipped. A VersionException while loading an item is rethrown as
   * RepositoryException.
   */
  Set<RepositoryItem> getWorkingVersions(Workspace pWorkspace, RepositoryItemDescriptor pDescriptor) throws RepositoryException
  {
    HashSet<RepositoryItem> items = new HashSet<RepositoryItem>();
    // a type without version rows in the wrapped repository has no working versions
    if (pDescriptor instanceof VersionItemDescriptor && ((VersionItemDescriptor) pDescriptor).getWrappedDescriptor() == null)
      return items;
    if (pDescriptor != null)
    {
      if (!(pDescriptor instanceof VersionItemDescriptor))
      {
        if (isLoggingWarning())
          logWarning("This is unexpected! pDescriptor [" + pDescriptor + "] is not VersionItemDescriptor"); //$NON-NLS-1$ //$NON-NLS-2$
        return items;
      }
      List ids = ((VersionItemDescriptor) pDescriptor).getWorkspaceVersionIDs(pWorkspace, true, false);
      if (!ids.isEmpty())
      {
        for (Object obj : ids)
        {
          if (!(obj instanceof GSAId))
            continue;
          String repName = mVersionManager.getRepositoryNameInVersionManager(((VersionItemDescriptor) pDescriptor)
              .getGSARepository().getAbsoluteName());
          // The URI names the item by its history id plus the numeric version taken from the same
          // GSAId. This lets the workspace resolve that exact working version.
          VersionManagerURI uri = VersionManagerURI.getURI(mVersionManager.getName(), repName, pDescriptor
              .getItemDescriptorName(), ((VersionItemDescriptor) pDescriptor).convertVersionIdToHistoryId((GSAId) obj).toString(),
              Integer.valueOf(((VersionItemDescriptor) pDescriptor).getVersionFromGSAId((GSAId) obj)));
          WorkingVersion workingVersion = pWorkspace.getWorkingVersion(uri);
          try
          {
            items.add(workingVersion.getRepositoryItem());
          }
          catch (VersionException ex)
          {
            throw new RepositoryException(ex);
          }
        }

      }
    }
    return items;
  }

  private boolean currentTransactionMarkedForRollback() throws RepositoryException
  {
    Transaction currentTransaction = currentTransaction();
    boolean markedForRollback = false;
    try
    {
      // Returns true only when the transaction status counts as a rollback status. A
      // SystemException from reading the status is wrapped.
      markedForRollback = TransactionUtil.isRollbackStatus(currentTransaction.getStatus());
    }
    catch (SystemException e)
    {
      throw new RepositoryException(e);
    }
    return markedForRollback;
  }

  /**
   * The internal checkin of a workspace marks the items in the workspace as checked in and posts the
   * change to the batch event notification queue.
   * 
   * @param pWorkspace
   *          The checked out workspace to be checked in.
   * @exception RepositoryException
   *              when a type is out of date or the check-in fails.
   */
  void checkInInternalOptimized(Workspace pWorkspace) throws RepositoryException
  {

    if (pWorkspace == null)
      throw new IllegalArgumentException(formatMsg("nullWorkspace", null)); //$NON-NLS-1$

    if (isLoggingDebug())
      logDebug(formatMsg("checkinRepository", pWorkspace.getName())); //$NON-NLS-1$

    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try
    {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      Branch targetBranch = pWorkspace.getParentBranch();
      String workspaceID = pWorkspace.getID();
      String branchID = targetBranch.getID();

      // Check types to make sure all are up to date
      VersionItemDescriptor[] descriptors = getVersionDescriptors();
      // Only root descriptors are processed. Subtypes are covered through the wrapped descriptor's
      // subtype caches below.
      for (int i = 0; i < descriptors.length; i++)
      {
        VersionItemDescriptor vid = descriptors[i];
        String type = vid.getItemDescriptorName();
        if (vid.getParentItemDescriptor() != null)
          continue;
        if (isLoggingDebug())
          logDebug(formatMsg("checkinType", type, pWorkspace.getName())); //$NON-NLS-1$
        // An out-of-date type throws before its heads are changed. Types handled earlier in this
        // loop were already changed, and they are undone only because success stays false and
        // td.end receives true.
        if (vid.isAnyOutOfDate(branchID, workspaceID))
          throw new RepositoryException(formatMsg("workverOfTypeOutOfDate", vid.getItemDescriptorName())); //$NON-NLS-1$

        // Remove all heads
        vid.unsetCurrentHeadsOfBranch(branchID, workspaceID);

        // Change state
        vid.markCheckedIn(workspaceID);

        // Invalidate the view cache
        vid.invalidateLineData(pWorkspace);

        // Invalidate the non-view cache
        GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
        wrapped.invalidateCaches(wrapped.isDistributedCacheMode());
        GSAItemDescriptor[] subTypeDescs = wrapped.getSubTypeDescriptors();

        // Each subtype's cache is invalidated in its own distributed mode, which may differ from
        // the root's mode.
        for (int j = 0; subTypeDescs != null && j < subTypeDescs.length; j++)
        {
          GSAItemDescriptor subDesc = subTypeDescs[j];
          if (subDesc.isDistributedCacheMode())
          {
            subDesc.invalidateCaches(true);
          }
          else
          {
            subDesc.invalidateCaches(false);
          }
        }

      }

      // Send batch events for the checked-in versions
      for (int i = 0; i < descriptors.length; i++)
      {
        // Events are sent in a second pass, only after every root type has passed the out-of-date
        // check and been marked checked in. Types without listeners, subtypes, and types with no
        // versions in the workspace send nothing.
        VersionItemDescriptor vid = descriptors[i];
        if (vid.getVersionBatchEventListeners() == null)
          continue;
        if (vid.getParentItemDescriptor() != null)
          continue;
        Collection targetGSAIDs = vid.getWorkspaceVersionIDs(pWorkspace, false, false);

        if (!targetGSAIDs.isEmpty())
        {
          vid.sendVersionBatchEvent(Collections.EMPTY_LIST, targetGSAIDs, pWorkspace, pWorkspace, VersionBatchEventListener.CHECKIN);
        }
      }

      success = true;
    } // end try
    catch (VersionException ve)
    {
      if (isLoggingError())
        logError(ve);
      throw new RepositoryException(formatMsg("checkinFailedWorkspace", pWorkspace.getName()), ve); //$NON-NLS-1$
    }
    catch (TransactionDemarcationException e)
    {
      if (isLoggingError())
        logError(e);
      throw new RepositoryException(e);
    }
    finally
    {
      try
      {
        // Passes true whenever the body did not reach success = true, including on unchecked
        // exceptions.
        td.end(!success);
      }
      catch (TransactionDemarcationException e1)
      {
        if (isLoggingError())
          logError(e1);
      }
    }
  }

  /**
   * Dynamic metadata changes found per workspace before check-in.
   */
  static Map<Workspace, Map<String, DynamicMetadataChangeInfo>> sDynamicMetadataChangeInfos = new LRUMap<Workspace, Map<String, DynamicMetadataChangeInfo>>(
      50);

  /**
   * This must run before performPostCheckinActions for the same workspace. Otherwise the post step
   * finds no entry and reloads nothing. The boolean result is not used here.
   */
  @Override
  public void performPreCheckinActions(Workspace pWorkspace) throws RepositoryException
  {
    findDynamicMetaDataChangesInWorkspace(pWorkspace);
  }

  @Override
  public void performPostCheckinActions(Workspace pWorkspace) throws RepositoryException
  {
    // A workspace with no entry in the static map gets no reload. The entry is read here but not
    // removed.
    Map<String, DynamicMetadataChangeInfo> typesWithChangedDynamicMetadata = sDynamicMetadataChangeInfos.get(pWorkspace);
    if (typesWithChangedDynamicMetadata != null)
    {
      for (String typeName : typesWithChangedDynamicMetadata.keySet())
      {
        if (isLoggingDebug())
        {
          logDebug("Name of next descriptor to reload dynamic stuff - " + typeName); //$NON-NLS-1$
        }

        VersionItemDescriptor vid = (VersionItemDescriptor) getItemDescriptor(typeName);

        // Type names that this repository does not know as item descriptors are skipped.
        if (vid == null)
        {
          continue;
        }

        DynamicMetadataChangeInfo info = typesWithChangedDynamicMetadata.get(typeName);

        if (isLoggingDebug())
        {
          logDebug("Reloading dynamic stuff in versioned and wrapped descriptor [" + typeName + "], reloadTypes=" //$NON-NLS-1$ //$NON-NLS-2$
              + info.mDynamicTypeChanges + ", reloadProperties=" + info.mDynamicPropertyChanges); //$NON-NLS-1$
        }

        GSAItemDescriptor wrapped = vid.getWrappedDescriptor();

        // The wrapped descriptor reloads before the versioned descriptor, and both receive the
        // same pair of flags.
        wrapped.reloadDynamicMetaData(wrapped.isDistributedCacheMode(), info.mDynamicTypeChanges, info.mDynamicPropertyChanges);
        vid.reloadDynamicTypesAndProperties(info.mDynamicTypeChanges, info.mDynamicPropertyChanges);
      }
    }
  }

  private void reloadDynamicTypesAndPropertiesPostCheckin(boolean dynamicTypeChanges, boolean dynamicPropertyChanges)
      throws RepositoryException
  {
    // Each kind of reload halts the current definitions before loading new ones. When both flags
    // are false, nothing happens.
    if (dynamicTypeChanges)
    {
      haltDynamicTypes();
      loadDynamicTypes();
    }
    if (dynamicPropertyChanges)
    {
      haltDynamicProperties();
      loadDynamicProperties();
    }
  }

  /**
   * Indicates whether no root type with versions in the workspace is out of date with respect to
   * the parent branch of the workspace.
   * 
   * 
   * @param pWorkspace
   *          The workspace that may contain checked out data.
   * @return false if any such type is out of date, true otherwise
   * @exception RepositoryException
   *              when the check fails.
   */
  @Override
  public boolean isUpToDate(Workspace pWorkspace) throws RepositoryException
  {
    if (pWorkspace == null)
      throw new IllegalArgumentException(formatMsg("nullWorkspace", null)); //$NON-NLS-1$

    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try
    {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      Branch targetBranch = pWorkspace.getParentBranch();
      String workspaceID = pWorkspace.getID();
      String branchID = targetBranch.getID();

      // Check types to make sure all are up to date
      VersionItemDescriptor[] descriptors = getVersionDescriptors();
      for (int i = 0; i < descriptors.length; i++)
      {
        VersionItemDescriptor vid = descriptors[i];
        if (vid.getParentItemDescriptor() != null)
          continue;
        // Root types with no versions in the workspace are not checked, so an empty workspace is
        // reported as up to date.
        if (vid.getCountOfVersionIDsInLine(pWorkspace, false, false) <= 0)
          continue;
        if (vid.isAnyOutOfDate(branchID, workspaceID))
        {
          // Finding an out-of-date type is a normal result, not a failure. Setting success first
          // makes td.end commit rather than roll back.
          success = true;
          return false;
        }
      }
      success = true;
      return true;
    } // end try
    catch (VersionException ve)
    {
      if (isLoggingError())
        logError(ve);
      throw new RepositoryException(ve);
    }
    catch (TransactionDemarcationException e)
    {
      if (isLoggingError())
        logError(e);
      throw new RepositoryException(e);
    }
    finally
    {
      try
      {
        td.end(!success);
      }
      catch (TransactionDemarcationException e)
      {
        if (isLoggingError())
          logError(e);
      }
    }
  } // end isUpToDate

  /**
   * The internal checkin of a workspace marks each working item in the workspace as the checked in
   * head of the parent branch.
   * 
   * @param pWorkspace
   *          The checked out workspace to be checked in.
   * @exception RepositoryException
   *              when an item is out of date or the check-in fails.
   */
  void checkInInternal(Workspace pWorkspace) throws RepositoryException
  {

    if (pWorkspace == null)
      throw new IllegalArgumentException(formatMsg("nullWorkspace", null)); //$NON-NLS-1$

    if (isLoggingDebug())
      logDebug(formatMsg("checkinRepository", pWorkspace.getName())); //$NON-NLS-1$

    // The development line is pushed before the transaction starts. It is popped in the innermost
    // finally so it is removed even if td.end throws.
    WorkingContext.pushDevelopmentLine(pWorkspace);
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try
    {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      Branch targetBranch = pWorkspace.getParentBranch();

      Iterator items = getVersionItemsInLine(pWorkspace, false);
      while (items.hasNext())
      {
        RepositoryWorkingVersionItem versionWorkingItem = (RepositoryWorkingVersionItem) items.next();
        String vhid = versionWorkingItem.getRepositoryId();
        String type = versionWorkingItem.getItemDescriptor().getItemDescriptorName();

        VersionItemDescriptor vid = (VersionItemDescriptor) versionWorkingItem.getItemDescriptor();
        GSAId historyId = vid.stringToRawId(vhid);

        GSAItem workingItem = vid.getVersionItem(historyId, false, pWorkspace, false, false);

        boolean concurrentSuccess = false;
        int retryCount = 0;
        while (!concurrentSuccess)
        {
          try
          {
            if (retryCount > 0)
            {
              // On a retry, re-get the item for update
              workingItem = (GSAItem) getWrappedRepository().getItemForUpdate(workingItem.getRawRepositoryId(),
                  workingItem.getItemDescriptor().getItemDescriptorName());
            }
            RepositoryWorkingVersionItem working = createRepositoryWorkingVersionItem(null,
                workingItem, vid, pWorkspace);

            String id = working.getRepositoryId();

            if (isLoggingDebug())
              logDebug(formatMsg("checkin", type, id, pWorkspace.getName())); //$NON-NLS-1$

            RepositoryVersionItem parent = working.getPredecessorVersionItem();
            RepositoryVersionItem hob = this.getVersionItem(id, type, targetBranch);

            // The working item has no predecessor, yet the branch already has a head for this id.
            // Another check-in created the item on the branch first.
            if (parent == null && hob != null)
            {
              throw new RepositoryException(formatMsg("workverOutOfDate", "null", hob.getVersion(), working.toString())); //$NON-NLS-1$ //$NON-NLS-2$
            }

            if (parent != null)
            {
              if (hob == null)
              {
                // The predecessor came from the target branch, but the branch no longer has a head
                // for this id.
                if (parent.getBranch().equals(targetBranch))
                  throw new RepositoryException(formatMsg("checkinNoHOB", type, id)); //$NON-NLS-1$
              }
              else
              {
                // Check-in is allowed when the branch head is still the version this item was
                // checked out from, or when that head is deleted.
                if (!hob.getVersion().equals(parent.getVersion()) && !hob.isDeleted())
                  throw new RepositoryException(formatMsg("workverOutOfDate", parent.getVersion(), hob.getVersion(), working //$NON-NLS-1$
                      .toString()));
                // Only a head on the target branch is demoted. A head inherited from another
                // branch is left unchanged.
                if (hob.getBranch().equals(targetBranch))
                {
                  GSAItem hobItem = ((RepositoryVersionItemImpl) hob).getVersionItem();
                  hobItem.setPropertyValue(getIsBranchHeadColumnName(), Boolean.FALSE);
                  this.getWrappedRepository().updateItem(hobItem);
                }
              }
            }

            workingItem.setPropertyValue(getIsBranchHeadColumnName(), Boolean.TRUE);

            Timestamp checkinDate = new Timestamp(System.currentTimeMillis());
            workingItem.setPropertyValue(getCheckinDateColumnName(), checkinDate);

            // We'll turn off editable for all work now
            workingItem.setPropertyValue(getVersionEditableColumnName(), Boolean.FALSE);

            // Pass our GSAItem to update
            getWrappedRepository().updateItem(workingItem);

            // The head moves from the workspace line to the branch line only after the row update
            // succeeds.
            vid.removeCurrentLineHead(pWorkspace, id);
            vid.addCurrentLineHead(targetBranch, id, workingItem);

            concurrentSuccess = true;
          }
          catch (RepositoryException e)
          {
            // The post-increment allows retries while the count is 0 through 9: ten retries,
            // eleven attempts in all. Out-of-date errors and any other RepositoryException are
            // rethrown at once.
            if (e instanceof ConcurrentUpdateException && retryCount++ < 10)
            {
              if (isLoggingDebug())
              {
                logDebug("ConcurrentCheckoutException caught during checkin of workspace: " + pWorkspace + " WorkingItem: " + workingItem //$NON-NLS-1$ //$NON-NLS-2$
                    + " Checkin retry count: " + retryCount); //$NON-NLS-1$
              }
              continue;
            }
            throw e;
          }
        } // while
      }

      success = true;
    } // end try
    catch (VersionException ve)
    {
      if (isLoggingError())
        logError(ve);
      throw new RepositoryException(formatMsg("checkinFailedWorkspace", pWorkspace.getName()), ve); //$NON-NLS-1$
    }
    catch (TransactionDemarcationException e)
    {
      if (isLoggingError())
        logError(e);
      throw new RepositoryException(e);
    }
    finally
    {
      try
      {
        td.end(!success);
      }
      catch (TransactionDemarcationException e)
      {
        if (isLoggingError())
          logError(e);
      }
      finally
      {
        WorkingContext.popDevelopmentLine();
      }
    }
  }

  @Override
  public RepositoryWorkingVersionItem checkOut(String pVHID, String pType, Workspace pWorkspace)
      throws atg.repository.RepositoryException
  {
    return checkOut(pVHID, pType, -1, pWorkspace);
  }

  /**
   * Initial capacity 128. Entries are not added or removed in the code here.
   */
  Set mCheckOutLock = new HashSet(128);

  /**
   * Each thread gets its own collection of lock keys. The ThreadLocal is an instance field, so
   * each repository instance keeps a separate per-thread set.
   */
  private ThreadLocal sThreadLocal = new ThreadLocal();

  Collection getLocksHandedOut(boolean pCreate)
  {
    // Returns null when the thread has no collection and pCreate is false. With pCreate true, an
    // empty set is created and stored for this thread.
    Collection lockKeys = (Collection) sThreadLocal.get();
    if (lockKeys == null && pCreate)
    {
      lockKeys = new HashSet(89);
      sThreadLocal.set(lockKeys);
    }
    return lockKeys;
  }

  public boolean requestCheckOutLocks(Collection<String> pVHIDs, String pType) throws atg.repository.RepositoryException
  {
    // Locks are requested one id at a time. An exception stops the loop, and locks requested for
    // earlier ids are not released here.
    Iterator iterator = pVHIDs.iterator();
    while (iterator.hasNext())
    {
      String VHID = (String) iterator.next();
      requestCheckOutLock(VHID, pType);
    }

    // Always returns true. Failure shows up only as an exception from requestCheckOutLock.
    return true;
  }



  //-----------------------------------
  // member variables
  //-----------------------------------





  //---------------------------------------------------------------------------

  /**
   * Releases the checkout locks held by a transaction once it completes.
   */
  class CheckOutLockReleaserSynchronization implements Synchronization {
    //-----------------------------------
    // constants
    //-----------------------------------

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";


    //---------------------------------------------------------------------------
    @Override
    public void afterCompletion (int pStatus) {
      // This runs on commit and rollback alike, since pStatus is not checked. Throwable is caught
      // so a failure here never escapes transaction completion.
      try {
        Collection c = getLocksHandedOut (false);
        if (c != null) {
          if (isLoggingDebug())
            logDebug ("CheckOutLockReleaserSynchronization.afterCompletion(): Releasing checkout locks in afterCompletion()." + " Lock Keys : " + c);
          releaseCheckOutLocks (c);
          // Emptying the collection means the next lock taken on it sees isEmpty() again and
          // registers a fresh releaser.
          c.clear();
        }
      } catch (Throwable exp) {
        if (isLoggingError())
          logError (exp);
      }
    }

    @Override
    public void beforeCompletion() {
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Called to attempt to request a version-specific lock that is going to force
   * serial access to the versions. This method trys to add the lock to the internal
   * list, and if successful it registers a synchronization with the transaction
   * that will release the lock in afterCompletion().
   * @return true if the lock was granted.
   * @param pType "String" the asset's item descriptor name
   * @param pVHID "String" the version's history id
   */
  boolean requestCheckOutLock (String pVHID, String pType)
    throws RepositoryException
  {
    // The key is the type and the history id, in that order, for example "product" and "p42" give
    // "product+p42". Note the parameter order is history id first.
    String key   = pType + '+' + pVHID;
    // At most 10 attempts with a 1 second sleep after each, so a caller waits about 10 seconds
    // before ConcurrentCheckoutException.
    int retryCount = 0;
    boolean success = false;
    // we try this sync a certain number of times while
    // waiting for the lock to be released.
    while(retryCount != 10) {

      // -- Synchronize so that only one thread at a time checks and
      //    changes the mCheckOutLock set.
      synchronized (mCheckOutLock) {
        boolean noException = false;
        try {
          success = mCheckOutLock.add(key);
          Collection locksHanded = getLocksHandedOut (true);
          if (success) {
            // if we did not have a lock in place that this tran
            if (locksHanded.isEmpty()) {
              // Only the first key a transaction takes registers a releaser. That one
              // synchronization later frees every key in locksHanded.
              try {
                // register the lock cleaner with the tran now that we know we need it.
                Transaction currentTransaction = getTransactionManager().getTransaction();
                // Without a transaction nothing could release the key later, so it is dropped at
                // once and the caller proceeds without holding a lock.
                if (currentTransaction == null) {
                  if (isLoggingWarning()) {
                    String msg = formatMsg("errorNoTransactionDuringLockRequest", key);
                    logWarning(msg);
                  }
                  mCheckOutLock.remove(key);
                  return true;
                }
                CheckOutLockReleaserSynchronization synchronization = new CheckOutLockReleaserSynchronization();
                currentTransaction.registerSynchronization(synchronization);
              } catch (IllegalStateException e) {
                throw new RepositoryException (e);
              } catch (SystemException e) {
                throw new RepositoryException (e);
              } catch (RollbackException e) {
                throw new RepositoryException (e);
              }
            }
            locksHanded.add (key);
            noException = true;
            return true;
          } else if (locksHanded.contains (key)) {
            // we already have the lock so there is nothing to do except indicate success
            noException = true;
            // The key is already held by this same transaction, so the lock is reentrant within
            // it.
            return true;
          }
          // The key is held elsewhere. Fall through and sleep outside the monitor so the holder's
          // afterCompletion() can take it and release.
          noException = true;
        } finally {
          // If something bad happened, we should remove the locks to prevent deadlocks
          if (noException == false
              && success) {
            mCheckOutLock.remove(key);
          }
        }
      }

      try {
        Thread.sleep (1000L);
      } catch (InterruptedException e) {
      }

      retryCount++;

    } // end while(retryCount != 10)

    // if we got this far without getting the lock it is likely a dead lock
    throw new ConcurrentCheckoutException (formatMsg("checkoutInProcess", pVHID, pType));
  } // end requestCheckOutLock()

  //---------------------------------------------------------------------------
  /**
   * Takes the passed in keys and removes them from the mCheckOutLock.
   * @return true if the lock set was changed
   * @param pKeys "Collection" the locks held by the committing tran.
   */
  boolean releaseCheckOutLocks (Collection pKeys) {
    boolean removeAll;
    synchronized (mCheckOutLock) {
      // Synchronized on the same set as requestCheckOutLock(), so removal never interleaves with a
      // check-and-add.
      removeAll = mCheckOutLock.removeAll(pKeys);
    }

    return removeAll;
  }

  /**
   * Perform a checkout in the repository and return a repository item
   * which represents the new working version.  If the item is being
   * checked out by user, this means a new version of the
   * item is created. If this workspace already has this version checked out,
   * the existing working version is returned. If the checkout lock cannot be
   * obtained, a concurrent checkout exception will be thrown.
   *
   * @param pHistoryId the version's history id
   * @param pType the item's descriptor name
   * @param pVersionNumber the number of the version to use as the basis for the new working view
   * @param pWorkspace the workspace for which the check out is to be performed
   * @exception RepositoryException if an error occurs
   */
  @Override
  public RepositoryWorkingVersionItem checkOut
    (String pHistoryId,
     String pType,
     int pVersionNumber,
     Workspace pWorkspace)
    throws RepositoryException
  {
    // The workspace must be present and not yet checked in.
    if (pWorkspace == null)
      throw new IllegalArgumentException(formatMsg("checkoutNoWorkspace", pType, pHistoryId));
    if (pWorkspace.isCheckedIn())
      throw new IllegalArgumentException(formatMsg("checkoutOnFrozenWS", pWorkspace.getName()));
    if (isLoggingDebug()) {
      if ( pVersionNumber == -1 ) {
        logDebug (formatMsg("checkout", pType, pHistoryId, pWorkspace.getName()));
      } else {
        logDebug (formatMsg("checkoutVersion", pType, pHistoryId, Integer.toString(pVersionNumber), pWorkspace.getName()));
      }
    }

    VersionItemDescriptor descriptor = getVersionDescriptor(pType);
    if(descriptor == null)
      throw new RepositoryException(formatMsg("typeNotVersioned", pType));

    GSAId historyId = descriptor.stringToRawId(pHistoryId);

    // Variables used for checkout locks
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    // This must be balanced by popDevelopmentLine() in the innermost finally, whatever path is
    // taken.
    WorkingContext.pushDevelopmentLine(pWorkspace);
    boolean txCreated = false;
    try {
      // begin a transaction so that the adapter's caches are
      // synched during the call to getVersionItem(). we save
      // whether there was no transaction in place prior.
      txCreated = getTransactionManager().getStatus() == Status.STATUS_NO_TRANSACTION;

      // The lock is requested after the transaction has begun, so its releaser is registered on
      // this transaction and runs when it ends.
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      // get the lock for this history id or wait until its released otherwise
      // a ConcurrentCheckoutException will be thrown in requestCheckOutLock
      requestCheckOutLock
        (pHistoryId
         , pType);

      GSAItem current = descriptor.getVersionItem
        (historyId,
         false,
         pWorkspace,
         true,
         false);

      if (current == null)
        throw new RepositoryException
          (formatMsg("checkoutFailedNoVersion", pType, pHistoryId));

      // The workspace already has an editable version, so it is returned without cloning. success
      // is set so the transaction is not rolled back. The checkout lock is still held until that
      // transaction ends.
      if(isVersionEditable(current)) {
        success = true;
        if(isLoggingWarning())
          logWarning
            (formatMsg("checkoutWorkingExists",
                       pType,
                       pHistoryId,
                       pWorkspace.getName()));

        // reuse the same id since we're editing the same version
        return createRepositoryWorkingVersionItem
          (pHistoryId, current, descriptor, pWorkspace);
      }

      // -- Check out any versions which are owned by this version.
      checkoutDependent (descriptor, current);

      // -- if we're using the current line, then just clone it, otherwise,
      //    get the version we want to checkout from.
      GSAItem source;
      // Any negative number, including -1, clones the current version. A non-negative number loads
      // that exact version.
      if ( pVersionNumber < 0 ) {
        source = current;
      } else {
        source = descriptor.getVersionItem(pHistoryId, pVersionNumber);
      }

      if (source == null)
        throw new RepositoryException
          (formatMsg("checkoutFailedNoVersion", pType, pHistoryId));

      // -- Create a working copy from the version we found.
      int ver = descriptor.getNextVersionId (historyId);

      VersionItemDescriptor desc = getVersionDescriptor(pType);
      HashSet fastCloneCandidateDependencies = new HashSet();

      // On these databases the candidate set stays empty and sIgnorePropertiesOnCheckoutClone is
      // not set here, so cloneVersion() copies every property itself.
      if ( JDBCUtils.isSolid(getDatabaseName()) || JDBCUtils.isMySQL(getDatabaseName()) ) {
        // No fast cloning of multi-table properties on Solid and MySQL.

      } else {
        // Attempt to do fast cloning of multi-table properties according to criteria:
        // Direct reciprocal
        //   the properties in the checkout dependency must be multi-valued
        //   the owned property must be writable
        //   the tables owning both properties must be multi tables
        //   both properties must have a component item descriptor
        //   and the table must have no required properties
        // or (if not a direct reciprocal) Multi Table
        //   the property must be writable and multi-valued and its table must be a multi table
        // Fast clonable properties get added to the fastCloneCandidateDependencies list, and they, as well
        // as their sister properties in the same table get added to ignorableProperties
        // which is later passed into the RepositoryUtils.cloneItem to exclude properties which would be
        // cloned immediately after by their fast clone.

        Map toExclude = new HashMap();
        Collection coll = desc.getPropertyCheckoutDependencies();
        Collection ignorableProperties = new HashSet();
        Iterator iter = coll.iterator();
        Collection tablesHandled = new HashSet();
        while (iter.hasNext()) {
          PropertyCheckoutDependency cd = (PropertyCheckoutDependency) iter.next();
          GSAPropertyDescriptor prop = cd.getOwnedProperty();
          Table table = prop.getTable();
          // The table is marked handled even when it is rejected, so the second pass never tries
          // it again through another property.
          tablesHandled.add(table);
          boolean fastClonable = cd.getOwnedProperty().isMultiValued()
                                 && cd.getReciprocalProperty().isMultiValued()
                                 && table.isMultiTable()
                                 && cd.getReciprocalProperty().getTable().isMultiTable()
                                 && cd.getOwnedProperty().isWritable()
                                 && cd.getReciprocalProperty().getComponentItemDescriptor() != null
                                 && cd.getOwnedProperty().getComponentItemDescriptor() != null;
          GSAPropertyDescriptor[] sisterProperties = table.getPropertyDescriptors();
          Set ignorablePropertiesLoop = new HashSet(0);
          for (int i = 0; sisterProperties != null && i < sisterProperties.length; i++) {
            GSAPropertyDescriptor sister = sisterProperties[i];
            if (!sister.isRequired()) {
              // Non-required sister properties from the same table are excluded from
              // the cloneItem call
              ignorablePropertiesLoop.add(sister.getName());
            } else {
              // A required sister property would be left without a value and might
              // break NOT NULL constraints, so this table is not fast cloned.
              fastClonable = false;
              // A single required sister cancels fast cloning for the whole table. No property of
              // the table is ignored, so cloneItem() copies them all.
              ignorablePropertiesLoop.clear();
              break;
            }
          }
          if (fastClonable) {
            fastCloneCandidateDependencies.add(cd);
            ignorableProperties.addAll(ignorablePropertiesLoop);
          }
        }
        // Now check all properties for multi properties that are not direct reciprocals
        DynamicPropertyDescriptor[] propertyDescriptors = desc.getWrappedDescriptor().getPropertyDescriptors();
        // Second pass: writable, multi-valued properties on multi tables that are not part of a
        // checkout dependency.
        for (int i = 0; i < propertyDescriptors.length; i++) {
          boolean fastClonable = false;
          if ( propertyDescriptors[i] instanceof GSAPropertyDescriptor
               && !ignorableProperties.contains(propertyDescriptors[i].getName())) {
            GSAPropertyDescriptor gsaPropertyDescriptor = (GSAPropertyDescriptor)propertyDescriptors[i];
            Table table = gsaPropertyDescriptor.getTable();
            // check property writability, if its a multi table and if there is a table
            // that hasn't already been handled because its a direct reciprocal
            if (gsaPropertyDescriptor.isWritable()
                && table != null
                && !tablesHandled.contains(table)
                && gsaPropertyDescriptor.isMultiValued()
                && table.isMultiTable()) {
              // Marked before the sister check, so a table rejected for a required sister is not
              // reconsidered through another of its properties.
              tablesHandled.add(table);
              fastClonable = true;
            } else {
              continue;
            }
            GSAPropertyDescriptor[] sisterProperties = table.getPropertyDescriptors();
            Set ignorablePropertiesLoop = new HashSet(0);
            for (int j = 0; sisterProperties != null && j < sisterProperties.length; j++) {
              GSAPropertyDescriptor sister = sisterProperties[j];
              if (!sister.isRequired()) {
                // Non-required sister properties from the same table are excluded from
                // the cloneItem call
                ignorablePropertiesLoop.add(sister.getName());
              } else {
                // A required sister property would be left without a value and might
                // break NOT NULL constraints, so this table is not fast cloned.
                fastClonable = false;
                ignorablePropertiesLoop.clear();
                break;
              }
            }
            if (fastClonable) {
              fastCloneCandidateDependencies.add(gsaPropertyDescriptor);
              ignorableProperties.addAll(ignorablePropertiesLoop);
            }
          }
        }
        toExclude.put(current.getItemDescriptor().getItemDescriptorName(), ignorableProperties);
        // Read by cloneVersion() on this same thread to exclude these properties from the cloned
        // item.
        sIgnorePropertiesOnCheckoutClone.set(toExclude);
      }

      // The flag is set only around the clone and cleared on both source and copy afterwards.
      source.setBeingCheckedOut (true);
      GSAItem working = cloneVersion(source, pHistoryId, descriptor, ver);
      source.setBeingCheckedOut (false);
      working.setBeingCheckedOut(false);

      // A working copy of a deleted version stays marked deleted.
      Boolean isDeleted = isVersionDeleted(source) ? Boolean.TRUE : Boolean.FALSE;
      // The predecessor is always the current line's version, even when an older version is the
      // clone source. For example, checking out version 3 while version 7 is current gives a
      // working copy whose predecessor is 7.
      Object pred = current.getPropertyValue (getAssetVersionColumnName ());

      Branch parentBranch;
      try {
        parentBranch = pWorkspace.getParentBranch ();
      } catch (VersionException e) {
        throw new RepositoryException (e);
      }

      working.setPropertyValue(getWorkspaceColumnName(), pWorkspace.getID());
      working.setPropertyValue(getBranchColumnName(), parentBranch.getID());
      working.setPropertyValue(getIsBranchHeadColumnName(), Boolean.FALSE);
      working.setPropertyValue(getVersionEditableColumnName(), Boolean.TRUE);
      working.setPropertyValue(getVersionDeletedColumnName(), isDeleted);
      working.setPropertyValue(getPredecessorColumnName(), pred);

      // The cast is safe because each thread's initial value is FALSE.
      boolean mergeInProgress =  ((Boolean)sMergeInProgress.get()).booleanValue();
      // The old flag is restored in finally only when it was changed for a merge.
      boolean oldUpdateReferencesFlag = working.getUpdateReferencesFlag();
      try {
        // Don't update references while merging.
        if(mergeInProgress) {
          working.setUpdateReferencesFlag(false);
        }
        Iterator iterator = fastCloneCandidateDependencies.iterator();
        Collection tablesDone = new HashSet();
        while(iterator.hasNext()) {
          Object obj = iterator.next();
          if(obj instanceof PropertyCheckoutDependency) {
            PropertyCheckoutDependency cd = (PropertyCheckoutDependency) obj;
            Table table = cd.getOwnedProperty().getTable();
            // Tables are tracked by name, so rows of a table shared by several properties are
            // cloned only once.
            if(!tablesDone.contains(table.getName())){
              // The dependency form also receives the workspace and branch ids. The plain property
              // form gets only the source id and the new version.
              desc.cloneTableRowsForCheckout (cd,
                                              pWorkspace.getID(),
                                              parentBranch.getID(),
                                              source.getRawRepositoryId(),
                                              ver);
              tablesDone.add(table.getName());
            }
          } else {
            GSAPropertyDescriptor prop = (GSAPropertyDescriptor) obj;
            Table table = prop.getTable();
            if(!tablesDone.contains(table.getName())) {
              desc.cloneTableRowsForCheckout (prop,
                                              source.getRawRepositoryId(),
                                              ver);
              tablesDone.add(table.getName());
            }
          }
        }
        getWrappedRepository().addItem (working);
      } finally {
        if(mergeInProgress) {
          working.setUpdateReferencesFlag(oldUpdateReferencesFlag);
        }
      }

      descriptor.addCurrentLineHead
        (pWorkspace, pHistoryId, working);
      // Make sure we don't have two versions of the asset editable on the WS.
      if (getAssertCheckout() &&
          descriptor.assertCheckout(working.getRawRepositoryId(), pWorkspace.getID()) == false) {
        // A duplicate version was found, so explicitly flush the caches.
        descriptor.invalidateCaches(descriptor.isDistributedCacheMode());
        // invalidate at the wrapped descriptor level as well.
        descriptor.getWrappedDescriptor().invalidateCaches(descriptor.getWrappedDescriptor().
                                                           isDistributedCacheMode());

        // Roll back the transaction and report the duplicate.
        success = false;
        // success stays false, so td.end() in finally rolls back the new working version.
        throw new RepositoryException(formatMsg("checkoutDuplicateVersions", getAbsoluteName(),
                                                descriptor.getItemDescriptorName(), pHistoryId));
      }

      success = true;
      // -- Create the RepositoryWorkingVersionItem to represent the working copy.
      return createRepositoryWorkingVersionItem(pHistoryId, working, descriptor, pWorkspace);
    }
    catch (TransactionDemarcationException e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new RepositoryException(e);
    }
    catch (SystemException e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new RepositoryException(e);
    }
    catch(ConcurrentCheckoutException e) {
      // -- Don't rollback an already existing tx because of concurrent
      //    access conditions
      if (!txCreated)
        success = true;
      else
        if (isLoggingError()) {
          logError(e);
        }

      // A concurrent checkout inside the caller's own transaction sets success so td.end() does
      // not roll that transaction back. The error is logged only when this method began the
      // transaction itself.
      throw e;
    }
    finally {
      try{
        // Rolls back on every path that did not set success, including unchecked exceptions.
        td.end(!success);
      }
      catch(TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
      finally {
        // -- Balance the pushDevelopmentLine() above.
        WorkingContext.popDevelopmentLine();
      }
    }
  }

  /**
   * Performs a checkout on all items that this items owns.
   *
   * @exception RepositoryException if the items cannot be checked out
   */
  void checkoutDependent (VersionItemDescriptor pDescriptor, GSAItem pCurrent)
    throws RepositoryException
  {
    // -- if we're doing a merge, no need to worry about checkouts for dependents
    boolean mergeInProgress =  ((Boolean)sMergeInProgress.get()).booleanValue();
    // During a merge, dependents are not checked out.
    if (mergeInProgress)
      return;

    Collection dependencies = pDescriptor.getCheckOutDependencies();

    // -- For each property, check out an item, if it exists.
    Iterator iter = dependencies.iterator();
    while(iter.hasNext()) {
      VersionItemDescriptor.CheckoutDependency dependency = (VersionItemDescriptor.CheckoutDependency)iter.next();
      GSAPropertyDescriptor sourceProperty = dependency.getSourceIdProperty();
      VersionItemDescriptor sourceDesc     = dependency.getSourceItemDescriptor();

      Object dependentItem = pCurrent.getPropertyValue(sourceProperty);
      // Values that are not MutableRepositoryItem are skipped. Mutable items that are not
      // CurrentVersionItem throw below.
      if (dependentItem != null && dependentItem instanceof MutableRepositoryItem) {
        if (dependentItem instanceof CurrentVersionItem) {
          // -- Only CurrentVersionItems are checked out, through their own version repository.
          GSAId historyId = ((CurrentVersionItem)dependentItem).getHistoryId();
          String vhid = String.valueOf(historyId);
          String type = ((CurrentVersionItem)dependentItem).getItemDescriptor().getItemDescriptorName();
          // Dependents are checked out through their own version repository, inside the caller's
          // transaction and development line.
          sourceDesc.getVersionRepository().checkOut(vhid, type, (Workspace)getCurrentDevelopmentLine());
        } else {
          throw new IllegalArgumentException("expected a CurrentVersionItem but got back: "+dependentItem.getClass());
        }
      }
    }
  }

  /**
   * returns all of the RepositoryWorkingVersionItems for checked out items as referenced
   * by properties mapped in this descriptor</BR>
   * <B>ex:</B> an asset contains a property to a feature -- this method will return the collection of
   * working versions of feature for all of the working asset property values.
   */
  public Set getDependentItems
    (RepositoryItem pItem,
     Workspace pWorkspace)
    throws RepositoryException
  {
    if(!(pItem.getItemDescriptor() instanceof VersionItemDescriptor) &&
       !(pItem instanceof RepositoryVersionItemImpl))
      return Collections.EMPTY_SET;

    VersionItemDescriptor descriptor = (VersionItemDescriptor)pItem.getItemDescriptor();
    Collection dependencies = descriptor.getCheckOutDependencies();

    if(dependencies.isEmpty()) {
      return Collections.EMPTY_SET;
    }

    HashSet returnSet = new HashSet();

    // Balanced by popDevelopmentLine() in finally, so wrapping happens in pWorkspace.
    WorkingContext.pushDevelopmentLine(pWorkspace);
    try {
      Iterator iter = dependencies.iterator();
      while(iter.hasNext()) {
        VersionItemDescriptor.CheckoutDependency dependency = (VersionItemDescriptor.CheckoutDependency)iter.next();
        GSAPropertyDescriptor sourceProperty = dependency.getSourceIdProperty();
        VersionItemDescriptor sourceDesc     = dependency.getSourceItemDescriptor();

        Object dependentItem = ((RepositoryVersionItemImpl)pItem).getVersionItem()
                                                                 .getPropertyValue(sourceProperty);

        // Only CurrentVersionItem values are collected. They are wrapped as working versions
        // without being checked out.
        if (dependentItem != null && dependentItem instanceof CurrentVersionItem) {
          CurrentVersionItem cvi = (CurrentVersionItem)dependentItem;

          GSAId historyId = cvi.getHistoryId();
          String vhid = String.valueOf(historyId);

          RepositoryWorkingVersionItem item =
            createRepositoryWorkingVersionItem(vhid, cvi.getVersionItem(), sourceDesc, pWorkspace);

          returnSet.add(item);
        }
      }
    } finally {
      WorkingContext.popDevelopmentLine();
    }

    return returnSet;
  }

  /**
   * Creates a working semi-protected copy of the versioned item.
   *
   * @exception RepositoryException if the version cannot be cloned from the versioned item.
   */
  private GSAItem cloneVersion
    (GSAItem pItem,
     String pVHID,
     VersionItemDescriptor pDescriptor,
     int pVersion)
    throws RepositoryException
  {
    // The previous value is restored in finally, so callers that changed the filter keep their
    // setting.
    Object previousFilterDeleted = sFilterDeleted.get();
    try{
      // Deleted versions must stay visible here so that a deleted source can still be cloned.
      sFilterDeleted.set(Boolean.FALSE);

      // The version id may already exist; if cloning fails,
      // retry with the next version number.

      boolean created = false;
      GSAItem working = null;
      int retryCnt = 0;

      // -- Retry until the working version is created or the
      //    retries are used up.
      while(!created) {
        try {
          // Recomputed on every attempt because pVersion may have been bumped by a failed clone.
          String newId = pDescriptor.getVersionId(pVHID, pVersion);
          GSAItemDescriptor wrapped = pDescriptor.getWrappedDescriptor();
          String type = wrapped.getItemDescriptorName ();
          Map toExclude = new HashMap(1);

          RepositoryPropertyDescriptor vp = wrapped.getVersionProperty();
          Set propNames = new HashSet(3);
          if (vp != null)
            propNames.add(vp.getName ());
          // the id columns of the copy come from its new id
          if (pDescriptor.getHistoryIdProperty() != null)
            propNames.add(pDescriptor.getHistoryIdProperty().getName());
          if (pDescriptor.getAssetVersionProperty() != null)
            propNames.add(pDescriptor.getAssetVersionProperty().getName());
          if (!propNames.isEmpty())
            toExclude.put (type, propNames);

          // Merge in the properties whose table rows are fast cloned during checkout.
          Map ignoreProperties = (Map) sIgnorePropertiesOnCheckoutClone.get();
          if(ignoreProperties != null) {
            // Properties whose rows are fast cloned are left to cloneTableRowsForCheckout() and
            // not copied by cloneItem().
            toExclude.putAll(ignoreProperties);
          }

          working = (GSAItem) RepositoryUtils.cloneItem (pItem,
                                                         false,
                                                         null,
                                                         toExclude,
                                                         (MutableRepository)pItem.getRepository(),
                                                         newId);
          created = true;
        } catch(RepositoryException e) {
          // Allows 11 attempts in all, each with the next version number. Starting at version 5,
          // the last attempt uses 15 and its failure is rethrown.
          if(retryCnt>=10) {
            throw e;
          }

          pVersion++;

        } // end catch

        retryCnt++;

      } // end while(!created)

      return working;

    } finally {
      // Restores the caller's filter even when every clone attempt failed.
      sFilterDeleted.set(previousFilterDeleted);
    }

  }

  /**
   * Perform a checkout in the repository and return a repository item
   * which represents the new working version.  If the item is being
   * checked out by user, this means a new version of the
   * item is created. If this workspace already has this version checked out,
   * the existing working version is returned. If the checkout lock cannot be
   * obtained, a concurrent checkout exception will be thrown.
   *
   * @param pVersionItem the item which is to be checked out
   * @param pWorkspace the workspace for which the check out is to be performed
   * @exception RepositoryException if an error occurs
   */
  @Override
  public RepositoryWorkingVersionItem checkOut
    (RepositoryVersionItem pVersionItem,
     Workspace pWorkspace)
    throws RepositoryException
  {
    if( pVersionItem == null )
      throw new RepositoryException(formatMsg("checkoutNullVersion", null));

    String id   = pVersionItem.getRepositoryId();
    String type = pVersionItem.getItemDescriptor().getItemDescriptorName();
    // The item's own version number is passed, so that exact version becomes the clone source.
    int version = pVersionItem.getVersion();

    return checkOut(id, type, version, pWorkspace);
  }


  /**
   * Returns whether or not the given item has already been checked out
   * in the given workspace.  If the caller passes <b>true</b> for
   * pCheckCache, previously cached information is used if available.
   * A result of "not checked out" is cached for future calls.
   * @param pVHID The version head ID whose checked-out status is being checked
   * @param pType The type of version item associated with the VHID
   * @param pWorkspace The devline whose checked-out status is being checked
   * @param pCheckCache Causes the method to check previously cached data
   * about whether the version item is checked out in the given workspace.
   * @exception RepositoryException Thrown if an error occurs during the
   * checked out lookup, or if a null ID is supplied.
   **/
  @Override
  public boolean isCheckedOut(String pVHID, String pType,
                              Workspace pWorkspace, boolean pCheckCache)
    throws RepositoryException
  {
    if(isLoggingDebug()) {
      // pWorkspace must be non-null; its name and ID are used without a check.
      logDebug(formatMsg("isCheckedOut", pType, pVHID,
                         pWorkspace.getName(), pCheckCache));
    }

    if(pVHID == null)
      throw new RepositoryException(format("ERR_NULL_ID"));

    //- First get descriptor for this type.
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    // An unversioned type is reported as not checked out, and nothing is cached.
    if(desc == null) return false;

    boolean isCheckedOut = false;
    try {
      //- First check the cache, if applicable.
      //  If there's a cache hit, return whether the item is checked out.
      //- If the line's head item is identical to its parent line's,
      //  we know it's not checked out.
      if(pCheckCache)
      {
        //- See if we've already determined this item to not be in the line.
        boolean isNotInLine = desc.getCachedNotInLine(pWorkspace, pVHID);
        // A cached not-in-line entry answers without any query. Only negative results are ever
        // added to this cache.
        if(isNotInLine) {
          if(isLoggingDebug()) {
            logDebug(formatMsg("notInLineEntryExists", pType, pVHID,
                               pWorkspace.getName()));
          }
          return false;
        }

        //- If not, try getting both the current branch's head,
        //  and the parent branch's head.  If either is null,
        //  continue to the query below.
        GSAItem workspaceLineHead = desc.getCurrentLineHead(pWorkspace, pVHID);
        // If either line head is missing from the cache, the DB query below decides.
        if(workspaceLineHead != null) {
          GSAItem parentLineHead = desc.getCurrentLineHead
                                            (pWorkspace.getParentLine(), pVHID);
          if(parentLineHead != null)  {
            GSAId workspaceLineHeadId = workspaceLineHead.getRawRepositoryId();
            GSAId parentLineHeadId = parentLineHead.getRawRepositoryId();
            // Equal raw IDs mean the workspace still shares its parent's version.
            if(workspaceLineHeadId.equals(parentLineHeadId)) {
              //- We can be sure that the workspace item is not checked out.
              if(isLoggingDebug()) {
                logDebug(formatMsg("itemNotCheckedOut", pType, pVHID,
                                   pWorkspace.getName()));
              }
              desc.addCachedNotInLine(pWorkspace, pVHID);
              return false;
            }
            else {
              //- We can be sure that the workspace item is checked out.
              if(isLoggingDebug()) {
                // A checked-out result is never cached; the next cached call decides again from
                // the line heads or the query.
                logDebug(formatMsg("itemCheckedOut", pType, pVHID,
                                   pWorkspace.getName()));
              }
              //- Do not need to add cache item. Absence of cache item should
              //  compute that this item isCheckedOut ;
              return true;
            }
          }
        }
      }

      //- Run a query against the DB to tell us if the item is currently
      //  checked out.
      isCheckedOut = isCheckedOut(pVHID, desc, pWorkspace);

      //- Cache this entry in the not-in-line cache if we determined that
      //  this item is not checked out in the given workspace.
      if(!isCheckedOut) {
        // Not-checked-out results are cached even when pCheckCache is false, so an uncached call
        // still fills the cache for later cached calls.
        desc.addCachedNotInLine(pWorkspace, pVHID);
      }

      //- Return whether the item is checked out or not.
      return isCheckedOut;
    }
    catch(VersionException e) {
      throw new RepositoryException(e);
    }
  }

  /**
   * Determine whether the passed version item is currently checked out in
   * the passed workspace. This method runs a count query within its own
   * transaction, using the SQL returned by pType.getIsCheckedOutSQL().
   */
  protected boolean isCheckedOut(String pVHID, VersionItemDescriptor pType,
                                 Workspace pWorkspace)
    throws RepositoryException
  {
    TransactionDemarcation td = new TransactionDemarcation();
    boolean shouldRollback = true;
    boolean isCheckedOut = false;
    try
    {
      try
      {
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
        GSAItemDescriptor wrappedDesc = pType.getWrappedDescriptor();
        // The count query takes the VHID's ID parts followed by the workspace ID. For example, a
        // VHID "a:b" with separator ':' gives the parameters ["a", "b", workspaceId], so the SQL
        // needs one placeholder per ID part plus one for the workspace.
        String[] idParts = StringUtils.splitStringAtCharacter
                             (pVHID, wrappedDesc.getIdSeparator());
        Object[] params = new Object[idParts.length + 1];
        System.arraycopy(idParts, 0, params, 0, idParts.length);
        params[idParts.length] = pWorkspace.getID();

        Builder builder = wrappedDesc.getBuilder();
        Query query = builder.createSqlPassthroughQuery
                                (pType.getIsCheckedOutSQL(), params);
        RepositoryView view = wrappedDesc.getRepositoryView();
        int result = view.executeCountQuery(query);
        if(result > 0)
          isCheckedOut = true;
        // Cleared only after the query completes, so any exception before this point rolls the
        // transaction back in the finally block.
        shouldRollback = false;
      }
      catch(TransactionDemarcationException e) {
        throw new RepositoryException(e);
      }
    }
    finally {
      try
      {
        // A failure to end the transaction is logged and swallowed; the computed result is still
        // returned.
        td.end(shouldRollback);
      }
      catch(TransactionDemarcationException e) {
        if(isLoggingError())
          logError(e);
      }
    }
    return isCheckedOut;
  }

  /**
   * Reverts the item with the given version head ID and type in the given
   * workspace, by removing the workspace's version item and sending the
   * matching events. References on the other side of bidirectional
   * relationships that were added in the workspace are updated as well,
   * when post revert updates are turned on for the current thread.
   * @param pWorkspace The workspace on which to perform the revert. It must
   * not be checked in and must be editable.
   * @param pVHID The version head ID whose item is to be reverted.
   * @param pType The type of the version item.
   * @return true if a version item was found in the workspace and reverted.
   * @exception IllegalArgumentException Thrown if the passed workspace is
   * null, checked in or not editable.
   * @exception RepositoryException Thrown if an error occurs during the
   * revert, or if the type is not versioned.
   **/
  @Override
  public boolean revert(Workspace pWorkspace, String pVHID, String pType)
    throws RepositoryException
  {
    // All preconditions are checked before any transaction is started or any context is pushed.
    if(pWorkspace == null)
      throw new IllegalArgumentException
        (formatMsg("revertNoWorkspace", pType, pVHID));

    if(pWorkspace.isCheckedIn())
      throw new IllegalArgumentException
        (formatMsg("devlineNotWorkspace", pWorkspace.getName()));

    if(!pWorkspace.isEditable())
      throw new IllegalArgumentException
        (formatMsg("devlineNotEditableWorkspace", pWorkspace.getName()));

    if(isLoggingDebug()) {
      logDebug(formatMsg("revert", pType, pVHID, pWorkspace.getName()));
    }
    VersionItemDescriptor descriptor = getVersionDescriptor(pType);
    if(descriptor == null)
      throw new RepositoryException(formatMsg("typeNotVersioned", pType));

    //- Find the item's version in the given workspace and delete it.
    //  If the item also exists in the parent branch, events tie it back
    //  to the parent branch's version.
    boolean reverted = false;
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      try
      {
        //- Note that a transaction is needed because we might end up
        //  updating the child item after performing the properties changed
        //  event.
        // Popped in the innermost finally block at the end, so the context is restored even if
        // ending the transaction throws.
        WorkingContext.pushDevelopmentLine(pWorkspace);
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

        //- Look up the version item of this history ID in the workspace.
        GSAId vhid = descriptor.stringToRawId(pVHID);
        GSAItem toDelete = descriptor.getVersionItem
                                    (vhid, false, pWorkspace, false, false);
        if(toDelete != null) {
          //- The CurrentVersionItem for the parent branch, if it exists.
          CurrentVersionItem branchVer = null;
          //- To retain the old version item ID for deleting, we need to store
          //  it in this GSAID.
          GSAId versionId = toDelete.getRawRepositoryId();
          try {
            // The parent branch is pushed so that getItem resolves the parent's current version;
            // it is popped in the finally block even if the lookup throws. A null branchVer means
            // the item does not exist in the parent.
            WorkingContext.pushDevelopmentLine(pWorkspace.getParentBranch());
            branchVer = (CurrentVersionItem) getItem(vhid, pType);
          }
          finally {
            WorkingContext.popDevelopmentLine();
          }

          /**
           * Maps each item on the other side of a bidirectional relationship
           * to the property and the value it gets once the revert is done.
           */
          Map postRevertUpdates = new HashMap();

          /**
           * Maps each reciprocal property to the owned property it belongs to.
           */
          Map backPropertyMapping = new HashMap();

          //- Collect the updates needed on the other side of every
          //  bidirectional relationship of this type.
          if(WorkspaceRepositoryImpl.POST_REVERT_UPDATES_ON.equals
                       (WorkspaceRepositoryImpl.threadLocalVariable.get()))
          {
            Collection dependencies = descriptor.getPropertyCheckoutDependencies();
            Iterator iter = dependencies.iterator();
            while(iter.hasNext()) {
              PropertyCheckoutDependency cd =
                                 (PropertyCheckoutDependency) iter.next();
              VersionItemDescriptor otherSide = cd.getReciprocalItemDescriptor();
              GSAPropertyDescriptor otherProperty = cd.getReciprocalProperty();
              GSAPropertyDescriptor ownedProperty = cd.getOwnedProperty();
              // The mapping is recorded for every dependency, including those skipped just below,
              // so the invalidation step can resolve any reciprocal property.
              backPropertyMapping.put(otherProperty, ownedProperty);
              if((ownedProperty.getPropertyItemDescriptor() == null) &&
                 (ownedProperty.getComponentItemDescriptor() == null))
              {
                // Not an item-valued property. Continue to next cd.
                continue;
              }
              Object propertyValue = toDelete.getPropertyValue(ownedProperty);
              if(propertyValue == null) {
                //- There isn't an owned relationship being removed, so
                //  continue with the next property.
                continue;
              }
              //- Collect the IDs of the referenced items, so that their
              //  workspace versions can be fetched at once below.
              List gsaIDs = new ArrayList();
              Iterator itemIter = null;
              // Only a Set or a List is walked as a collection. An array is walked element by
              // element and a Map by its values. Anything else, including other Collection types,
              // is treated as one value.
              if(propertyValue instanceof Set || propertyValue instanceof List){
                itemIter = ((Collection)propertyValue).iterator();
              }
              else if(propertyValue instanceof Object[]) {
                itemIter = Arrays.asList( (Object[])propertyValue ).iterator();
              }
              else if(propertyValue instanceof Map) {
                itemIter = ((Map)propertyValue).values().iterator();
              }
              else {
                //- A single value.
                Collection temp = new HashSet();
                temp.add(propertyValue);
                itemIter = temp.iterator();
              }
              while(itemIter.hasNext()) {
                gsaIDs.add(ownedProperty.toGSAId(itemIter.next()));
              }
              // But we only need to update references that were added in the
              // workspace. Therefore, store references that are in the
              // parent as well.
              Set branchReferences = new HashSet();
              if (branchVer != null) {
                try  {
                  // The parent branch must be current again while reading the parent's property
                  // value.
                  WorkingContext.pushDevelopmentLine(pWorkspace.getParentBranch());
                  Object branchPropertyValue =
                      branchVer.getPropertyValue(ownedProperty.getName());
                  if (branchPropertyValue!=null) {
                    Iterator branchItemIter = null;
                    if(branchPropertyValue instanceof Set || branchPropertyValue instanceof List){
                      branchItemIter = ((Collection)branchPropertyValue).iterator();
                    }
                    else if(branchPropertyValue instanceof Object[]) {
                      branchItemIter = Arrays.asList( (Object[])branchPropertyValue ).iterator();
                    }
                    else if(branchPropertyValue instanceof Map) {
                      branchItemIter = ((Map)branchPropertyValue).values().iterator();
                    }
                    else {
                      //- A single value.
                      Collection temp = new HashSet();
                      temp.add(branchPropertyValue);
                      branchItemIter = temp.iterator();
                    }
                    while(branchItemIter.hasNext()) {
                      branchReferences.add(ownedProperty.toGSAId(branchItemIter.next()).toString());
                    }
                  }
                } finally {
                  WorkingContext.popDevelopmentLine();
                }
              }
              //- Now store back references in a map so the item can be updated
              //  after we're done with the revert process.
              Collection itemsCheckedOut = otherSide.getVersionItems
                                              (gsaIDs, false, pWorkspace,
                                               false, false);
              Iterator referenceIter = itemsCheckedOut.iterator();
              while(referenceIter.hasNext()) {
                GSAItem reference = (GSAItem)referenceIter.next();
                // References that also exist in the parent branch keep
                // their value.
                String childHistoryId = reference.getPropertyValue(getHistoryIdPropertyName()).toString();
                // branchReferences holds the toString() form of each parent reference's GSAId, so
                // the history ID string must match that form for a parent reference to be
                // recognised and kept.
                boolean childAddedInWorkspace = !branchReferences.contains(childHistoryId);
                // Remove the forward reference to the current item from the
                // other side's property.
                Object currentVersionBeingDeleted = getItem(pVHID,descriptor.getItemDescriptorName());
                // Properties on the other side that are not readable are
                // left alone.
                if (!otherProperty.isReadable()) {
                  // If the other side's property is unreadable, every reference is skipped and no
                  // update is collected for it.
                  continue;
                }
                Object otherSidePropertyValue =
                    reference.getPropertyValue(otherProperty);
                // Was there a relationship there before our relationship has
                // been removed? If not, continue.
                if (otherSidePropertyValue==null) {
                  continue;
                }
                boolean hasUs = false;

                // Each collection is copied before anything is removed, so the value read from the
                // reference is never changed in place. An array is only replaced when an element
                // is actually removed.
                if(otherSidePropertyValue instanceof Set){
                  hasUs = ((Collection)otherSidePropertyValue).contains(currentVersionBeingDeleted);
                  otherSidePropertyValue = new HashSet( (Set)otherSidePropertyValue );
                  if (hasUs && childAddedInWorkspace) {
                    ((Set)otherSidePropertyValue).remove(currentVersionBeingDeleted);
                  }
                }
                else if(otherSidePropertyValue instanceof List) {
                  hasUs =
                    ((Collection)otherSidePropertyValue).contains(currentVersionBeingDeleted);
                  otherSidePropertyValue = new ArrayList( (List)otherSidePropertyValue );
                  // List.remove(Object) drops only the first equal element.
                  if (hasUs && childAddedInWorkspace) {
                    ((List)(otherSidePropertyValue)).remove(currentVersionBeingDeleted);
                  }
                }
                else if(otherSidePropertyValue instanceof Object[]) {
                  hasUs = Arrays.asList( (Object[])otherSidePropertyValue ).
                    contains( currentVersionBeingDeleted );
                  if (hasUs && childAddedInWorkspace) {
                    List temp =
                      new ArrayList( Arrays.asList( (Object[])otherSidePropertyValue ) );
                    temp.remove(currentVersionBeingDeleted);
                    // toArray() yields an Object[], not an array of the original component type.
                    otherSidePropertyValue = temp.toArray();
                  }
                }
                else if(otherSidePropertyValue instanceof Map) {
                  hasUs = ((Map)otherSidePropertyValue).values().
                    contains(currentVersionBeingDeleted);
                  otherSidePropertyValue = new HashMap( (Map)otherSidePropertyValue );
                  if (hasUs && childAddedInWorkspace) {
                    // Every key mapped to the version being deleted is removed from the copied
                    // map.
                    Iterator keyIter = ((Map)otherSidePropertyValue).keySet().
                      iterator();
                    while(keyIter.hasNext()) {
                      Object key = keyIter.next();
                      Object value = ((Map)otherSidePropertyValue).get( key );
                      if(value.equals( currentVersionBeingDeleted )) {
                        keyIter.remove();
                      }
                    }
                  }
                }
                //- Note that the last case is where it's a single-value
                //  relationship we're updating.
                else {
                  hasUs = otherSidePropertyValue.
                    equals( currentVersionBeingDeleted );
                  if (hasUs && childAddedInWorkspace) {
                    otherSidePropertyValue = null;
                  }
                }
                //- Only put the other side in the map if it actually has a
                //  relationship with us. If not, there's nothing for us to do.
                if(hasUs) {
                  // Recorded whenever the reference points to us, even if it also exists in the
                  // parent and its value was left unchanged; such references are still written
                  // back in the update loops below.
                  Map propertyToPropertyValue = new HashMap();
                  propertyToPropertyValue.put(otherProperty,otherSidePropertyValue);
                  postRevertUpdates.put(reference, propertyToPropertyValue);
                }
              }
            }
          }
          // Read with the workspace pushed, so this is the workspace's current item.
          CurrentVersionItem workspaceVer = (CurrentVersionItem) getItem(vhid, pType);

          // When the item exists in the parent, the workspace version becomes the parent item's
          // old item and the event is sent with an empty change map before removal. When it does
          // not exist in the parent, a working-version item built from the doomed version is sent
          // instead, also before removal.
          if(branchVer != null) {
            if(workspaceVer != null) {
              //- Set the branch item's "old" version to the workspace item
              //  and send the properties changed event for it.
              int numProps = 0;
              DynamicPropertyDescriptor[] props = descriptor.
                getPropertyDescriptors();
              if(props != null) {
                numProps = props.length;
              }
              // Sized to the number of property descriptors, but it stays empty.
              Map changes = new HashMap(numProps);
              branchVer.setOldItem(workspaceVer.
                                   getVersionItem());
              branchVer.setUseCreationContext(true);
              descriptor.sendPropertiesChangedEvent(branchVer, PropertiesChangedEvent.UPDATE, changes);
            }
          }
          else {
            RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(pVHID, toDelete, descriptor, pWorkspace);
            descriptor.sendPropertiesChangedEvent(wv, PropertiesChangedEvent.DELETE, null);
          }
          // Removed by the raw ID captured before the events were sent.
          descriptor.getWrappedDescriptor().removeItem(versionId, false);
          // The cached line head for this workspace is dropped together with the version item, so
          // isCheckedOut cannot compare against a head that no longer exists.
          descriptor.removeCurrentLineHead(pWorkspace, pVHID);

          //- Send this event only after the workspace version is removed.
          if(branchVer != null && workspaceVer == null) {
            descriptor.sendPropertiesChangedEvent(
                            branchVer, PropertiesChangedEvent.INSERT, null);
          }

          //- Apply the collected updates to the other side of the
          //  bidirectional relationships.
          if(WorkspaceRepositoryImpl.POST_REVERT_UPDATES_ON.equals
             (WorkspaceRepositoryImpl.threadLocalVariable.get())) {
           Iterator postUpdateIter = postRevertUpdates.keySet().iterator();
           if (isLoggingDebug()) {
             if(!postRevertUpdates.isEmpty()) {
               logDebug("For item "+toDelete+", applying following post revert updates for bidirectional relationships: "+postRevertUpdates);
             }
             else {
               logDebug("No post revert updates to apply.");
             }
           }
           while(postUpdateIter.hasNext()) {
            GSAItem item = (GSAItem)postUpdateIter.next();
            // The item's update-references flag is turned off around these writes and restored to
            // its previous value afterward. The second loop below does the same for each store.
            boolean oldUpdateReferencesFlag = item.getUpdateReferencesFlag();
            item.setUpdateReferencesFlag(false);
            Map propertyToPropertyValue = (Map)postRevertUpdates.get(item);
            Iterator temp = propertyToPropertyValue.keySet().iterator();
            // The result of hasNext() is not needed: each inner map gets exactly one entry when it
            // is filled, so next() always returns that single property.
            temp.hasNext();
            GSAPropertyDescriptor property = (GSAPropertyDescriptor) temp.next();
            Object propertyValue = propertyToPropertyValue.get(property);
            // For a single-valued reference, a non-required property is first cleared and stored,
            // then given its new value. A required property whose new value is null is left as it
            // is. A required property with a non-null value is set directly without clearing.
            if (propertyValue==null || propertyValue instanceof RepositoryItem) {
              // Single-valued references are first cleared and stored,
              // unless the property is required.
              if (!property.isRequired()) {
                item.setPropertyValue(property.getName(),null);
                getWrappedRepository().updateItem(item);
              }
              if (propertyValue!=null || !property.isRequired()) {
                item.setPropertyValue(property.getName(),propertyValue);
              }
            }
            else {
              item.setPropertyValue(property.getName(),propertyValue);
            }

            // When the property lives outside the primary table, every other readable and writable
            // property in the same table is set again to its current value.
            if (!property.getTable().isPrimaryTable()) {
              // Re-set the other writable properties stored in the same table.
              GSAPropertyDescriptor[] tableSiblings = property.getTable().getPropertyDescriptors();
              for (int i=0; tableSiblings!=null && i<tableSiblings.length; i++) {
                GSAPropertyDescriptor gsaPropertyDescriptor = tableSiblings[i];
                if (gsaPropertyDescriptor.isReadable() && gsaPropertyDescriptor.isWritable() && !gsaPropertyDescriptor.getName().equals(property.getName())) {
                  item.setPropertyValue(gsaPropertyDescriptor.getName(),item.getPropertyValue(gsaPropertyDescriptor.getName()));
                }
              }
            }
            item.setUpdateReferencesFlag(oldUpdateReferencesFlag);
          }
          postUpdateIter = postRevertUpdates.keySet().iterator();
          // Store the updated items and flush the reciprocal property from
          // the cache of the items they reference.
          while(postUpdateIter.hasNext()) {
            GSAItem item = (GSAItem)postUpdateIter.next();
            Map propertyToPropertyValue = (Map)postRevertUpdates.get(item);
            Iterator temp = propertyToPropertyValue.keySet().iterator();
            temp.hasNext();
            GSAPropertyDescriptor property = (GSAPropertyDescriptor) temp.next();
            boolean oldUpdateReferencesFlag = item.getUpdateReferencesFlag();
            item.setUpdateReferencesFlag(false);
            getWrappedRepository().updateItem(item);
            item.setUpdateReferencesFlag(oldUpdateReferencesFlag);

            // backPropertyMapping is keyed by the reciprocal property, so this lookup returns the
            // owned property of the reverted type that was stored with it.
            GSAPropertyDescriptor reciprocalProp = (GSAPropertyDescriptor)backPropertyMapping.get(property);
            Object propertyValue = propertyToPropertyValue.get(property);
            // A cleared reference (null) has nothing to invalidate. Otherwise the owned property
            // is dropped from the cache of each item the new value refers to.
            if (propertyValue!=null && reciprocalProp!=null) {
              List itemsToInvalidate = new ArrayList();
              if (propertyValue instanceof RepositoryItem) {
                itemsToInvalidate.add(propertyValue);
              }
              else if (propertyValue instanceof Collection) {
                itemsToInvalidate.addAll((Collection)propertyValue);
              }
              else if (propertyValue instanceof Map) {
                itemsToInvalidate.addAll(((Map)propertyValue).values());
              }
              else if (propertyValue instanceof Object[]) {
                Object []items = (Object [])propertyValue;
                for (int i = 0; i < items.length; i++) {
                  itemsToInvalidate.add(items[i]);
                }
              }
              for (int i = 0; i < itemsToInvalidate.size(); i++) {
                Object itemObj = itemsToInvalidate.get(i);
                try {
                  // A CurrentVersionItem is unwrapped so the cache entry is removed from its
                  // underlying version item.
                  if(itemObj instanceof CurrentVersionItem) {
                    itemObj = ((CurrentVersionItem)itemObj).getVersionItem();
                  }
                  if (itemObj !=null && itemObj instanceof GSAItem) {
                   ((GSAItem)itemObj).removePropertyValueFromCache(reciprocalProp);
                 }
                }
                catch (RemovedItemException rie) {
                  // ignore
                }
              }
            }
          }
        }
        reverted = true;
      }
      success = true;
    }
      catch(TransactionDemarcationException e) {
        if(isLoggingError())
          logError(e);
        throw new RepositoryException(e);
      }
      catch(VersionException e) {
        if(isLoggingError())
          logError(e);
        throw new RepositoryException(e);
      }
    }
    finally
    {
      try
      {
        // Rolls back unless the whole body completed; the caught exceptions leave success false.
        td.end(!success);
      }
      catch(TransactionDemarcationException e) {
        if(isLoggingError())
          logError(e);
      }
      finally {
        WorkingContext.popDevelopmentLine();
      }
    }
    return reverted;
  }

  /**
   * Returns the reciprocal property of the first dependency whose owned property has the same
   * name, or null if none matches.
   */
  private RepositoryPropertyDescriptor getReciprocalProperty(RepositoryPropertyDescriptor pProperty,
                                                            VersionItemDescriptor pVersionItemDescriptor)
  {
    Iterator iter =  pVersionItemDescriptor.getPropertyCheckoutDependencies().iterator();
    while (iter.hasNext()) {
      PropertyCheckoutDependency cd = (PropertyCheckoutDependency)iter.next();
      RepositoryPropertyDescriptor p = cd.getOwnedProperty();
      if(p.getName().equals(pProperty.getName())) {
        return cd.getReciprocalProperty();
      }
    }
    return null;
  }


  @Override
  public void revertToWorkspace(Workspace pWorkspaceToRevertTo, Workspace pTarget)
    throws RepositoryException
  {
    //Check arguments
    if (pWorkspaceToRevertTo == null) {
      throw new IllegalArgumentException(formatMsg("nullWorkspace", null));
    }
    if (pTarget == null) {
      throw new IllegalArgumentException(formatMsg("nullWorkspace", null));
    }
    if (!(pWorkspaceToRevertTo.isCheckedIn())) {
      throw new IllegalArgumentException(formatMsg("workspaceToRevertToOpen", pWorkspaceToRevertTo.getName()));
    }
    if (isLoggingDebug()) {
      logDebug(formatMsg("opimizedRevert", pWorkspaceToRevertTo.getName()));
    }
    
    //Hold descriptors that have no versions in the workspace to revert to.
    HashSet emptyVIDs = new HashSet();
    
    //Open a transaction
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      // Everything below runs in one transaction. success is set only after the last batch event,
      // so any earlier exception makes end(!success) roll the whole revert back.
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
            
      //Tables already handled by the descriptors.
      Collection tablesHandled = new HashSet();
      VersionItemDescriptor[] descriptors = getVersionDescriptors();
          
      //First pass
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
              
        //If not in workspace don't revert it.
        Collection gsaIDs = vid.getWorkspaceVersionIDs(pWorkspaceToRevertTo, !pWorkspaceToRevertTo.isCheckedIn(), false);
        if (gsaIDs.isEmpty()) {
          emptyVIDs.add(vid);
          continue;
        }
              
        //Do the revert work at the table level.
        tablesHandled = vid.revertToWorkspace(pWorkspaceToRevertTo, pTarget, 1, tablesHandled);
      }          
      
      //Second pass
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        if (!emptyVIDs.contains(vid)) {
          tablesHandled = vid.revertToWorkspace(pWorkspaceToRevertTo, pTarget, 2, tablesHandled);
        }
      }
      
      //Third pass
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        if (!emptyVIDs.contains(vid)) {
          tablesHandled = vid.revertToWorkspace(pWorkspaceToRevertTo, pTarget, 3, tablesHandled);
        }
      }            
      
      //Invalidate all caches
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        // Only root descriptors are invalidated here; their sub-types are handled through
        // getSubTypeDescriptors below.
        if ((vid.getParentItemDescriptor() == null) && (!emptyVIDs.contains(vid))) {
          vid.invalidateLineData(pWorkspaceToRevertTo.getParentBranch());    
          vid.invalidateLineData(pWorkspaceToRevertTo);
          
          GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
          // The flag passed to invalidateCaches follows each descriptor's own distributed cache
          // mode.
          if (wrapped.isDistributedCacheMode()) {
            wrapped.invalidateCaches(true);
          } else {
            wrapped.invalidateCaches(false);
          }
          
          //Also invalidate the caches of the sub-types.
          GSAItemDescriptor[] subTypeDescs =  wrapped.getSubTypeDescriptors();
          // A descriptor without sub-types may return null, which ends the loop at once.
          for (int j = 0; ((subTypeDescs != null) && (j < subTypeDescs.length)); j++) {
            GSAItemDescriptor subDesc = subTypeDescs[j];
            if (subDesc.isDistributedCacheMode()) {
              subDesc.invalidateCaches(true);
            } else {
              subDesc.invalidateCaches(false);
            }
          }
        }
      }//end for i < descriptors.length
   
      //Send one big batch.
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        // One batch event is sent per root descriptor that has listeners. The IDs are read again
        // after the revert so the event reflects the new state.
        if (!emptyVIDs.contains(vid) && (vid.getVersionBatchEventListeners()!= null) && (vid.getParentItemDescriptor() == null)) {
          Collection sourceGSAIDs = vid.getWorkspaceVersionIDs(pWorkspaceToRevertTo, !pWorkspaceToRevertTo.isCheckedIn(), false);
          Collection targetGSAIDs = vid.getWorkspaceVersionIDs(pTarget, !pTarget.isCheckedIn(), false);
          vid.sendVersionBatchEvent(sourceGSAIDs, targetGSAIDs, pWorkspaceToRevertTo, pTarget, VersionBatchEventListener.REVERT);
        }
      }//end for i < descriptors.length  
      
      success = true;
    } 
    catch (VersionException ve) {
      String msg = formatMsg("revertToWorkspaceFailed", pWorkspaceToRevertTo.getName());
      if (isLoggingError()) {
        logError(msg, ve);
      }
      throw new RepositoryException(msg, ve);
    }
    catch (TransactionDemarcationException e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new RepositoryException(e);                
    }
    finally{
      try {
        td.end(!success);
      } catch (TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }
  }

  
  
  //---------------------------------------------------------------------------
  // method: resolve()
  /** Replace the working version for the given version ID with a new working
   * version based on the head of the parent branch. <p>
   **/
  @Override
  public RepositoryWorkingVersionItem resolve(String pVHID, String pType, 
                                              Workspace pWorkspace)
    throws RepositoryException
  {
    return resolveRefresh(pVHID, pType, pWorkspace, false);
  }
  
  //---------------------------------------------------------------------------
  // method: refresh()
  /** Replace the working version for the given version ID with a new copy
   * of itself, keeping its deleted flag and predecessor. <p>
   **/
  public RepositoryWorkingVersionItem refresh(String pVHID, String pType, 
                                              Workspace pWorkspace)
    throws RepositoryException
  {
    return resolveRefresh(pVHID, pType, pWorkspace, true);
  }
  
  //---------------------------------------------------------------------------
  // method: resolveRefresh()
  /** Implementation of resolve and refresh.<P>
   */
  RepositoryWorkingVersionItem 
    resolveRefresh(String pVHID, String pType, Workspace pWorkspace, 
                   boolean pRefresh)
    throws RepositoryException
  {
    if (isLoggingDebug()) {
      if (pRefresh) {
        logDebug(formatMsg("refresh", pType, pVHID, pWorkspace.getName()));
      } else {
        logDebug(formatMsg("resolve", pType, pVHID, pWorkspace.getName()));
      }
    }      
    if (pVHID == null) {
      // ERR_NULL_ID = Null history id
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null) {
      throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));
    }

    TransactionDemarcation td = new TransactionDemarcation();
    // errorThrown records that an Error escaped, so the finally block can make a refresh end the
    // transaction the same way a resolve does.
    boolean success = false, errorThrown = false;
    try {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      
      // Get the current checked-out or locked version of this item.
      // This will throw an exception if it's checked out or locked
      // in a workspace other than the current one.
      requestCheckOutLock(pVHID, pType);
      
      GSAId historyId = desc.stringToRawId(pVHID);
      
      GSAItem ood = 
        desc.getVersionItem(historyId, false, pWorkspace, false, false);
      
      // There must be an editable working version in this workspace to replace.
      if ((ood == null) || (!isVersionEditable(ood))) {
        if (pRefresh) {
          throw new RepositoryException(formatMsg("refreshNoWorkingVersion", pType, pVHID));
        } else {
          throw new RepositoryException(formatMsg("resolveNoWorkingVersion", pType, pVHID));
        }
      }
      
      // Get the head of branch version of this item,
      // falling back to the base descriptor if not found.
      Branch parentBranch;
      try {
        parentBranch = pWorkspace.getParentBranch();
      } catch (VersionException e) {
        throw new RepositoryException(e); 
      }
      GSAItem hob =
        desc.getVersionItem(historyId, false, parentBranch, false, false);
      if (hob == null) {
        // Falling back also replaces desc, so the version number, events, line head and returned
        // item all use the base descriptor from here on.
        desc = (VersionItemDescriptor)desc.getBaseDescriptor();
        hob = 
          desc.getVersionItem(historyId, false, parentBranch, false, false);
      }
      
      if (hob == null) {
        if (pRefresh) {
          throw new RepositoryException(formatMsg("refreshNoHOB", pType, pVHID));
        } else {
          throw new RepositoryException(formatMsg("resolveNoHOB", pType, pVHID));
        }
      }
      
      // These head values are read before the new working version is written, and they drive the
      // predecessor and the event chosen below.
      Integer hobVersion = (Integer)hob.getPropertyValue(getAssetVersionColumnName());
      Boolean hobDeleted = (Boolean)hob.getPropertyValue(getVersionDeletedColumnName());
      
      // Create the new working item
      int ver = desc.getNextVersionId(historyId);
      String newId = desc.getVersionId(pVHID, ver);
      GSAItem added = null, working = null;
      Boolean workingDeleted = false;
      try {
        // copy the old working item
        WorkingContext.pushDevelopmentLine(pWorkspace);
        
        
        // The merge needs the old working version, so it is computed before that version is
        // removed below. Its values override the cloned ones.
        Map propertyValues =         
          getMergedReadonlyBidirectionalProperties(hob, ood, pWorkspace);
       
        desc.getPropertyCheckoutDependencies();      
        
        working = (GSAItem)RepositoryUtils.cloneItem(ood, false, null, null, newId);
        for (Iterator it = propertyValues.keySet().iterator(); it.hasNext();) {
          GSAPropertyDescriptor prop = (GSAPropertyDescriptor)it.next();
          Object value = propertyValues.get(prop);          
          //apply the merged readonly bidirectional value
          working.setPropertyValue(prop.getName(),value);
        }
        
        workingDeleted = (Boolean)ood.getPropertyValue(getVersionDeletedColumnName());
        working.setPropertyValue(getWorkspaceColumnName(), pWorkspace.getID());
        working.setPropertyValue(getBranchColumnName(), parentBranch.getID());
        working.setPropertyValue(getIsBranchHeadColumnName(), Boolean.FALSE);
        working.setPropertyValue(getVersionEditableColumnName(), Boolean.TRUE);
        
        //A refresh keeps the deleted flag and predecessor of the old working version
        if (!pRefresh) {
          working.setPropertyValue(getVersionDeletedColumnName(), Boolean.FALSE);
          working.setPropertyValue(getPredecessorColumnName(), hobVersion);
        } else {
          working.setPropertyValue(getVersionDeletedColumnName(), workingDeleted);
          working.setPropertyValue(getPredecessorColumnName(), ood.getPropertyValue(getPredecessorColumnName()));
        }
        
        if (pRefresh) {            
          // The flag is restored in finally so the item is never left with reference updating
          // switched off, even if addItem throws.
          boolean oldupdateReferencesFlag = working.getUpdateReferencesFlag();
          try {
          	working.setUpdateReferencesFlag(false);
            added = (GSAItem)getWrappedRepository().addItem(working);
          }finally{
          	working.setUpdateReferencesFlag(oldupdateReferencesFlag);          	
          }
        } else {
          added = (GSAItem)getWrappedRepository().addItem(working);
        }
      } finally {
        // Every push of a development line is popped in finally so the thread's line stack stays
        // balanced when a step throws.
        WorkingContext.popDevelopmentLine();
      }
      
      // Remove the old version item.
      GSAId versionId = ood.getRawRepositoryId();
      desc.getWrappedDescriptor().removeItem(versionId, false);
     
      //Send events.
      
      if (!pRefresh) {
        CurrentVersionItem branchVer = null;
        GSAItem branchVersionItem = null;
        // A deleted head has no branch item to look up. branchVersionItem then stays null, and it
        // is used only in the change event, which a deleted head never reaches.
        if (!hobDeleted) {
          try {
            WorkingContext.pushDevelopmentLine(parentBranch);
            branchVer = (CurrentVersionItem) getItem(historyId,
                desc.getItemDescriptorName());
            branchVersionItem = branchVer.getVersionItem();
          } finally {
            WorkingContext.popDevelopmentLine();
          }
        }
        
        // Head deleted and working live sends INSERT; head live and working deleted sends DELETE;
        // both live sends UPDATE with the branch version as the old item. When both are
        // deleted, no event is sent.
        if (hobDeleted && !workingDeleted) {
          //Insert
          RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(pVHID, added, desc, pWorkspace);
          desc.sendPropertiesChangedEvent(wv, PropertiesChangedEvent.INSERT, null); 
        } else if (!hobDeleted && workingDeleted) {
          RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(pVHID, added, desc, pWorkspace);
          desc.sendPropertiesChangedEvent(wv, PropertiesChangedEvent.DELETE, null);
        } else if (!hobDeleted || !workingDeleted) {
          // both versions are not deleted so issue a change event
          CurrentVersionItem workspaceVer = null;
          try {
            WorkingContext.pushDevelopmentLine(pWorkspace);
            workspaceVer = (CurrentVersionItem) getItem(historyId, pType);
          } finally {
            WorkingContext.popDevelopmentLine();
          }
          
          workspaceVer.setOldItem(branchVersionItem);
          workspaceVer.setUseCreationContext(true);
          desc.sendPropertiesChangedEvent(workspaceVer, PropertiesChangedEvent.UPDATE, null);
        }
                
        // Resolve wrote the new version as not deleted. A working version that was deleted gets
        // its flag back here, after the events above were sent.
        if (workingDeleted) {
          // Restore the deleted flag on the new version.
          try {
            WorkingContext.pushDevelopmentLine(pWorkspace);
            added.setPropertyValue(getVersionDeletedColumnName(), workingDeleted);
            getWrappedRepository().updateItem(added);
          } finally {
            WorkingContext.popDevelopmentLine();
          }
        }
      }//!pRefresh
      
      // Add to line heads
      desc.addCurrentLineHead(pWorkspace, pVHID, working);

      //success is false if exception or TransactionDemarcationException
      success = true;
     
      return createRepositoryWorkingVersionItem(pVHID, working, desc, pWorkspace);
    } 
    catch (TransactionDemarcationException e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new RepositoryException(e);   
    }
    catch (Error e) {
      errorThrown = true;
      if(isLoggingError()){
        logError(e);
      }
      throw e;
    }
    finally {
      try {
        //a refresh ends without forcing a rollback unless an Error was thrown
        if (pRefresh && !errorThrown) {
          td.end();
        } else {
          td.end(!success);
        }
      } catch (TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }    
    
  }
  
   /**
   * Retrieves the merged values of readonly bidirectional properties. 
   * If there are changes to the readonly bidirectional properties in the checked in version using pCheckedInVersion, and 
   * the working version provided using pWorkingVersion contains a reference from itself to the readonly bidirectional property 
   * item, then those changes must be applied to the current working version 
   * (that is, the version in the workspace given by pWorkspace).
   * @param pCheckedInVersion the source for changes to bidirectional properties
   * @param pWorkingVersion the working version of an item that this version informs of merged values.
   * @param pWorkspace this required for context. It should refer to the workspace owning pWorkingVersion 
   * @return the values of bidirectional readonly properties that pWorkingVersion should replace def'l values with before
   * writing into db on refresh.
   * */
  private Map getMergedReadonlyBidirectionalProperties(GSAItem pCheckedInVersion, GSAItem pWorkingVersion, Workspace pWorkspace)
    throws RepositoryException {
    // Three-way merge with the working version's predecessor as the common base for both sides. A1
    // is set to B1, so head changes are measured from the same version the working copy started
    // from.
    GSAItem B1 = getPredecessorVersionItem(pWorkingVersion);
    GSAItem B2 = pWorkingVersion;
    GSAItem A1 = B1; //assumption 
    GSAItem A2 = pCheckedInVersion;//current head.
    
    if (!(A1 != null && B1 != null)){
      
      if (isLoggingDebug()) logDebug("Bidirectional property management." + A1 == null
          ? "Pred version of checked in verison is null." : "Pred version of working verison is null.");
      // Without a predecessor there is no base to diff against, so nothing is merged and the
      // caller keeps the cloned values unchanged.
      return Collections.EMPTY_MAP;
    }
    
    VersionItemDescriptor desc = getVersionDescriptor(pWorkingVersion.getItemDescriptor().getItemDescriptorName());     
    Collection coll = desc.getPropertyCheckoutDependencies();    
    Map properytToNewValueMap = new HashMap();//new values for the readonly properties.

    if (coll.isEmpty()) {
      if (isLoggingDebug())
        logDebug("Bidirectional property management. No bidirectional properties to manage.");
    } else {

      for (Iterator iter = coll.iterator(); iter.hasNext();) {
        PropertyCheckoutDependency cd = (PropertyCheckoutDependency) iter.next();

        GSAPropertyDescriptor prop = cd.getOwnedProperty();
        // Only read-only reference properties that are still internally writable are merged;
        // writable properties already travel with the working copy.
        if (prop.isWritable() || !prop.isInternallyWritable()  || Utils.getReferenceItemDescriptor(prop) == null) {
          //not interested in the setting of  non-readonly or non bidrectional reference properties.
          continue;
        }
        // Properties of any other data type are skipped with a warning and keep the working
        // version's value.
        if (prop.getDataTypes()[0] != GSAPropertyDescriptor.SET) {
          if (isLoggingWarning())
            // if the property is not a set, then we warn-skip.
            logWarning("Bidirectional property management on. "
                + "Not a SET. Leaving it unchanged. This type='"
                + prop.getPropertyType() + "' Other type='"
                + cd.getReciprocalProperty().getPropertyType() + "'");
          continue;//advance to the next dependency

        }
        
        //DIFF
        Change changesA = new SetChangeFinder().difference(
            A1.getPropertyValue(prop.getName()), A2.getPropertyValue(prop.getName()));
        Object targetPropertyValue ;
        //PICK property 
        WorkingContext.pushDevelopmentLine(pWorkspace);
        try{
          // The value is read under the workspace line and copied into a new set, so applying
          // changes does not touch the collection held by the working item.
          targetPropertyValue = new HashSet((Collection) B2.getPropertyValue(prop.getName()));//get then the working version.
        }finally{
          WorkingContext.popDevelopmentLine();
        }
        if (isLoggingDebug())
          logDebug("Bidirectional property management. Property value BEFORE: " + targetPropertyValue );        
        
        //compute change to preserve (the change of the working version
        //against its predecessor)
        Change changesB= new SetChangeFinder().difference(
            B1.getPropertyValue(prop.getName()), targetPropertyValue);
        
        //apply change
        if (changesA !=null) changesA.apply(targetPropertyValue); 
        if (changesB !=null) changesB.apply(targetPropertyValue); 
          
        // Every merged property gets an entry here, even when neither change is present.
        properytToNewValueMap.put(prop, targetPropertyValue);
        if (isLoggingDebug()) {
          logDebug("Bidirectional property management. Applied changesA: "
              + changesA + ", and changesB: " + changesB);
          logDebug("Bidirectional property management. Property value AFTER:"
              + targetPropertyValue);
        } 
      }
    }   
    return  properytToNewValueMap;    
  }
  
  /**
   * Utility that gets the predecessor version of a version item.
   * @param pVersionItem a version item.
   * @return null if it had no predecessor version otherwise it retrieves the predecessor version item. 
   * */
  GSAItem getPredecessorVersionItem(GSAItem pVersionItem) throws RepositoryException{
    String propname = getPredecessorColumnName();
    Object tmp = pVersionItem.getPropertyValue(propname);
    // The predecessor column holds a version number of the same history. No value means the item
    // has no predecessor.
    if (tmp==null) return null;
    VersionItemDescriptor desc = getVersionDescriptor(pVersionItem.getItemDescriptor().getItemDescriptorName());
    int ver = ((Integer)tmp).intValue();
    String VHID = desc.convertVersionIdToHistoryId(pVersionItem.getRawRepositoryId()).toString();
    return desc.getVersionItem(VHID, ver);
  }
  
  
  //---------------------------------------------------------------------------
  // method: getVersionItem()
  /** Return the version item with ID pVHID and type pType in development line 
   * pLine, or null if there is no version item matching those criteria.
   *
   * @throws IllegalArgumentException if pLine is null.
   *
   */
  @Override
  public RepositoryVersionItem 
    getVersionItem(String pVHID, String pType, DevelopmentLine pLine) 
    throws RepositoryException
  {
    if (pLine == null) {
      throw new IllegalArgumentException(formatMsg("nullLine", null));
    }

    if (isLoggingDebug()) {
      logDebug(formatMsg("getVersionItem", pType, pVHID, pLine.getName()));
    }
    if (pVHID == null) {
      throw new IllegalArgumentException(format("ERR_NULL_ID"));
    }
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null) {
      throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));
    }
    GSAId historyId = desc.stringToRawId(pVHID);
    
    // Only a workspace lookup recurses; branches and snapshots are searched without recursion.
    boolean recurse = pLine instanceof Workspace;
    GSAItem version = 
      desc.getVersionItem(historyId, false, pLine, recurse, false);
    // For dynamic types, a miss walks up the parent descriptors until a version is found or the
    // chain ends. When the chain runs out, desc becomes null but version is also null, so null is
    // returned.
    if ((version == null) && (isItemDescriptorDynamic(desc.getItemDescriptorName()))) {
      VersionItemDescriptor parentDesc = (VersionItemDescriptor)desc.getParentDescriptor();
      do {
        version = 
          parentDesc.getVersionItem(historyId, false, pLine, recurse, false);
      } while ((version == null) && ((parentDesc = (VersionItemDescriptor)parentDesc.getParentDescriptor()) != null));      
      desc = parentDesc;
    }

    if (version == null) 
      return null;
    // In a workspace, an editable version comes back as a working version item; anything else
    // comes back as a plain version item.
    if (pLine instanceof Workspace) {
      Boolean editable = (Boolean)version.getPropertyValue(getVersionEditableColumnName());
      if (editable.booleanValue())
        return createRepositoryWorkingVersionItem(pVHID, version, desc, (Workspace) pLine);
    }
    
    return createRepositoryVersionItem(pVHID, version, desc, pLine);
  }



  //---------------------------------------------------------------------------
  // method: getVersionItem()
  /** Return the version with Version ID pVHID and type pType and version
   * number pVersionNumber, or null if there is no version matching those
   * criteria.
   *
   */
  @Override
  public RepositoryVersionItem
    getVersionItem(String pVHID, String pType, int pVersionNumber) 
    throws RepositoryException
  {

    // logging code

    String verString = Integer.toString(pVersionNumber);

    if (isLoggingDebug()) {
      logDebug(formatMsg("getVersionItemVer", pType, pVHID, verString));
    }
    if (pVHID == null) {
      // ERR_NULL_ID = Null history id
      throw new RepositoryException(format("ERR_NULL_ID"));
    }
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null) {
      throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));
    }
    GSAItem version = 
      desc.getVersionItem(pVHID, pVersionNumber);
    if ((version == null) && (isItemDescriptorDynamic(desc.getItemDescriptorName()))) {
      VersionItemDescriptor parentDesc = (VersionItemDescriptor)desc.getParentDescriptor();
      do {
        version = 
          parentDesc.getVersionItem(pVHID, pVersionNumber);
      } while ((version == null) && ((parentDesc = (VersionItemDescriptor)parentDesc.getParentDescriptor()) != null));      
      desc = parentDesc;
    }
    if (version == null)
      return null;
    
    // Asking for a fixed version number while on a snapshot only logs a warning; the version is
    // still returned.
    if ((getCurrentDevelopmentLine() instanceof Snapshot) && (isLoggingWarning())) {
    	String msg = formatMsg("errorSpecificVersionQueriedOnSnapshot", getCurrentDevelopmentLine().getURI(), pType, pVHID);
        logWarning(msg);        
    }
    
    Boolean editable = (Boolean)version.getPropertyValue(getVersionEditableColumnName());
    // An editable version is tied to the workspace recorded on it, and any other version to its
    // recorded branch.
    if (editable.booleanValue()) {
      String wsID = (String)version.getPropertyValue(getWorkspaceColumnName());
      Workspace ws;
      try {
        ws = getVersionManager().getWorkspaceByID(wsID);
      } catch (VersionException exp) {
        throw new RepositoryException(exp);
      }
      return createRepositoryWorkingVersionItem(pVHID, version, desc, ws);
    }
    else {
      String brID = (String)version.getPropertyValue(getBranchColumnName());
      Branch br;
      try {
        br = getVersionManager().getBranchByID(brID);
      } catch (VersionException exp) {
        throw new RepositoryException(exp);
      }
      return createRepositoryVersionItem(pVHID, version, desc, br);
    }
  }
  //---------------------------------------------------------------------------
  // method: getWorkingVersionItem()
  /** Return the working version item with ID pVHID and type pType in
   * development line pWorkspace, or null if there is no version item matching
   * those criteria.
   *
   */
  @Override
  public RepositoryWorkingVersionItem
    getWorkingVersionItem(String pVHID, String pType, Workspace pWorkspace) 
    throws RepositoryException
  {
    if (pVHID == null) {
      // ERR_NULL_ID = Null history id
      throw new RepositoryException(format("ERR_NULL_ID"));
    }
    if (isLoggingDebug()) {
      logDebug(formatMsg("getWorkingVersionItem", 
			 pType, pVHID, pWorkspace.getName()));
    }

    VersionItemDescriptor desc = getVersionDescriptor(pType);
    // Unlike the other lookups, an unversioned type gives null here instead of an exception.
    if (desc == null) {
      return null;
    }
    GSAId historyId = desc.stringToRawId(pVHID);
    GSAItem version = desc.getVersionItem(historyId, false, pWorkspace, false, false);

    if (version == null) {
      return null;
    } else {
      RepositoryWorkingVersionItem item = 
        createRepositoryWorkingVersionItem(pVHID, version, desc, pWorkspace);
      return item;
    }
  }

  


    //-------------------------------------
    // class variables
    //-------------------------------------
    


    //-------------------------------------
    // RepositoryVersionContainer implementation
    //-------------------------------------

    /**
     * Create a Snapshot on the named parent Branch.
     * 
     * <p> <strong>Note</strong>: the application code likely will not call
     * this method explicitly; rather, it will be called by the
     * VersionManager when createSnapshot is invoked on the
     * VersionManager vested in this class.
     * 
     * @param pSnapshot Snapshot to create
     * @param pBranch Branch on which to create the Snapshot
     * 
     * @exception RepositoryException if the Snapshot or the Branch is null
     * 
     * @see RepositoryVersionContainer#createSnapshot(Snapshot, Branch)
     * @see atg.versionmanager.VersionManager#createSnapshot
     */
    @Override
    public void createSnapshot (Snapshot pSnapshot, Branch pBranch)
      throws RepositoryException
        {
        if (pSnapshot == null)
            {
            throw new RepositoryException(formatMsg("nullSnapshot", null));
            }

        if (pBranch == null)
            {
            throw new RepositoryException(formatMsg("nullParentBranch", null));
            }

        if (isLoggingDebug()) logDebug(formatMsg("createSnapshot", pSnapshot.getName(), pBranch.getName()));

        // Only top-level descriptors, those without a parent descriptor, are visited, and for each
        // one the loop only writes a debug message.
        VersionItemDescriptor[] descriptors = getVersionDescriptors();
        for (int i = 0; i < descriptors.length; i++)
            {
            VersionItemDescriptor vid = descriptors[i];
            if (vid.getParentItemDescriptor() == null)
                {
                if (isLoggingDebug())
                    logDebug(formatMsg("snapshotItemType", vid.getItemDescriptorName(), pSnapshot.getName()));
                }
            }
        } // createSnapshot(Snapshot, Branch)


    //-------------------------------------
    /**
     * Create the desired Branch, as a child of the desired parent Branch, by
     * merging the version items of the parent line into a workspace on the
     * new Branch and checking them in. A Branch named "main" is not created.
     * 
     * <p> <strong>Note</strong>: the application code likely will not call
     * this method explicitly; rather, it will be called by the VersionManager
     * when createBranch is invoked on the VersionManager vested in this class.
     * 
     * @param pBranch Branch to create
     * @param pParent parent Branch on which to create the Branch
     * 
     * @exception RepositoryException if there is an error storing the Branch
     * 
     * @see RepositoryVersionContainer#createBranch(Branch, Branch)
     * @see atg.versionmanager.VersionManager#createBranch
     * @see atg.versionmanager.VersionManager#createWorkspace
     */
    @Override
    public void createBranch (Branch pBranch, Branch pParent)
      throws RepositoryException
        {        
        if (pBranch == null)
            {
            throw new RepositoryException(formatMsg("nullBranch", null));
            }

        // Nothing is done for the "main" branch.
        if (pBranch.getName().equals("main"))
          {
          return;
          }

        if (pParent == null)
            {
            throw new RepositoryException(formatMsg("nullParentBranch", null));
            }

        if (isLoggingDebug()) logDebug(formatMsg("createBranch", pBranch.getName(), pParent.getName()));

        TransactionDemarcation td = new TransactionDemarcation();
        boolean success = false;
        try {
          // Every branch created here is built inside this transaction, or inside the batch
          // transactions that replace it.
          td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

          String name = null;
          Workspace ws = getVersionManager().createWorkspace(name, pBranch);
          int cnt = 0;

          // First pass over the versions of the parent line (merge phase 0).
          for (Iterator versions = getVersionItemsInLine(pParent); versions.hasNext(); )
              {
              // Work in batches: check in and start a new transaction and
              // workspace every mBranchingBatchSize versions.
              if (mBranchingBatchSize > 0)
                if (cnt!= 0 && (cnt % mBranchingBatchSize) == 0)
                  {
                  ws.checkInAll("createBranch",pBranch.getName());
                  if (td != null)
                    {
                    // Each finished batch is checked in and its transaction ended here. The
                    // finally block only ends the newest transaction, so a later failure does not
                    // undo batches that were already ended.
                    td.end();
                    } 
                  
                  td = new TransactionDemarcation();
                  td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
                  ws = getVersionManager().createWorkspace(name, pBranch);
                  }
              
              // The iterator of the parent line must yield RepositoryVersionItems, or this cast
              // fails.
              RepositoryVersionItem version = (RepositoryVersionItem)versions.next();
              merge(version, ws, 0);
              cnt++;
              }
              
          // Second pass over the versions of the parent line (merge phase 1).
          for (Iterator versions = getVersionItemsInLine(pParent); versions.hasNext(); )
              {
              // Work in batches: check in and start a new transaction and
              // workspace every mBranchingBatchSize versions.
              if (mBranchingBatchSize > 0)
                if (cnt!= 0 && (cnt % mBranchingBatchSize) == 0)
                  {
                  ws.checkInAll("createBranch",pBranch.getName());
                  if (td != null)
                    {
                    td.end();
                    } 
                  
                  td = new TransactionDemarcation();
                  td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
                  ws = getVersionManager().createWorkspace(name, pBranch);
                  }
              
              RepositoryVersionItem version = (RepositoryVersionItem)versions.next();
              merge(version, ws, 1);
              cnt++;
              }
          
            // Check in these versions to the branch.
            ws.checkInAll("createBranch", pBranch.getName());
            success=true;
          }
        catch (VersionException ve)
          {
          if (isLoggingError()) logError(ve);
          throw new RepositoryException(ve);
          }
        catch (TransactionDemarcationException tde)
          {
          if (isLoggingError()) logError(tde);
          throw new RepositoryException(tde);
        }finally{
          try{
            // success is set only after the final check-in, so any exception ends the current
            // transaction with rollback requested.
            td.end(!success);
          } catch (TransactionDemarcationException tde) {
            throw new RepositoryException(tde);
          }
        }
      } // createBranch(Branch, Branch)


    //-------------------------------------
    /**
     * Diff two Snapshots, returned collections of all RepositoryVersionItems
     * that were added, modified or deleted between the Snapshots.  The order
     * in the Snapshots does not matter.
     * 
     * <p> Note that this method builds the added set before building the
     * modified or deleted sets so that it can prune out any versions that
     * were added and then modified. These versions end up in the added result
     * set.  Versions whose predecessor was reverted end up in the added set,
     * or in no set if they are deleted.
     * 
     * <p><em>Nota bene:</em> this method assumes a small underlying data set
     * and builds internal Sets that might require a large amount of memory.
     * 
     * @param pFromSnapshot a Snapshot to compare
     * @param pToSnapshot another Snapshot to compare
     * 
     * @return Collection[3] that holds the added (index 0), modified
     *   (index 1) and deleted (index 2) sets of RepositoryVersionItems, as
     *   defined by the difference between the two Snapshots
     * 
     * @exception RepositoryException if there is a problem accessing the
     *   RepositoryVersionContainer
     * @exception IllegalArgumentException if the Snapshots are on different
     *   branches
     * 
     * @see RepositoryVersionContainer#getSnapshotDiff(Snapshot, Snapshot)
     */
    @Override
    public Collection[] getSnapshotDiff (Snapshot pFromSnapshot,
                                         Snapshot pToSnapshot)
      throws RepositoryException
        {
        if (isLoggingDebug()) logDebug(formatMsg("snapshotDiff", pFromSnapshot.getName(), pToSnapshot.getName()));

        try
            {
            // Snapshots on different parent branches are rejected. A VersionException raised while
            // reading the branches is wrapped as a RepositoryException.
            if (pFromSnapshot.getParentBranch().equals(pToSnapshot.getParentBranch()) == false)
                throw new IllegalArgumentException("illegal attempt to diff snapshots on different branches");
            } 
        catch (VersionException ve)
            { 
            throw new RepositoryException(ve); 
            }

        // These are only initial capacities; the sets grow as needed.
        Set added = new HashSet(89); // somewhat small
        Set modified = new HashSet(1111); // large
        Set deleted = new HashSet(89); // somewhat small

        // The walk below is always run from the older snapshot to the newer one. With equal
        // creation dates the given order is kept. For example, from created at 2000 and to created
        // at 1000 gives reverse true, and the walk then runs from to toward from.
        boolean reverse = (pFromSnapshot.getDateCreated() > pToSnapshot.getDateCreated());

        // Ok, prepare for taking a diff between snapshots.  For each version
        // descriptor, put each appropriate version on the added list.
        Snapshot first;
        Snapshot second;
        if (reverse)
            {
            first = pToSnapshot;
            second = pFromSnapshot;
            }
        else
            {
            first = pFromSnapshot;
            second = pToSnapshot;
            }

        TransactionDemarcation td = new TransactionDemarcation();
        boolean success = false;
        try {
            td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

            VersionItemDescriptor[] descriptors = getVersionDescriptors();
            for (int i = 0; i < descriptors.length; i++)
                {
                VersionItemDescriptor vid = descriptors[i];
                if (vid.getParentItemDescriptor() == null)
                    {
                    // Get the versions that have been added to the Snapshot.
                    Map addedTmp = vid.getSnapshotDiffAdded(first, second);

                    // Get versions that have been modified or deleted in the
                    // Snapshot. Add the versions to the modified set
                    // appropriately, but remove it from the addition set
                    // if it is found it.
                    Map modifiedTmp = vid.getSnapshotDiffModifiedDeleted(first, second);
                    Iterator iter = modifiedTmp.values().iterator();
                    while (iter.hasNext())
                        {
                        RepositoryVersionItem item =
                          (RepositoryVersionItem) iter.next();
                        String id = item.getRepositoryId();
                        // The id was already added between the snapshots. An item that was added
                        // and then deleted is dropped from the added set and ends up in no set. An
                        // item that was added and then modified replaces the added entry, so the
                        // added set holds its latest version. Either way it is removed from
                        // modifiedTmp and skips the predecessor walk.
                        if (addedTmp.containsKey(id))
                            {
                            if (item.isDeleted()) // deleted trumps added
                                addedTmp.remove(id);
                            else
                                addedTmp.put(id, item);
                            // Removing through the iterator only changes modifiedTmp, which
                            // nothing reads after this loop.
                            iter.remove();
                            continue;
                            }

                        RepositoryVersionItem parent = item.getPredecessorVersionItem();
                        boolean foundMerge = false;
                        boolean parentReverted = false;

                        // A predecessor version number is recorded but no predecessor item
                        // resolves, so the predecessor counts as reverted.
                        if(parent == null && item.getPredecessorVersion() != null)
                          parentReverted = true;

                        while (!foundMerge && parent != null)
                          {
                          // Walk back through the predecessors until a merge from
                          // another branch or a version checked in before the
                          // first snapshot was created.
                          try
                            {
                            // A parent on another branch means the item came in by a merge, so it
                            // counts as added. A merged deleted item lands in no result set,
                            // because foundMerge skips the classification below.
                            if (!areOnSameBranch(parent, item))
                              {
                              // Another branch means merge.
                              if (!item.isDeleted())
                                addedTmp.put(id, item);

                              foundMerge = true;
                              break;
                              }

                            // Keep going while the parent is not checked in or was
                            // checked in after the first snapshot was created.
                            if (parent.getCheckInTime() == 0 || parent.getCheckInTime() >= first.getDateCreated())
                              {
                              // The predecessor number is read before moving back, so that a chain
                              // which ends at a vanished predecessor can be told apart from one
                              // that simply has no predecessor.
                              Integer lastPredVersionNumber = parent.getPredecessorVersion();
                              parent = parent.getPredecessorVersionItem();

                              if(parent == null && lastPredVersionNumber != null)
                                parentReverted = true;

                              continue;
                              }
                          }
                          catch (VersionException ve)
                            {
                            throw new RepositoryException(ve);
                            }
                          break;
                          }

                        // The item did not come from a merge. A reverted predecessor makes it
                        // added, unless it is deleted, and it never lands in modified or deleted.
                        // Otherwise it is classified against the last parent reached: a deleted
                        // parent with a live item counts as added again.
                        if (!foundMerge)
                          {
                          if(parentReverted)
                            {
                            // A predecessor was reverted: the item counts as
                            // added unless it is deleted.
                            iter.remove();
                            if (!item.isDeleted())
                              addedTmp.put(id, item);
                            }
                          else
                            {
                            // If the parent is deleted and the item is not, the
                            // item is newly added; otherwise it is deleted or
                            // modified.
                            if (parent != null && parent.isDeleted() && !item.isDeleted())
                              addedTmp.put(id, item);
                            else if(item.isDeleted())
                              deleted.add(item);
                            else
                              modified.add(item);
                            }
                          }
                         }

                    // Add newly added versions to global results.
                    added.addAll(addedTmp.values());
                    }
                }
            success = true;
        } catch (TransactionDemarcationException tde) {
            if (isLoggingError()) logError(tde);
            throw new RepositoryException(tde);
        } finally {
            try {
                td.end(!success);
            } catch (TransactionDemarcationException tde) {
                throw new RepositoryException(tde);
            }
        }

        // When the snapshots were given newest first, the diff was computed from the older
        // snapshot to the newer one, so the results are turned around here. Versions added going
        // forward are deleted going backward, and versions deleted going forward are added.
        // Modified and newly added items are fetched again as of the first snapshot, which here is
        // pToSnapshot, so the caller gets the versions in the target snapshot.
        if (reverse) // reverse the results
            {
            // swap added and deleted and re-retrieve modified from first
            Set newModified = new HashSet(modified.size());
            Set newAdded = new HashSet(deleted.size());
            // The added versions come from the newer snapshot and are returned unchanged as the
            // deleted set.
            Set newDeleted = added;

            for (Iterator iter = modified.iterator(); iter.hasNext(); )
                {
                RepositoryVersionItem itemOld = (RepositoryVersionItem) iter.next();
                RepositoryVersionItem itemNew = itemOld.getContainer().getVersionItem(itemOld.getRepositoryId(),
                      itemOld.getItemDescriptor().getItemDescriptorName(), first);
                newModified.add(itemNew);
                }

            for (Iterator iter = deleted.iterator(); iter.hasNext(); )
                {
                RepositoryVersionItem itemOld = (RepositoryVersionItem) iter.next();
                RepositoryVersionItem itemNew = itemOld.getContainer().getVersionItem(itemOld.getRepositoryId(),
                      itemOld.getItemDescriptor().getItemDescriptorName(), first);
                newAdded.add(itemNew);
                }

            return new Collection[] { newAdded, newModified, newDeleted };
            }
        else
            {
            return new Collection[] { added, modified, deleted };
            }
        } // diff


  //-----------------------------------------------------------------------------------------------
  // Check to see if these items are on the same branch. An item whose branch is based on a
  // snapshot created no earlier than the parent's check-in counts as being on the same branch.
  //-----------------------------------------------------------------------------------------------
  private boolean areOnSameBranch (RepositoryVersionItem pParent, RepositoryVersionItem pItem) 
    throws RepositoryException, VersionException
    {
    // A parent that was checked in, and whose check-in time is no later than the creation of the
    // snapshot the item's branch is based on, was inherited by that branch and does not count as a
    // merge. For example, a parent checked in at 1000 and a branch based on a snapshot created at
    // 1500 gives true. A check-in time of 0 never takes this path and falls back to comparing
    // branches.
    if (pItem.getBranch().getParentLine() != null &&         // this item is based on a snapshot
        pItem.getBranch().getParentLine() instanceof Snapshot &&
        pParent.getCheckInTime() != 0 &&                     // and parent was checked in
        pItem.getBranch().getParentLine().getDateCreated() >= pParent.getCheckInTime())
      return true;
    else
      return pParent.getBranch().equals(pItem.getBranch());
    }

    //-------------------------------------
    /**
     * Invalidates the line data held for the specified Snapshot.
     * 
     * @param pSnapshot Snapshot to remove
     * 
     * @exception RepositoryException if the Snapshot is null or the line data
     *   could not be invalidated
     * 
     * @see RepositoryVersionContainer#removeSnapshot
     */
    @Override
    public void removeSnapshot (Snapshot pSnapshot)
      throws RepositoryException
    {
    if (pSnapshot == null)
      throw new RepositoryException(formatMsg("nullSnapshot", null));

    if (isLoggingDebug()) logDebug(formatMsg("removeSnapshot", pSnapshot.getName()));

    // Removing a snapshot only invalidates the line data held for it.
    invalidateLineData(pSnapshot);
    } // removeSnapshot(Snapshot)


    //-------------------------------------
    /**
     * Removes the specified Branch and all its associated version history.
     * The "main" Branch cannot be removed.
     * 
     * <p> <b>Warning:</b> this method does not check whether Branch attributes,
     * such as "writable" or "deletable" would prevent this removal from
     * proceeding successfully.
     * 
     * @param pBranch Branch to remove
     * @param pDryRun indicates whether a real or fake invocation is desired
     * 
     * @return the Map of version item descriptor names to the number of items
     *   that were removed, or would have been removed in a dry run
     * 
     * @exception RepositoryException if there was an error deleting the Branch
     * 
     * @see RepositoryVersionContainer#removeBranch
     */
    @Override
    public Map removeBranch (Branch pBranch, boolean pDryRun)
      throws RepositoryException
        {
        if (pBranch == null)
            {
            throw new RepositoryException(formatMsg("nullBranch", null));
            }

        if (isLoggingDebug()) logDebug(formatMsg("removeBranch", pBranch.getName()));


        // Unlike createBranch, which silently ignores "main", removal of "main" is an error.
        if ("main".equals(pBranch.getName()))
          {
          throw new RepositoryException(formatMsg("errRemoveBranchIsMain", null));
          }

        VersionItemDescriptor[] descriptors = getVersionDescriptors();
        Map results = new HashMap((descriptors == null) ? 0 : descriptors.length);
        for (int i = 0; i < descriptors.length; i++)
            {
            VersionItemDescriptor vid = descriptors[i];
            if (vid.getParentItemDescriptor() == null)
                {
                // The remove branch event goes out before vid.removeBranch runs, only for a real
                // run, and only when there are listeners and at least one candidate id.
                if (pDryRun == false &&
                    vid.getVersionBatchEventListeners() != null &&
                    vid.getVersionBatchEventListeners().isEmpty() == false)
                  {
                  // Get the candidate items for removal and send out the
                  // remove branch event.
                  Collection candidateGSAIDs = vid.getRemoveBranchCandidateIDs(pBranch);
                  if (candidateGSAIDs.isEmpty() == false)
                    {
                    vid.sendVersionBatchEvent(candidateGSAIDs,
                      candidateGSAIDs, pBranch, pBranch, VersionBatchEventListener.REMOVE_BRANCH);
                    }
                  }

                // Results are keyed by descriptor name and hold only top-level descriptors. A dry
                // run still reports the count.
                int count = vid.removeBranch(pBranch.getID(), pDryRun);
                results.put(vid.getItemDescriptorName(), new Integer(count));

                if (!pDryRun)
                  {
                  // Invalidate the line data and the caches of the descriptor
                  // and its subtypes.
                  invalidateLineData(pBranch);
                  
                  GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
                  // Caches of a descriptor in distributed cache mode are invalidated with true,
                  // and all others with false. The same rule applies to each subtype below.
                  if (wrapped.isDistributedCacheMode())
                    {
                    wrapped.invalidateCaches(true);
                    }
                  else
                    {
                    wrapped.invalidateCaches(false);
                    }

                  // Subtype descriptors keep caches of their own, so each one is invalidated as
                  // well. A null subtype array is skipped.
                  GSAItemDescriptor[] subTypeDescs = wrapped.getSubTypeDescriptors();
                  for (int j=0; subTypeDescs != null && j<subTypeDescs.length; j++)
                    {
                    GSAItemDescriptor subDesc = subTypeDescs[j];

                    if (subDesc.isDistributedCacheMode()) 
                      {
                      subDesc.invalidateCaches(true);
                      }
                    else
                      {
                      subDesc.invalidateCaches(false);
                      }
                    } 
                  }
                }
            }
        return (results);
      } // removeBranch(Branch, boolean)

    //-------------------------------------
    /**
     * Purges old Versions from the specified Branch, up to but not including
     * post-cutoff Versions.
     * 
     * <p> A purge can be performed as a "dry run". In this case, all
     * identifiable Versions that are eligible for a purge operation are
     * returned in the Map of VersionItemDescriptor names to counts.
     * 
     * <p> If protective purge is enabled and the verification metric taken
     * after the purge differs from the one taken before it, a
     * RepositoryException is thrown.
     * 
     * @param pBranch Branch from which to purge Versions
     * @param pCutoffTime date cutoff, in milliseconds since the epoch, before
     *   which to remove Items
     * @param pDryRun indicates whether a real or fake invocation is desired
     * @param pIgnorableChildBranches child branches that are ignored when
     *   evaluating a branch; must be null or empty unless pDryRun is true
     * 
     * @return the Map of version item descriptor names to the number of items
     *   that were purged, or would have been purged in a dry run
     * 
     * @throws UnsupportedOperationException if the purge function is not
     *   supported for this repository
     * 
     * @exception RepositoryException if there was an error performing the purge
     * 
     * @see RepositoryVersionContainer#purge(Branch, long, boolean, Collection)
     */
    @Override
    public Map purge (Branch pBranch, long pCutoffTime, boolean pDryRun, Collection pIgnorableChildBranches)
      throws RepositoryException
        {
        if (isPurgeSupported() == false)
            {
            throw new UnsupportedOperationException("Purge is not supported for this repository.");
            }

        if (pBranch == null)
            {
            throw new RepositoryException(formatMsg("nullBranch", null));
            }

        // Only a real purge is refused on Solid or MySQL. A dry run works on any database.
        if (pDryRun == false && (JDBCUtils.isSolid(getDatabaseName()) || JDBCUtils.isMySQL(getDatabaseName())))
          {
          throw new RepositoryException(formatMsg("errDBNotSupportedForPurge", getDatabaseName()));
          }

        // Child branch exclusion is allowed only in a dry run, so a real purge always considers
        // every child branch.
        if(pDryRun == false && pIgnorableChildBranches != null && pIgnorableChildBranches.isEmpty() == false)
          {
          throw new IllegalArgumentException("pIgnorableChildBranches must be null or empty when pDryRun is false." +
                                             " Cannot do an actual purge with child branch exclusion.");
          }

        Timestamp timestamp = new Timestamp(pCutoffTime);
        if (isLoggingDebug()) logDebug(formatMsg("purgeVersions", pBranch.getName(), timestamp));

        VersionItemDescriptor[] descriptors = getVersionDescriptors();
        Map results = new HashMap((descriptors == null) ? 0 : descriptors.length);
        // Pre- and post-purge metrics are compared only for real runs with protective purge
        // enabled.
        boolean verify = getVersionManager().isEnableProtectivePurge();
        Map descriptorToPrePurgeMetric = new HashMap(/*size*/0);

        // ------------------------------------------------------
        // First generate a metric of the data before the purge.
        // ------------------------------------------------------
        for (int i = 0; pDryRun == false && verify && descriptors != null && i < descriptors.length; i++)
            {
            VersionItemDescriptor vid = descriptors[i];
            
            // Only for top level items.
            if (vid.getParentItemDescriptor() == null)
                {
                PurgeVerificationMetric prePurgeMetric =
                  vid.generatePurgeVerificationMetric(pBranch, timestamp);

                descriptorToPrePurgeMetric.put(vid, prePurgeMetric);
                }
            }

        // ------------------------------------------------------
        // Now do the purge for real. 
        // ------------------------------------------------------
        for (int j = 0; descriptors != null && j < descriptors.length; j++)
            {
            VersionItemDescriptor vid = descriptors[j];
            // Only for top level items.
            if (vid.getParentItemDescriptor() == null)
                {
                // The purge event goes out before vid.purge runs, only for a real run, and only
                // when there are listeners and at least one candidate id.
                if (vid.getVersionBatchEventListeners() != null &&
                    vid.getVersionBatchEventListeners().isEmpty() == false && pDryRun == false)
                  {
                  // Get all items on the branch that have versions being purged and send
                  // out the purge event.
                  Collection candidateGSAIDs = vid.getPurgeCandidateIDs(pBranch, pIgnorableChildBranches, timestamp);
                  if (candidateGSAIDs.isEmpty() == false)
                    {
                    vid.sendVersionBatchEvent(candidateGSAIDs,
                        candidateGSAIDs, pBranch, pBranch, VersionBatchEventListener.PURGE);
                    }
                  }

                int count = vid.purge(pBranch, timestamp, pDryRun, pIgnorableChildBranches);
                results.put(vid.getItemDescriptorName(), new Integer(count));

                if (!pDryRun)
                  {
                  // Generate a new metric; it has to match the one generated
                  // before the purge.
                  if (verify)
                    {
                    // This is never null here, because the first loop stored a metric for every
                    // top-level descriptor under the same conditions: not a dry run, and verify
                    // on.
                    PurgeVerificationMetric prePurgeMetric = (PurgeVerificationMetric) descriptorToPrePurgeMetric.get(vid);
                    PurgeVerificationMetric postPurgeMetric = vid.generatePurgeVerificationMetric(pBranch, timestamp);
                    // A mismatch throws at once. Descriptors later in the array are not purged,
                    // and their caches are not invalidated.
                    if (prePurgeMetric.equals(postPurgeMetric) == false)
                      {
                      if (isLoggingError()) logError("Post purge verification failed. Purge Cutoff = '" + new Timestamp(pCutoffTime)
                                                      + "' Diffs follow =" + prePurgeMetric.getDiffString(postPurgeMetric));
                      throw new RepositoryException("Post purge verification failed. Purge has been rolled back. See log for details.");
                      }
                    }

                  // Invalidate the line data and the caches of the descriptor
                  // and its subtypes.
                  invalidateLineData(pBranch);
                  
                  GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
                  if (wrapped.isDistributedCacheMode())
                    {
                    wrapped.invalidateCaches(true);
                    }
                  else
                    {
                    wrapped.invalidateCaches(false);
                    }
                  
                   GSAItemDescriptor[] subTypeDescs = wrapped.getSubTypeDescriptors();
                   for (int k=0; subTypeDescs != null && k<subTypeDescs.length; k++)
                    {
                    GSAItemDescriptor subDesc = subTypeDescs[k];
                    if (subDesc.isDistributedCacheMode()) 
                      {
                      subDesc.invalidateCaches(true);
                      }
                    else
                      {
                      subDesc.invalidateCaches(false);
                      }
                    }
                  }
                }
            }
        return (results);
        } // purge(Branch, long, boolean, Collection)


    //-------------------------------------
    /**
     * Get the versions in the version history with the given identifier.
     * 
     * @param pVHID String identifier for the version history in question
     * @param pType name of the versioned item descriptor
     * 
     * @return List of versions as RepositoryVersionItems, ordered ascending
     *   by asset version
     * 
     * @exception RepositoryException if the identifier is null or incomplete
     *   or there is an error executing the query
     * 
     * @see RepositoryVersionContainer#getVersionHistory
     */
    @Override
    public List getVersionHistory (String pVHID, String pType)
      throws RepositoryException
        {
        if (isLoggingDebug()) logDebug(formatMsg("getHistory", pType, pVHID));

        if (pVHID == null) throw new RepositoryException(format("ERR_NULL_ID"));

        VersionItemDescriptor desc = getVersionDescriptor(pType);
        // An unversioned type is an argument error and not a RepositoryException.
        if (desc == null)
            {
            throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));
            }

        // Create a query to use to retrieve the versions of the history
        // from the repository.
        GSAId historyId = desc.stringToRawId(pVHID);

        // An id that fails to convert, or is incomplete, is reported with the same message as a
        // null id.
        if(historyId == null || Utils.isIncompleteId(historyId))
          {
          throw new RepositoryException(format("ERR_NULL_ID"));
          }

        Query q = desc.getHistoryIdFilter(historyId);

        // sorted ascending by asset version
        SortDirectives sds = new SortDirectives();
        SortDirective sd = new SortDirective(getAssetVersionColumnName(), SortDirective.DIR_ASCENDING);
        sds.addDirective(sd);

        TransactionDemarcation td = new TransactionDemarcation();
        boolean success = false;
        try {
            td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
            GSAItem[] items = (GSAItem[])
                desc.getWrappedView().executeQuery(q,0,RepositoryView.END_INDEX_ALL,sds);
            if (VersionUtils.isEmpty(items))
                {
                // success is set before the early return so that the finally block ends the
                // transaction without rollback.
                success = true;
                return (new ArrayList(0));
                }

            // Convert items into an ordered List of RepositoryVersionItems.
            // Ordering is inherent in executed query.
            RepositoryVersionItem rvi = null;
            List answer = new ArrayList(items.length);
            for (int i = 0; i < items.length; i++)
                {
                // Editable versions come back as working version items, and the rest as plain
                // version items. The list keeps the query's order.
                if (isVersionEditable(items[i]))
                  {
                  rvi = createRepositoryWorkingVersionItem(pVHID, items[i], desc, null);
                  }
                else
                  {
                  rvi = createRepositoryVersionItem(pVHID, items[i], desc, null);
                  }
                answer.add(rvi);
                }

            success = true;
            return (answer);
        } catch (TransactionDemarcationException tde) {
            if (isLoggingError()) logError(tde);
            throw new RepositoryException(tde);
        } finally {
            try {
                td.end(!success);
            } catch (TransactionDemarcationException tde) {
                // Unlike the other methods, a failure to end the transaction here is only logged.
                // The already computed result is still returned.
                if (isLoggingError()) logError(tde);
            }
        }
        } // getHistory(String, String)


    //-------------------------------------
    /**
     * Get the working versions for the specified Workspace. A Workspace that
     * is checked in has none.
     * 
     * @param pWorkspace Workspace for which to find Versions
     * 
     * @return Iterator of the Versions in the Workspace as RepositoryVersionItems
     * 
     * @exception RepositoryException if there was a problem retrieving the
     *   working versions
     * 
     * @see atg.versionmanager.VersionManager#getWorkingVersions(Workspace)
     */
    @Override
    public Iterator getWorkingVersions (Workspace pWorkspace)
      throws RepositoryException
        {
        if (pWorkspace == null) 
          {
          throw new RepositoryException(formatMsg("gwvNoWorkspace", null));
          }

        if (isLoggingDebug()) logDebug(formatMsg("getWorkingVersions", pWorkspace.getName()));

        // A checked-in workspace gives an empty iterator and a warning instead of querying its
        // line.
        if (pWorkspace.isCheckedIn())
          {
          if (isLoggingWarning())
            logWarning(formatMsg("gwvCheckedIn", pWorkspace.getName()));

          return (new ArrayList(0).iterator());
          }

        return (getVersionItemsInLine(pWorkspace));
        } // getWorkingVersions


    //-------------------------------------
    /**
     * <p> Get the versions in a workspace according to the requested state. All
     * processed version items are RepositoryWorkingVersionItems.
     * 
     * @param pWorkspace Workspace housing the Versions of interest
     * @param pFilterOption int filter option indicating working version state
     * 
     * @return unmodifiable List of Versions as RepositoryWorkingVersionItems
     * 
     * @exception RepositoryException if there was a problem retrieving the
     *   working versions with the given state
     */
    @Override
    public List getWorkingVersions (Workspace pWorkspace, int pFilterOption)
      throws RepositoryException
        {
        if (pWorkspace == null)
            {
            throw new RepositoryException(formatMsg("nullWorkspace", null));
            }

        if (isLoggingDebug()) logDebug(formatMsg("getWorkingVersionsStatus", pWorkspace.getName(),
                Integer.toString(pFilterOption)));
        
        List versionItems = new ArrayList();
        Map IDMap = null;

        // The map goes from each VersionItemDescriptor to a map of GSAId to display name. The
        // result order follows the map iteration and is not sorted.
        IDMap = getVersionIDsInWorkspace(pWorkspace, pFilterOption, true);
        
        Iterator keyIter = IDMap.keySet().iterator(); // iterate over VersionItemDescriptor keys
        while (keyIter.hasNext())
            {
            VersionItemDescriptor desc = (VersionItemDescriptor) keyIter.next();
            Map IDs = (Map) IDMap.get(desc);
            Set IDEntries = IDs.entrySet();
            Iterator IDiter = IDEntries.iterator();  // iterate over GSAIDs and corresponding display names
            while (IDiter.hasNext())
                {
                Map.Entry IDEntry = (Map.Entry) IDiter.next();
                GSAId gsaId = (GSAId) IDEntry.getKey();
                Object displayName = IDEntry.getValue();
                
                // Add each of them as a working version item
                versionItems.add(createRepositoryWorkingVersionItem(
                  gsaId.toString(), desc, pWorkspace,true, (displayName != null ? displayName.toString() : null)));
                }
            }
        // The caller cannot change the returned list.
        return (Collections.unmodifiableList(versionItems));
        } // getWorkingVersions(Workspace, int)

    //-------------------------------------
    /**
     * Returns the current versions in a given line, with deleted versions
     * filtered out. The line may be a branch or snapshot.
     * 
     * @param pLine line
     * @return an Iterator of RepositoryVersionItem objects which are current
     *   versions that the line references
     * @throws RepositoryException if something goes wrong 
     */
    @Override
    public Iterator getCurrentVersionItemsInLine (DevelopmentLine pLine) throws RepositoryException {
      // The true flag asks for current versions with deleted ones filtered out.
      return getVersionItemsInLine(pLine, true);
    }

    
    


  //-------------------------------------
  /**
   * This method will return the counts of the version IDs in the given 
   * development line.
   */
  @Override
  public int getVersionItemCountInLine
    (DevelopmentLine pLine,
     boolean pFilterDeleted)
    throws RepositoryException
  {
    if (pLine == null) throw new RepositoryException(formatMsg("nullLine",null));
    if (isLoggingDebug())
      logDebug(formatMsg("getCountAllVersionsInLine",pLine.getName()));

    // The transaction only wraps the counting. success is set last, so td.end gets true whenever
    // the loop does not finish, including when a runtime exception escapes.
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    int countOfIDs = 0;
    try {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);

      boolean getWorking = false;
      if (pLine instanceof Workspace) {
        // An open workspace is read through its working versions; a checked-in workspace and any
        // other line are read through their committed state.
        getWorking = !((Workspace) pLine).isCheckedIn();
      }
      
      VersionItemDescriptor[] descriptors =
        getVersionDescriptors();

      // Only count the IDs of the top level descriptors.
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor desc = descriptors[i];
        // Sub-type descriptors are skipped. As getVersionIDsInLine shows, a parent's IDs include
        // its children's, so adding both would count one item twice.
        if (desc.getParentItemDescriptor() == null) {
          if (pLine instanceof Workspace) {
            countOfIDs += desc.getCountOfWorkspaceVersionIDs((Workspace)pLine, getWorking, pFilterDeleted, false);
          } else {
            countOfIDs += desc.getCountOfVersionIDsInLine(pLine, pFilterDeleted, false);
          }
        }
      }

      success = true;
    }
    catch (TransactionDemarcationException e) {
      if (isLoggingError())
        logError(e);
      throw new RepositoryException(e);
    }
    finally {
      try {
        td.end(!success);
      }
      catch (TransactionDemarcationException e) {
        if (isLoggingError())
          logError(e);
      }
    }
    return countOfIDs;
  }

  /**
   * Finds count of all the versions in the line, irrespective of line view 
   * preferences.
   * 
   * @return
   *  Count of all versions.
   *  
   * @throws RepositoryException
   *  If an error occurs.
   */
  @Override
  public int getCountOfAllAssetVersions () throws RepositoryException {
    int count = 0;
    VersionItemDescriptor[] descriptors =
      getVersionDescriptors();
    
    // A null descriptor array counts as no descriptors and yields 0.
    for (int i=0;descriptors!=null && i<descriptors.length;i++) {
      VersionItemDescriptor vid = descriptors[i];
      if (vid.getParentItemDescriptor() == null) {
        count += vid.getCountOfAllAssetVersions();
      }      
    }
    return count;
  }
  
  /**
   * Finds count of all item versions irrespective of the line view preferences.
   * 
   * @return
   *  Count of all item versions.
   *  
   * @throws RepositoryException
   *  If an error occurs.
   */
  @Override
  public int getCountOfAllAssets () throws RepositoryException {
    int count = 0;
    VersionItemDescriptor[] descriptors =
      getVersionDescriptors();
    
    for (int i=0;descriptors!=null && i<descriptors.length;i++) {
      VersionItemDescriptor vid = descriptors[i];
      if (vid.getParentItemDescriptor() == null) {
        count += vid.getCountOfAllAssets();
      }      
    }
    return count;
  }
  
  /**
   * This method will return all version items in a given development line,
   * displaying the effective most up to date versions in that line.
   */
  @Override
  public Iterator getVersionItemsInLine
    (DevelopmentLine pLine)
    throws RepositoryException
  {
    // Defaults to keeping deleted versions.
    return getVersionItemsInLine (pLine,false);
  }
  public Iterator getVersionItemsInLine
    (DevelopmentLine pLine,
     boolean pFilterDeleted)
    throws RepositoryException
  {
    // Defaults to lazy wrapping, with no item or status preloading.
    return getVersionItemsInLine (pLine,pFilterDeleted,false, false);
  }

  /**
   * This method will return all version items in a given development line,
   * displaying the effective most up to date versions in that line.
   */
  @Override
  public Iterator getVersionItemsInLine
    (DevelopmentLine pLine,
     boolean pFilterDeleted,
     boolean pPreLoadItems,
     boolean pPreLoadStatus)
    throws RepositoryException
  {
    if (pLine == null) throw new RepositoryException(formatMsg("nullLine",null));
    if (isLoggingDebug())
      logDebug(formatMsg("getAllVersionsInLine",pLine.getName()));

    // This repository setting is only consulted when pPreLoadItems is true.
    boolean preloadItemProperties = isPreloadItemTypeProperties();
    boolean getWorking = false;
    if (pLine instanceof Workspace) {
      getWorking = !((Workspace) pLine).isCheckedIn();
    }

    Map IDMap = getVersionIDsInLine(pLine, pFilterDeleted);
    Map addedIDMap = new HashMap();
    Map deletedIDMap = new HashMap();
    // Added/deleted status maps are fetched only for an open workspace with pPreLoadStatus set.
    // Otherwise they stay empty, every per-descriptor lookup below is null, and both flags become
    // false.
    if (getWorking && pPreLoadStatus) {
      addedIDMap = getVersionIDsInWorkspace((Workspace)pLine, 10, false);
      deletedIDMap = getVersionIDsInWorkspace((Workspace)pLine, 30, false);
    }
    Iterator keyIter = IDMap.keySet().iterator();
    // Keeps the order in which descriptors and IDs are visited and drops duplicates.
    Collection versionItems = new LinkedHashSet(89);

    while (keyIter.hasNext())
    {
      VersionItemDescriptor desc = (VersionItemDescriptor)keyIter.next();
      Collection IDs = (Collection)IDMap.get(desc);
      // Either status map may lack this descriptor, so these may be null; the ternaries below
      // treat null as "not added" or "not deleted".
      Map addedIDS = (Map)addedIDMap.get(desc);
      Map deletedIDS = (Map)deletedIDMap.get(desc);

      // Three strategies: wrap IDs without loading, load a batch through the descriptor, or run
      // batched ID queries that also fetch referenced item properties.
      if (!pPreLoadItems) {
        // Wrap each GSA id without loading the item
        Iterator  IDiter = IDs.iterator();
        while (IDiter.hasNext()) {
          GSAId gsaId = (GSAId)IDiter.next();
          if (getWorking) {
            RepositoryWorkingVersionItem workingVersionItem = null;
            if (pPreLoadStatus) {
              workingVersionItem = createRepositoryWorkingVersionItem(gsaId.toString(), desc, (Workspace)pLine,
                                                                      true,
                                                                      (addedIDS != null ? addedIDS.keySet().contains(gsaId) : false),
                                                                      (deletedIDS != null ? deletedIDS.keySet().contains(gsaId) : false));
            } else {
              workingVersionItem = createRepositoryWorkingVersionItem(gsaId.toString(), desc, (Workspace)pLine, true);
            }
            versionItems.add(workingVersionItem);
          } else {
            versionItems.add(createRepositoryVersionItem(gsaId.toString(), desc, pLine, true));
          }
        }
      }
      else if (!preloadItemProperties) {
        // Pass off getting all items of the batch as a single call
        Map idToItemMap = desc.getVersionItems(IDs);

        Iterator entryIter = idToItemMap.entrySet().iterator();
        while (entryIter.hasNext()) {
          Map.Entry entry = (Map.Entry)entryIter.next();

          if (getWorking) {
            versionItems.add
              (createRepositoryWorkingVersionItem
               (null, (GSAItem)entry.getValue(), desc, (Workspace)pLine));
          } else {
            versionItems.add
              (createRepositoryVersionItem
               (null, (GSAItem)entry.getValue(), desc, pLine));
          }
        }
      }
      else {
        // Load both the repository item and any repository items associated
        // with its repository item properties.

        // Determine which properties to load.  A property needs to be loaded
        // if it is single valued and corresponds to a repository item or if
        // it is multivalued and corresponds to a list of repository items.  No
        // other properties need to be loaded.
        String[] propertyNames = desc.getPropertyNames();
        ArrayList propNamesToQuery = new ArrayList(propertyNames.length);
        for (int i = 0; i < propertyNames.length; i++) {
          String name = propertyNames[i];
          DynamicPropertyDescriptor repProperty = desc.getPropertyDescriptor(name);

          // Only GSA property descriptors are considered; any other kind is never preloaded.
          if (GSAPropertyDescriptor.class.isAssignableFrom(repProperty.getClass())) {
            GSAPropertyDescriptor property = (GSAPropertyDescriptor)repProperty;
            // Selected are single-valued item references and multi-valued properties whose
            // elements are repository items.
            if ((!property.isMultiValued() && property.getItemDescriptor() != null) ||
                (property.isMultiValued() && RepositoryItem.class.isAssignableFrom(property.getComponentPropertyType()))) {
              propNamesToQuery.add(name);
            }
          }
        }

        // Use these options to load the property values as well
        QueryOptions propOptions = new QueryOptions(0, RepositoryView.END_INDEX_ALL, null, (String[])propNamesToQuery.toArray(new String[propNamesToQuery.size()]));

        // Perform batch queries by GSA ids to get all of the items
        GSAItemDescriptor wrappedDesc = desc.getWrappedDescriptor();
        RepositoryView wrappedView = desc.getWrappedView();
        Builder queryBuilder = wrappedDesc.getBuilder();
        Iterator idIter = IDs.iterator();
        // A batch is sent when it reaches getLoadItemBatchSize() IDs or the IDs run out. With a
        // size of 50 and 120 IDs, queries run at 50, 100 and 120, the last with 20 IDs. An empty
        // ID collection runs no query. The size must be positive, since a zero size makes the
        // modulo throw ArithmeticException.
        ArrayList idsToQuery = new ArrayList(getLoadItemBatchSize());
        int counter = 0;
        while (idIter.hasNext()) {
          idsToQuery.add(idIter.next());
          counter++;

          // Query once a batch is full or the ids run out
          if (counter % getLoadItemBatchSize() == 0 || !idIter.hasNext()) {
            // Perform the query
            GSAId[] ids = (GSAId[])idsToQuery.toArray(new GSAId[idsToQuery.size()]);
            Query idQuery = queryBuilder.createIdMatchingQuery(ids);
            RepositoryItem[] results = wrappedView.executeQuery(idQuery, propOptions);

            // Repack the wrapped results into version items
            for (int i = 0; i < results.length; i++) {
              if (getWorking) {
                versionItems.add(createRepositoryWorkingVersionItem(null, (GSAItem)results[i], desc, (Workspace)pLine));
              } else {
                versionItems.add(createRepositoryVersionItem(null, (GSAItem)results[i], desc, pLine));
              }
            }

            // Reset the cache of GSA ids to query on
            idsToQuery.clear();
          }
        }
      }
    }

    // Callers get a read-only view, so remove() on the returned iterator throws
    // UnsupportedOperationException.
    return Collections.unmodifiableCollection(versionItems).iterator();
  }

  /**
   * Returns a map keyed on VersionItem descriptors which contains Collections
   * of GSAIds for items found within the provided line.
   */
  public Map getVersionIDsInLine(
    DevelopmentLine pLine,
    boolean pFilterDeleted
    )
    throws RepositoryException
  {
    if (pLine == null) throw new RepositoryException(formatMsg("nullLine",null));
    if (isLoggingDebug())
      logDebug(formatMsg("getAllVersionsInLine",pLine.getName()));

    boolean getWorking = false;
    if (pLine instanceof Workspace)
      getWorking = !((Workspace)pLine).isCheckedIn();
    
    VersionItemDescriptor[] descriptors = getVersionDescriptors();
    // Every descriptor gets an entry, including sub-types, so the pruning below can look up any
    // ancestor.
    Map IDMap = new HashMap(descriptors.length);

    for (int i=0; i<descriptors.length; i++) {
      VersionItemDescriptor desc = descriptors[i];
      if (pLine instanceof Workspace) {
        // Copying into a LinkedHashSet gives a mutable set the pruning below can change. It keeps
        // the returned order and drops duplicate IDs.
        IDMap.put(desc,
          new LinkedHashSet (desc.getWorkspaceVersionIDs
            ((Workspace)pLine, getWorking, pFilterDeleted)));
      } else {
        IDMap.put(desc, new LinkedHashSet (desc.getVersionIDsInLine(pLine, pFilterDeleted, true)));
      }
    }

    // Remove all children IDs from the IDMap.
    for (int j=0;j<descriptors.length;j++) {
      VersionItemDescriptor child = descriptors[j];
      GSAItemDescriptor parent = child.getParentDescriptor();
      while (parent != null) {
        Collection parentIDs = (Collection)IDMap.get (parent);
        Collection childIDs = (Collection)IDMap.get (child);
        parentIDs.removeAll (childIDs);
        IDMap.put (parent, parentIDs);
        parent = parent.getParentDescriptor();
      }
    }

    return IDMap;
  }

  /**
   * Returns a map keyed on VersionItem descriptors which contains maps
   * of GSAIds for items found within the provided workspace for the indicated
   * filter option.  Child descriptors' ids are removed from the entries of
   * their parents.
   */
  Map getVersionIDsInWorkspace(
    Workspace pWorkspace,
    int pFilterOption,
    boolean pSortItemsByDisplayProperty
    )
    throws RepositoryException
  {
    if (pWorkspace == null) throw new RepositoryException(formatMsg("nullLine",null));
    if (isLoggingDebug())
      logDebug(formatMsg
        ("getVersionIdsInWorkspace",
          pWorkspace.getName(), Integer.toString(pFilterOption)));

    VersionItemDescriptor[] descriptors = getVersionDescriptors();
    Map IDMap = new HashMap(descriptors.length);

    for (int i=0; i<descriptors.length; i++) {
      VersionItemDescriptor desc = descriptors[i];
      // The maps returned by the descriptors are stored as they are and pruned in place below, so
      // they must be mutable.
      IDMap.put (desc,
        desc.getWorkspaceVersionIDs
            (pWorkspace, pFilterOption, pSortItemsByDisplayProperty));
    }

    // Remove all children IDs from the IDMap.
    for (int j=0;j<descriptors.length;j++) {
      VersionItemDescriptor child = descriptors[j];
      GSAItemDescriptor parent = child.getParentDescriptor();
      while (parent != null) {
        // The values here are maps keyed by ID, so pruning removes keys rather than using
        // removeAll.
        Map   parentIDMap = (Map)IDMap.get (parent);
        Map   childIDMap  = (Map)IDMap.get (child);

        Set   childIds = childIDMap.keySet();
        if (childIds != null) {
          Iterator    itr = childIds.iterator();

          while (itr.hasNext()) {
            parentIDMap.remove(itr.next());
          }
        }
        IDMap.put (parent, parentIDMap);
        parent = parent.getParentDescriptor();
      }
    }

    return IDMap;
  }

  // --------------------------------------
  /** 
   * This method will return all the out of date versions of items in this
   * workspace as working version items.
   */                                        
  @Override
  public Iterator getOutOfDateVersionItems(Workspace pWorkspace) throws RepositoryException
  {
    if (pWorkspace == null) throw new RepositoryException(formatMsg("nullWorkspace",null));
    if (isLoggingDebug())
      logDebug(formatMsg("getOutOfDateVersions",pWorkspace.getName()));

    Map IDMap = getOutOfDateVersionIDs(pWorkspace);
    Iterator keyIter = IDMap.keySet().iterator();
    // Out-of-date items are always wrapped as working items by ID, with no preloading.
    Collection versionItems = new LinkedHashSet(89);

    while (keyIter.hasNext()) {
      VersionItemDescriptor desc = (VersionItemDescriptor)keyIter.next();
      Collection IDs = (Collection)IDMap.get (desc);

      Iterator  IDiter = IDs.iterator();
      // Wrap each GSA id in a working version item.
      while (IDiter.hasNext()) {
        GSAId gsaId = (GSAId)IDiter.next();
        RepositoryWorkingVersionItem workingVersionItem = createRepositoryWorkingVersionItem(gsaId.toString(), desc, pWorkspace, true);
        versionItems.add(workingVersionItem);
      }
    }

    return Collections.unmodifiableCollection(versionItems).iterator();
  }

  /**
   * Returns a map keyed on VersionItem descriptors which contains Collections
   * of the out of date GSAIds in the workspace, with children IDs removed
   * from their parents' entries.
   */
  Map getOutOfDateVersionIDs(Workspace pWorkspace) throws RepositoryException
  {
    if (pWorkspace == null) throw new RepositoryException(formatMsg("nullWorkspace",null));
    if (isLoggingDebug())
      logDebug(formatMsg("getOutOfDateVersionIDs",pWorkspace.getName()));

    VersionItemDescriptor[] descriptors = getVersionDescriptors();
    Map IDMap = new HashMap(descriptors.length);
    
    for (int i=0; i<descriptors.length; i++) {
      VersionItemDescriptor desc = descriptors[i];
      // Copied into a mutable ordered set for the same pruning as in getVersionIDsInLine.
      IDMap.put (desc, new LinkedHashSet(desc.getOutOfDateIDs (pWorkspace)));
    }
    
    // Remove all children IDs from the IDMap.
    for (int j=0;j<descriptors.length;j++) {
      VersionItemDescriptor child = descriptors[j];
      GSAItemDescriptor parent = child.getParentDescriptor();
      while (parent != null) {
        Collection parentIDs = (Collection)IDMap.get (parent);
        Collection childIDs = (Collection)IDMap.get (child);
        parentIDs.removeAll (childIDs);
        IDMap.put (parent, parentIDs);
        parent = parent.getParentDescriptor();
      }
    }
    
    return IDMap;
  }

  /**
   * Returns the count of number of versions that are out of date.
   */
  @Override
  public int getCountOfOutOfDateVersionItems(Workspace pWorkspace) throws RepositoryException
  {
    if (pWorkspace == null) throw new RepositoryException(formatMsg("nullWorkspace",null));
    if (isLoggingDebug())
      logDebug(formatMsg("getOutOfDateVersionIDs",pWorkspace.getName()));

    VersionItemDescriptor[] descriptors = getVersionDescriptors();
    Map IDMap = new HashMap(descriptors.length);
    int count = 0;
    for (int i=0; i<descriptors.length; i++) {
      VersionItemDescriptor vid = descriptors[i];
      // Only top-level descriptors are summed, for the same double-count reason as the other
      // counts.
      if (vid.getParentItemDescriptor() == null) {
          count += vid.getCountOfOutOfDateIDs(pWorkspace);
      }
    }
    return count;
  }
  
  Boolean mSupportsOptimizedReplication = null;

  /**
   * Reports if it is safe to perform optimized asset replication between two
   * different repositories.  This requires certain constraints in the underlying
   * database of the wrapped repository to be met.
   */
  @Override
  public boolean supportsOptimizedAssetReplication()
    throws RepositoryException
  {
    // The result is recomputed on every call.
    mSupportsOptimizedReplication = null;
    // Always true here, so the cached field only carries the result through this call.
    if (mSupportsOptimizedReplication == null) {
      GSARepository r = getWrappedRepository();

      // Between environment replication not supported in solid or MySQL.
      if (JDBCUtils.isSolid(r.getDatabaseName()) ||
          JDBCUtils.isMySQL(r.getDatabaseName())) {
        // Solid and MySQL always give false, before any table is examined.
        mSupportsOptimizedReplication = Boolean.FALSE;
        return false;
      }

      // If we are using Oracle then we have to not use any 'long' types
      if (!JDBCUtils.isOracle(r.getDatabaseName())) {
        mSupportsOptimizedReplication = Boolean.TRUE;
      } else {
        String[] descriptorNames = r.getItemDescriptorNames();

        // On Oracle, a null name array means there are no tables to check, so the answer is true.
        if (descriptorNames == null) {
          mSupportsOptimizedReplication = Boolean.TRUE;
        } else {
          for (int i = 0; i < descriptorNames.length; i++) {
            String descName = descriptorNames[i];
            RepositoryItemDescriptor d =
              r.getItemDescriptor(descName);

            // Descriptors that are not GSA descriptors have no tables checked and cannot make the
            // answer false.
            if (d instanceof GSAItemDescriptor) {
              GSAItemDescriptor gsaDesc = (GSAItemDescriptor) d;
              Table[] tables = gsaDesc.getTables();

              for (int j = 0; j < tables.length; j++) {
                Table table = tables[j];

                if (table.hasColumnWithDatabaseType("long")) {
                  // Any "long" column in any table of any GSA descriptor makes the answer false.
                  // The loop keeps going, but nothing sets it back to true.
                  mSupportsOptimizedReplication = Boolean.FALSE;
                }
              }
            }
          }
        }
      }

      // Defaulting TRUE is correct at this point.  False cases are the only
      // possible exceptions.
      if (mSupportsOptimizedReplication == null) {
        mSupportsOptimizedReplication = Boolean.TRUE;
      }
    }

    return mSupportsOptimizedReplication.booleanValue();
  }

  /**
   * This method is used to merge the contents of one workspace into another.
   * The target workspace must be open and the two workspaces must not share
   * the same parent branch.
   */
  @Override
  public void merge(Workspace pSource, Workspace pTarget) throws RepositoryException
  {
    // Argument checks throw IllegalArgumentException before any transaction work. The same-branch
    // check below throws RepositoryException instead.
    if (pSource == null)
      throw new IllegalArgumentException(formatMsg("nullWorkspace",null));
    if (pTarget == null)
      throw new IllegalArgumentException(formatMsg("nullWorkspace",null));
    if (pTarget.isCheckedIn())
      throw new IllegalArgumentException(formatMsg("targetWorkspaceNotOpen",null));

    HashSet emptyVIDs = new HashSet();
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      if (pSource.getParentBranch().equals(pTarget.getParentBranch()))
        throw new RepositoryException(formatMsg("mergeSameBranch",pSource.getParentBranch().getName()));

      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      Collection tablesHandled = new HashSet();
      VersionItemDescriptor[] descriptors = getVersionDescriptors();

      // First pass; descriptors without ids in the source workspace are
      // remembered and skipped from here on.
      int i;
      // Emptiness is decided from the source workspace once, before any merging. Descriptors found
      // empty are skipped by every later pass and by invalidation and events.
      for (i=0;i<descriptors.length;i++) {
        VersionItemDescriptor vid = descriptors[i];

        Collection gsaIDs = vid.getWorkspaceVersionIDs(pSource, !pSource.isCheckedIn(), false);
        if (gsaIDs.isEmpty()) {
          emptyVIDs.add(vid);
        } else {
          // Each pass covers all descriptors before the next pass starts. tablesHandled is
          // replaced by each call's result and threaded through every pass, so a table recorded in
          // one call is visible to later calls and passes.
          tablesHandled = vid.merge(pSource, pTarget, 1, tablesHandled);
        }
      }

      // Second pass
      for (i=0;i<descriptors.length;i++) {
        VersionItemDescriptor vid = descriptors[i];

        if (!emptyVIDs.contains(vid))
          tablesHandled = vid.merge(pSource, pTarget, 2,
                                tablesHandled);
      }

      // Third pass
      for (i=0;i<descriptors.length;i++) {
        VersionItemDescriptor vid = descriptors[i];

        if (!emptyVIDs.contains(vid))
          tablesHandled = vid.merge(pSource, pTarget, 3,
                                  tablesHandled);
      }

      // Third pass for the reciprocal descriptors of checkout dependencies
      for (i=0;i<descriptors.length;i++) {
        VersionItemDescriptor vid = descriptors[i];

        if (!emptyVIDs.contains(vid)) {
          Collection dependencies = vid.getPropertyCheckoutDependencies();
          Iterator iter = dependencies.iterator();
          while (iter.hasNext()) {
            PropertyCheckoutDependency cd = (PropertyCheckoutDependency)iter.next();
            VersionItemDescriptor otherSide = cd.getReciprocalItemDescriptor();
            // Reciprocal descriptors get pass 3 whether or not they were found empty or already
            // ran pass 3 in the loop above.
            tablesHandled = otherSide.merge(pSource, pTarget, 3,
                                            tablesHandled);
          }
        }
      }

      // Invalidate the line data and caches of the top level descriptors
      // and their sub types.
      for (i=0;i<descriptors.length;i++) {
        VersionItemDescriptor vid = descriptors[i];

        // Line data for both workspaces is invalidated, but only from top-level descriptors.
        // Sub-types are reached through the wrapped descriptor's sub-type caches.
        if (vid.getParentItemDescriptor() == null && !emptyVIDs.contains(vid)) {
          vid.invalidateLineData(pTarget);
          vid.invalidateLineData(pSource);

          GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
          if (wrapped.isDistributedCacheMode())
            wrapped.invalidateCaches(true);
          else
            wrapped.invalidateCaches(false);
          GSAItemDescriptor[] subTypeDescs = wrapped.getSubTypeDescriptors();
          for (int j=0;(subTypeDescs != null) && (j<subTypeDescs.length);j++) {
            GSAItemDescriptor subDesc = subTypeDescs[j];
            if (subDesc.isDistributedCacheMode())
              subDesc.invalidateCaches(true);
            else
              subDesc.invalidateCaches(false);
          }
        }
      }

      // Events are sent after invalidation, so the ID lists below are read after the line data was
      // reset.
      for (i=0;i<descriptors.length;i++) {
        VersionItemDescriptor vid = descriptors [i];

        if (!emptyVIDs.contains(vid)) {
          // Without listeners no event is built. Sub-types never send, so each merged hierarchy
          // produces at most one event.
          if (vid.getVersionBatchEventListeners() != null &&
            vid.getParentItemDescriptor() == null) {
          
            // Only top level descriptors send the batch event.
            List sourceGSAIDs = vid.getWorkspaceVersionIDs(pSource, !pSource.isCheckedIn(), false);
            // Sorting is in place, so the returned lists must be mutable and their IDs mutually
            // comparable. Listeners receive both lists in natural order.
            Collections.sort(sourceGSAIDs);

            List targetGSAIDs = vid.getWorkspaceVersionIDs(pTarget, !pTarget.isCheckedIn(), false);
            Collections.sort(targetGSAIDs);

            // Send the batch event.
            vid.sendVersionBatchEvent (sourceGSAIDs, targetGSAIDs, pSource,
                                 pTarget, VersionBatchEventListener.MERGE);
          }
        }
      }
      success = true;
    }
    catch (VersionException ve) {
      // The message names both workspaces. The finally block ends the transaction with a rollback
      // flag because success was never set.
      String msg = formatMsg("mergeFailed",pSource.getName(),pTarget.getName());
      if (isLoggingError()) logError(msg,ve);
      throw new RepositoryException(msg,ve);
    }
    catch (TransactionDemarcationException e) {
      if (isLoggingError()) logError(e);
      throw new RepositoryException(e);
    }
    finally {
      try {
        td.end(!success);
      }
      catch (TransactionDemarcationException e) {
        if (isLoggingError()) logError(e);
      }
    }
  }




    //---------------------------------------- Member vars -----------------------------------------


    //---------------------------------------- Public Methods --------------------------------------

@Override
    public void merge(RepositoryVersionItem pVersionItem, Workspace pWorkspace, int pPhase) throws RepositoryException {
        if (pVersionItem == null)
            throw new RepositoryException(formatMsg("mergeNullSourceVersion", (Object[])null));
        String vhid = pVersionItem.getRepositoryId();
        String type = pVersionItem.getItemDescriptor().getItemDescriptorName();
        RepositoryItemDescriptor descObj = pVersionItem.getItemDescriptor();
        // Secured descriptors wrap the real one, so they are unwrapped before the cast. A
        // descriptor that is not a version descriptor fails the cast.
        if (GenericSecuredRepositoryItemDescriptor.class.isAssignableFrom(descObj.getClass()))
            descObj = ((GenericSecuredRepositoryItemDescriptor)descObj).getRawItemDescriptor();
        VersionItemDescriptor desc = (VersionItemDescriptor)descObj;
        GSAId historyId = desc.stringToRawId(vhid);

        DevelopmentLine sourceContextLine;
        Branch targetBranch;
        try {
            Branch sourceBranch = pVersionItem.getWorkspace().getParentBranch();
            sourceContextLine = sourceBranch;
            targetBranch = pWorkspace.getParentBranch();
            // Source and target must be on different branches.
            if (sourceBranch.equals(targetBranch)) // Cannot copy/merge between same branches
                throw new RepositoryException(formatMsg("mergeSameBranch", sourceBranch.getName()));
            // An open source workspace is used as the read context, so its uncommitted changes are
            // what gets merged.
            if (!pVersionItem.getWorkspace().isCheckedIn())
                sourceContextLine = pVersionItem.getWorkspace();
        } catch (VersionException e) {throw new RepositoryException(e);}
        if (isLoggingDebug())
            logDebug(formatMsg("mergeToWorkspace", type, vhid, pWorkspace.getName(), targetBranch.getName()));

        // Generate list of properties that will not be merged.
        Map toExclude = new HashMap();
        Collection coll = desc.getPropertyCheckoutDependencies();
        Collection checkoutDependentPropNames = new HashSet();
        Set propNames = new HashSet(1);
		// Phase 0 excludes the version property and every non-required checkout-dependent
		// property. Any phase other than 0 or 1 leaves the exclusion set empty, so every property
		// is cloned.
		if (pPhase == 0) {
	        for (Iterator iter = coll.iterator(); iter.hasNext();) {
	            PropertyCheckoutDependency cd = (PropertyCheckoutDependency)iter.next();
	            GSAPropertyDescriptor prop = cd.getOwnedProperty();
	            if (!prop.isRequired())
	                checkoutDependentPropNames.add(prop.getName());
	        }

	        // Exclude the version property as well
	        RepositoryPropertyDescriptor vp = desc.getVersionProperty();
	        if (vp != null)
	            propNames.add(vp.getName());
	        propNames.addAll(checkoutDependentPropNames);
		} else if (pPhase == 1) {
			Collection checkoutDependentWritablePropNames = new HashSet();
	
			for (Iterator iter = coll.iterator(); iter.hasNext();) {
				PropertyCheckoutDependency cd = (PropertyCheckoutDependency)iter.next();
				GSAPropertyDescriptor prop = cd.getOwnedProperty();
				if (prop.isWritable() && !prop.isRequired())
					checkoutDependentWritablePropNames.add(prop.getName());
			}
	
			// When there is nothing to clone in phase 1, merge returns before any transaction,
			// lock or write.
			if (checkoutDependentWritablePropNames.isEmpty())
				return;
			String[] allPropertyNames = desc.getPropertyNames();
			if (allPropertyNames == null)
				return;
			// Phase 1 inverts the exclusion list: every property except the writable, non-required
			// checkout-dependent ones is excluded, so only those are cloned. Example: properties
			// {a, b, c, d} with only c writable and dependent gives an exclusion set of {a, b, d}.
			Collection list = new ArrayList(Arrays.asList(allPropertyNames));
			list.removeAll(checkoutDependentWritablePropNames);
			propNames.addAll(list);
		}
        // cloneItem looks up exclusions by item type, so the set is keyed by this version's
        // descriptor name.
        toExclude.put(type, propNames);

        // Transact the whole op
        TransactionDemarcation td = new TransactionDemarcation();
        boolean success = false;
        // The previous value is restored in the finally block, so a merge nested inside another
        // merge does not clear the outer flag.
        Object previousMergeInProgress = sMergeInProgress.get();
        try {
            td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
            sMergeInProgress.set(Boolean.TRUE);

            // Get any existing version in the target workspace.
            GSAItem targetVersion = desc.getVersionItem(historyId, false, pWorkspace, true, false);
            Integer predecessor = null;
            if (targetVersion == null) {  // No predecessor in this branch, just make one
                // Acquire the checkout lock, retrying while another checkout is pending
                boolean checkedOut = false;
                // Loops until the lock is granted. Only ConcurrentCheckoutException causes another
                // attempt; any other exception leaves merge and rolls the transaction back.
                while (!checkedOut) {
                    try {
                        this.requestCheckOutLock(vhid, type);
                        checkedOut = true;
                    } catch (ConcurrentCheckoutException e) {checkedOut = false;}
                }

                // Creating a new version
                int ver = desc.getNextVersionId(historyId);
                // The new item id is built from the history id and the next free version number
                // for that history.
                String newId = desc.getVersionId(vhid, ver);
                targetVersion = (GSAItem)getWrappedRepository().createItem(newId, type);
                predecessor = pVersionItem.getVersion();
            } else {    // Already have a version in the target
            	if (pPhase == 0) {
					if (isVersionEditable(targetVersion))
						targetVersion.removePropertyValueFromCache(desc.getWrappedDescriptor().getPropertyDescriptor(getVersionEditableColumnName()));
            	}
                if (!isVersionEditable(targetVersion)) {
                    // Check out a working version, retrying while another checkout is pending
                    boolean checkedOut = false;
                    while (!checkedOut) {
                        try {
                        	if (pPhase == 0)
                        		sIgnorePropertiesOnCheckoutClone.set(toExclude);
                            targetVersion = desc.getVersionItem(historyId, true, pWorkspace, true, false);
                            checkedOut = true;
                        } catch (ConcurrentCheckoutException e) {checkedOut = false;}
                        finally {
                        	if (pPhase == 0)
                        		sIgnorePropertiesOnCheckoutClone.set(null);
                        }
                    }
                }
                if (targetVersion == null) {
                	throw new RepositoryException(formatMsg("mergeNullTargetVersion", targetBranch.getName()));
                }
                // An existing target keeps its own predecessor. A newly created version takes the
                // source version's number as its predecessor.
                predecessor = (Integer)targetVersion.getPropertyValue(getPredecessorColumnName());
            }

            // Merge data with Clone
            targetVersion.setUpdateReferencesFlag(false); // Suspend reference updates during the clone
            GSAItem sourceVersion = ((RepositoryVersionItemImpl)pVersionItem).getVersionItem();
            try {
                // Reads during the clone resolve against the source line, while
                // getCurrentMutableDevelopmentLine reports the target workspace. Both are undone
                // in the finally block whether or not the clone succeeds.
                WorkingContext.pushDevelopmentLine(sourceContextLine);
                mCurrentMutableDevelopmentLine.set(pWorkspace);
                // The caller's filter value is saved and restored rather than reset to TRUE, so
                // nested calls keep their own setting.
                Object previousFilterDeleted = sFilterDeleted.get();
                try {
                    sFilterDeleted.set(Boolean.FALSE);  // Include deleted versions while cloning
                    // Cloning onto the target's id overwrites the target's values with the
                    // source's, except for the excluded properties and the control fields set
                    // below.
                    targetVersion = (GSAItem)RepositoryUtils.cloneItem(sourceVersion, false, null, toExclude, (MutableRepository)targetVersion.getRepository(), targetVersion.getRepositoryId());
                } finally {
                    sFilterDeleted.set(previousFilterDeleted);
                }
                // The deleted state is copied from the source, so merging a deletion yields a
                // deleted working version.
                Boolean isDeleted = isVersionDeleted(sourceVersion) ? Boolean.TRUE : Boolean.FALSE;

                // Update some control fields - other fields ARE cloned
                targetVersion.setPropertyValue(getWorkspaceColumnName(), pWorkspace.getID());
                targetVersion.setPropertyValue(getBranchColumnName(), targetBranch.getID());
                // The merged result is always left as an editable working version that is not a
                // branch head, whatever state the source was in.
                targetVersion.setPropertyValue(getIsBranchHeadColumnName(), Boolean.FALSE);
                targetVersion.setPropertyValue(getVersionEditableColumnName(), Boolean.TRUE);
                targetVersion.setPropertyValue(getVersionDeletedColumnName(), isDeleted);
                targetVersion.setPropertyValue(getPredecessorColumnName(), predecessor);
                // A transient item was created above and has not been stored yet, so it must be
                // added; an existing checked-out version is updated instead.
                if (targetVersion.isTransient()) {
                    try {
                        getWrappedRepository().addItem(targetVersion);
                    } catch(RepositoryException re){
                        Throwable se = re.getSourceException();
                        // Any form of SQLException is treated as a key violation
                        // caused by a concurrent checkout.
                        if(se instanceof SQLException){
                            if ( isLoggingError() ) {
                                logError(se);
                            }
                            // This is thrown out of merge itself, not retried; because success is
                            // still false, the transaction rolls back.
                            throw new ConcurrentCheckoutException(formatMsg("checkoutInProcess", vhid, type),se);
                        }
                        // Otherwise,re-throw the error
                        throw re;
                    }
                    // The new version becomes the workspace's line head only after the add has
                    // succeeded.
                    desc.addCurrentLineHead(pWorkspace, vhid, targetVersion);
                } else
                    getWrappedRepository().updateItem(targetVersion);
            } finally {
                WorkingContext.popDevelopmentLine();
                mCurrentMutableDevelopmentLine.set(null);
            }
            targetVersion.setUpdateReferencesFlag(true);

            // Success - commit
            success = true;
        } catch(TransactionDemarcationException e){
            if (isLoggingError())
                logError(e);
            // Only demarcation failures are wrapped here; a RepositoryException raised inside the
            // transaction propagates unchanged after rollback.
            throw new RepositoryException(e);
        } finally {
            try {
                // The flag is restored before the transaction ends, so nothing that runs while the
                // transaction completes sees this merge as still in progress.
                sMergeInProgress.set(previousMergeInProgress);
                // Passing true rolls back. That happens on any exception, including runtime ones,
                // because success is set only after all writes.
                td.end(!success);
            } catch(TransactionDemarcationException e) {
                if (isLoggingError())
                    logError(e);
            }
        }
    } // end-method: merge()


    /**
     * Return the names of all version item types in this version repository
     * @return the names of all version item types in this version repository
     */
@Override
    public List getVersionTypeNames() {
        String[] names = this.getItemDescriptorNames();
        if (names == null)
            return new ArrayList(0);
        List descriptors = new ArrayList(names.length);
        for (int i = 0; i < names.length; i++) {
            RepositoryItemDescriptor desc = null;
            try {
                desc = this.getItemDescriptor(names[i]);
            } catch (RepositoryException re) {
                if (isLoggingError())
                    logError(re);
            }
            // A descriptor whose lookup failed is logged and left out.
            if (desc instanceof VersionItemDescriptor)
                descriptors.add(names[i]);
        }
        return descriptors;
    }


    /**
     * Return the names of all NON-version item types in this version repository
     * @return the names of all NON-version item types in this version repository
     */
    public List getNonVersionTypeNames() {
        String[] names = this.getItemDescriptorNames();
        if (names == null)
            return new ArrayList(0);
        List descriptors = new ArrayList(names.length);
        for (int i = 0; i < names.length; i++) {
            RepositoryItemDescriptor desc = null;
            try {
                desc = this.getItemDescriptor(names[i]);
            } catch (RepositoryException re) {
                if (isLoggingError())
                    logError(re);
            }
            // A descriptor whose lookup failed stays null, and null is not a
            // VersionItemDescriptor, so that name is listed as a non-version type.
            if (!(desc instanceof VersionItemDescriptor))
                descriptors.add(names[i]);
        }
        return descriptors;
    }


    /**
     * Generate the SQL and return it in String form.
     */
@Override
   public String generateSQL()  throws RepositoryException  {
        return getWrappedRepository().generateSQL();
    }


    //---------------------------------------- RepositoryVersionContainer Interface Methods ----------------------

    /**
     * Return the names of all types that should be deployed in this repository
     * @return all deployable type names
     */
@Override
    public List getDeployableTypeNames() {
        // The list is computed once and then cached. When there are no descriptor names, an empty
        // list is returned without caching, so the next call computes again.
        if (mDeployableTypeNames == null) {
            String[] names = getItemDescriptorNames();
            if (names == null)
                return new ArrayList(0);
            List descriptors = new ArrayList(names.length);
            for (int i = 0; i < names.length; i++) {
                RepositoryItemDescriptor desc = null;
                try {
                    desc = getItemDescriptor(names[i]);
                } catch (RepositoryException re) {
                    if (isLoggingError())
                        logError(re);
                }
                if (Utils.isDeployable(desc))
                    descriptors.add(names[i]);
            }
            mDeployableTypeNames = descriptors;
        }
        return mDeployableTypeNames;
    }


    //---------------------------------------- Package(protected) Methods --------------------------------------

    /**
     * Helper method to instantiate an appropriate version item
     */
    static RepositoryVersionItem createRepositoryVersionItem(String pVHID, GSAItem pVersion, VersionItemDescriptor pDescriptor, DevelopmentLine pLine) {
        // With no vhid given, it is read from the history id property. If that value is also null,
        // String.valueOf yields the text "null".
        if (pVHID == null) {
            // We may not have a vhid so compute it
            Object tmpId = pVersion.getPropertyValue(pDescriptor.getHistoryIdProperty());
            pVHID = String.valueOf(tmpId);
        }

        // The first match wins: folder, then content, then the plain version item.
        if (pVersion instanceof GSAFolder)
            return new RepositoryFolderVersionItemImpl(pVHID, pVersion, pDescriptor, pLine);
        else if (pVersion instanceof GSAContentItem)
            return new RepositoryContentVersionItemImpl(pVHID, pVersion, pDescriptor, pLine);
        else {
            return new RepositoryVersionItemImpl(pVHID, pVersion, pDescriptor, pLine);
        }
    }


    /**
     * Helper method to instantiate an appropriate version item from a raw GSA id
     */
    static RepositoryVersionItem createRepositoryVersionItem(String pRawGSAID, VersionItemDescriptor pDescriptor, DevelopmentLine pLine, boolean pTrueItemDescriptor) {
        // The wrapped descriptor decides the kind of item, because no item instance is available
        // from a raw id.
        if (pDescriptor.getWrappedDescriptor().isFolder()) {
            return new RepositoryFolderVersionItemImpl(pRawGSAID, pDescriptor, pLine, pTrueItemDescriptor);
        } else {
            if (pDescriptor.getWrappedDescriptor().isContent()) {
                return new RepositoryContentVersionItemImpl(pRawGSAID, pDescriptor, pLine, pTrueItemDescriptor);
            } else {
                return new RepositoryVersionItemImpl(pRawGSAID, pDescriptor, pLine, pTrueItemDescriptor);
            }
        }
    }


    /**
     * Helper method to instantiate an appropriate working version item
     */
    static RepositoryWorkingVersionItem createRepositoryWorkingVersionItem(String pVHID, GSAItem pVersion, VersionItemDescriptor pDescriptor, Workspace pWorkspace) {
        if (pVHID == null) {
            // We may not have a vhid so compute it
            Object tmpId = pVersion.getPropertyValue(pDescriptor.getHistoryIdProperty());
            pVHID = String.valueOf(tmpId);
        }

        if (pVersion instanceof GSAFolder)
            return new RepositoryFolderWorkingVersionItemImpl(pVHID, pVersion, pDescriptor, pWorkspace);
        else if (pVersion instanceof GSAContentItem)
            return new RepositoryContentWorkingVersionItemImpl(pVHID, pVersion, pDescriptor, pWorkspace);
        else {
            return new RepositoryWorkingVersionItemImpl(pVHID, pVersion, pDescriptor, pWorkspace);
        }
    }


    /**
     * Helper method to instantiate an appropriate working version item from a raw GSA id
     */
    static RepositoryWorkingVersionItem createRepositoryWorkingVersionItem(String pRawGSAID,
        VersionItemDescriptor pDescriptor, Workspace pWorkspace, boolean pTrueItemDescriptor) {

        if (pDescriptor.getWrappedDescriptor().isFolder()) {
            return new RepositoryFolderWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
        } else {
            if (pDescriptor.getWrappedDescriptor().isContent()) {
                return new RepositoryContentWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
            } else {
                return new RepositoryWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
            }
        }
    }


    /**
     * Helper method to instantiate an appropriate working version item from a raw GSA id
     */
    static RepositoryWorkingVersionItem createRepositoryWorkingVersionItem(String pRawGSAID,
        VersionItemDescriptor pDescriptor, Workspace pWorkspace, boolean pTrueItemDescriptor, boolean isAdded, boolean isDeleted) {
        if (pDescriptor.getWrappedDescriptor().isFolder()) {
            return new RepositoryFolderWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, isAdded, isDeleted);
        } else {
            if (pDescriptor.getWrappedDescriptor().isContent()) {
                return new RepositoryContentWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, isAdded, isDeleted);
            } else {
                return new RepositoryWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, isAdded, isDeleted);
            }
        }
    }


    static RepositoryWorkingVersionItem createRepositoryWorkingVersionItem(String pRawGSAID,
    VersionItemDescriptor pDescriptor, Workspace pWorkspace, boolean pTrueItemDescriptor, String pInitialDisplayName) {

        if (pDescriptor.getWrappedDescriptor().isFolder()) {
            return new RepositoryFolderWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
        } else {
            if (pDescriptor.getWrappedDescriptor().isContent()) {
                return new RepositoryContentWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
            } else {
                return new RepositoryWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
            }
        }
    }

    /**
     * Get the current development line, or the main branch if none is set
     * @return the current development line for the calling application
     */
    public DevelopmentLine getCurrentDevelopmentLine() throws RepositoryException {
        DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
        // Without a line in the working context, reads fall back to the main branch.
        if (line == null)
        	try {
                return getVersionManager().getMainBranch();
            }catch (VersionException ve) {
                throw new RepositoryException(ve);
            }
        return line;
    }


    //-------------------------------------
    ThreadLocal mCurrentMutableDevelopmentLine = new ThreadLocal();

    /**
     * Get the current mutable development line inside a merge operation.
     * @throws RepositoryException
     * @return the current mutable development line
     */
    public DevelopmentLine getCurrentMutableDevelopmentLine() throws RepositoryException {
        // This is non-null only while merge runs on this thread; otherwise it is the ordinary
        // current line.
        if (mCurrentMutableDevelopmentLine.get() == null)
            return getCurrentDevelopmentLine();
        return (DevelopmentLine)mCurrentMutableDevelopmentLine.get();
    }


    //-------------------------------------
    /**
     *  Return the version item descriptor identified by pDescriptorName if and only if
     *  it is in fact a version item.
     *
     *  @param pDescriptorName the name of the requested descriptor
     *  @return  the identified descriptor if it is in fact a version item descriptor; NULL if
     *      the descriptor is not a version item
     *  @exception RepositoryException if an error occurs
     */
    public VersionItemDescriptor getVersionDescriptor (String pDescriptorName) throws RepositoryException {
        RepositoryItemDescriptor descriptor = this.getItemDescriptor(pDescriptorName);
        // A missing or non-version descriptor both yield null, not an exception; so does one
        // without version rows in the wrapped repository (a type added after the definition files).
        if (!(descriptor instanceof VersionItemDescriptor)
            || ((VersionItemDescriptor) descriptor).getWrappedDescriptor() == null)
            return null;
        return (VersionItemDescriptor)descriptor;
    }


    /**
     * Retrieve an array containing all of the version descriptors in this repository
     * @exception RepositoryException if an error occurs
     * @return an array containing all of the version descriptors in this repository
     */
    VersionItemDescriptor[] getVersionDescriptors() throws RepositoryException {
        String[] names = getItemDescriptorNames();
        // An empty array rather than null is returned, so callers can loop over it directly.
        if (names == null)
            return new VersionItemDescriptor[0];
        List descriptors = new ArrayList(names.length);
        for (int i = 0; i < names.length; i++) {
            VersionItemDescriptor vid = getVersionDescriptor(names[i]);
            if (vid != null)
                descriptors.add(vid);
        }
        VersionItemDescriptor[] answer = new VersionItemDescriptor[descriptors.size()];
        return (VersionItemDescriptor[])descriptors.toArray(answer);
    }


    /**
     * Return whether or not the specified item is editable
     * @param pItem the item to check
     * @return whether or not the specified item is editable
     */
    boolean isVersionEditable(GSAItem pItem) {
        boolean editable = false;
        Object tmp = pItem.getPropertyValue(getVersionEditableColumnName());
        // Null or any non-Boolean value counts as not editable.
        if (tmp instanceof Boolean)
            editable = ((Boolean)tmp).booleanValue();
        return editable;
    }


    /**
     * Return whether or not the specified item is deleted
     * @param pItem the item to check
     * @return whether or not the specified item is deleted
     */
    boolean isVersionDeleted(GSAItem pItem) {
        boolean deleted = false;
        Object tmp = pItem.getPropertyValue(getVersionDeletedColumnName());
        // Null or any non-Boolean value counts as not deleted.
        if (tmp instanceof Boolean)
            deleted = ((Boolean)tmp).booleanValue();
        return deleted;
    }


    /**
     * Return a set that filters out any deleted versions, given an initial collection pVersions
     * @param pVersions the initial collection of GSAItems to filter
     */
    Set filterDeletedVersions(Collection pVersions) {
        // Null input gives null, not an empty set. Duplicate items collapse because the result is
        // a set.
        if (pVersions == null)
            return null;
        Set answer = new HashSet(pVersions.size());
        for (Iterator iter = pVersions.iterator(); iter.hasNext();) {
            GSAItem ver = (GSAItem)iter.next();
            if (!isVersionDeleted(ver))
                answer.add(ver);
        }
        return answer;
    }


    /**
     * Each version descriptor drops whatever it holds for the line.
     */
    void invalidateLineData(DevelopmentLine pLine) throws RepositoryException {
        VersionItemDescriptor[] descs = this.getVersionDescriptors();
        for (int i = 0; i < descs.length; i++)
            descs[i].invalidateLineData(pLine);
    }


    //---------------------------------------- Utility Methods -------------------------------------------

    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArgs[]){
        try {
            // A missing key gives a fallback text that names the key instead of throwing.
            String msg = ResourceUtils.getMsgResource(pMsgKey,"atg.adapter.version.VersionRepositoryResources", sResources, pArgs);
            return msg;
        } catch (MissingResourceException mre){
            return "no text, ERR_CODE=" + pMsgKey;
        }
    }


    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArgs[], Locale pLocale){
        try {
            // The bundle is looked up on every call for the requested locale. A missing bundle
            // also ends in the fallback text.
            ResourceBundle resources = ResourceBundle.getBundle("atg.adapter.version.VersionRepositoryResources",pLocale);
            String msg = ResourceUtils.getMsgResource(pMsgKey,"atg.adapter.version.VersionRepositoryResources",resources,pArgs);
            return msg;
        } catch (MissingResourceException mre){
            return "no text, ERR_CODE=" + pMsgKey;
        }
    }


    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArg){
        Object [] args = {pArg};
        return formatMsg(pMsgKey,args);
    }


    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArg, Locale pLocale){
        Object [] args = {pArg};
        return formatMsg(pMsgKey,args,pLocale);
    }


    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArg1, Object pArg2){
        Object [] args = {pArg1,pArg2};
        return formatMsg(pMsgKey,args);
    }


    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArg1,
                                   Object pArg2, Locale pLocale){
        Object [] args = {pArg1,pArg2};
        return formatMsg(pMsgKey,args,pLocale);
    }


    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArg1, Object pArg2, Object pArg3){
        Object [] args = {pArg1,pArg2,pArg3};
        return formatMsg(pMsgKey,args);
    }



  /**
   * Formats a localized message.
   *
   * @param pMsgKey the key of the localized message.
   *
   * @param pArg1 the first argument to be inserted into the message
   *
   * @param pArg2 the second argument to be inserted into the message
   *
   * @param pArg3 the third argument to be inserted into the message
   *
   * @param pLocale Locale to be used in formatting.
   *
   * @return a localized message
   **/

  public static String formatMsg(String pMsgKey, Object pArg1, 
                                 Object pArg2, Object pArg3, Locale pLocale) {

    Object[] args = new Object[3];
    args[0] = pArg1;
    args[1] = pArg2;
    args[2] = pArg3;
    return formatMsg(pMsgKey, args, pLocale);
  }  

  /**
   * Formats a localized message.
   *
   * @param pMsgKey the key of the localized message.
   *
   * @param pArg1 the first argument to be inserted into the message
   *
   * @param pArg2 the second argument to be inserted into the message
   *
   * @param pArg3 the third argument to be inserted into the message
   *
   * @param pArg4 the fourth argument to be inserted into the message
   *
   * @return a localized message
   **/
  public static String formatMsg(String pMsgKey, Object pArg1, 
                            Object pArg2, Object pArg3, Object pArg4) {

    Object[] args = new Object[4];
    args[0] = pArg1;
    args[1] = pArg2;
    args[2] = pArg3;
    args[3] = pArg4;
    return formatMsg(pMsgKey, args);
  }
  
  /**
   * Formats a localized message.
   *
   * @param pMsgKey the key of the localized message.
   *
   * @param pArg1 the first argument to be inserted into the message
   *
   * @param pArg2 the second argument to be inserted into the message
   *
   * @param pArg3 the third argument to be inserted into the message
   *
   * @param pArg4 the fourth argument to be inserted into the message
   *
   * @param pLocale Locale to be used in formatting.
   *
   * @return a localized message
   **/
  public static String formatMsg(String pMsgKey, Object pArg1, 
                            Object pArg2, Object pArg3, Object pArg4,
                            Locale pLocale) {
    Object[] args = new Object[4];
    args[0] = pArg1;
    args[1] = pArg2;
    args[2] = pArg3;
    args[3] = pArg4;
    return formatMsg(pMsgKey, args, pLocale);
  }
  
  public void addWrapperListeners() throws RepositoryException {
    // Removing first means repeated calls never register the same descriptor twice on a wrapped
    // descriptor.
    removeWrapperListeners();
    VersionItemDescriptor[] vids = getVersionDescriptors();
    for(int i=0; i<vids.length; i++) {
      //only register listeners on the top level descriptors of the hierarchy
      if(vids[i].getParentDescriptor() == null){
        GSAItemDescriptor wid = vids[i].getWrappedDescriptor();
        wid.addPropertiesChangedListener(vids[i]);
      }
    }
  }
  
  public void removeWrapperListeners() throws RepositoryException {
    VersionItemDescriptor[] vids = getVersionDescriptors();
    for(int i=0; i<vids.length; i++) {
      if(vids[i].getParentDescriptor() == null){
        GSAItemDescriptor wid = vids[i].getWrappedDescriptor();
        java.util.List l = wid.getPropertiesChangedListeners();
        // Removal is done only when the listener is actually registered. A null listener list is
        // skipped.
        if (l!=null && l.contains(vids[i])) {
          wid.removePropertiesChangedListener(vids[i]);
        }
      }
    }
  }

  //---------------------------------
  // REPOSITORY LOCKING
  //---------------------------------
  

  //---------------------------------------------------------------
  // Replication-related methods
  //---------------------------------------------------------------

  /**
   * This method replicates the data of all top level version item
   * descriptors in one transaction.
   *
   * @param pReplicationContext a ReplicationContext instance
   * which contains information about the replication.
   *
   * @param pReplicationPhase A ReplicationPhase instance which tells
   * which replication phase to do.
   * 
   * @param pStatus A ReplicationStatus instance which contains statistics
   * and status information about the replication.
   *
   * @exception RepositoryException  if there was an error replicating data
   * to the database.
   *
   */
  @Override
  public void replicateData(ReplicationContext pReplicationContext, 
                            ReplicationPhase pReplicationPhase, 
                            ReplicationStatus pStatus) 
    throws RepositoryException {

    // For phases other than first inserts, this unsorted list is the one used.
    VersionItemDescriptor[] vids = getVersionDescriptors();
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    
    try {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      // Stored per thread, so other code running in this replication on the same thread can reach
      // the same demarcation.
      setReplicationTransactionDemarcation(td);    // save for later use
      //sort the descriptors only when we are on first replication inserts
      if (pReplicationPhase == ReplicationPhase.REPLICATION_PHASE_ONE_INSERTS)
        vids = getReplicationDependencySortedItemDescriptors(pReplicationContext);
    
      // The null check guards against an empty result from the sort. A zero-length array simply
      // skips the loop.
      for(int i=0; vids!=null && i<vids.length; i++) { 
        VersionItemDescriptor vid = vids[i];
        //only replicate top level item descriptors
        if(vid.getParentItemDescriptor() == null) {
          // Logged when either the repository or the replication context has debug enabled.
          if(isLoggingDebug() || pReplicationContext.isLoggingDebug()) 
            logReplicationDebug("Replicating in '" + 
                                pReplicationPhase.toString() + 
                                "' for '" + vid.getItemDescriptorName() + 
                                "' item descriptor.");

          vid.replicateData(pReplicationContext, pReplicationPhase, pStatus);
          
          //Don't do any more item descriptors if replication error;
          //the transaction is rolled back
          boolean wasCanceled = (pStatus.getState() == ReplicationState.CANCELED);
          boolean failed = (pStatus.getState() == ReplicationState.FAILED);
          if(wasCanceled || failed) {
            if(isLoggingDebug() || pReplicationContext.isLoggingDebug()) 
              logReplicationDebug("Replication aborted. wasCanceled='" + 
                                  wasCanceled + "' failed='" + failed + "'"); 
            // Returning from inside the try leaves success false. The finally block therefore ends
            // the demarcation with true, which the comment above ties to rolling back everything
            // replicated so far.
            return;
          }
        }
      }
      
      // since we got here no errors
      success = true;
    } catch (TransactionDemarcationException tde) {
      if (isLoggingError())
        logError(tde);
      throw new RepositoryException(tde);
    } finally {
      try {
        // Every exit goes through here, including the early return and a thrown
        // RepositoryException from a descriptor. Only a completed loop passes false.
        td.end(!success); 
        // The commit flag and log depend on the per-thread operation count, which this method
        // neither resets nor increments. If no operations were counted, a successful pass leaves
        // the status untouched.
        if(success && (getReplicationCurrentOperationCount() > 0)) {
          // commit point
          if(!pStatus.isCommitted()) 
            pStatus.setCommitted(true);
          if(isLoggingDebug() || pReplicationContext.isLoggingDebug()) 
            logReplicationDebug(" Committed last " + 
                                getReplicationCurrentOperationCount() + 
                                " rows.");
        }
      } catch (TransactionDemarcationException tde) {
        throw new RepositoryException(tde);
      }
    }
  }

  /**
   * This method will determine the order in which the item descriptors will be processed 
   * 
   * The order is taken from the dependencies of the top level item descriptors
   * on each other's primary tables.
   * 
   * @param pReplicationContext The replication context
   * 
   * @return list of root Item descriptors in sorted order
   * @throws RepositoryException 
   */
  VersionItemDescriptor[] getReplicationDependencySortedItemDescriptors(ReplicationContext pReplicationContext) throws RepositoryException
  {
    
    List toConsider = new ArrayList();

    VersionItemDescriptor[] vids = getVersionDescriptors();
    
    //Create the list of top level decriptors    
    for(int i=0; i<vids.length; i++) 
    {
      VersionItemDescriptor vd = vids[i];
      if(vd.getParentItemDescriptor() == null) 
      {
        if(isLoggingDebug() || pReplicationContext.isLoggingDebug())          
          logDebug("Item Descriptor Dependency Sorting: adding descriptor: " + vd.getItemDescriptorName() + " to consider list");
        
        toConsider.add(vd);     
      }
    }
    // sort the item descriptors by their index in the consider list
    DependencySorter ds = new DependencySorter(toConsider.size());
    for (int i = 0; i < toConsider.size(); ++i) {
      GSAItemDescriptor id = (GSAItemDescriptor) toConsider.get(i);      
      
      //loop through the list of descriptors to see if they are dependent on 
      //one another 
      for (int j = 0; j< toConsider.size(); ++j) {
        // A descriptor is never compared with itself, so it cannot be recorded as its own
        // dependency.
        if (i == j) continue;
        GSAItemDescriptor jd = (GSAItemDescriptor)toConsider.get(j);
    
        //check for dependencies on primary tables only!
        if (id.dependsOn(jd,false,true)) {          
          
          //check for dependencies on primary tables only!                    
          if (jd.dependsOn(id,false,true)) 
          {
            // A mutual dependency is only logged, never recorded. Replication still goes on with
            // an undefined order between the two.
            if (isLoggingWarning())
            {
              logWarning("Item Descriptor Dependency Sorting: " + 
                           id.getItemDescriptorName() + 
                           " and " +
                           jd.getItemDescriptorName() +
                           " both have references on primary tables " +
                           "which refer to each other - order " +
                           "of replication not well defined. " +
                           "If replication fails, please remove " +
                           "foreign keys or move one of the " +
                           "referencing property to an " +
                           "auxiliary table.");
            }    
          } else {
            //Only one depends on the other, so record the order
            if (isLoggingDebug() || pReplicationContext.isLoggingDebug()) 
              logDebug("Item Descriptor Dependency Sorting: '" + id + 
                                    "' depends on '" + jd + "'");            
            // Records that descriptor i depends on descriptor j, using positions in toConsider. A
            // pair that refers in both directions gets no edge at all, so that pair's order is
            // whatever the sorter and the original list produce.
            ds.add(i, j);
          }
        }
      }
    }
    // The sort output only moves descriptors to the end, in sorted order. Any descriptor not
    // listed in it keeps its original relative place at the front. Example: with toConsider
    // [A,B,C] and index_array [2,0], removing and appending C gives [A,B,C], then A gives [B,C,A].
    ArrayList a = new ArrayList(toConsider);
    int[] index_array = ds.sort();    
    for (int i = 0; i < index_array.length; ++i) {
      Object obj = toConsider.get(index_array[i]);      
      a.remove(obj);
      a.add(obj);
    }

    if (isLoggingDebug() || pReplicationContext.isLoggingDebug())
      logDebug("Item Descriptor Dependency Sorting: sorted item " +
               "descriptors: '" + a + "'");
    
    return (VersionItemDescriptor[])a.toArray(new VersionItemDescriptor[0]);  
    }

  /**
   * This method logs a debugging sql message.
   */
  public void logReplicationDebug(String pMsg) {
    // The thread name separates output from replications running at the same time.
    logDebug("SQLReplication-" + Thread.currentThread().getName() + ": " +
             pMsg);
  }
  
  /**
   * This thread local holds the count of operations done in the
   * current replication transaction of this thread.
   */
  static ThreadLocal sReplicationCurrentOperationCount =
    new ThreadLocal() {
        
        public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";
        
        @Override
        protected synchronized Object initialValue() {
          // Starting each thread at 0 means the cast in getReplicationCurrentOperationCount never
          // sees null on a fresh thread.
          return 0;
        }
      };

  /**
   * Sets the ReplicationCurrentOperationCount to <code>pCount</code>
   */
  public static void setReplicationCurrentOperationCount(int pCount) {
    sReplicationCurrentOperationCount.set(new Integer(pCount));
  }
  
  public static int getReplicationCurrentOperationCount() {
    return ((Integer)sReplicationCurrentOperationCount.get()).intValue();
  }
  
  /**
   * Increments or decrements the ReplicationCurrentOperationCount
   * by <code>pCount</code>
   */
  public static void updateReplicationCurrentOperationCount(int pCount) {
    // pCount may be negative to decrement. The count is per thread, so no locking is needed, and
    // int overflow wraps silently.
    setReplicationCurrentOperationCount(getReplicationCurrentOperationCount() + pCount);
  }
  
  
  /**
   * This thread local is used to save our TransactionDemarcation
   * object.
   */
  static ThreadLocal sReplicationTransactionDemarcation =
    new ThreadLocal() {
      // no initialValue() override - default is to return null.
    };


  /**
   * Sets the ReplicationTransactionDemarcation
   */
  public static void setReplicationTransactionDemarcation(TransactionDemarcation pTd) {
    sReplicationTransactionDemarcation.set(pTd);
  }
  
  public static TransactionDemarcation getReplicationTransactionDemarcation() {
    // Returns null on a thread that never called setReplicationTransactionDemarcation.
    return (TransactionDemarcation) sReplicationTransactionDemarcation.get();
  }


  
  //---------------------------------------------------------------
  // START Framework Mangers 
  // Want to make sure that properties in wrapped  repositorys are 
  // loaded alos in versionmanager mode.
  //---------------------------------------------------------------
  @Override
  public void loadDynamicProperties(boolean pUsePreloaded) throws RepositoryException {
    // The wrapped repository follows the same load and halt calls, always after this repository.
    super.loadDynamicProperties(pUsePreloaded);
    
    if(getWrappedRepository() != null) {
      getWrappedRepository().loadDynamicProperties(pUsePreloaded);
    }
  }

  @Override
  public void haltDynamicProperties() throws RepositoryException {
    super.haltDynamicProperties();
    
    if(getWrappedRepository() != null) {
      getWrappedRepository().haltDynamicProperties();
    }
  }



  //---------------------------------
  //DYNAMIC FRAMEWORK MANAGER
  //---------------------------------  
  
  /**
   * Calls the super implementation first and returns false if it does.
   * Otherwise checks the version items of the current development line:
   * the name is invalid if another dynamic property item of the same
   * item descriptor and repository has it. Throws if the item descriptor
   * was rejected by the super check and is no dynamic type in the line.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected boolean isValidDynamicPropertyName(GSARepository pRepository, MutableRepositoryItem pItem)
    throws RepositoryException
  {
    //first make sure we are of the correct type
    boolean isValidParentDescriptorName = true;
    // If super returns false, the whole check ends with false. If super throws, the descriptor
    // name is only marked invalid for now. The loop below may still accept it as a dynamic type in
    // the current line.
    try{
      if(!super.isValidDynamicPropertyName(pRepository, pItem))
        return false; //if not a valid rep / desc name return immediately false;
    }catch(RepositoryException re){
      isValidParentDescriptorName = false;
    }
    
    //get the name of the item descriptor the property belongs to
    String parentDescriptorName =(String) pItem.getPropertyValue("item_descriptor");

    //compare items by their history id
    String itemID = pItem.getRepositoryId();
    // Items that are not GSAItem keep their plain repository id. That id is then compared as-is
    // against the line's item ids.
    if(pItem instanceof GSAItem)
    {
      GSAId rawId = ((GSAItem) pItem).getRawRepositoryId();
      itemID = ((VersionItemDescriptor)getDynamicTypeItemDescriptor()).convertVersionIdToHistoryId(rawId).toString();
    }

    // property_name and item_descriptor must be set on pItem. Both values are dereferenced with
    // equals inside the loop.
    String newPropertyName = (String) pItem.getPropertyValue("property_name");
    boolean isValidPropertyName = true;    
        
    TransactionDemarcation td = new TransactionDemarcation();   
    try{
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      
      //for each of the dynamic property items check their names against our new item

      for (Iterator versionItemsIterator = getVersionItemsInLine(getCurrentDevelopmentLine());
           versionItemsIterator.hasNext();) {
        // Skip anything that is not a version item.
        Object next = versionItemsIterator.next();
        if (!(next instanceof RepositoryVersionItem))
          continue;
        RepositoryVersionItem nextItem = (RepositoryVersionItem)next;

        //compare against the dynamic types now.
        if((!isValidParentDescriptorName) &&
           (nextItem.getItemDescriptor() != null) &&
           (nextItem.getItemDescriptor().equals(getDynamicTypeItemDescriptor())) && 
           //use getProperty since nextItem could be the base RepositoryItemImpl
           (parentDescriptorName.equals(nextItem.getPropertyValue("type_name")))) {           
          // Once a matching dynamic type is found, the flag stays true for the rest of the loop.
          isValidParentDescriptorName = true;
        }

        //If this is the exact same item that we are working with, skip over and continue
        if(itemID.equals(nextItem.getRepositoryId()))
          continue;

        //Check to see if this matches the item that we are working with
        if ((nextItem.getItemDescriptor() != null) &&
            nextItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_prop")) {
          //compare property_name and item_descriptor properties
          if(newPropertyName.equals(nextItem.getPropertyValue("property_name")) &&
             parentDescriptorName.equals(nextItem.getPropertyValue("item_descriptor"))) {     
             // make sure we are inserting into a DM that the name matches
            if(pRepository.getRepositoryName().equals(nextItem.getPropertyValue("repository")))
              isValidPropertyName = false;
          }       
        }
      }
    }catch(TransactionDemarcationException tde){
      if (isLoggingError()) logError(tde);
      throw new RepositoryException(tde);      
    }
    finally{
      try{      
        // The lookup only reads, so the demarcation is always ended with false, whether or not the
        // loop finished.
        td.end(false); 
      }catch (TransactionDemarcationException tde) {
        throw new RepositoryException(tde);
      }
    }
    
     // This is checked after the transaction has ended. An unresolved descriptor name throws even
     // when no duplicate property name was found.
     if(!isValidParentDescriptorName){
      throw new RepositoryException("Bad item_type property value : " + parentDescriptorName);
    }
    
    return isValidPropertyName;
  }
  
  /**
   * Returns the backing maps of the super implementation if there are any.
   * Otherwise uses the dynamic property backing maps of the named item
   * descriptor, or of the root item descriptor of a dynamic type with that
   * name in the current development line.
   * 
   * @param pRepository the originator repository (dynamic property manager)
   * @param pItem the das_gsa propety item whose types contain the name item_descriptor
   */
  @Override
  @SuppressWarnings("unchecked")
  protected List<RepositoryPropertyDescriptor> getBackingMaps(GSARepository pRepository, RepositoryItem pItem)
    throws RepositoryException {
    
    //give the parent classes a chance to find their property first
    List<RepositoryPropertyDescriptor> backingMaps = super.getBackingMaps(pRepository, pItem);
    // The development line is searched only when the super implementation finds no backing maps.
    if(backingMaps == null){      
      String itemID = pItem.getRepositoryId();
      if(pItem instanceof GSAItem)
      {
        GSAId rawId = ((GSAItem) pItem).getRawRepositoryId();
        itemID = ((VersionItemDescriptor) getDynamicTypeItemDescriptor()).convertVersionIdToHistoryId(rawId).toString();
      }
      String parentDescriptorName = (String) pItem.getPropertyValue("item_descriptor");
  
      //Defualt to using the descriptor they specified
      GSAItemDescriptor parentOrRootItemDescriptor = (GSAItemDescriptor) pRepository.getItemDescriptor(parentDescriptorName);
            
      TransactionDemarcation td = new TransactionDemarcation();   
      try{
        td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);   
          //Check the dynamic types in the current development line for one
          //whose name is the item descriptor that the definition
          //of the dynamic property was saved with.
        
          //for each of the dyanmic type items check their names against our new item
          for (Iterator versionItemsIterator = getVersionItemsInLine(getCurrentDevelopmentLine());
               versionItemsIterator.hasNext();) {
            // Skip anything that is not a version item.
            Object next = versionItemsIterator.next();
            if (!(next instanceof RepositoryVersionItem))
              continue;
            RepositoryVersionItem nextItem = (RepositoryVersionItem)next;

            //check to see if this one is a dynamic type with the name we look for
            if((nextItem.getItemDescriptor() != null) &&
               (nextItem.getItemDescriptor().equals(getDynamicTypeItemDescriptor())) && 
               //use getPropertyValue since nextItemDesc could be the base RepositoryItemImpl
               (nextItem.getPropertyValue("type_name").equals(parentDescriptorName))) {           

              //now use the root item descriptor instead
              String rootItemName = (String) nextItem.getPropertyValue("root_item_descriptor");
              // If several dynamic types in the line share the name, the last one iterated wins.
              parentOrRootItemDescriptor = (VersionItemDescriptor) pRepository.getItemDescriptor(rootItemName);

            }
          }
      }catch(TransactionDemarcationException tde){
        if (isLoggingError()) logError(tde);
        throw new RepositoryException(tde);      
      }
      finally{
        try{      
          td.end(false); 
        }catch (TransactionDemarcationException tde) {
          throw new RepositoryException(tde);
        }
      } 
      if(parentOrRootItemDescriptor != null && parentOrRootItemDescriptor.getDynamicPropertyBackingMaps() != null){
        // Copied into a new list, so changes by the caller do not reach the descriptor's own list.
        // Returns null when no descriptor or backing maps were found.
        backingMaps = new ArrayList<RepositoryPropertyDescriptor>(parentOrRootItemDescriptor.getDynamicPropertyBackingMaps());
      }
    }
    
    return backingMaps;
  }
  
  //---------------------------------------------------------------
  // START Versioned Dynamic Types Helpers 
  //---------------------------------------------------------------
  
  /**
   * This is used from the types version descriptor wrapper to get the associated ids for the root
   * item descriptor name
   * @param pItemDescriptor The root items wrapper
   * @return The list of associated ids
   * @throws RepositoryException If there is a error gettion the wrapper items from the backing das_gsa_dm.
   */
  @SuppressWarnings("unchecked")
  protected List<GSAId> getAssociatedAssetIDsForDynamicType(VersionItemDescriptor pItemDescriptor, List<String> pExcludeAssets) throws RepositoryException {
    List<GSAId> assetIds = new ArrayList<GSAId>();
    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      List versionItemIDs;
      //take the version ids in the main branch
      versionItemIDs = pItemDescriptor.getVersionIDsInLine(getVersionManager().getMainBranch(), true, true);

      for (Iterator iter = versionItemIDs.iterator(); iter.hasNext();) {
        GSAId nextID = (GSAId)iter.next();
        // The returned list holds history ids, not the version ids that were read. pExcludeAssets
        // is not consulted here.
        GSAId id = pItemDescriptor.convertVersionIdToHistoryId(nextID);
        assetIds.add(id);
      }
    }catch(TransactionDemarcationException tde)
    {
      if (isLoggingError()) logError(tde);
      throw new RepositoryException(tde);
    }catch(VersionException ve)
    {
      if (isLoggingError()) logError(ve);
      throw new RepositoryException(ve);
    }    
    finally{
      try{      
        // Read-only lookup, so the demarcation is always ended with false.
        td.end(false); 
      }catch (TransactionDemarcationException tde) {
        throw new RepositoryException(tde);
      }
    }                
    return assetIds;
  }

  /**
   * Needed to make sure that these properties are set in the wrapped for
   * for correct versionmanager behavior
   */
  @Override
  public void setDynamicPropertiesEnabled(boolean pEnabled){
    // Settings are copied to the wrapped repository when one is already present. If it is set
    // later, it does not receive this value from here.
    super.setDynamicPropertiesEnabled(pEnabled);
    if(getWrappedRepository() != null)
    {
      GSARepository therep = getWrappedRepository();
      therep.setDynamicPropertiesEnabled(pEnabled);
    }
  }

  /**
   * Needed to make sure that these properties are set in the wrapped for
   * for correct versionmanager behavior
   */
  @Override
  public void setDynamicTypesEnabled(boolean pEnabled){
    super.setDynamicTypesEnabled(pEnabled);
    if(getWrappedRepository() != null)
    {
      GSARepository therep = getWrappedRepository();
      therep.setDynamicTypesEnabled(pEnabled);
    }
  }

  /**
   * Needed to make sure that these properties are set in the wrapped for
   * for correct versionmanager behavior
   */
  @Override
  public void setDynamicPropertyRepositoryName(String pDynamicPropertyRepositoryName){
    super.setDynamicPropertyRepositoryName(pDynamicPropertyRepositoryName);
    if(getWrappedRepository() != null)
    {
      GSARepository therep = getWrappedRepository();
      therep.setDynamicPropertyRepositoryName(pDynamicPropertyRepositoryName);
    }
  }

  /**
   * Needed to make sure that these properties are set in the wrapped for
   * for correct versionmanager behavior
   */
  @Override
  public void setDynamicTypeRepositoryName(String pDynamicTypeRepositoryName){
    super.setDynamicTypeRepositoryName(pDynamicTypeRepositoryName);
    if(getWrappedRepository() != null)
    {
      GSARepository therep = getWrappedRepository();
      therep.setDynamicTypeRepositoryName(pDynamicTypeRepositoryName);
    }
  }

  /**
   * Implementation of the abstract GSARepository.canUpdateDynamicType so this check is repository
   *  specific. Returns true if the old type is no item descriptor of the given repository
   *  and that repository is a VersionRepository.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected boolean canUpdateDynamicType(GSARepository pRepository, RepositoryChangedItem pItem)  
    throws RepositoryException {    
    boolean allowChanges = false;

    //Check to see if the old type name is no existing item descriptor.
    if(pRepository.getItemDescriptor((String) pItem.getOldPropertyValue((RepositoryPropertyDescriptor) pItem.getItemDescriptor().getPropertyDescriptor("type_name"))) == null ){
      if(pRepository instanceof VersionRepository) allowChanges = true;
    }
    return allowChanges;  
  }  

  /**
   * Determines if a change to a dynamic property can occur. The change is
   * not allowed if the old item descriptor already has a property with the old name.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected boolean canUpdateDynamicProperty(GSARepository pRepository, MutableRepositoryItem pItem, String pOldItemDescriptorName, String pOldPropertyName)  
    throws RepositoryException {	

	boolean allowChanges = true;
	  
    GSAItemDescriptor oldItemDescriptor = (GSAItemDescriptor)pRepository.getItemDescriptor(pOldItemDescriptorName);
    // An unknown old item descriptor, or one without the old property, leaves the change allowed.
    if(oldItemDescriptor != null && oldItemDescriptor.getPropertyDescriptor(pOldPropertyName) != null) 
    	allowChanges = false;

    if(allowChanges){
    	allowChanges = true;
    }
      
    return allowChanges;	    
  } 
}
