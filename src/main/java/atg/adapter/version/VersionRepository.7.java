package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.query.Builder;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.Query;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.WorkspaceRepositoryImpl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Versioned GSA repository that answers checked-out queries per workspace and reverts workspace
 * versions, including updates to the other side of bidirectional relationships.
 */
@SuppressWarnings("unchecked")
public class VersionRepository extends GSARepository
  implements RepositoryVersionContainer
{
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
        td.begin(getTransactionManager(), 3);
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
        td.begin(getTransactionManager(), 3);
        // Popped in the innermost finally block at the end, so the context is restored even if
        // ending the transaction throws.
        WorkingContext.pushDevelopmentLine(pWorkspace);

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
              descriptor.sendPropertiesChangedEvent(branchVer, 0, changes);
            }
          }
          else {
            RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(pVHID, toDelete, descriptor, pWorkspace);
            descriptor.sendPropertiesChangedEvent(wv, 1, null);
          }
          // Removed by the raw ID captured before the events were sent.
          descriptor.getWrappedDescriptor().removeItem(versionId, false);
          // The cached line head for this workspace is dropped together with the version item, so
          // isCheckedOut cannot compare against a head that no longer exists.
          descriptor.removeCurrentLineHead(pWorkspace, pVHID);

          //- Send this event only after the workspace version is removed.
          if(branchVer != null && workspaceVer == null) {
            descriptor.sendPropertiesChangedEvent(
                            branchVer, 2, null);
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
                Object itemObj = (Object)itemsToInvalidate.get(i);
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

}
