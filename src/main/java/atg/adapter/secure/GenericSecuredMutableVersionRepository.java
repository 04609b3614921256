/*
 * Wraps a version repository so that version operations pass through repository security, and
 * every item handed out is a secured wrapper rather than a raw item. Lookups and check-outs first
 * check a right on the item descriptor, then delegate to the underlying version repository, then
 * wrap the result and check LIST or WRITE on the wrapped item. Methods that return many items wrap
 * each one and keep only those with READ or LIST, either into a list built before returning or
 * lazily through the nested Filter and Transformer helpers. Branch, snapshot, merge, purge,
 * replication and count operations are passed straight through. doStartService must succeed first,
 * since it guarantees the cast in getVersionRepository.
 */
package atg.adapter.secure;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.adapter.version.VersionRepository;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySecurityException;
import atg.security.AccessRight;
import atg.security.PermissionDeniedException;
import atg.security.StandardAccessRights;
import atg.service.dynamo.LangLicense;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.ReplicationContext;
import atg.versionmanager.ReplicationPhase;
import atg.versionmanager.ReplicationStatus;
import atg.versionmanager.Snapshot;
import atg.versionmanager.Workspace;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;

public class GenericSecuredMutableVersionRepository extends GenericSecuredMutableRepository
  implements RepositoryVersionContainer
{
    /** Class version string */
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/secure/GenericSecuredMutableVersionRepository.java#4 $$Change: 1179550 $";
    /**
     * Resource bundle looked up with the licensed default locale; the message below is read from
     * it once, when the class is initialised.
     */
    private static final ResourceBundle sResources = ResourceBundle.getBundle("atg.adapter.secure.Resources", 
																				  LangLicense.getLicensedDefault()); 
  /**
   * A missing key here makes ResourceBundle throw during class initialisation, so the class cannot
   * load at all.
   */
  private static final String NOT_VERSION_REPOSITORY = sResources.getString("notVersionRepository");

  /**
   * The cast holds only because doStartService refuses to start unless the wrapped repository is a
   * VersionRepository.
   */
  public VersionRepository getVersionRepository() {
    return (VersionRepository) mRepository;
  }

  /**
   * Left empty, so the superclass repository check does nothing here; the type of the wrapped
   * repository is checked in doStartService instead.
   */
  @Override
  protected void checkForInvalidRepository()
    throws ServiceException
  {
  }

  @Override
  public void doStartService() throws ServiceException {
    // Fails start-up with a localised message when the wrapped repository cannot supply versions,
    // before any superclass start-up work runs.
    if (!(getRepository() instanceof VersionRepository))
      throw new ServiceException(NOT_VERSION_REPOSITORY);
    else
      super.doStartService();
  }

  @Override
  GenericSecuredRepositoryItem getSecuredItem(RepositoryItem pItem) throws RepositoryException
  {
    if (pItem == null)
      return null;

    GenericSecuredRepositoryVersionItem securedItem = null;
    try
    {
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.startOperation("GSR.getSecuredVersionItem()");

      securedItem = new GenericSecuredRepositoryVersionItem(this, pItem);
      securedItem.updateItem(pItem);

    } finally {
      if (PerformanceMonitor.isEnabled())
        PerformanceMonitor.endOperation("GSR.getSecuredVersionItem()");
    }

    return securedItem;
  }
 
  @Override
  GenericSecuredMutableRepositoryItem getSecuredMutableItem(MutableRepositoryItem pItem) throws RepositoryException
  {
    if (pItem == null)
      return null;

    GenericSecuredRepositoryWorkingVersionItem securedItem = null;

    try
    {
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.startOperation("GSR.getSecuredWorkingVersionItem()");
      }
      securedItem = new GenericSecuredRepositoryWorkingVersionItem(this, pItem);
      securedItem.updateItem(pItem);
    }
    finally
    {
      if (PerformanceMonitor.isEnabled()) {
        PerformanceMonitor.endOperation("GSR.getSecuredWorkingVersionItem()");
      }
    }

    return securedItem;
  }

  /**
   * Chooses the wrapper by the runtime type of the item: any MutableRepositoryItem gets the
   * working-version wrapper, anything else gets the read-only one.
   */
  protected RepositoryItem wrapItem(RepositoryItem pItem)
    throws RepositoryException
  {
    if (pItem instanceof MutableRepositoryItem)
      return getSecuredMutableItem((MutableRepositoryItem)pItem);
    else {
      return getSecuredItem(pItem);
    }
  }

  /**
   * Type-level check, run only while SecuredVersionRepositoryUtils reports that version security
   * is on; when it is off the call returns without checking anything.
   */
  public void checkAccess(String pDescriptorName, AccessRight pRight)
    throws RepositoryException
  {
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      super.checkAccess(pDescriptorName, pRight);
  }

  /**
   * Item-level counterpart of the check above, gated by the same switch.
   */
  protected void checkAccess(GenericSecuredRepositoryItem pItem, AccessRight pRight)
          throws RepositoryException
  {
    if (SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      super.checkAccess(pItem, pRight);
  }

  /**
   * Checks READ on the item type, fetches the version for the line, and returns null if there is
   * none. Otherwise it wraps the version and requires LIST on that wrapper before returning the
   * wrapper itself.
   */
  public RepositoryVersionItem getVersionItem(String pVHID, String pType, DevelopmentLine pLine)
    throws RepositoryException
  {
    checkAccess(pType, StandardAccessRights.READ);

    RepositoryVersionItem item = getVersionRepository().getVersionItem(pVHID, pType, pLine);
    if (item == null)
      return null;
    try
    {
      GenericSecuredRepositoryItem securedItem = null;
      // A working version is mutable, so it gets the working-version wrapper; every other version
      // gets the read-only one.
      if ((item instanceof RepositoryWorkingVersionItem))
        securedItem = getSecuredMutableItem((RepositoryWorkingVersionItem)item);
      else {
        securedItem = getSecuredItem(item);
      }

      
			// The type was checked for READ, but the single item must also allow LIST, or the
			// caller gets a permission error naming the right and the item's display name.
			if (!(securedItem.hasAccess(StandardAccessRights.LIST)))
      {
        throw new PermissionDeniedException(MessageFormat.format
					(getResourceString("insufficientItemPrivledges"), 
						StandardAccessRights.LIST.getName(), item.getItemDisplayName()));
      }

      return (RepositoryVersionItem)securedItem;
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException(e);
    } }

  /**
   * Same flow as the line-based lookup, but the version is picked by its number.
   */
  public RepositoryVersionItem getVersionItem(String pVHID, String pType, int pVersionNumber) throws RepositoryException {
    checkAccess(pType, StandardAccessRights.READ);

    RepositoryVersionItem item = getVersionRepository().getVersionItem(pVHID, pType, pVersionNumber);
		if (item == null)
      return null;
    try
    {
      GenericSecuredRepositoryItem securedItem = null;
      if ((item instanceof RepositoryWorkingVersionItem))
        securedItem = getSecuredMutableItem((RepositoryWorkingVersionItem)item);
      else {
        securedItem = getSecuredItem(item);
      }
      if (!(securedItem.hasAccess(StandardAccessRights.LIST)))
      {
        throw new PermissionDeniedException(MessageFormat.format
					(getResourceString("insufficientItemPrivledges"), 
						StandardAccessRights.LIST.getName(), item.getItemDisplayName()));
      }

      return (RepositoryVersionItem)securedItem;
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException(e);
    } }

  /**
   * Always yields the mutable wrapper, because a working version belongs to a workspace that can
   * still change it.
   */
  public RepositoryWorkingVersionItem getWorkingVersionItem(String pVHID, String pType, Workspace pWorkspace) throws RepositoryException {
    checkAccess(pType, StandardAccessRights.READ);

    RepositoryWorkingVersionItem item = getVersionRepository().getWorkingVersionItem(pVHID, pType, pWorkspace);
    if (item == null)
      return null;
    try
    {
      GenericSecuredMutableRepositoryItem securedItem = getSecuredMutableItem(item);
      if (!(securedItem.hasAccess(StandardAccessRights.LIST)))
      {
        throw new PermissionDeniedException(MessageFormat.format(
					getResourceString("insufficientItemPrivledges"), 
						StandardAccessRights.LIST.getName(), item.getItemDisplayName()));
      }

      return (RepositoryWorkingVersionItem)securedItem;
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException(e); } 
	}

  /**
   * The type-level WRITE check runs before anything is checked out. The item-level WRITE check
   * needs the item that comes back, so it runs after the underlying checkOut has returned.
   */
  public RepositoryWorkingVersionItem checkOut(String pVHID, String pType, Workspace pWorkspace) throws RepositoryException {
    checkAccess(pType, StandardAccessRights.WRITE);

    RepositoryWorkingVersionItem item = getVersionRepository().checkOut(pVHID, pType, pWorkspace);
    if (item == null)
      return null;
    try
    {
      GenericSecuredMutableRepositoryItem securedItem = getSecuredMutableItem(item);
      if (!(securedItem.hasAccess(StandardAccessRights.WRITE)))
      {
        throw new PermissionDeniedException(MessageFormat.format(
					getResourceString("insufficientItemPrivledges"), 
						StandardAccessRights.WRITE.getName(), item.getItemDisplayName()));
      }

      return (RepositoryWorkingVersionItem)securedItem;
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException(e); } 
	}

  /**
   * The type name is read from the given version's item descriptor, so pVersionItem must not be
   * null.
   */
  public RepositoryWorkingVersionItem checkOut(RepositoryVersionItem pVersionItem, Workspace pWorkspace) throws RepositoryException {
    checkAccess(pVersionItem.getItemDescriptor().getItemDescriptorName(), StandardAccessRights.WRITE);

    RepositoryWorkingVersionItem item = getVersionRepository().checkOut(pVersionItem, pWorkspace);
    if (item == null)
      return null;
    try
    {
      GenericSecuredRepositoryItem securedItem = getSecuredMutableItem(item);
      if (!(securedItem.hasAccess(StandardAccessRights.WRITE)))
      {
        throw new PermissionDeniedException(MessageFormat.format(
					getResourceString("insufficientItemPrivledges"), 
					StandardAccessRights.WRITE.getName(), item.getItemDisplayName()));
      }

      return (RepositoryWorkingVersionItem)securedItem;
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException(e);
    } }

  /**
   * Checks out a chosen version number rather than the current one; the checks are the same as in
   * the other checkOut overloads.
   */
  public RepositoryWorkingVersionItem checkOut(String pVHID, String pType, int pVersionNumber, Workspace pWorkspace) throws RepositoryException {
    checkAccess(pType, StandardAccessRights.WRITE);

    RepositoryWorkingVersionItem item = getVersionRepository().checkOut(pVHID, pType, pVersionNumber, pWorkspace);
    if (item == null)
      return null;
    try
    {
      GenericSecuredRepositoryItem securedItem = getSecuredMutableItem(item);
      if (!(securedItem.hasAccess(StandardAccessRights.WRITE)))
      {
        throw new PermissionDeniedException(MessageFormat.format(
					getResourceString("insufficientItemPrivledges"), 
					StandardAccessRights.WRITE.getName(), item.getItemDisplayName()));
      }

      return (RepositoryWorkingVersionItem)securedItem;
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException(e);
    } }

  /**
   * Needs only READ on the type and returns the underlying answer unchanged; pCheckCache is passed
   * through as given.
   */
  public boolean isCheckedOut(String pVHID, String pType, Workspace pWorkspace, boolean pCheckCache) throws RepositoryException {
    checkAccess(pType, StandardAccessRights.READ);
    return getVersionRepository().isCheckedOut(pVHID, pType, pWorkspace, pCheckCache);
  }

  /**
   * Reads the asset-version count from the workspace itself, then goes through the two-argument
   * overload, so both overloads end in the same delegate call.
   */
  public void checkIn(Workspace pWorkspace)
    throws RepositoryException
  {
    int assetVersionCount = pWorkspace.getAllAssetVersionsCount();
    checkIn(pWorkspace, assetVersionCount);
  }

  public void checkIn(Workspace pWorkspace, int pWorkspaceAllAssetVersionsCount)
    throws RepositoryException
  {
    getVersionRepository().checkIn(pWorkspace, pWorkspaceAllAssetVersionsCount);
  }

  public void performPreCheckinActions(Workspace pWorkspace)
    throws RepositoryException
  {
    getVersionRepository().performPreCheckinActions(pWorkspace);
  }

  public void performPostCheckinActions(Workspace pWorkspace)
    throws RepositoryException
  {
    getVersionRepository().performPostCheckinActions(pWorkspace);
  }

  /**
   * Same checks as checkOut: WRITE on the type first, then WRITE on the wrapped working version
   * that resolve returns.
   */
  public RepositoryWorkingVersionItem resolve(String pVHID, String pType, Workspace pWorkspace)
    throws RepositoryException
  {
    checkAccess(pType, StandardAccessRights.WRITE);

    RepositoryWorkingVersionItem item = getVersionRepository().resolve(pVHID, pType, pWorkspace);
    if (item == null)
      return null;
    try
    {
      GenericSecuredRepositoryItem securedItem = getSecuredMutableItem(item);
      if (!(securedItem.hasAccess(StandardAccessRights.WRITE)))
      {
        throw new PermissionDeniedException(MessageFormat.format(
					getResourceString("insufficientItemPrivledges"), 
					StandardAccessRights.WRITE.getName(), item.getItemDisplayName()));
      }

      return (RepositoryWorkingVersionItem)securedItem;
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException(e);
    } }

  /**
   * Drains the whole underlying iterator into a list before returning, keeping only items whose
   * type allows READ.
   */
  public Iterator getOutOfDateVersionItems(Workspace pWorkspace) throws RepositoryException {
    Iterator iter = getVersionRepository().getOutOfDateVersionItems(pWorkspace);
    List securedList = getAccessibleWorkingVersions(iter);
    return securedList.iterator();
  }

  public int getCountOfOutOfDateVersionItems(Workspace pWorkspace) throws RepositoryException {
    return getVersionRepository().getCountOfOutOfDateVersionItems(pWorkspace);
  }

  /**
   * The type is checked for WRITE, and getWorkingVersionItem then checks READ on the type and LIST
   * on the item. The returned item is therefore already a secured wrapper, which is why the cast
   * below works. Returns false when the workspace holds no working version.
   */
  public boolean revert(Workspace pWorkspace, String pVHID, String pType) throws RepositoryException {
    checkAccess(pType, StandardAccessRights.WRITE);

    RepositoryWorkingVersionItem item = getWorkingVersionItem(pVHID, pType, pWorkspace);
    if (item == null)
      return false;
    try
    {
      GenericSecuredRepositoryItem securedItem = (GenericSecuredRepositoryItem)item;
      if (!(securedItem.hasAccess(StandardAccessRights.WRITE)))
      {
        throw new PermissionDeniedException(MessageFormat.format(
					getResourceString("insufficientItemPrivledges"), 
					StandardAccessRights.WRITE.getName(), item.getItemDisplayName()));
      }

      // The revert is delegated with the original identifiers, not the wrapper, once the
      // item-level WRITE check has passed.
      return getVersionRepository().revert(pWorkspace, pVHID, pType);
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException(e); } 
	}

  public void revertToWorkspace(Workspace pSourceWorkspace, Workspace pTargetWorkspace)
    throws RepositoryException
  {
    getVersionRepository().revertToWorkspace(pSourceWorkspace, pTargetWorkspace);
  }

  public void createSnapshot(Snapshot pSnapshot, Branch pBranch) throws RepositoryException {
    getVersionRepository().createSnapshot(pSnapshot, pBranch);
  }

  public void createBranch(Branch pBranch, Branch pParent) throws RepositoryException {
    getVersionRepository().createBranch(pBranch, pParent);
  }

  /**
   * Wraps every item in every diff collection, keeping the array length and order. Each collection
   * must be a Set, or the cast throws ClassCastException.
   */
  public Collection[] getSnapshotDiff(Snapshot pFromSnapshot, Snapshot pToSnapshot) throws RepositoryException {
    Collection[] diffs = getVersionRepository().getSnapshotDiff(pFromSnapshot, pToSnapshot);

    Collection[] securedDiffs = new Collection[diffs.length];
    for (int i = 0; i < diffs.length; i++) {
      Set set = (Set)diffs[i];
      // Wrapped items go into a new HashSet, so two wrappers that compare equal collapse into one
      // entry.
      Set newSet = new HashSet(set.size());
      Iterator iter = set.iterator();
      while (iter.hasNext())
      {
        newSet.add(wrapItem((RepositoryItem)iter.next()));
      }
      securedDiffs[i] = newSet;
    }

    return securedDiffs;
  }

  /**
   * Only the type is checked for READ. Each version in the history is wrapped, in the original
   * order, with no item-level filtering.
   */
  public List getVersionHistory(String pVHID, String pType) throws RepositoryException
  {
    checkAccess(pType, StandardAccessRights.READ);

    List versionHistory = getVersionRepository().getVersionHistory(pVHID, pType);
    List securedVersionHistory = new ArrayList(versionHistory.size());
    Iterator iter = versionHistory.iterator();
    while (iter.hasNext())
    {
      securedVersionHistory.add(wrapItem((RepositoryItem)iter.next()));
    }

    return securedVersionHistory;
  }

  public void removeSnapshot(Snapshot pSnapshot) throws RepositoryException {
    getVersionRepository().removeSnapshot(pSnapshot);
  }

  public Map removeBranch(Branch pBranch, boolean pDryRun) throws RepositoryException {
    return getVersionRepository().removeBranch(pBranch, pDryRun);
  }

  /**
   * Returns a lazy pipeline: each working version is wrapped only when the iterator reaches it,
   * and the filter then drops wrappers lacking both READ and LIST.
   */
  public Iterator getWorkingVersions(Workspace pWorkspace) throws RepositoryException {
    Iterator iter = getVersionRepository().getWorkingVersions(pWorkspace);
    // Iterator methods cannot throw checked exceptions, so a RepositoryException from wrapping
    // escapes as a RuntimeException while the caller iterates.
    Transformer<MutableRepositoryItem, GenericSecuredMutableRepositoryItem> conv = new Transformer<MutableRepositoryItem, GenericSecuredMutableRepositoryItem>()
    {
      public GenericSecuredMutableRepositoryItem convert(MutableRepositoryItem item) {
        try {
          return getSecuredMutableItem(item);
        } catch (RepositoryException e) {
          throw new RuntimeException(e);
        }
      }
    };
    Filter<GenericSecuredMutableRepositoryItem> pass = new Filter<GenericSecuredMutableRepositoryItem>()
    {
      public boolean passes(GenericSecuredMutableRepositoryItem securedItem) {
        try {
          // An item is kept if it allows READ or LIST; it is dropped only when both are denied.
          if ((!securedItem.hasAccess(StandardAccessRights.READ)) && (!securedItem.hasAccess(StandardAccessRights.LIST)))
          {
            return false;
          }

          return true;
        }
        catch (atg.security.SecurityException e) {
          throw new RuntimeException(new RepositorySecurityException(e));
        }
      }
    };
    // The filter's iterator looks one element ahead when it is built, so the first matching item
    // is wrapped and checked before this method returns.
    return pass.filter(conv.transform(iter));
  }

  @SuppressWarnings("unchecked")
  public List getWorkingVersions(Workspace pWorkspace, int pFilterOption) throws RepositoryException {
    List workingVersions = getVersionRepository().getWorkingVersions(pWorkspace, pFilterOption);
    Iterator iter = workingVersions.iterator();
    List securedList = new ArrayList();
    while (iter.hasNext())
    {
      MutableRepositoryItem item = (MutableRepositoryItem)iter.next();
      GenericSecuredMutableRepositoryItem securedItem = getSecuredMutableItem(item);
      try
      {
        if ((securedItem.hasAccess(StandardAccessRights.READ)) || (securedItem.hasAccess(StandardAccessRights.LIST)))
        {
          securedList.add(securedItem);
        }
      }
      catch (atg.security.SecurityException e) {
        throw new RepositorySecurityException(e);
      }
    }
    return securedList;
  }

  /**
   * Unlike the other filters, this one checks READ on the item's type, not on the item; it wraps
   * every item that passes.
   */
  protected List getAccessibleWorkingVersions(Iterator pWvItr) throws RepositoryException
  {
    List securedList = new ArrayList();
    while (pWvItr.hasNext()) {
      RepositoryItem item = (RepositoryItem)pWvItr.next();
      if (hasAccess(item.getItemDescriptor().getItemDescriptorName(), StandardAccessRights.READ))
      {
        securedList.add(wrapItem(item));
      }
    }
    return securedList;
  }

  public int getVersionItemCountInLine(DevelopmentLine pLine, boolean pFilterDeleted) throws RepositoryException
  {
    return getVersionRepository().getVersionItemCountInLine(pLine, pFilterDeleted);
  }

  @SuppressWarnings("unchecked")
  public Iterator getVersionItemsInLine(DevelopmentLine pLine) throws RepositoryException {
    Iterator iter = getVersionRepository().getVersionItemsInLine(pLine);

    // Mutable wrappers are used only for a Workspace that is not yet checked in. For a checked-in
    // workspace, or any other kind of line, even a MutableRepositoryItem gets the read-only
    // wrapper.
    boolean getMutable = false;
    if ((pLine instanceof Workspace)) {
      getMutable = !((Workspace)pLine).isCheckedIn();
    }
    List securedList = new ArrayList();
    while (iter.hasNext()) {
      RepositoryItem item = (RepositoryItem)iter.next();
      GenericSecuredRepositoryItem securedItem = null;
      if ((getMutable) && ((item instanceof MutableRepositoryItem)))
        securedItem = getSecuredMutableItem((MutableRepositoryItem)item);
      else {
        securedItem = getSecuredItem(item);
      }
      try
      {
        // Same READ-or-LIST rule as getWorkingVersions; the first SecurityException aborts the
        // whole call.
        if ((securedItem.hasAccess(StandardAccessRights.READ)) || (securedItem.hasAccess(StandardAccessRights.LIST)))
        {
          securedList.add(securedItem);
        }
      }
      catch (atg.security.SecurityException e) {
        throw new RepositorySecurityException(e);
      }
    }
    // The underlying iterator is fully consumed before this returns, so the work grows with the
    // size of the line, not with how far the caller reads.
    return securedList.iterator();
  }

  @SuppressWarnings("unchecked")
  public Iterator getVersionItemsInLine(DevelopmentLine pLine, boolean pFilterDeleted, boolean pPreLoadItems, boolean pPreLoadStatus)
    throws RepositoryException
  {
    Iterator iter = getVersionRepository().getVersionItemsInLine(pLine, pFilterDeleted, pPreLoadItems, pPreLoadStatus);

    boolean getMutable = false;
    if ((pLine instanceof Workspace)) {
      getMutable = !((Workspace)pLine).isCheckedIn();
    }
    List securedList = new ArrayList();
    while (iter.hasNext()) {
      RepositoryItem item = (RepositoryItem)iter.next();
      GenericSecuredRepositoryItem securedItem = null;
      if ((getMutable) && ((item instanceof MutableRepositoryItem)))
        securedItem = getSecuredMutableItem((MutableRepositoryItem)item);
      else {
        securedItem = getSecuredItem(item);
      }
      try
      {
        if ((securedItem.hasAccess(StandardAccessRights.READ)) || (securedItem.hasAccess(StandardAccessRights.LIST)))
        {
          securedList.add(securedItem);
        }
      }
      catch (atg.security.SecurityException e) {
        throw new RepositorySecurityException(e);
      }
    }
    return securedList.iterator();
  }

  @SuppressWarnings("unchecked")
  public Iterator getCurrentVersionItemsInLine(DevelopmentLine pLine) throws RepositoryException {
    Iterator iter = getVersionRepository().getCurrentVersionItemsInLine(pLine);

    boolean getMutable = false;
    if ((pLine instanceof Workspace)) {
      getMutable = !((Workspace)pLine).isCheckedIn();
    }
    List securedList = new ArrayList();
    while (iter.hasNext()) {
      RepositoryItem item = (RepositoryItem)iter.next();
      GenericSecuredRepositoryItem securedItem = null;
      if ((getMutable) && ((item instanceof MutableRepositoryItem)))
        securedItem = getSecuredMutableItem((MutableRepositoryItem)item);
      else {
        securedItem = getSecuredItem(item);
      }
      try
      {
        if ((securedItem.hasAccess(StandardAccessRights.READ)) || (securedItem.hasAccess(StandardAccessRights.LIST)))
        {
          securedList.add(securedItem);
        }
      }
      catch (atg.security.SecurityException e) {
        throw new RepositorySecurityException(e);
      }
    }
    return securedList.iterator();
  }

  public void merge(RepositoryVersionItem pVersionItem, Workspace pWorkspace, int pPhase)
    throws RepositoryException
  {
    getVersionRepository().merge(pVersionItem, pWorkspace, pPhase);
  }

  public void merge(Workspace pSourceWorkspace, Workspace pTargetWorkspace)
    throws RepositoryException
  {
    getVersionRepository().merge(pSourceWorkspace, pTargetWorkspace);
  }

  public List getVersionTypeNames() {
    return getVersionRepository().getVersionTypeNames();
  }

  public List getDeployableTypeNames() {
    return getVersionRepository().getDeployableTypeNames();
  }

  public boolean isUpToDate(Workspace pWorkspace) throws RepositoryException {
    return getVersionRepository().isUpToDate(pWorkspace);
  }

  public Map purge(Branch pBranch, long pPurgeCutoff, boolean pDryRun, Collection pIgnorableChildBranches)
    throws RepositoryException
  {
    return getVersionRepository().purge(pBranch, pPurgeCutoff, pDryRun, pIgnorableChildBranches);
  }

  public boolean supportsOptimizedAssetReplication()
    throws RepositoryException
  {
    return getVersionRepository().supportsOptimizedAssetReplication();
  }

  public int getCountOfAllAssetVersions() throws RepositoryException {
    return getVersionRepository().getCountOfAllAssetVersions();
  }

  public int getCountOfAllAssets() throws RepositoryException {
    return getVersionRepository().getCountOfAllAssets();
  }

  public boolean isPurgeSupported() {
    return getVersionRepository().isPurgeSupported();
  }

  public void replicateData(ReplicationContext pReplicationContext, ReplicationPhase pReplicationPhase, ReplicationStatus pStatus)
    throws RepositoryException
  {
    getVersionRepository().replicateData(pReplicationContext, pReplicationPhase, pStatus);
  }

  /**
   * Inner, not static, so every Filter is bound to an enclosing repository instance; subclasses
   * supply passes.
   */
  public abstract class Filter<T>
  {
    public abstract boolean passes(T paramT);

    /**
     * Filtering is lazy: the source is read only as far as needed to find the next element that
     * passes.
     */
    public Iterator<T> filter(Iterator<T> iterator)
    {
      return new FilterIterator(iterator);
    }

    /**
     * Each call to iterator() on the result starts a new filtered pass over a new source iterator.
     */
    public Iterable<T> filter(final Iterable<T> iterable) {
      return new Iterable<T>()
      {
        public Iterator<T> iterator() {
          return GenericSecuredMutableVersionRepository.Filter.this.filter(iterable.iterator());
        }
      };
    }

    /**
     * Works one element ahead: next holds the next element that passes, or null once the source is
     * used up.
     */
    private class FilterIterator
      implements Iterator<T>
    {
      private Iterator<T> iterator;
      private T next;

      private FilterIterator(Iterator<T> iterator)
      {
        this.iterator = iterator;
        // Reads ahead at construction, so passes may already run, and the source may already
        // advance, before the first hasNext.
        toNext();
      }

      public boolean hasNext()
      {
        // Null marks the end, so a null from the source can never be returned; toNext skips it.
        return this.next != null;
      }

      public T next()
      {
        // Hands back the prefetched element, then moves ahead again before returning it.
        if (this.next == null)
        {
          throw new NoSuchElementException();
        }
        T returnValue = this.next;
        toNext();
        return returnValue;
      }

      /**
       * Unsupported because the source has already been advanced past the returned element, so
       * calling remove on the source would remove the wrong one.
       */
      public void remove() {
        throw new UnsupportedOperationException();
      }

      private void toNext()
      {
        this.next = null;

        while (this.iterator.hasNext())
        {
          T item = this.iterator.next();
          // Null elements are skipped without calling passes, so passes never receives null.
          if ((item != null) && (GenericSecuredMutableVersionRepository.Filter.this.passes(item)))
          {
            this.next = item;
            break;
          }
        }
      }
    }
  }

  /**
   * Inner, not static, like Filter; convert maps one input to one output and is called once per
   * element read.
   */
  public abstract class Transformer<I, O>
  {
    public abstract O convert(I paramI);

    /**
     * Conversion is lazy: each element is converted only when next is called, never on hasNext.
     */
    public Iterator<O> transform(Iterator<I> iterator)
    {
      return new TransformIterator(iterator);
    }

    /**
     * Each call to iterator() on the result converts a new iterator from the source iterable.
     */
    public Iterable<O> transform(final Iterable<I> iterable) {
      return new Iterable<O>()
      {
        public Iterator<O> iterator() {
          return GenericSecuredMutableVersionRepository.Transformer.this.transform(iterable.iterator());
        }
      };
    }

    private class TransformIterator
      implements Iterator<O>
    {
      private Iterator<I> iterator;

      private TransformIterator(Iterator<I> iterator)
      {
        this.iterator = iterator;
      }

      /**
       * One output per input, so hasNext is the source's own answer.
       */
      public boolean hasNext()
      {
        return this.iterator.hasNext();
      }

      public O next()
      {
        return GenericSecuredMutableVersionRepository.Transformer.this.convert(this.iterator.next());
      }

      /**
       * Removes, from the source, the element whose converted form next returned last.
       */
      public void remove() {
        this.iterator.remove();
      }
    }
  }
}
