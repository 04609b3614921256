package atg.adapter.gsa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transaction;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.TimeExceededException;

/**
 * An item as one transaction sees it: the values the transaction loaded, the changes it made
 * and has not written yet (pending changes), the values it wrote, its lock of the item and the
 * flags of an item being added or removed. GSATransaction applies the written values to the
 * item's committed values when the transaction commits and drops the state when it ends.
 */
public class ItemTransactionState {

  /** true when running under JBoss: the cache is looked up directly on invalidation */
  public static boolean sIsJBoss;

  /** The removed property. */
  protected boolean mRemoved;

  /** The transient property. */
  protected boolean mTransient;

  /** The addInProgress property. */
  protected boolean mAddInProgress;

  /** the version of the item row this transaction read */
  int mVersion;

  /** the item */
  GSAItem mItem;

  /** the repository's state of the transaction, or null outside transactions */
  GSATransaction mGSATransaction;

  /** the transaction, or null */
  Transaction mTransaction;

  /** the changes made and not written yet */
  Map<RepositoryPropertyDescriptor,Object> mPendingChanges;

  /** the values this transaction loaded, by property name (NULL_OBJECT for null) */
  Map<String,Object> mCachedValues = new HashMap<String,Object>();

  /** the values this transaction wrote, by property descriptor */
  Map<RepositoryPropertyDescriptor,Object> mWrittenValues;

  /** true if the item is to be added when the transaction commits */
  boolean mAddOnCommit;

  /** true once the item was inserted in this transaction */
  boolean mAdded;

  /** true once the item was updated in this transaction */
  boolean mUpdated;

  /** the number of read locks this state holds */
  int mReadLocks;

  /** true if this state holds the write lock of the item */
  boolean mWriteLocked;

  /**
   * Creates the state of an item in a transaction.
   * @param pItem the item
   * @param pTransaction the transaction, or null
   */
  ItemTransactionState(GSAItem pItem, Transaction pTransaction) {
    mItem = pItem;
    mTransaction = pTransaction;
    // an item of a transient repository is kept in memory only: its changes are never written
    GSAItemDescriptor desc = pItem.getGSAItemDescriptor();
    mTransient = pItem.isTransient() || (desc != null && desc.getGSARepository() instanceof TransientRepository);
  }

  public boolean isRemoved() {
    return mRemoved;
  }

  public void setRemoved(boolean pRemoved) {
    mRemoved = pRemoved;
  }

  public boolean isTransient() {
    return mTransient;
  }

  public void setTransient(boolean pTransient) {
    mTransient = pTransient;
  }

  public boolean isAddInProgress() {
    return mAddInProgress;
  }

  public void setAddInProgress(boolean pAddInProgress) {
    mAddInProgress = pAddInProgress;
  }

  /** @return the changes made and not written yet (may be null) */
  public Map<RepositoryPropertyDescriptor,Object> getPendingChanges() {
    return mPendingChanges;
  }

  /** @return true if the transaction wrote the item */
  boolean hasWrites() {
    return mUpdated || mAdded || (mWrittenValues != null && !mWrittenValues.isEmpty());
  }

  //-------------------------------------
  // values

  /** Records a value this transaction loaded. */
  void setCachedPropertyValue(RepositoryPropertyDescriptor pProperty, Object pValue) {
    synchronized (this) {
      mCachedValues.put(pProperty.getName(), pValue == null ? RepositoryItemImpl.NULL_OBJECT : pValue);
    }
  }

  /** Forgets a value this transaction loaded. */
  void removeCachedPropertyValue(RepositoryPropertyDescriptor pProperty) {
    synchronized (this) {
      mCachedValues.remove(pProperty.getName());
    }
  }

  /** Forgets every value this transaction loaded (its changes stay). */
  void clearCachedValues() {
    synchronized (this) {
      mCachedValues.clear();
    }
  }

  /**
   * @return the value of the property without the pending change: what this transaction wrote
   * or loaded, else the committed value (none in disabled cache mode); null if not known
   */
  public Object getCachedPropertyValue(RepositoryPropertyDescriptor pProperty) {
    synchronized (this) {
      if (mWrittenValues != null && mWrittenValues.containsKey(pProperty))
        return nullObject(mWrittenValues.get(pProperty));
      Object v = mCachedValues.get(pProperty.getName());
      if (v != null)
        return v;
    }
    GSAItemDescriptor desc = mItem.getGSAItemDescriptor();
    if (mItem.isTransient() || (desc != null && desc.isDisabledCacheMode()))
      return null;
    return mItem.getCurrentProperty(pProperty);
  }

  /** @return the value of the property as the transaction sees it (NULL_OBJECT for null) */
  public Object getCachedPropertyValue(GSAPropertyDescriptor pProperty) {
    return getCachedPropertyValue((RepositoryPropertyDescriptor) pProperty);
  }

  /** @return the value, NULL_OBJECT for null */
  static Object nullObject(Object pValue) {
    return pValue == null ? RepositoryItemImpl.NULL_OBJECT : pValue;
  }

  /**
   * Records a change of the property, written by updateItem or at commit. The pending changes
   * hold the values to write (null for null).
   */
  public void setPropertyValue(RepositoryPropertyDescriptor pProperty, Object pValue) {
    synchronized (this) {
      if (mPendingChanges == null)
        mPendingChanges = new LinkedHashMap<RepositoryPropertyDescriptor,Object>();
      mPendingChanges.put(pProperty, pValue == RepositoryItemImpl.NULL_OBJECT ? null : pValue);
    }
  }

  /**
   * @return the value of the property as this transaction sees it: the pending change, else
   * the cached value; NULL_OBJECT for an explicit null, null if not known
   */
  public Object getPropertyValue(RepositoryPropertyDescriptor pProperty) {
    synchronized (this) {
      if (mPendingChanges != null && mPendingChanges.containsKey(pProperty))
        return nullObject(mPendingChanges.get(pProperty));
    }
    return getCachedPropertyValue(pProperty);
  }

  /** @return the value of the property as this transaction sees it */
  public Object getPropertyValue(GSAPropertyDescriptor pProperty) {
    return getPropertyValue((RepositoryPropertyDescriptor) pProperty);
  }

  /** @return the names of the properties this state holds a value of */
  Collection<String> getStoredPropertyNames() {
    List<String> names = new ArrayList<String>();
    synchronized (this) {
      names.addAll(mCachedValues.keySet());
      if (mPendingChanges != null)
        for (RepositoryPropertyDescriptor pd : mPendingChanges.keySet())
          names.add(pd.getName());
      if (mWrittenValues != null)
        for (RepositoryPropertyDescriptor pd : mWrittenValues.keySet())
          names.add(pd.getName());
    }
    return names;
  }

  //-------------------------------------
  // writes

  /** Marks the item to be added when the transaction commits. */
  public void addItemOnCommit() {
    mAddOnCommit = true;
    if (mGSATransaction != null)
      mGSATransaction.addItemState(this);
  }

  /** @return true if the item is to be added when the transaction commits */
  boolean isAddOnCommit() {
    return mAddOnCommit;
  }

  /**
   * Keeps the committed values of the item in step before its references are written:
   * a property whose value is replaced no longer has a committed value that other
   * transactions could read while this one changes the rows behind it.
   */
  public void updateCurrentPropertiesPre() {
    Map<RepositoryPropertyDescriptor,Object> changes = mPendingChanges;
    if (changes == null || mItem.isTransient())
      return;
    GSAItemDescriptor desc = mItem.getGSAItemDescriptor();
    if (desc == null || !desc.isLockedCacheMode())
      return;
    // in locked mode the lock keeps readers out: drop the committed copies of the changed values
    for (RepositoryPropertyDescriptor pd : new ArrayList<RepositoryPropertyDescriptor>(changes.keySet()))
      mItem.setCurrentProperty(pd, null);
  }

  /**
   * Moves the pending changes to the written values, after updateItem wrote them.
   */
  public void updatePendingChanges() {
    synchronized (this) {
      if (mPendingChanges == null)
        return;
      if (mWrittenValues == null)
        mWrittenValues = new LinkedHashMap<RepositoryPropertyDescriptor,Object>();
      // a written change-aware map records only the changes made to it after this write
      for (Map.Entry<RepositoryPropertyDescriptor,Object> e : mPendingChanges.entrySet())
        if (e.getValue() instanceof ChangeAwareMap)
          e.setValue(((ChangeAwareMap) e.getValue()).written());
      mWrittenValues.putAll(mPendingChanges);
      GSAItemDescriptor desc = mItem.getGSAItemDescriptor();
      Object version = desc == null || desc.getVersionProperty() == null ? null
        : mPendingChanges.get(desc.getVersionProperty());
      if (version instanceof Number)
        mVersion = ((Number) version).intValue();
      mPendingChanges = null;
    }
  }

  /**
   * Records that the item was updated in this transaction, so that its committed values are
   * replaced when the transaction commits.
   * @param pTransient true if the item is transient (nothing was written)
   */
  public void updateItem(boolean pTransient) {
    if (pTransient)
      return;
    mUpdated = true;
    if (mGSATransaction == null) {
      // no transaction: the write is already committed
      applyWrittenValues();
    }
  }

  /**
   * Records that the item was inserted (or, without a primary table, kept in memory) in this
   * transaction. The item stops being transient; it is cached when the transaction commits.
   * @param pNoPrimaryTable true if no row was written (the item has no primary table)
   */
  public void addItem(boolean pNoPrimaryTable) {
    synchronized (this) {
      if (mPendingChanges != null) {
        if (mWrittenValues == null)
          mWrittenValues = new LinkedHashMap<RepositoryPropertyDescriptor,Object>();
        for (Map.Entry<RepositoryPropertyDescriptor,Object> e : mPendingChanges.entrySet())
          if (e.getValue() instanceof ChangeAwareMap)
            e.setValue(((ChangeAwareMap) e.getValue()).written());
        mWrittenValues.putAll(mPendingChanges);
        mPendingChanges = null;
      }
    }
    mAdded = true;
    mTransient = false;
    mAddOnCommit = false;
    mItem.setTransient(false);
    GSAItemDescriptor desc = mItem.getGSAItemDescriptor();
    if (desc != null && desc.getVersionProperty() != null)
      mVersion = 1;
    if (mGSATransaction != null) {
      mGSATransaction.addItemState(this);
    }
    else {
      applyWrittenValues();
      cacheAddedItem();
    }
  }

  /**
   * Registers the new (transient) item with its transaction, so that lookups in the
   * transaction find it.
   */
  public void createItem() throws RepositoryException {
    if (mGSATransaction == null && mTransaction != null)
      mGSATransaction = GSATransaction.getGSATransaction(mItem.getGSAItemDescriptor().getGSARepository(), mTransaction);
    if (mGSATransaction == null)
      throw new RepositoryException("ERR_NO_TRANSACTION");
    mGSATransaction.addCreatedItem(mItem);
    mGSATransaction.addItemState(this);
  }

  /** Makes the written values the committed values of the item. */
  void applyWrittenValues() {
    Map<RepositoryPropertyDescriptor,Object> written;
    synchronized (this) {
      written = mWrittenValues;
      mWrittenValues = null;
    }
    if (written == null)
      return;
    GSAItemDescriptor desc = mItem.getGSAItemDescriptor();
    boolean disabled = desc != null && desc.isDisabledCacheMode();
    for (Map.Entry<RepositoryPropertyDescriptor,Object> e : written.entrySet()) {
      RepositoryPropertyDescriptor pd = e.getKey();
      boolean stored = pd instanceof GSAPropertyDescriptor && ((GSAPropertyDescriptor) pd).getTable() != null;
      if (disabled && stored)
        continue;
      if (stored && desc != null && desc.getPrimaryTable() != null && isReferenceToItems(pd))
        mItem.setCurrentProperty(pd, null); // loaded again, as the tables hold it
      else
        mItem.setCurrentProperty(pd, nullObject(e.getValue()));
    }
  }

  /** @return true if the value of the property holds items (loaded again rather than copied) */
  static boolean isReferenceToItems(RepositoryPropertyDescriptor pProperty) {
    return pProperty.getPropertyItemDescriptor() != null || pProperty.getComponentItemDescriptor() != null;
  }

  /** Puts the added item in the item cache of its descriptor. */
  void cacheAddedItem() {
    GSAItemDescriptor desc = mItem.getGSAItemDescriptor();
    if (desc == null)
      return;
    String id = mItem.getInternalId();
    try {
      desc.removeNullItem(mItem.getRawRepositoryId());
    }
    catch (RuntimeException exc) {
      // the null-item cache may not be set up
    }
    desc.removeTransientItem(id);
    GSAItem cached = desc.putItemInCache(id, mItem, null, null);
    if (cached != mItem)
      cached.removeCurrentProperties(false);
  }

  //-------------------------------------
  // locks

  /** @return the lock key of the item */
  LockKey getLockKey() {
    GSAItemDescriptor desc = mItem.getGSAItemDescriptor();
    return new LockKey(desc.getGSARepository().getInvalidationAbsoluteName(),
                       desc.getBaseDescriptor().getItemDescriptorName(), mItem.getInternalId());
  }

  /** @return the owner of this state's locks: its transaction */
  Object getLockOwner() {
    return mTransaction != null ? mTransaction : Thread.currentThread();
  }

  /** @return the lock manager, in locked cache mode only */
  ClientLockManager getLockManager() {
    GSAItemDescriptor desc = mItem.getGSAItemDescriptor();
    if (desc == null || !desc.isLockedCacheMode())
      return null;
    return desc.getLockManager();
  }

  /**
   * Takes a read lock of the item for this transaction (locked cache mode), waiting at most
   * the item descriptor's lock timeout if that is above 0.
   * @return true if a lock was taken, to be released with releaseReadLock
   * @exception RepositoryException if the lock was not granted within the lock timeout
   */
  public boolean acquireReadLock() throws RepositoryException {
    ClientLockManager lm = getLockManager();
    if (lm == null || mItem.isTransient())
      return false;
    long timeout = mItem.getGSAItemDescriptor().getLockTimeout();
    try {
      if (timeout > 0)
        lm.acquireReadLock(getLockKey(), getLockOwner(), timeout);
      else
        lm.acquireReadLock(getLockKey(), getLockOwner());
      synchronized (this) {
        mReadLocks++;
      }
      return true;
    }
    catch (DeadlockException exc) {
      throw new IllegalStateException("Deadlock taking the read lock of " + mItem, exc);
    }
    catch (TimeExceededException exc) {
      throw new RepositoryException("Timed out taking the read lock of " + mItem, exc);
    }
  }

  /**
   * Releases a read lock of the item.
   * @param pKeepOwnership false to give up the ownership of the item's lock as well
   */
  public void releaseReadLock(boolean pKeepOwnership) {
    ClientLockManager lm = getLockManager();
    if (lm == null)
      return;
    synchronized (this) {
      if (mReadLocks == 0)
        return;
      mReadLocks--;
    }
    try {
      lm.releaseReadLock(getLockKey(), getLockOwner(), true);
    }
    catch (LockManagerException exc) {
      if (mItem.getGSAItemDescriptor().isLoggingDebug())
        mItem.getGSAItemDescriptor().logDebug("releaseReadLock: " + exc);
    }
    if (!pKeepOwnership)
      mItem.getGSAItemDescriptor().giveUpOwnership(mItem);
  }

  /** Releases a read lock of the item, keeping the ownership. */
  public void releaseReadLock() {
    releaseReadLock(true);
  }

  /**
   * Takes the write lock of the item for this transaction (locked cache mode), once, waiting at
   * most the item descriptor's lock timeout if that is above 0.
   * @exception RepositoryException if the lock was not granted within the lock timeout
   */
  void acquireWriteLock() throws RepositoryException {
    if (mWriteLocked || mTransaction == null || mItem.isTransient())
      return;
    ClientLockManager lm = getLockManager();
    if (lm == null)
      return;
    long timeout = mItem.getGSAItemDescriptor().getLockTimeout();
    try {
      if (timeout > 0)
        lm.acquireWriteLock(getLockKey(), getLockOwner(), timeout);
      else
        lm.acquireWriteLock(getLockKey(), getLockOwner());
      mWriteLocked = true;
    }
    catch (DeadlockException exc) {
      throw new IllegalStateException("Deadlock taking the write lock of " + mItem, exc);
    }
    catch (TimeExceededException exc) {
      throw new RepositoryException("Timed out taking the write lock of " + mItem, exc);
    }
  }

  /** Releases the locks this state holds. */
  public void releaseLock() {
    ClientLockManager lm = getLockManager();
    if (lm == null)
      return;
    try {
      if (mWriteLocked) {
        mWriteLocked = false;
        lm.releaseWriteLock(getLockKey(), getLockOwner(), true);
      }
      int reads;
      synchronized (this) {
        reads = mReadLocks;
        mReadLocks = 0;
      }
      for (int i = 0; i < reads; i++)
        lm.releaseReadLock(getLockKey(), getLockOwner(), true);
    }
    catch (LockManagerException exc) {
      if (mItem.getGSAItemDescriptor().isLoggingDebug())
        mItem.getGSAItemDescriptor().logDebug("releaseLock: " + exc);
    }
  }

  public String toString() {
    return "ItemTransactionState(" + mItem + ", " + mTransaction + ")";
  }
}
