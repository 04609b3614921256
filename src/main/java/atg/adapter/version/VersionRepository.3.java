package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.LoadBatchItem;
import atg.adapter.gsa.LoadingStrategyContext;
import atg.adapter.gsa.externalcache.GSAExternalCacheManager;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.CompositeKey;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import javax.sql.DataSource;

/**
 * A wrapper repository around the GSARepository implementation
 * which adds support for versioned items based on the
 * VersionManager versioning system.
 */

public class VersionRepository extends GSARepository
  implements RepositoryVersionContainer {
  /**
   * Used in removeItem to look up the repository's name in the version manager and to build the
   * URI of the working version. It has no null check there.
   */
  VersionManager mVersionManager;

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
      td.begin (getTransactionManager(), 3);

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
      td.begin (getTransactionManager(), 3);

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
      RepositoryItem wrappeditem = getItem((GSAId)pId, descriptor.getItemDescriptorName());

      // remove references to the item first if the repository is configured to
      if(isRemoveReferencesToItemBeforeRemoveItem() && wrappeditem!= null){
        // This is done only when configured and only for an item that exists.
        RepositoryUtils.removeReferencesToItem(wrappeditem);
      }

      if(wrappeditem != null){

        // several cases: 1. item is checked out to us, 2. item
        // is not checked out to us, and not checked out.
        GSAItem working = (GSAItem) descriptor.getVersionItem (id, true, ws, false, true);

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
        descriptor.sendPropertiesChangedEvent (wv, 1, null);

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
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setDataSource (pDataSource);
  }

  /**
   * set the default text search format; on super and on the wrapped repository
   */
  public void setDefaultTextSearchStringFormat (String pDefaultTextSearchStringFormat) {
    super.setDefaultTextSearchStringFormat (pDefaultTextSearchStringFormat);

    // now set the wrapped repository:
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setDefaultTextSearchStringFormat (pDefaultTextSearchStringFormat);
  }

  /**
   * set up the disable item caches property
   */
  public void setDisableItemCachesAtStartup (boolean pDisableItemCachesAtStartup) {
    super.setDisableItemCachesAtStartup (pDisableItemCachesAtStartup);

    // now set the wrapped repository:
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setDisableItemCachesAtStartup (pDisableItemCachesAtStartup);
  }

  /**
   * set up the disable query caches property
   */
  public void setDisableQueryCachesAtStartup (boolean pDisableQueryCachesAtStartup) {
    super.setDisableQueryCachesAtStartup (pDisableQueryCachesAtStartup);

    // now set the wrapped repository:
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setDisableQueryCachesAtStartup (pDisableQueryCachesAtStartup);

  }

  /**
   * set up the enforceRequiredProperties flag
   */
  public void setEnforceRequiredProperties (boolean pEnforceRequiredProperties) {
    super.setEnforceRequiredProperties (pEnforceRequiredProperties);
    // now set the wrapped repository:
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setEnforceRequiredProperties (pEnforceRequiredProperties);
  }


  /**
   * set up the CheckStringLengths flag
   */
  public void setCheckStringLengths (boolean pCheckStringLengths) {
    super.setCheckStringLengths (pCheckStringLengths);
    GSARepository rep = (GSARepository)getWrappedRepository ();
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
      td.begin (getTransactionManager(), 3);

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
        (-3,
         rwvi,
         getRepositoryName(),
         descriptor.getItemDescriptorName(),
         version);

      // The changed event is sent only after the workspace has registered the asset.
      descriptor.sendPropertiesChangedEvent (cvi, 2, null);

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
        d = (GSAItemDescriptor) getValidItemDescriptor (descName);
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
        d = (GSAItemDescriptor) getValidItemDescriptor (descName);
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

    GSARepository repository = (GSARepository) getWrappedRepository ();
    if (repository != null) {
      repository.setCacheLocality (pCacheLocality);
    }
  }

  /**
   * set up an external cache manager
   */
  public void setExternalCacheManager (GSAExternalCacheManager pExternalCacheManager) {
    super.setExternalCacheManager (pExternalCacheManager);
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setExternalCacheManager (pExternalCacheManager);
  }

  /**
   * set whether weak properties are stored with the external cache
   */
  public void setStoreWeakPropertiesWithExternalCache (boolean pStoreWeakPropertiesWithExternalCache) {
    super.setStoreWeakPropertiesWithExternalCache (pStoreWeakPropertiesWithExternalCache);
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setStoreWeakPropertiesWithExternalCache (pStoreWeakPropertiesWithExternalCache);
  }

  /**
   * set up external cache batching helper
   */
  public void setEnableExternalCacheBatching (boolean pEnableExternalCacheBatching) {
    super.setEnableExternalCacheBatching (pEnableExternalCacheBatching);
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setEnableExternalCacheBatching (pEnableExternalCacheBatching);
  }

  /**
   * set up external cache batching helper
   */
  public void setExternalCacheBatchInfoSize (int pExternalCacheBatchInfoSize) {
    super.setExternalCacheBatchInfoSize (pExternalCacheBatchInfoSize);
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setExternalCacheBatchInfoSize (pExternalCacheBatchInfoSize);
  }

  /**
   * set up external cache batching helper
   */
  public void setExternalCacheBatchInfoTimeout (long pExternalCacheBatchInfoTimeout) {
    super.setExternalCacheBatchInfoTimeout (pExternalCacheBatchInfoTimeout);
    GSARepository rep = (GSARepository)getWrappedRepository ();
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
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setInvalidateExternalCacheOnFullInvalidate
        (pInvalidateExternalCacheOnFullInvalidate);
  }

  /**
   * set whether to warm the cache if it is external
   */
  public void setWarmCacheIfExternal (boolean pWarmCacheIfExternal) {
    super.setWarmCacheIfExternal (pWarmCacheIfExternal);
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setWarmCacheIfExternal (pWarmCacheIfExternal);
  }

  /**
   * set whether the cache is used for deletes
   */
  public void setUseCacheForDelete (boolean pUseCacheForDelete) {
    super.setUseCacheForDelete (pUseCacheForDelete);
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setUseCacheForDelete (pUseCacheForDelete);
  }

  /**
   * The batch size is passed to the wrapped repository as well, so batch loads through either
   * layer use the same size.
   */
  public void setLoadItemBatchSize (int pLoadItemBatchSize) {
    super.setLoadItemBatchSize (pLoadItemBatchSize);
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setLoadItemBatchSize (pLoadItemBatchSize);
  }

  /**
   * set up the flag which controls the generation of SQL
   * using 'subquery' constructs for includes item queries.
   */
  public void setUseSubQueriesForIncludesItem (boolean pUseSubQueriesForIncludesItem) {
    super.setUseSubQueriesForIncludesItem (pUseSubQueriesForIncludesItem);
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setUseSubQueriesForIncludesItem (pUseSubQueriesForIncludesItem);
  }

  /**
   * Lazy loading is set on both layers. loadBatch still forces eager loading for its own getItems
   * call.
   */
  public void setLazyLoadItems (boolean pLazyLoadItems) {
    super.setLazyLoadItems (pLazyLoadItems);
    GSARepository rep = (GSARepository)getWrappedRepository ();
    if (rep != null)
      rep.setLazyLoadItems (pLazyLoadItems);
  }

}
