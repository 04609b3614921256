package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Utils;
import atg.core.jdbc.JDBCUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Repository class that implements versioning policy.
 * 
 * <p> This class is the primary interface between callers and a versioned data
 * source. It is a GSARepository that manifests itself the same way that a
 * non-versioned repository does.
 */
public class VersionRepository
  extends GSARepository
  implements RepositoryVersionContainer
    {
    //-------------------------------------
    // class variables
    //-------------------------------------
    
    /**
     * Default size of a batch of versions to execute when branching.
     */
    int mBranchingBatchSize = 2000;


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
          td.begin(getTransactionManager(), 3);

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
                  td.begin(getTransactionManager(), 3);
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
                  td.begin(getTransactionManager(), 3);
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
            td.begin(getTransactionManager(), 3);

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
                      candidateGSAIDs, pBranch, pBranch, 4);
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
                        candidateGSAIDs, pBranch, pBranch, 2);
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
        SortDirective sd = new SortDirective(getAssetVersionColumnName(), 1);
        sds.addDirective(sd);

        TransactionDemarcation td = new TransactionDemarcation();
        boolean success = false;
        try {
            td.begin(getTransactionManager(), 3);
            GSAItem[] items = (GSAItem[])
                desc.getWrappedView().executeQuery(q,0,-1,sds);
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

    
    } // class VersionRepository
