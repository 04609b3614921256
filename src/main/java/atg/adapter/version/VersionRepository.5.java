package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.core.util.LRUMap;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.dtm.TransactionUtil;
import atg.repository.ConcurrentUpdateException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

public class VersionRepository extends GSARepository
  implements RepositoryVersionContainer
{

  /*
   * Property: versionManager
   */
  VersionManager mVersionManager;

  /**
   * The DynamicMetadataChangeInfo class stores if a particular item type has changed dynamic
   * property or type definitions.
   */
  class DynamicMetadataChangeInfo
  {
    public boolean mDynamicTypeChanges = false;

    public boolean mDynamicPropertyChanges = false;

    /**
     * Both flags are public and mutable. The property flag may be set later when property changes
     * are found for a root that already had type changes.
     */
    public DynamicMetadataChangeInfo(boolean pDynamicTypeChanges, boolean pDynamicPropertyChanges)
    {
      mDynamicTypeChanges = pDynamicTypeChanges;
      mDynamicPropertyChanges = pDynamicPropertyChanges;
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
      td.begin(getTransactionManager(), 3);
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
          vid.sendVersionBatchEvent(Collections.EMPTY_LIST, targetGSAIDs, pWorkspace, pWorkspace, 0);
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
      td.begin(getTransactionManager(), 3);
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
      td.begin(getTransactionManager(), 3);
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

}
