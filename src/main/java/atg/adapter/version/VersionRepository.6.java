package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Table;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.jdbc.JDBCUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.versionmanager.Branch;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

public class VersionRepository extends GSARepository
  implements RepositoryVersionContainer
{

  //-----------------------------------
  // member variables
  //-----------------------------------

  /**
   * True if the version repository should only return non-deleted versions.
   */
  static ThreadLocal sFilterDeleted = new ThreadLocal () {
    //-----------------------------------
    // constants
    //-----------------------------------

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";


    //---------------------------------------------------------------------------
    @Override
    protected synchronized Object initialValue () {
      // Each thread starts by filtering out deleted versions. cloneVersion() turns this off only
      // while it clones.
      return Boolean.TRUE;
    }
  };

  /**
   * True while a merge is in progress on the current thread, so that the
   * methods executed during the merge know they are called from the merge process.
   * It must be ThreadLocal because several threads may be merging at once.
   */
  static ThreadLocal sMergeInProgress = new ThreadLocal () {
    //-----------------------------------
    // constants
    //-----------------------------------

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";


    //---------------------------------------------------------------------------
    @Override
    protected synchronized Object initialValue () {
      // Each thread starts outside a merge.
      return null == null ? Boolean.FALSE : Boolean.FALSE;
    }
  };

  /**
   * Map of item descriptor name to the property names that cloneVersion()
   * should leave out when cloning the item, because their table rows are
   * fast cloned during checkout.
   */
  static ThreadLocal sIgnorePropertiesOnCheckoutClone = new ThreadLocal() {
    //-----------------------------------
    // constants
    //-----------------------------------

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";


    //---------------------------------------------------------------------------
    @Override
    protected synchronized Object initialValue () {
      // null means there are no extra properties to exclude, and cloneVersion() checks for it.
      return null;
    }
  };

  //---------------------------------------------------------------------------
  /**
   * Checked out items must be protected from multiple checkouts which might be
   * requested by multiple threads within a single tran or by multiple tran's.
   * This set holds the currently held lock keys. The key is the item type
   * and the history id joined by '+'.
   */
  Set mCheckOutLock = new HashSet(128);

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
      td.begin(getTransactionManager(), 3);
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
        source = (GSAItem) current;
      } else {
        source = (GSAItem)descriptor.getVersionItem(pHistoryId, pVersionNumber);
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
              // form at 502 gets only the source id and the new version.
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
      // CurrentVersionItem throw at 608.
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
          if (vp != null) {
            Set propNames = new HashSet(1);
            propNames.add(vp.getName ());
            toExclude.put (type, propNames);
          }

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

}
