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
}
