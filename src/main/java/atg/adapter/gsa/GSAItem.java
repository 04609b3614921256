package atg.adapter.gsa;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.Transaction;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.RemovedItemException;
import atg.repository.Repository;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.ScopedPropertyDescriptor;

/**
 * An item of the SQL repository. The item holds the shared, committed property values
 * ("current properties", the item cache's copy of the row) and one ItemTransactionState per
 * transaction that uses it, which holds what that transaction loaded and changed. Reads look
 * at the transaction's pending changes first, then at the values the transaction loaded or
 * wrote, then at the current properties, and load the property's group from the database
 * when none of them has it.
 */
public class GSAItem extends RepositoryItemImpl implements RepositoryChangedItem {

  static final long serialVersionUID = 1L;

  /** Key of the state used outside any transaction. */
  static final Object NO_TRANSACTION = "no-transaction";

  /** The gSAItemDescriptor property. */
  protected GSAItemDescriptor mGSAItemDescriptor;

  /** The currentItemDescriptor property. */
  protected GSAItemDescriptor mCurrentItemDescriptor;

  /** The removeInProgress property. */
  protected boolean mRemoveInProgress;

  /** The removed property. */
  protected boolean mRemoved;

  /** The wrappedItemInternal property. */
  protected GSAItem mWrappedItemInternal;

  /** The updateReferencesFlag property. */
  protected boolean mUpdateReferencesFlag = true;

  /** true if the item may not exist any more and must be checked in the database */
  boolean mAmbiguousExistence;

  /** an identity hash code, for debugging output */
  protected Object mPrintHashcode;

  /** the raw id of the item */
  GSAId mRawRepositoryId;

  /** the committed (cached) property values, by property name; null values are NULL_OBJECT */
  transient Map<String, Object> mCurrentProperties = new ConcurrentHashMap<String, Object>();

  /** the state of each transaction using the item, keyed by transaction */
  transient Map<Object, ItemTransactionState> mStates = new HashMap<Object, ItemTransactionState>(4);

  /** names of the properties prefetched by a query */
  transient Set<String> mPrecachedProperties;

  /** true while the item is being checked out (versioning) */
  boolean mBeingCheckedOut;

  /** Creates an empty item; the subclasses' no-argument form. */
  public GSAItem() {
    super();
    mPrintHashcode = Integer.toHexString(System.identityHashCode(this));
  }

  /**
   * Creates an item of a descriptor.
   * @param pItemDescriptor the item descriptor
   * @param pId the raw id
   * @param pTransient true if the item is not (yet) stored
   * @param pTransaction the transaction the item is created in, or null
   */
  public GSAItem(GSAItemDescriptor pItemDescriptor, GSAId pId, boolean pTransient, Transaction pTransaction) {
    super(pId == null ? null : pId.toString(), pItemDescriptor);
    mGSAItemDescriptor = pItemDescriptor;
    mCurrentItemDescriptor = pItemDescriptor;
    mRawRepositoryId = pId;
    setTransient(pTransient);
    mPrintHashcode = Integer.toHexString(System.identityHashCode(this));
  }

  /** Restores the maps that are not serialized: the item comes back without cached values. */
  private void readObject(java.io.ObjectInputStream pIn) throws java.io.IOException, ClassNotFoundException {
    pIn.defaultReadObject();
    mCurrentProperties = new ConcurrentHashMap<String, Object>();
    mStates = new HashMap<Object, ItemTransactionState>(4);
  }

  //-------------------------------------
  // descriptors and ids

  /** @return the item descriptor of the item */
  public GSAItemDescriptor getGSAItemDescriptor() {
    return mGSAItemDescriptor;
  }

  /** Sets the item descriptor of the item. */
  public void setGSAItemDescriptor(GSAItemDescriptor pGSAItemDescriptor) {
    mGSAItemDescriptor = pGSAItemDescriptor;
    setItemDescriptor(pGSAItemDescriptor);
  }

  /** Sets the descriptor the item currently has (its subtype). */
  public void setCurrentItemDescriptor(GSAItemDescriptor pCurrentItemDescriptor) {
    mCurrentItemDescriptor = pCurrentItemDescriptor;
  }

  public RepositoryItemDescriptor getItemDescriptor() {
    if (mGSAItemDescriptor != null)
      return mGSAItemDescriptor;
    return super.getItemDescriptor();
  }

  public Repository getRepository() {
    Repository r = super.getRepository();
    if (r == null && mGSAItemDescriptor != null)
      r = mGSAItemDescriptor.getRepository();
    return r;
  }

  /** @return the id of the item as the caches key it */
  public String getInternalId() {
    if (mRawRepositoryId != null)
      return mRawRepositoryId.toString();
    return getRepositoryId();
  }

  /** @return the raw (column valued) id of the item */
  public GSAId getRawRepositoryId() {
    if (mRawRepositoryId == null && getRepositoryId() != null && mGSAItemDescriptor != null)
      mRawRepositoryId = mGSAItemDescriptor.generateGSAId(getRepositoryId());
    return mRawRepositoryId;
  }

  /** @return the item this item hands its work to, or null */
  public GSAItem getWrappedItem() {
    return mWrappedItemInternal;
  }

  /** Sets the item this item hands its work to. */
  public void setWrappedItemInternal(GSAItem pWrappedItemInternal) {
    mWrappedItemInternal = pWrappedItemInternal;
  }

  //-------------------------------------
  // flags

  public boolean isAmbiguousExistence() {
    return mAmbiguousExistence;
  }

  public void setAmbiguousExistence(boolean pAmbiguousExistence) {
    mAmbiguousExistence = pAmbiguousExistence;
  }

  public boolean isRemoved() {
    return mRemoved;
  }

  public void setRemoved(boolean pRemoved) {
    mRemoved = pRemoved;
  }

  /**
   * @return true if the item was removed, either for every transaction or in the state of the
   * current transaction
   */
  public boolean isRemovedInternal() {
    if (mRemoved)
      return true;
    ItemTransactionState state = lookupItemTransactionState();
    return state != null && state.isRemoved();
  }

  public boolean getRemoveInProgress() {
    return mRemoveInProgress;
  }

  public void setRemoveInProgress(boolean pRemoveInProgress) {
    mRemoveInProgress = pRemoveInProgress;
  }

  public boolean getUpdateReferencesFlag() {
    return mUpdateReferencesFlag;
  }

  public void setUpdateReferencesFlag(boolean pUpdateReferencesFlag) {
    mUpdateReferencesFlag = pUpdateReferencesFlag;
  }

  /** Marks the item as being checked out, so that its changes are not tracked as edits. */
  public void setBeingCheckedOut(boolean pBeingCheckedOut) {
    mBeingCheckedOut = pBeingCheckedOut;
  }

  /** @return true if the item is the one its descriptor's item cache holds for its id */
  public boolean isInCache() {
    GSAItemDescriptor desc = getGSAItemDescriptor();
    if (desc == null)
      return false;
    return desc.getItemCache().getItem(getInternalId(), false) == this;
  }

  /** Records that a query prefetched the value of the property. */
  public void addPrecachedProperty(GSAPropertyDescriptor pProperty) {
    synchronized (this) {
      if (mPrecachedProperties == null)
        mPrecachedProperties = new HashSet<String>();
      mPrecachedProperties.add(pProperty.getName());
    }
  }

  //-------------------------------------
  // transaction states

  /** @return the transaction of the calling thread, or null */
  Transaction currentTransaction() {
    GSAItemDescriptor desc = getGSAItemDescriptor();
    if (desc == null || desc.getGSARepository() == null)
      return null;
    return desc.getGSARepository().currentTransaction();
  }

  /** @return the state of the current transaction, without creating one */
  public ItemTransactionState lookupItemTransactionState() {
    return lookupItemTransactionState(currentTransaction());
  }

  /** @return the state of the transaction (null: outside transactions), without creating one */
  public ItemTransactionState lookupItemTransactionState(Transaction pTransaction) {
    synchronized (this) {
      return mStates.get(pTransaction == null ? NO_TRANSACTION : pTransaction);
    }
  }

  /** @return the number of transaction states of the item */
  public int getNumTransactions() {
    synchronized (this) {
      return mStates.size();
    }
  }

  /** Registers the state of a transaction. */
  public void putItemTransactionState(Transaction pTransaction, ItemTransactionState pState) {
    synchronized (this) {
      if (pTransaction == null)
        pTransaction = pState.mTransaction;
      mStates.put(pTransaction == null ? NO_TRANSACTION : pTransaction, pState);
    }
    if (pState.mGSATransaction != null)
      pState.mGSATransaction.addItemState(pState);
  }

  /** Forgets the state of a transaction. */
  public void removeItemTransactionState(Transaction pTransaction) {
    synchronized (this) {
      mStates.remove(pTransaction == null ? NO_TRANSACTION : pTransaction);
    }
  }

  /**
   * Keeps the state of an ended transaction as the state outside transactions: a transient
   * item that was not added keeps the values set on it.
   */
  void detachItemTransactionState(Transaction pTransaction) {
    synchronized (this) {
      ItemTransactionState state = mStates.remove(pTransaction == null ? NO_TRANSACTION : pTransaction);
      if (state != null) {
        state.mTransaction = null;
        state.mGSATransaction = null;
        mStates.put(NO_TRANSACTION, state);
      }
    }
  }

  /** Forgets every transaction state. */
  public void clearItemTransactionStates() {
    synchronized (this) {
      mStates.clear();
    }
  }

  /** @return the state of the current transaction, created if needed */
  public ItemTransactionState getItemTransactionState(boolean pReadWrite)
    throws RepositoryException {
    return getItemTransactionState(pReadWrite, null, true);
  }

  /** @return the state of the transaction (null: the current one), created if needed */
  public ItemTransactionState getItemTransactionState(boolean pReadWrite, Transaction pTransaction)
    throws RepositoryException {
    return getItemTransactionState(pReadWrite, pTransaction, true);
  }

  /** Returns the state of the current transaction, without the checks of getItemTransactionState. */
  public ItemTransactionState getItemTransactionStateUnchecked(boolean pReadWrite)
    throws RepositoryException {
    return getItemTransactionStateUnchecked(pReadWrite, null, false);
  }

  /** Returns the state of the given transaction (null: the current one), without the removal check. */
  public ItemTransactionState getItemTransactionStateUnchecked(boolean pReadWrite, Transaction pTransaction, boolean pCheck)
    throws RepositoryException {
    return getItemTransactionState(pReadWrite, pTransaction, pCheck);
  }

  /**
   * Returns the state of the given transaction (null: the current one), creating it. Outside a
   * transaction only a transient item has a state (it keeps the values set before the item is
   * added); other items get null. With pReadWrite in locked cache mode, the transaction takes
   * the write lock of the item.
   * @param pReadWrite true if the item is to be changed
   * @param pTransaction the transaction, or null for the current one
   * @param pCheck true to throw RemovedItemException for an item removed for everybody
   * @exception RepositoryException if the write lock is not granted within the lock timeout
   */
  public ItemTransactionState getItemTransactionState(boolean pReadWrite, Transaction pTransaction, boolean pCheck)
    throws RepositoryException {
    if (mWrappedItemInternal != null)
      return mWrappedItemInternal.getItemTransactionState(pReadWrite, pTransaction, pCheck);
    if (pCheck && mRemoved)
      throw new RemovedItemException("Item was removed: " + this);
    Transaction tr = pTransaction;
    if (tr == null)
      tr = currentTransaction();
    ItemTransactionState state;
    synchronized (this) {
      state = mStates.get(tr == null ? NO_TRANSACTION : tr);
      if (state == null && isTransient() && !mStates.isEmpty()) {
        // a transient item keeps its values until it is added: hand the state on
        Iterator<ItemTransactionState> iter = mStates.values().iterator();
        state = iter.next();
        mStates.clear();
        state.mTransaction = tr;
        mStates.put(tr == null ? NO_TRANSACTION : tr, state);
        state.mGSATransaction = null;
      }
      if (state == null) {
        if (tr == null && !isTransient())
          return null;
        state = new ItemTransactionState(this, tr);
        mStates.put(tr == null ? NO_TRANSACTION : tr, state);
      }
    }
    if (tr != null && state.mGSATransaction == null) {
      GSARepository repository = getGSAItemDescriptor().getGSARepository();
      state.mGSATransaction = GSATransaction.getGSATransaction(repository, tr);
      if (state.mGSATransaction != null)
        state.mGSATransaction.addItemState(state);
    }
    if (pReadWrite)
      state.acquireWriteLock();
    return state;
  }

  /** @return the states of all transactions using the item */
  List<ItemTransactionState> getItemTransactionStates() {
    synchronized (this) {
      return new ArrayList<ItemTransactionState>(mStates.values());
    }
  }

  //-------------------------------------
  // current (committed) properties

  /** @return the committed value of the property (NULL_OBJECT for null), or null if not cached */
  public Object getCurrentProperty(RepositoryPropertyDescriptor pProperty) {
    if (pProperty == null)
      return null;
    return mCurrentProperties.get(pProperty.getName());
  }

  /** Sets the committed value of the property; a null value forgets it. */
  public void setCurrentProperty(RepositoryPropertyDescriptor pProperty, Object pValue) {
    if (pValue == null)
      mCurrentProperties.remove(pProperty.getName());
    else
      mCurrentProperties.put(pProperty.getName(), pValue);
  }

  /** Sets the committed value of the property. */
  public void setCurrentProperty(GSAPropertyDescriptor pProperty, Object pValue) {
    setCurrentProperty((RepositoryPropertyDescriptor) pProperty, pValue);
  }

  /**
   * Sets the committed value of the property.
   * @param pStoreNull true to store a null value as NULL_OBJECT rather than forget the value
   */
  public void setCurrentProperty(GSAPropertyDescriptor pProperty, Object pValue, boolean pStoreNull) {
    if (pValue == null && pStoreNull)
      pValue = NULL_OBJECT;
    setCurrentProperty((RepositoryPropertyDescriptor) pProperty, pValue);
  }

  /**
   * Forgets the committed property values, so that they are loaded again, and the values the
   * open transactions loaded (not their changes).
   * @param pRemoveTransientProperties true to forget also the values of properties that are not
   * stored in a table
   */
  public void removeCurrentProperties(boolean pRemoveTransientProperties) {
    if (pRemoveTransientProperties) {
      mCurrentProperties.clear();
    }
    else {
      Iterator<String> iter = mCurrentProperties.keySet().iterator();
      while (iter.hasNext()) {
        String name = iter.next();
        if (!isTransientProperty(name))
          iter.remove();
      }
    }
    synchronized (this) {
      mPrecachedProperties = null;
      for (ItemTransactionState state : mStates.values())
        state.clearCachedValues();
    }
  }

  /** @return true if the property is kept in memory only (no table) */
  boolean isTransientProperty(String pName) {
    RepositoryItemDescriptor desc = getItemDescriptor();
    if (desc == null)
      return false;
    DynamicPropertyDescriptor pd = desc.getPropertyDescriptor(pName);
    return pd instanceof GSAPropertyDescriptor ? ((GSAPropertyDescriptor) pd).getTable() == null : pd != null;
  }

  /** @return true if the committed values of the default properties are cached */
  public boolean hasDefaultData() {
    GSAItemDescriptor desc = getGSAItemDescriptor();
    if (desc != null && desc.isDisabledCacheMode())
      return true;
    return !mCurrentProperties.isEmpty();
  }

  /** Copies the committed values to the external cache of the item descriptor, if it has one. */
  public void copyCurrentPropertiesToExternalCache() {
    GSAItemDescriptor desc = getGSAItemDescriptor();
    if (desc == null)
      return;
    GSAExternalItemCache external = desc.getItemCache().getExternalItemCache();
    if (external != null)
      external.putItem(this);
  }

  /** @return a copy of the committed values, by property name */
  Map<String, Object> getCurrentProperties() {
    return new HashMap<String, Object>(mCurrentProperties);
  }

  /** Adds the committed values the item does not have yet. */
  void addCurrentProperties(Map<String, Object> pValues) {
    for (Map.Entry<String, Object> e : pValues.entrySet())
      mCurrentProperties.putIfAbsent(e.getKey(), e.getValue());
  }

  /**
   * @return true if values loaded for the transaction state may become the committed values:
   * the cache is not disabled and the transaction has not written the item
   */
  boolean canCacheCurrentValues(ItemTransactionState pState) {
    GSAItemDescriptor desc = getGSAItemDescriptor();
    if (desc != null && desc.isDisabledCacheMode())
      return false;
    if (isTransient())
      return false;
    return pState == null || !pState.hasWrites();
  }

  /**
   * Stores a loaded value in the item's cache for the given transaction state; returns true if
   * the value became the committed (shared) value as well.
   */
  public boolean setPropertyValueInCache(ItemTransactionState pState, GSAPropertyDescriptor pProperty,
                                         Object pValue) {
    if (pValue == null)
      pValue = NULL_OBJECT;
    if (pState != null)
      pState.setCachedPropertyValue(pProperty, pValue);
    if (canCacheCurrentValues(pState)) {
      mCurrentProperties.put(pProperty.getName(), pValue);
      return true;
    }
    if (pState == null) {
      // disabled cache: keep the value for the current transaction only
      try {
        ItemTransactionState state = getItemTransactionStateUnchecked(false);
        if (state != null)
          state.setCachedPropertyValue(pProperty, pValue);
      }
      catch (RepositoryException exc) {
        throw new RuntimeException(exc);
      }
    }
    return false;
  }

  /**
   * Stores a value of the property without making it a change: in the state of the current
   * transaction and, where allowed, as the committed value.
   */
  public void setPropertyValueInCache(RepositoryPropertyDescriptor pProperty, Object pValue) {
    ItemTransactionState state = lookupItemTransactionState();
    if (pProperty instanceof GSAPropertyDescriptor) {
      setPropertyValueInCache(state, (GSAPropertyDescriptor) pProperty, pValue);
      return;
    }
    if (pValue == null)
      pValue = NULL_OBJECT;
    if (state != null)
      state.setCachedPropertyValue(pProperty, pValue);
    else
      mCurrentProperties.put(pProperty.getName(), pValue);
  }

  /** Forgets the value kept for the property. */
  public void removePropertyValueFromCache(RepositoryPropertyDescriptor pProperty) {
    mCurrentProperties.remove(pProperty.getName());
    ItemTransactionState state = lookupItemTransactionState();
    if (state != null)
      state.removeCachedPropertyValue(pProperty);
  }

  /**
   * Stores the default values of the properties, for a table that has no row for the item
   * (empty collections for multi-valued properties).
   * @return true if the values became the committed values
   */
  public boolean setDefaultPropertiesInCache(ItemTransactionState pState, Set pProperties) {
    boolean current = false;
    for (Object o : pProperties) {
      GSAPropertyDescriptor pd = (GSAPropertyDescriptor) o;
      if (setPropertyValueInCache(pState, pd, getEmptyValue(pd)))
        current = true;
    }
    return current;
  }

  /** @return the value of a property with no row: its default, or an empty collection */
  static Object getEmptyValue(RepositoryPropertyDescriptor pProperty) {
    Class<?> type = pProperty.getPropertyType();
    if (type != null) {
      if (List.class.isAssignableFrom(type))
        return new ArrayList<Object>();
      if (Set.class.isAssignableFrom(type))
        return new LinkedHashSet<Object>();
      if (Map.class.isAssignableFrom(type))
        return new HashMap<Object, Object>();
      if (type.isArray())
        return java.lang.reflect.Array.newInstance(type.getComponentType(), 0);
    }
    Object def = pProperty.getDefaultValue();
    return def == null ? NULL_OBJECT : def;
  }

  /** @return the value the state has cached for the property (not its pending change) */
  public Object getCachedPropertyValue(ItemTransactionState pState, GSAPropertyDescriptor pProperty) {
    if (pState != null)
      return pState.getCachedPropertyValue(pProperty);
    return getCurrentProperty(pProperty);
  }

  //-------------------------------------
  // property values

  /** @return the property descriptor of the name, or null */
  RepositoryPropertyDescriptor findPropertyDescriptor(String pPropertyName) {
    RepositoryItemDescriptor desc = getItemDescriptor();
    if (desc == null)
      return null;
    // the SQL item descriptor's lookup also finds the repository's group properties
    DynamicPropertyDescriptor pd = (desc instanceof GSAItemDescriptor) ?
      ((GSAItemDescriptor) desc).getRepositoryPropertyDescriptor(pPropertyName) : desc.getPropertyDescriptor(pPropertyName);
    return (pd instanceof RepositoryPropertyDescriptor) ? (RepositoryPropertyDescriptor) pd : null;
  }

  public Object getPropertyValue(String pPropertyName) {
    if (mWrappedItemInternal != null)
      return mWrappedItemInternal.getPropertyValue(pPropertyName);
    RepositoryPropertyDescriptor pd = findPropertyDescriptor(pPropertyName);
    if (pd == null)
      return super.getPropertyValue(pPropertyName);
    return getPropertyValue(pd);
  }

  /**
   * Returns the value of the property, loading it if needed.
   */
  public Object getPropertyValue(RepositoryPropertyDescriptor pPropertyDescriptor) {
    if (mWrappedItemInternal != null)
      return mWrappedItemInternal.getPropertyValue(pPropertyDescriptor);
    Object idValue = getIdPropertyValue(pPropertyDescriptor);
    if (idValue != null)
      return idValue;
    Object raw = getRawPropertyValue(pPropertyDescriptor);
    Object value = resolveReferences(pPropertyDescriptor, pPropertyDescriptor.getPropertyValue(this, raw));
    // the map of a map table is handed out as a copy that records the changes made to it in
    // place as changes of the property, unless it is this transaction's change already
    if (value instanceof Map && !isTransient() && pPropertyDescriptor instanceof GSAPropertyDescriptor
        && ((GSAPropertyDescriptor) pPropertyDescriptor).getTable() instanceof MapTable) {
      ItemTransactionState state = lookupItemTransactionState();
      if (state == null || state.getPendingChanges() == null || state.getPendingChanges().get(pPropertyDescriptor) != raw)
        value = new ChangeAwareMap(new HashMap((Map) value), this, pPropertyDescriptor.getName());
    }
    return value;
  }

  /** @return the value of an id property (or id part), or null for other properties */
  Object getIdPropertyValue(RepositoryPropertyDescriptor pProperty) {
    GSAItemDescriptor desc = getGSAItemDescriptor();
    GSAId id = getRawRepositoryId();
    if (desc == null || id == null)
      return null;
    if (pProperty == desc.getIdProperty() || pProperty.isIdProperty()) {
      Object[] values = id.getValues();
      return (values != null && values.length == 1) ? values[0] : getRepositoryId();
    }
    // a property of one id column of a key of several columns: that column's value
    String[] cols = (pProperty instanceof GSAPropertyDescriptor) ? ((GSAPropertyDescriptor) pProperty).getColumnNames() : null;
    Table primary = desc.getPrimaryTable();
    if (cols != null && cols.length == 1 && primary != null && ((GSAPropertyDescriptor) pProperty).getTable() == primary) {
      String[] ids = primary.getIdColumnNames();
      Object[] values = id.getValues();
      for (int i = 0; ids != null && values != null && i < ids.length && i < values.length; i++)
        if (ids[i].equalsIgnoreCase(cols[0]))
          return values[i];
    }
    return null;
  }

  /**
   * Returns the stored value of the property as the current transaction sees it (NULL_OBJECT
   * for a null value, null for no value), loading it from the database if needed.
   */
  Object getRawPropertyValue(RepositoryPropertyDescriptor pProperty) {
    GSAItemDescriptor desc = getGSAItemDescriptor();
    GSARepository repository = desc.getGSARepository();
    Transaction tr = repository.currentTransaction();
    ItemTransactionState state;
    try {
      state = isTransient() ? getItemTransactionState(false, tr, false) : lookupItemTransactionState(tr);
    }
    catch (RepositoryException exc) {
      throw new RuntimeException(exc);
    }
    if (state != null) {
      Object v = state.getPropertyValue(pProperty);
      if (v != null)
        return v;
    }
    else if (!isTransient() && !desc.isDisabledCacheMode()) {
      Object v = mCurrentProperties.get(pProperty.getName());
      if (v != null)
        return v;
    }
    if (!(pProperty instanceof GSAPropertyDescriptor) || ((GSAPropertyDescriptor) pProperty).getTable() == null)
      return null;
    if (isTransient() || mRemoved)
      return null;
    // load the property's group in a transaction
    Transaction ensured = null;
    boolean commit = false;
    if (tr == null) {
      ensured = repository.ensureTransaction();
      commit = (ensured == null);
    }
    try {
      state = getItemTransactionState(false, null, false);
      if (state == null)
        return null;
      Object v = state.getPropertyValue(pProperty);
      if (v != null)
        return v;
      // a lazily loaded item: load the batch it belongs to
      if (state.mGSATransaction != null && state.mGSATransaction.loadBatchFor(this)) {
        state = getItemTransactionState(false, null, false);
        v = state.getPropertyValue(pProperty);
        if (v != null)
          return v;
      }
      GSAPropertyDescriptor gpd = (GSAPropertyDescriptor) pProperty;
      if (gpd.getGroupProperties() != null)
        desc.loadProperty(this, gpd, state);
      else
        desc.loadProperties(this, new GSAPropertyDescriptor[] { gpd }, state);
      return state.getPropertyValue(pProperty);
    }
    catch (RepositoryException exc) {
      throw new RuntimeException(exc);
    }
    finally {
      if (commit)
        repository.commitTransaction();
    }
  }

  /**
   * Turns ids held for reference properties into the items they name.
   */
  Object resolveReferences(RepositoryPropertyDescriptor pProperty, Object pValue) {
    if (pValue == null || pValue instanceof RepositoryItem)
      return pValue;
    RepositoryItemDescriptor ref = pProperty.getPropertyItemDescriptor();
    if (ref != null)
      return isId(pValue) ? lookupItem(ref, pValue) : pValue;
    ref = pProperty.getComponentItemDescriptor();
    if (ref == null)
      return pValue;
    if (pValue instanceof Collection) {
      Collection<?> c = (Collection<?>) pValue;
      boolean ids = false;
      for (Object o : c)
        if (isId(o)) {
          ids = true;
          break;
        }
      if (!ids)
        return pValue;
      Collection<Object> items = (pValue instanceof Set) ? new LinkedHashSet<Object>() : new ArrayList<Object>(c.size());
      for (Object o : c)
        items.add(isId(o) ? lookupItem(ref, o) : o);
      return items;
    }
    if (pValue instanceof Map) {
      Map<?, ?> m = (Map<?, ?>) pValue;
      boolean ids = false;
      for (Object o : m.values())
        if (isId(o)) {
          ids = true;
          break;
        }
      if (!ids)
        return pValue;
      Map<Object, Object> items = new HashMap<Object, Object>();
      for (Map.Entry<?, ?> e : m.entrySet())
        items.put(e.getKey(), isId(e.getValue()) ? lookupItem(ref, e.getValue()) : e.getValue());
      return items;
    }
    return pValue;
  }

  static boolean isId(Object pValue) {
    return pValue instanceof GSAId || pValue instanceof String;
  }

  /** @return the item of the referenced descriptor with the id */
  Object lookupItem(RepositoryItemDescriptor pDescriptor, Object pId) {
    try {
      if (pDescriptor instanceof GSAItemDescriptor) {
        GSAItemDescriptor d = (GSAItemDescriptor) pDescriptor;
        GSAId id = (pId instanceof GSAId) ? (GSAId) pId : d.generateGSAId(pId.toString());
        return d.getItem(id, false);
      }
      return pDescriptor.getRepository().getItem(pId.toString(), pDescriptor.getItemDescriptorName());
    }
    catch (RepositoryException exc) {
      throw new RuntimeException(exc);
    }
  }

  /**
   * Sets the value of the property as a change of the current transaction. Outside a
   * transaction the change of a stored item is written at once.
   */
  public void setPropertyValue(String pPropertyName, Object pPropertyValue) {
    if (mWrappedItemInternal != null) {
      mWrappedItemInternal.setPropertyValue(pPropertyName, pPropertyValue);
      return;
    }
    RepositoryPropertyDescriptor pd = findPropertyDescriptor(pPropertyName);
    if (pd == null) {
      super.setPropertyValue(pPropertyName, pPropertyValue);
      return;
    }
    if (!(pd instanceof GSAPropertyDescriptor) || pd instanceof ScopedPropertyDescriptor) {
      // a property descriptor of its own computes where the value goes
      pd.setPropertyValue(this, pPropertyValue);
      return;
    }
    // the changes another item's (or property's) map recorded do not apply here: all of it does
    if (pPropertyValue instanceof ChangeAwareMap && !((ChangeAwareMap) pPropertyValue).isValueOf(this, pPropertyName))
      pPropertyValue = new HashMap((Map) pPropertyValue);
    GSAItemDescriptor desc = getGSAItemDescriptor();
    GSARepository repository = desc.getGSARepository();
    Transaction tr = repository.currentTransaction();
    if (tr == null && !isTransient()) {
      Transaction ensured = repository.ensureTransaction();
      boolean done = false;
      try {
        ItemTransactionState state = getItemTransactionState(true, null, true);
        state.setPropertyValue(pd, pPropertyValue);
        desc.updateItem(this);
        done = true;
      }
      catch (RepositoryException exc) {
        throw new IllegalArgumentException(exc.toString(), exc);
      }
      finally {
        if (ensured == null) {
          if (!done)
            repository.rollback();
          repository.commitTransaction();
        }
      }
      return;
    }
    try {
      getItemTransactionState(true, tr, true).setPropertyValue(pd, pPropertyValue);
    }
    catch (RepositoryException exc) {
      throw new IllegalArgumentException(exc.toString(), exc);
    }
  }

  /**
   * Returns the value the property had before the changes of the current transaction.
   */
  public Object getOldPropertyValue(RepositoryPropertyDescriptor pPropertyDescriptor) {
    ItemTransactionState state = lookupItemTransactionState();
    Object raw = null;
    if (state != null)
      raw = state.getCachedPropertyValue(pPropertyDescriptor);
    if (raw == null)
      raw = mCurrentProperties.get(pPropertyDescriptor.getName());
    if (raw == null) {
      if (state != null && state.getPendingChanges() != null
          && state.getPendingChanges().containsKey(pPropertyDescriptor))
        return null;
      return getPropertyValue(pPropertyDescriptor);
    }
    return pPropertyDescriptor.getPropertyValue(this, raw);
  }

  public Collection<String> getStoredPropertyNames() {
    Set<String> names = new LinkedHashSet<String>(mCurrentProperties.keySet());
    ItemTransactionState state = lookupItemTransactionState();
    if (state != null)
      names.addAll(state.getStoredPropertyNames());
    return names;
  }

  public boolean equals(Object pOther) {
    if (this == pOther)
      return true;
    if (!(pOther instanceof GSAItem))
      return false;
    GSAItem o = (GSAItem) pOther;
    String id = getInternalId();
    if (id == null || !id.equals(o.getInternalId()))
      return false;
    GSAItemDescriptor d1 = getGSAItemDescriptor(), d2 = o.getGSAItemDescriptor();
    if (d1 == null || d2 == null)
      return d1 == d2;
    return d1.getBaseDescriptor() == d2.getBaseDescriptor();
  }

  public int hashCode() {
    String id = getInternalId();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public String toString() {
    GSAItemDescriptor d = getGSAItemDescriptor();
    return (d == null ? "item" : d.getItemDescriptorName()) + ":" + getInternalId();
  }
}
