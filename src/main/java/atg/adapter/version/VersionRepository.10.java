package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Table;
import atg.adapter.gsa.query.Builder;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.jdbc.JDBCUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.Query;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Repository that presents versioned items per development line or workspace. It combines results
 * from each VersionItemDescriptor, where a sub-type's IDs must not be counted again under its
 * parent.
 */
public class VersionRepository
  extends GSARepository
  implements RepositoryVersionContainer
{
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
      td.begin(getTransactionManager(), 3);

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
        QueryOptions propOptions = new QueryOptions(0, -1, null, (String[])propNamesToQuery.toArray(new String[propNamesToQuery.size()]));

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
  List mDeployableTypeNames = null;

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

      td.begin(getTransactionManager(), 3);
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
                                 pTarget, 1);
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
}
