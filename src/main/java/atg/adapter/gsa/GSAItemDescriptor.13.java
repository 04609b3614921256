package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEvent;
import atg.adapter.gsa.event.GSAEventServer;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.ConcurrentUpdateException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryRollbackException;
import atg.repository.SecureLoggingContext;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.transaction.Transaction;

/**
 * Item descriptor that writes items across a primary table and further tables, and spreads cache
 * invalidations to event subscribers.
 */
public class GSAItemDescriptor
  extends ItemDescriptorImpl
  implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable<Object>, ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor
{
  
  // time of the last warning about a failed event send
  long mLastEventWarning;
  /**
   * Outside distributed cache modes, invalidations are passed up to this descriptor.
   */
  GSAItemDescriptor mSuperTypeDescriptor;
  
  //-------------------------------------
  // addItemOnCommit
  //-------------------------------------  
  
  /**
   * <p> Adds the specified item to the repository when the transaction in which
   * the item is being added is committed.
   *
   * @param  pItem the item to add to the repository
   * @exception RepositoryException Thrown when the supplied {@link RepositoryItem}
   * is <code>null</code>.
   * @return the supplied {@link RepositoryItem}
   */
  public RepositoryItem addItemOnCommit (GSAItem pItem) 
    throws RepositoryException
  {
    if (pItem == null)
      throw new RepositoryException (format ("ERR_NULL_ITEM"));
    if (isLoggingDebug())
      logDebug ("addItemOnCommit(" + pItem + ")");
    ItemTransactionState state = pItem.getItemTransactionState (true);
    state.addItemOnCommit();
    return pItem;
  }
  
  
  protected RepositoryItem addItem (GSAItem pItem)
    throws RepositoryException
  {
    if (pItem == null)
      throw new RepositoryException (format ("ERR_NULL_ITEM"));
    // A wrapping item is added through the item it wraps, recursing until an item with no wrapped
    // item is reached.
    if (pItem.getWrappedItem() != null)
      return addItem ((GSAItem)pItem.getWrappedItem());
    Transaction tra = getGSARepository().ensureTransaction();
    try {
      if (isLoggingDebug())
        logDebug ("addItem(" + pItem + ")");
      ItemTransactionState state = pItem.getItemTransactionState (true, tra);
      // Re-entry for this same item from a cascaded add returns here instead of inserting it
      // twice.
      if (state.isAddInProgress())
        return pItem;
      // set the state to avoid infinite loops when doing inverse addItems.
      state.setAddInProgress (true);
      // add the referenced items.
      if (pItem.getUpdateReferencesFlag()) {
        // Before any row is written, only referenced items of properties with a property item
        // descriptor are added; component-descriptor properties wait until the primary row exists.
        RepositoryPropertyDescriptor[] rpds = getCascadeUpdateProperties();
        List<RepositoryPropertyDescriptor> updateProps = new ArrayList<RepositoryPropertyDescriptor>();
        for (int i=0; i<rpds.length; i++)
          if (rpds[i].getPropertyItemDescriptor() != null)
            updateProps.add (rpds[i]);
        if (updateProps.size() > 0) {
          RepositoryPropertyDescriptor[] upProps = updateProps.toArray (new RepositoryPropertyDescriptor[updateProps.size()]);
          addReferencedItems (pItem, upProps);
        }
      } // if (pItem.getUpdateReferencesFlag())
      if (pItem.getUpdateReferencesFlag())
        state.updateCurrentPropertiesPre();
      // collect the names of required properties without a value
      List<Object> missingProps = null;
      if (getGSARepository().isEnforceRequiredProperties())
        missingProps = new ArrayList<Object> (3);
      // a new item starts with version 1
      RepositoryPropertyDescriptor vp = getVersionProperty();
      if (vp != null)
        state.setPropertyValue (vp, 1);
      // ditto for last modified
      GSAPropertyDescriptor lmp = getLastModifiedUpdateProperty();
      if (lmp != null)
        state.setPropertyValue (lmp,
          (lmp).getDataTypes()[0] == 13 ?
            (Object)new Timestamp (System.currentTimeMillis()) :
            (Object)new java.sql.Date (System.currentTimeMillis())
          );
      // we store the table->GSAPropertyDescriptor->value mappings in this
      // treemap ordered by table
      Map<Table,Map<GSAPropertyDescriptor,Object>> map = new TreeMap<Table,Map<GSAPropertyDescriptor,Object>>();
      // get all our properties.
      DynamicPropertyDescriptor[] pds = getPropertyDescriptors();
      for (int i=0; i<pds.length; i++) {
        // is it a GSAPropertyDescriptor?
        if (! (pds[i] instanceof GSAPropertyDescriptor))
          continue;
        GSAPropertyDescriptor pd = (GSAPropertyDescriptor) pds[i];
        // skip the id property
        if (pd.isIdProperty())
          continue;
        // get the table for the property
        Table t = pd.getTable();
        // no table?  not one we can use.
        // Read-only tables cannot be updated -- so using them during
        // an add would be bad.
        if (t == null || t.isReadOnly())
          continue;
        // get the name of the property
        String propName = pd.getName();
        // get the value for the property from our item, if set.
        Object propValue = state.getPropertyValue (pd);
        // now we need to see what we got.
        if (pd.getIdPartIndices() == null ||
            (propValue != null && propValue != GSAItem.NULL_OBJECT)) {
          // no value on item -- default value available?
          if (propValue == null) {
            propValue = pd.getUnmodifiableDefaultValue();
            if (propValue == null) {
              if (pd.isRequired() && missingProps != null) {
                missingProps.add (propName);
              }
              // With neither a value nor a default, the property is left out of the insert.
              continue;
            }
          } // no value on item
          else if (propValue == GSAItem.NULL_OBJECT) {
            if (pd.isRequired() && missingProps != null) {
              missingProps.add (propName);
            }
            propValue = null;
          } // value was explicit null object
          // get the container for values from this table
          Map<GSAPropertyDescriptor,Object> m = map.get(t);
          // if this is the first entry from this table...
          if (m == null) {
            // ...create a new container and map it...
            m = new TreeMap<GSAPropertyDescriptor,Object>();
            map.put (t, m);
          }
          // store property value in proper location in map
          m.put (pd, propValue);
        }
      } // for each property of pItem
      // got any missing properties?
      if (getGSARepository().isEnforceRequiredProperties() && missingProps.size() > 0) {
        Object[] args = new Object[] {
          missingProps.toString(), getItemDescriptorName(), pItem.getRepositoryId()
        };
        String msg = format ("ERR_ADD_MISSING_PROPERTIES", args);
        // The flag is cleared before throwing so a later addItem of the same item is not stopped
        // by the in-progress check.
        state.setAddInProgress (false);
        throw new RepositoryException (msg);
      } // required properties missing
      // get the raw id of the item
      GSAId id = pItem.getRawRepositoryId();
      // now actually write it out.
      Connection c = null;
      GSATransaction tr = getGSATransaction();
      try {
        // we have a primary table -- insert the map values using it
        // first.
        Table pri = getPrimaryTable();
        if (pri != null) {
          c = getConnection (tr);
          // The primary row is inserted first and removed from the map so the loop below never
          // inserts it again.
          pri.insert (id, map.get(pri), c);
          map.remove (pri);
          // add the inverse properties AFTER the primary table has been written.
          if (pItem.getUpdateReferencesFlag()) {
            RepositoryPropertyDescriptor[] rpds = getCascadeUpdateProperties();
            List<RepositoryPropertyDescriptor> updateProps = new ArrayList<RepositoryPropertyDescriptor>();
            for (int i=0; i<rpds.length; i++)
              if (rpds[i].getComponentItemDescriptor() != null)
                updateProps.add (rpds[i]);
            if (updateProps.size() > 0) {
              RepositoryPropertyDescriptor[] upProps = updateProps.toArray (new RepositoryPropertyDescriptor[updateProps.size()]);
              addReferencedItems (pItem, upProps);
            } // if any update references for the property to update
          } // if there are any update references specified.
          // first loop through and check whether the non-inherited tables
          // have only null values while the primary table is inherited.
          // In that case, tables with all null values can be skipped.
          boolean canSkipAuxiliaryTable = true;
          Iterator<Map.Entry<Table,Map<GSAPropertyDescriptor,Object>>> iter = map.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry<Table,Map<GSAPropertyDescriptor,Object>> entry = iter.next();
            Table t = entry.getKey();
            Map<GSAPropertyDescriptor,Object> values = entry.getValue();
              // Only an inherited primary table can clear this flag; with a non-inherited primary
              // it stays true and every all-null table is skipped. Example: with an inherited
              // primary, a non-inherited table holding {a=null, b=5} clears it, so all-null
              // non-inherited tables are then inserted while all-null inherited ones are still
              // skipped.
              if (pri.isInherited() && !t.isInherited() && !isAllPropertyValuesNull (values))
                canSkipAuxiliaryTable = false;
          } // while more tables / values
          // now we're ready... insert them
          Iterator<Map.Entry<Table,Map<GSAPropertyDescriptor,Object>>> iter1 = map.entrySet().iterator();
          while (iter1.hasNext()) {
              Map.Entry<Table,Map<GSAPropertyDescriptor,Object>> entry = iter1.next();
              Table t = entry.getKey();
              Map<GSAPropertyDescriptor,Object> values = entry.getValue();
              if (values == null || values.size() == 0)
                continue;
              if ((canSkipAuxiliaryTable || t.isInherited()) && isAllPropertyValuesNull (values)) {
                  if (isLoggingDebug()) {
                      logDebug ("insert table: " + t.getName() + " skipping - no values.");
                  }
                  continue;
              }
              t.insert (id, values, c);
            } // for each table with values in map
          // With a primary table the rows were written above and addItem(false) is called; without
          // one no row is inserted and addItem(true) is called.
          state.addItem (false);
        } // if (pri != null)
        else
          state.addItem (true);
      } // try we have a connection
      catch (SQLTransactionRollbackException rbe) {
        // A rollback exception is rethrown without calling rollback(); other SQL errors roll back
        // first.
        throw new RepositoryRollbackException (rbe);
      }
      catch (SQLException sqle) {
        // rollback
        rollback();
        throw new RepositoryException (sqle);
      } // catch - SQLException on insert
      // always need to close the connection!
      finally {
        close (tr, c);
      }
      // always send the change event.
      sendPropertiesChangedEvent (pItem, 2, null);
      // clear the cache entry for the item
      invalidateItem (pItem.getInternalId(), false);
      // the add is finished
      if (state != null)
        state.setAddInProgress (false);
      return pItem;
    } finally {
      // Commits only when ensureTransaction returned null; a returned transaction is not committed
      // here.
      if (tra==null) getGSARepository().commitTransaction();
    }
  }
  
  public void updateItem (GSAItem pItem)
    throws RepositoryException
  {
    Transaction tra = getGSARepository().ensureTransaction();
    ItemTransactionState state = null;
    boolean versionablePropertiesChanged = false;
    try {
      if (pItem == null)
        throw new RepositoryException (format ("ERR_NULL_ITEM"));
      // get the changes that have been set on the item.
      state = pItem.getItemTransactionState (true, tra);
      Map<RepositoryPropertyDescriptor,Object> changes = state.getPendingChanges();
      // With no pending changes, nothing is written, no event is sent and the cache is not
      // invalidated.
      if (changes == null || changes.size() == 0) {
        // nothing to write
        if (isLoggingDebug())
          logUpdateItem (pItem, "no changes");
        return;
      }
      int oldVersion = state.mVersion;
      GSAPropertyDescriptor vp = (GSAPropertyDescriptor) getVersionProperty();
      // if the item is transient, don't do anything
      if (state.isTransient()) {
        // A transient item is never written and gets no event or cache invalidation.
        return;
      }
      if (pItem.getUpdateReferencesFlag()) {
        state.updateCurrentPropertiesPre();
      } // update references flag is set.
      Map<Table,Map<RepositoryPropertyDescriptor,Object>> tables = new TreeMap<Table,Map<RepositoryPropertyDescriptor,Object>>();
      // process property changes from pItem
      Iterator<Map.Entry<RepositoryPropertyDescriptor,Object>> iter = changes.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<RepositoryPropertyDescriptor,Object> change = iter.next();
        Object key = change.getKey();
        if (! (key instanceof GSAPropertyDescriptor)) {
          // not a GSAPropertyDescriptor: only note whether a versionable
          // property changed
          if (key instanceof RepositoryPropertyDescriptor) {
            RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)key;
            if (rpd.isVersionable())
              versionablePropertiesChanged = true;
          }
          
          continue;
        } // not a GSAPropertyDescriptor, cannot use
        GSAPropertyDescriptor pd = (GSAPropertyDescriptor) key;
        // get the name of the property.
        String propName = pd.getName();
        // if the property is a reference and it references the
        // very item we're updating...
        Object value = change.getValue();
        // A reference property whose value is this very item is rejected as circular.
        if (pd.getPropertyItemDescriptor() != null
            && pd.getPropertyItemDescriptor().isInstance (pItem.getItemDescriptor()) && pItem.equals (value)) {
          throw new RepositoryException (format ("ERR_CIRCULAR_REFERENCE",
            new Object[] {propName, pItem.toString()}));
        }
        // add this property to our list of properties to be changed.
        Table t = pd.getTable();
        // if the property changed is in the read-only or null tables,
        // then it can't be changed by us.
        if (t == null || t.isReadOnly()) {
          if (pd.isVersionable())
            versionablePropertiesChanged = true;
          continue;
        }
        // get the list of all properties for this table.
        Map<RepositoryPropertyDescriptor,Object> m = tables.get (t);
        // if this is the first property from this table...
        if (m == null) {
          // ...create a new container and map it...
          m = new TreeMap<RepositoryPropertyDescriptor,Object>();
          tables.put (t, m);
        } // created another set for the given table
        // place this property in the correct spot of the hierarchy
        m.put (pd, value);
      } // for each changed property
      // write when there are table values or a versionable property changed
      if (tables.size() > 0 || versionablePropertiesChanged) {
        Connection c = null;
        try {
          c = getConnection (state.mGSATransaction);
          Table pri = getPrimaryTable();
          if (pri != null) {
            Map<RepositoryPropertyDescriptor,Object> priVals = tables.get (pri);
            if (vp != null) {
              // always increase the version count by one
              Integer newSeq = oldVersion + 1;
              state.setPropertyValue (vp, newSeq);
              // the new version is written with the primary table
              if (priVals == null)
                priVals = new TreeMap<RepositoryPropertyDescriptor,Object>();
              priVals.put (vp, newSeq);
              if (! tables.containsKey(pri))
                tables.put (pri, priVals);
            } // vp != null
            // set the last modified date for its table, even if nothing
            // else in that table has changed.
            GSAPropertyDescriptor lmp = getLastModifiedUpdateProperty();
            if (lmp != null && lmp.getTable() != null) {
              Object lmvalue = lmp.getDataTypes()[0] == 13 ?
                (Object)new Timestamp (System.currentTimeMillis()) : (Object)new java.sql.Date (System.currentTimeMillis());
              // set the property value
              state.setPropertyValue (lmp, lmvalue);
              Map<RepositoryPropertyDescriptor,Object> lmvals = tables.get (lmp.getTable());
              if (lmvals == null) {
                lmvals = new TreeMap<RepositoryPropertyDescriptor,Object>();
                tables.put (lmp.getTable(), lmvals);
                // put in pri bucket too?
                if (lmp.getTable().equals (pri))
                  priVals = lmvals;
              }
              lmvals.put (lmp, lmvalue);
            } // if there is a lastModifiedProperty that can be updated on this item descriptor
            // update the primary table first.
            GSAId id = pItem.getRawRepositoryId();
            // Optimistic locking: the primary row is updated only where its version still equals
            // oldVersion. With oldVersion 4 the row gets 5; if another writer already stored 5, no
            // row matches and rowcount is 0.
            int rowcount = pri.update (id, vp, oldVersion, priVals, c);
            // with a version property, exactly one row must have been updated.
            if (rowcount != 1 && vp != null) {
              if (isLoggingDebug())
                logUpdateItem (pItem, "CONCURRENT UPDATE EXCEPTION: no rows found for version=" + oldVersion);
              // discard the pending state of the item.
              state.mPendingChanges = null;
              pItem.removeCurrentProperties (false);
              state.releaseLock();
              GSATransaction gsaTra = state.mGSATransaction;
              pItem.removeItemTransactionState (gsaTra.getTransaction());
              throw new ConcurrentUpdateException (
                "no rows updated oldVersion=" + oldVersion + " for item=" + pItem + " in GSATransaction=" + gsaTra);
            }
            // remove pri from map -- already updated
            tables.remove (pri);
          } // if (pri != null)
          // now update all the rest of the tables.
          Iterator<Map.Entry<Table,Map<RepositoryPropertyDescriptor,Object>>> i = tables.entrySet().iterator();
          while (i.hasNext()) {
            Map.Entry<Table,Map<RepositoryPropertyDescriptor,Object>> e = i.next();
            Table t = e.getKey();
            Map<RepositoryPropertyDescriptor,Object> updates = e.getValue();
            t.update (pItem.getRawRepositoryId(), updates, c);
          } // for each table
        }
        catch (SQLTransactionRollbackException rbe) {
          throw new RepositoryRollbackException (rbe);
        }
        catch (SQLException sqle) {
          // rollback
          rollback();
          throw new RepositoryException (sqle);
        } // catch (SQLException)
        // always need to close the connection!
        finally {
          if (state != null)
            close (state.mGSATransaction, c);
        } // need to close connection, if opened
      } // we had some tables to update!
      // Event type 0 carries the whole change map, including properties that were not written to
      // any table.
      sendPropertiesChangedEvent (pItem, 0, changes);
      // invalidate the cached copies of the item.
      if (!pItem.isTransient())
        invalidateItem (pItem.getInternalId(), false);
      
      // Pending changes are folded into the state only after the write, event and invalidation
      // have completed.
      state.updatePendingChanges();
      state.updateItem(pItem.isTransient());
      if (isLoggingDebug())
        logUpdateItem (pItem, "changes applied: " + SecureLoggingContext.printPropertyMap (changes));
    } finally {
      if (tra==null) getGSARepository().commitTransaction();
    }
  } // updateItem
  
  void logUpdateItem (GSAItem pItem, String pDetail) {
    logDebug ("updateItem(" + pItem + ") (" + pDetail + ")");
  }
  
  //-------------------------------------
  // removeItem
  //-------------------------------------  
  
  public void removeItem (GSAId pId, boolean pRemoveReferences)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));
    Transaction tra = getGSARepository().ensureTransaction();
    try {
      if (isLoggingDebug()) {
        logDebug ("removeItem(" + getItemDescriptorName() + ":" + pId + ")");
      }
      // collect the cascade-deleted items before the rows are deleted.
      RepositoryPropertyDescriptor[] pds = getCascadeDeleteProperties();
      RepositoryItem[] cdItems = null;
      // Referenced items are collected before any row is deleted; nothing is collected when
      // pRemoveReferences is false.
      if (pds.length > 0 && pRemoveReferences)
        cdItems = collectReferencedItemsForRemoval (pId, pds);
      // get the primary table.  if we don't have one...
      // we are done!
      Table pri = getPrimaryTable();
      // With no primary table no SQL runs, no delete event is sent and the cache is not
      // invalidated; the item is only marked removed with true.
      if (pri == null) {
        if (pRemoveReferences)
          removeReferencedItems (cdItems);
        markItemAsRemoved (pId, true);
        return;
      } // if (pri == null)
      if (pri != null) {
        Connection c = null;
        GSATransaction tr = getGSATransaction();
        try {
          c = getConnection(tr);
          // send the delete event, using the cached item where possible.
          GSAItem cachedItem = null;
          ItemTransactionState state = null;
          // The delete event is sent before rows are deleted. The last fallback is a plain event
          // of type 1 that carries only the id.
          if (getUseCacheForDelete()) {
            cachedItem = getCachedItem (pId.toString());
            if (cachedItem != null)
              state = cachedItem.getItemTransactionState (false, tra);
          } // get cached item values before we delete items
          if (state != null)
            sendDeleteEvent (state.mItem);
          else {
            // This second lookup also runs when useCacheForDelete is off or the cached item had no
            // state in this transaction.
            GSAItem item = getCachedItem (pId.toString());
            if (item != null)
              sendDeleteEvent (item);
            else
              // have to fall through to plain event...
              sendPropertiesChangedEvent (pId.toString(), 1, null);
          }
          // the cascade order tells whether referenced items are removed before
          // the tables (0), before the primary table (1) or after it (2).
          int cascadeOrder = getCascadeDeleteOrder();
          if (cascadeOrder == 0 && pRemoveReferences)
            removeReferencedItems (cdItems);
          // delete the rows of this item from all the tables but the primary one
          Table[] tables = getTables();
          for (int i=0; i<tables.length; i++) {
            Table t = tables[i];
            if (t.equals (pri))
              continue;
            // Rows in read-only tables and in tables read-only for deletes are kept.
            if (t.isReadOnly() || t.isReadOnlyForDeletes())
              continue;
            // A cached item lets the table delete by item and state; state may be null here.
            if (cachedItem != null)
              t.delete (cachedItem, state, c);
            else
              t.delete (pId, c);
          } // for each non-primary table
          if (cascadeOrder == 1 && pRemoveReferences)
            removeReferencedItems (cdItems);
          // clear the references to this item from many-to-one properties
          RepositoryPropertyDescriptor[] manyProps = getManyToOneProperties();
          if (manyProps.length > 0 && pRemoveReferences)
            clearReferencesToItem (pId, manyProps);
          // the primary table goes last
          pri.delete (pId, c);
          if (cascadeOrder == 2 && pRemoveReferences)
            removeReferencedItems (cdItems);
        } // try to get a connection
        catch (SQLTransactionRollbackException rbe) {
          throw new RepositoryRollbackException (rbe);
        }
        catch (SQLException sqle) {
          // rollback
          rollback();
          throw new RepositoryException (sqle);
        } // catch (SQLException)
        finally {
          close (tr, c);
        } // always close the connection
      } // if (pri != null)
      // Marked removed with false on this path; the invalidation that follows passes pRemove true,
      // so a distributed event is of type 2.
      markItemAsRemoved (pId, false);
      // clear the cache entry for the item
      invalidateItem (pId.toString(), true);
    } finally {
      if (tra==null) getGSARepository().commitTransaction();
    }
  }  
  
  //-------------------------------------
  
  // event subscriptions...
  boolean mWarnedForMissingSubscriber = false;
  RepositoryPropertyDescriptor mContentPathProperty;
  RepositoryPropertyDescriptor mContentNameProperty;
  
  public void invalidateItem (String pId, boolean pRemove) {
    // The external cache entry is dropped first, and the method goes on to the other modes.
    if (isDistributedExternalCacheMode()) {
      if (getItemCache().getExternalItemCache() != null)
        getItemCache().getExternalItemCache().removeItemByIdInternal (pId);
    }
    // Hybrid mode only sends an invalidate-cache event and returns; the supertype descriptor is
    // not called.
    if (isDistributedHybridCacheMode()) {
        sendInvalidateCacheEvent (pId, pRemove);
        return;
    }
    // Outside distributed cache modes no event is sent; only the supertype chain is invalidated,
    // always with pRemove false.
    if (!isDistributedCacheMode()) {
      if (mSuperTypeDescriptor != null) {
        if (isLoggingDebug()) {
          logDebug ("Calling invalidateItem() for superTypeDescriptor");
        } // if logging debug
        mSuperTypeDescriptor.invalidateItem (pId, false);
      } // if has super type descriptor
      return;
    }
    if (isLoggingDebug() || getGSARepository().getSubscriberRepository().getEventServer().isLoggingDebug()) {
      logDebug ("invalidateItem(" + getItemDescriptorName() + ":" + pId + ")");
    }
    // Event type 2 when pRemove is true, else 1; the payload is the invalidation name, descriptor
    // name and id.
    GSAEvent invalidation = new GSAEvent (pRemove ? 2 : 1,
      new Object[] {
        getGSARepository().getInvalidationAbsoluteName(),
        getItemDescriptorName(),
        pId
      } );
    sendEventToSubscribers (invalidation);
  }
  
  void sendEventToSubscribers (GSAEvent pEvent) {
    if (!isDistributedCacheMode())
      return;
    GSARepository r = getGSARepository().getSubscriberRepository();
    GSAEventServer es = r.getEventServer();
    boolean isSynchronousEvent = getGSARepository().getSynchronousInvalidationEvents();
    // Synchronous invalidation, or a disabled remote-send timeout, sends on the calling thread;
    // otherwise the event is queued on the event server.
    if (isSynchronousEvent || !es.getEnableSendRemoteEventTimeout())
      sendGSAEvent (pEvent);
    else
      es.addGSAEvent (this, pEvent);
  }
  
  public void sendGSAEvent (GSAEvent pEvent) {
    // send a notification for each address
    GSARepository r = getGSARepository().getSubscriberRepository();
    GSAEventServer es = r.getEventServer();
    RepositoryItem[] subscribers = querySubscribers (false);
    // A null query result counts as no subscribers, which also leads to resubscribe() below.
    if (subscribers == null)
      subscribers = new RepositoryItem[0];
    boolean foundUs = false;
    
    long lastWarning = mLastEventWarning;
    for (int i=0; i<subscribers.length; i++) {
      // A subscriber removed during the loop throws RemovedItemException and is skipped silently.
      try {
        String address = ((String)subscribers[i].getPropertyValue ("address"));
        Integer port = ((Integer)subscribers[i].getPropertyValue ("port"));
        int portval = 0;
        // A subscriber without a port is neither sent to nor counted as this server.
        if (port != null) {
          portval = port.intValue();
          // skip our own subscription
          if (address.equals (es.getHostAddr().getHostAddress()) && portval == es.getLocalPort()) {
            foundUs = true;
            continue;
          }
          if (isLoggingDebug() || es.isLoggingDebug()) {
            logDebug ("Sending subscriber at " + address + ":" + portval + " event: " + pEvent);
          }
          try {
            es.sendRemoteEvent (pEvent, address, portval, getGSARepository().getSynchronousInvalidationEvents());
          } catch (IOException ioe) {
            // Send failures are warned about at most once per 60000 ms (one minute) after the last
            // stored warning, and never for event type 3.
            if (isLoggingWarning() && System.currentTimeMillis() > lastWarning + 60000
                && pEvent.getEventType() != 3) {
              logWarning (format ("WARN_PROBLEM_SENDING_EVENT", new Object[] {
                  address + ":" + portval, ioe.toString(),
                  getGSARepository().getAutoUpdateSubscribers() ? "true" : "false"
                })
              );
              mLastEventWarning = System.currentTimeMillis();
            }
            // With auto-update on, a subscriber that failed to receive is deleted from the
            // subscriber repository; a failure to delete is only debug-logged.
            if (getGSARepository().getAutoUpdateSubscribers()) {
              if (isLoggingDebug() || es.isLoggingDebug()) {
                logDebug ("Attempting to remove unresponsive event subscriber");
              }
              try {
                r.removeItem (subscribers[i].getRepositoryId(), "das_gsa_subscriber");
              } catch (RepositoryException re) {
                if (isLoggingDebug() || es.isLoggingDebug()) {
                  logDebug (format ("ERR_COULD_NOT_UNSUBSCRIBE", getItemDescriptorName()));
                }
              }
            } // should remove subscribers automatically
          } // sending event to specific subscriber failed
        } // got port address for subscriber
      }
      catch (RemovedItemException exc) {
      } // subscriber may have been removed while we were looping
    } // for each subscriber
    if (!foundUs)
      resubscribe();
  } // sendGSAEvent
  
}
