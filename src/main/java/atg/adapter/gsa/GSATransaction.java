package atg.adapter.gsa;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

import atg.repository.RepositoryException;
import atg.service.jdbc.MonitoredDataSource;

/**
 * The state of a GSARepository in one JTA transaction. It is registered as a Synchronization
 * of the transaction: it holds the transaction's one connection, the states of the items the
 * transaction used and the items it created. Before completion it adds the items to be added
 * on commit and writes the pending changes that updateItem has not written; after completion
 * it makes what the transaction wrote the committed values of the items (or drops it on
 * rollback), caches the added items, forgets removed ones, releases the locks and the
 * connection.
 */
public class GSATransaction implements Synchronization {

  /** the GSATransactions of each transaction, by repository */
  static final Map<Transaction, Map<GSARepository, GSATransaction>> sTransactions =
    new HashMap<Transaction, Map<GSARepository, GSATransaction>>();

  /** the repository */
  GSARepository mRepository;

  /** the transaction */
  Transaction mTransaction;

  /** the connection of the transaction */
  Connection mConnection;

  /** true if the connection is committed by this object rather than by the transaction */
  boolean mLocalConnection;

  /** the states of the items used, by base descriptor and id */
  Map<GSAItemDescriptor, Map<String, ItemTransactionState>> mStates =
    new LinkedHashMap<GSAItemDescriptor, Map<String, ItemTransactionState>>();

  /** every state of the transaction, also those of item objects replaced in the caches */
  Set<ItemTransactionState> mAllStates =
    Collections.newSetFromMap(new IdentityHashMap<ItemTransactionState, Boolean>());

  /** the items created in the transaction, by base descriptor and id */
  Map<GSAItemDescriptor, Map<String, GSAItem>> mCreatedItems =
    new HashMap<GSAItemDescriptor, Map<String, GSAItem>>();

  /** the load batches of the transaction */
  List<LoadBatchSelector> mLoadBatchSelectors;

  /** the item descriptors whose caches were invalidated in the transaction */
  Set<GSAItemDescriptor> mInvalidatedItemDescriptors;

  /** true once the transaction completed */
  boolean mCompleted;

  GSATransaction(GSARepository pRepository, Transaction pTransaction) {
    mRepository = pRepository;
    mTransaction = pTransaction;
  }

  //-------------------------------------
  // lookup

  /** @return the GSATransaction of the repository in the current transaction, created if needed; null outside transactions */
  public static GSATransaction getGSATransaction(GSARepository pRepository) {
    if (pRepository == null)
      return null;
    return getGSATransaction(pRepository, pRepository.currentTransaction());
  }

  /** @return the GSATransaction of the repository in the transaction, created if needed; null for no transaction */
  public static GSATransaction getGSATransaction(GSARepository pRepository, Transaction pTransaction) {
    if (pRepository == null || pTransaction == null)
      return null;
    GSATransaction gt;
    synchronized (sTransactions) {
      Map<GSARepository, GSATransaction> m = sTransactions.get(pTransaction);
      if (m == null) {
        m = new HashMap<GSARepository, GSATransaction>(4);
        sTransactions.put(pTransaction, m);
      }
      gt = m.get(pRepository);
      if (gt != null)
        return gt;
      gt = new GSATransaction(pRepository, pTransaction);
      m.put(pRepository, gt);
    }
    try {
      pTransaction.registerSynchronization(gt);
    }
    catch (RollbackException | IllegalStateException | SystemException exc) {
      // a transaction that is ending: it has no repository state of its own
      gt.forget();
      if (pRepository.isLoggingDebug())
        pRepository.logDebug("GSATransaction: cannot register with " + pTransaction + ": " + exc);
      return null;
    }
    return gt;
  }

  /** @return the GSATransaction of the repository in the current transaction, or null */
  public static GSATransaction findGSATransaction(GSARepository pRepository) {
    if (pRepository == null)
      return null;
    return findGSATransaction(pRepository, pRepository.currentTransaction());
  }

  /** @return the GSATransaction of the repository in the transaction, or null */
  public static GSATransaction findGSATransaction(GSARepository pRepository, Transaction pTransaction) {
    if (pRepository == null || pTransaction == null)
      return null;
    synchronized (sTransactions) {
      Map<GSARepository, GSATransaction> m = sTransactions.get(pTransaction);
      return m == null ? null : m.get(pRepository);
    }
  }

  /** Removes this object from the registry. */
  void forget() {
    synchronized (sTransactions) {
      Map<GSARepository, GSATransaction> m = sTransactions.get(mTransaction);
      if (m != null && m.get(mRepository) == this) {
        m.remove(mRepository);
        if (m.isEmpty())
          sTransactions.remove(mTransaction);
      }
    }
  }

  //-------------------------------------
  // properties

  /** @return the transaction */
  public Transaction getTransaction() {
    return mTransaction;
  }

  /** @return the repository */
  public GSARepository getRepository() {
    return mRepository;
  }

  /**
   * @return true if the items loaded by this transaction keep no state of it (the values go
   * straight to the committed values); the states are kept in this implementation
   */
  public boolean getUseLargeTransactionMemoryOptimization() {
    return false;
  }

  /** Adds a load batch, used while the transaction lasts and dropped when it ends. */
  public void addLoadBatchSelector(LoadBatchSelector pSelector) {
    synchronized (this) {
      if (mLoadBatchSelectors == null)
        mLoadBatchSelectors = new ArrayList<LoadBatchSelector>();
      mLoadBatchSelectors.add(pSelector);
    }
  }

  /**
   * Loads the batch of lazily loaded items that holds the item, if one of the transaction's
   * load batches has it.
   * @return true if a batch was loaded
   */
  boolean loadBatchFor(GSAItem pItem) throws RepositoryException {
    List<LoadBatchSelector> selectors;
    synchronized (this) {
      if (mLoadBatchSelectors == null)
        return false;
      selectors = new ArrayList<LoadBatchSelector>(mLoadBatchSelectors);
    }
    for (LoadBatchSelector selector : selectors) {
      if (selector.getItemDescriptor().areInstances(pItem.getGSAItemDescriptor()) && selector.loadBatchFor(pItem))
        return true;
    }
    return false;
  }

  /** Records that the item cache of the descriptor was invalidated in the transaction. */
  public void addItemDescriptorCacheInvalidated(GSAItemDescriptor pItemDescriptor) {
    synchronized (this) {
      if (mInvalidatedItemDescriptors == null)
        mInvalidatedItemDescriptors = new LinkedHashSet<GSAItemDescriptor>();
      mInvalidatedItemDescriptors.add(pItemDescriptor);
    }
  }

  //-------------------------------------
  // connection

  /**
   * @return the connection of the transaction, opened on first use
   * @exception SQLException if the data source gives none
   */
  public Connection getConnection() throws SQLException {
    synchronized (this) {
      if (mConnection != null && !mConnection.isClosed())
        return mConnection;
      DataSource ds = mRepository.getDataSource();
      if (ds == null)
        throw new SQLException("Repository " + mRepository.getAbsoluteName() + " has no dataSource");
      mConnection = ds.getConnection();
      // a data source that does not take part in transactions is committed here
      mLocalConnection = !(ds instanceof MonitoredDataSource);
      if (mLocalConnection && mConnection.getAutoCommit())
        mConnection.setAutoCommit(false);
      return mConnection;
    }
  }

  /**
   * Hands a connection back: the transaction's connection stays open until the transaction
   * ends; any other connection is closed.
   */
  public void closeConnection(Connection pConnection) throws SQLException {
    if (pConnection == null)
      return;
    synchronized (this) {
      if (pConnection == mConnection)
        return;
    }
    pConnection.close();
  }

  //-------------------------------------
  // items

  /** @return the map of the descriptor's states, created if needed */
  Map<String, ItemTransactionState> getStateMap(GSAItemDescriptor pItemDescriptor) {
    GSAItemDescriptor base = pItemDescriptor.getBaseDescriptor();
    Map<String, ItemTransactionState> m = mStates.get(base);
    if (m == null) {
      m = new LinkedHashMap<String, ItemTransactionState>();
      mStates.put(base, m);
    }
    return m;
  }

  /** Records the state of an item used in the transaction. */
  void addItemState(ItemTransactionState pState) {
    GSAItemDescriptor desc = pState.mItem.getGSAItemDescriptor();
    if (desc == null)
      return;
    pState.mGSATransaction = this;
    synchronized (this) {
      getStateMap(desc).put(pState.mItem.getInternalId(), pState);
      mAllStates.add(pState);
    }
  }

  /** Records an item created in the transaction. */
  void addCreatedItem(GSAItem pItem) {
    GSAItemDescriptor base = pItem.getGSAItemDescriptor().getBaseDescriptor();
    synchronized (this) {
      Map<String, GSAItem> m = mCreatedItems.get(base);
      if (m == null) {
        m = new HashMap<String, GSAItem>();
        mCreatedItems.put(base, m);
      }
      m.put(pItem.getInternalId(), pItem);
    }
  }

  /** @return the item of the id created in the transaction, or null */
  public GSAItem getCreatedItem(GSAItemDescriptor pItemDescriptor, String pId) {
    synchronized (this) {
      Map<String, GSAItem> m = mCreatedItems.get(pItemDescriptor.getBaseDescriptor());
      return m == null ? null : m.get(pId);
    }
  }

  /** @return the stored items of the descriptor the transaction used, by id, or null */
  public Map<String, GSAItem> getItems(GSAItemDescriptor pItemDescriptor) {
    synchronized (this) {
      Map<String, ItemTransactionState> m = mStates.get(pItemDescriptor.getBaseDescriptor());
      if (m == null)
        return null;
      Map<String, GSAItem> items = new HashMap<String, GSAItem>();
      for (Map.Entry<String, ItemTransactionState> e : m.entrySet()) {
        GSAItem item = e.getValue().mItem;
        if (!item.isTransient() && pItemDescriptor.areInstances(item.getGSAItemDescriptor()))
          items.put(e.getKey(), item);
      }
      return items;
    }
  }

  /**
   * @return the stored item of the id that the transaction used and that is not in the item
   * cache any more (so that the transaction keeps seeing the same object), or null
   */
  public GSAItem getCachedItem(GSAItemDescriptor pItemDescriptor, String pId) {
    ItemTransactionState state;
    synchronized (this) {
      Map<String, ItemTransactionState> m = mStates.get(pItemDescriptor.getBaseDescriptor());
      state = (m == null) ? null : m.get(pId);
    }
    if (state == null || state.mItem.isTransient() || state.mItem.isRemoved())
      return null;
    // the item cache's copy, if there is one, is the one to use
    if (state.mItem.isInCache())
      return null;
    if (!state.hasWrites() && !state.isRemoved() && state.getPendingChanges() == null)
      return null;
    return state.mItem;
  }

  /** @return a copy of the states of the transaction */
  List<ItemTransactionState> getStates() {
    synchronized (this) {
      return new ArrayList<ItemTransactionState>(mAllStates);
    }
  }

  //-------------------------------------
  // Synchronization

  /**
   * Adds the items to be added on commit and writes the pending changes of stored items.
   */
  public void beforeCompletion() {
    try {
      // writes may use more items: go on until a pass finds nothing to do
      for (int pass = 0; pass < 10; pass++) {
        boolean work = false;
        for (ItemTransactionState state : getStates()) {
          GSAItem item = state.mItem;
          GSAItemDescriptor desc = item.getGSAItemDescriptor();
          if (state.isRemoved() || item.isRemoved())
            continue;
          if (state.isAddOnCommit() && item.isTransient()) {
            desc.addItem(item);
            work = true;
          }
          else if (!item.isTransient() && !state.isTransient() && !state.isAddInProgress()
                   && state.getPendingChanges() != null && !state.getPendingChanges().isEmpty()) {
            desc.updateItem(item);
            work = true;
          }
        }
        if (!work)
          break;
      }
      if (mLocalConnection && mConnection != null)
        mConnection.commit();
    }
    catch (RepositoryException | SQLException exc) {
      throw new IllegalStateException("Writing the changes of " + mRepository.getAbsoluteName() +
                                      " failed: " + exc, exc);
    }
  }

  /**
   * Updates the item caches from what the transaction did, drops its item states, releases
   * locks and the connection.
   */
  public void afterCompletion(int pStatus) {
    boolean committed = (pStatus == Status.STATUS_COMMITTED);
    mCompleted = true;
    forget();
    try {
      for (ItemTransactionState state : getStates()) {
        GSAItem item = state.mItem;
        try {
          if (committed)
            commitState(state);
          else if (state.mAdded)
            item.setTransient(true);
        }
        catch (RuntimeException exc) {
          if (mRepository.isLoggingError())
            mRepository.logError("Updating the cache of " + item + " after the transaction failed", exc);
        }
        finally {
          state.releaseLock();
          if (item.isTransient() && !state.mAdded && !state.isRemoved())
            item.detachItemTransactionState(mTransaction);
          else
            item.removeItemTransactionState(mTransaction);
        }
      }
      if (mInvalidatedItemDescriptors != null) {
        for (GSAItemDescriptor desc : mInvalidatedItemDescriptors)
          desc.clearTransientItems();
      }
    }
    finally {
      Connection c = mConnection;
      mConnection = null;
      if (c != null) {
        try {
          if (mLocalConnection && !committed)
            c.rollback();
          c.close();
        }
        catch (SQLException exc) {
          if (mRepository.isLoggingDebug())
            mRepository.logDebug("closing the connection of " + this + ": " + exc);
        }
      }
      List<LoadBatchSelector> selectors;
      synchronized (this) {
        mStates.clear();
        mAllStates.clear();
        mCreatedItems.clear();
        selectors = mLoadBatchSelectors;
        mLoadBatchSelectors = null;
      }
      if (selectors != null)
        for (LoadBatchSelector selector : selectors)
          selector.expire();
    }
  }

  /** Applies the work of a committed transaction to the item and the caches. */
  void commitState(ItemTransactionState pState) {
    GSAItem item = pState.mItem;
    GSAItemDescriptor desc = item.getGSAItemDescriptor();
    if (pState.isRemoved()) {
      if (!item.isTransient()) {
        item.setRemoved(true);
        item.removeCurrentProperties(true);
        ItemCache.removeItem(item, true);
      }
      return;
    }
    // an added item that is kept in memory only: its changes become its values
    boolean inMemory = pState.isTransient() && !item.isTransient();
    if (inMemory)
      pState.updatePendingChanges();
    if (pState.mAdded) {
      pState.applyWrittenValues();
      if (!pState.isTransient() || desc.getPrimaryTable() == null)
        pState.cacheAddedItem();
    }
    else if (pState.mUpdated || inMemory) {
      pState.applyWrittenValues();
    }
  }

  public String toString() {
    return "GSATransaction(" + mRepository.getAbsoluteName() + ", " + mTransaction + ")";
  }
}
