package atg.adapter.version;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Utils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.CompositeKey;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * VersionRepository extends the GSA Repository
 * (atg.adapter.gsa.GSARepository) with versioned items. Items of
 * version-enabled descriptors are looked up in, added to and updated in the
 * current development line; all other items are handled by the GSA
 * repository.
 */
public class VersionRepository extends GSARepository implements
    RepositoryVersionContainer {

  /**
   * Per-thread flag telling item lookups whether deleted versions are
   * filtered out.
   */
  static ThreadLocal sFilterDeleted = new ThreadLocal() {

    /**
     * Class/CVS Version string including revision information
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";

    /**
     * Initialize the state in the ThreadLocal.
     */
    @Override
    protected synchronized Object initialValue() {
      // Every thread starts with TRUE, so lookups filter out deleted versions unless a thread has
      // set this flag to FALSE.
      return Boolean.TRUE;
    }
  };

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
        td.begin(getTransactionManager(), 3);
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

        ws.addNewAsset(-3, rwvi,
            getRepositoryName(), pDescriptorName, version);

        // Send a property change event.
        descriptor.sendPropertiesChangedEvent(cvi, 2, null);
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
        td.begin(getTransactionManager(), 3);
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

        ws.addNewAsset(-3, rwvi, getRepositoryName(),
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
          2, null);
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
}
