package atg.adapter.gsa;
import atg.adapter.gsa.query.Builder;
import atg.beans.DynamicBeanInfo;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.transaction.Transaction;

/**
 * Item descriptor for the GSA adapter. It keeps content-path settings, cascade property lists and
 * a weakly held cache of transient items, which is shared across a descriptor hierarchy.
 */
public class GSAItemDescriptor extends ItemDescriptorImpl implements Serializable, Constants,
        RepositoryItemDescriptorContainer, Comparable<Object>, ContentPropertyItemDescriptor,
        DynamicRepositoryItemDescriptor {

  /**
   * Table order matters: generateSQL emits tables in this order and generateDropSQL in reverse.
   */
  transient Table[] mTables = new Table[0];

  /**
   * Adds any transient items referenced by the given properties to the repository of the
   * referenced descriptor. The item then points at whatever item addItem returned. Null values are
   * skipped. A non-item value whose property has no component descriptor is left alone.
   */
  protected void addReferencedItems(GSAItem pItem, RepositoryPropertyDescriptor[] pDescs) throws RepositoryException {
    for (int i=0; i < pDescs.length; i++) {
      Object o = pItem.getPropertyValue(pDescs[i].getName());
      if (o == null) continue;

      if (o instanceof MutableRepositoryItem) {
        MutableRepositoryItem mref = (MutableRepositoryItem) o;
        if (mref.isTransient()) {
          // The item is added to the referenced descriptor's repository, which need not be this
          // one.
          RepositoryItem newItem = ((MutableRepository)pDescs[i].getPropertyItemDescriptor().getRepository()).addItem(mref);
          // The reference is swapped only when addItem returned another object under another id. A
          // different object with the same id leaves the original in place.
          if (newItem != mref && !newItem.getRepositoryId().equals(mref.getRepositoryId())) {
            // A read-only property keeps its old reference even when the stored item differs.
            if (pDescs[i].isWritable()) {
              pItem.setPropertyValue(pDescs[i].getName(), newItem);
            }
          }
        }
      } else {
        if (pDescs[i].getComponentItemDescriptor() != null) {
          MutableRepository fr = (MutableRepository)pDescs[i].getComponentItemDescriptor().getRepository();
          if (o instanceof List) {
            List origList = (List)o;
            // Iterate a copy so that writes to the live list cannot disturb the loop. Indexes
            // match because set() keeps the size unchanged.
            List<RepositoryItem> l = new ArrayList<RepositoryItem>(origList);
            int size = l.size();
            for (int j=0; j < size; j++) {
              RepositoryItem ref = l.get(j);
              if (ref.isTransient()) {
                RepositoryItem newItem = fr.addItem((MutableRepositoryItem) ref);
                if (newItem != ref && !newItem.getRepositoryId().equals(ref.getRepositoryId())) {
                  origList.set(j, newItem);
                }
              }
            }
          } else if (o instanceof Map) {
            Map origMap = (Map)o;
            // Iterate a copy. The replacement put goes to the live map under an existing key.
            Map<Object,RepositoryItem> m = new HashMap<Object,RepositoryItem>(origMap);
            Iterator<java.util.Map.Entry<Object,RepositoryItem>> entries = m.entrySet().iterator();
            while (entries.hasNext()) {
              Map.Entry<Object,RepositoryItem> ent = entries.next();
              RepositoryItem ref = ent.getValue();
              if (ref.isTransient()) {
                RepositoryItem newItem = fr.addItem((MutableRepositoryItem) ref);
                if (newItem != ref && !newItem.getRepositoryId().equals(ref.getRepositoryId())) {
                  origMap.put(ent.getKey(), newItem);
                }
              }
            }
          } else if (o instanceof Set) {
            Set origSet = (Set)o;
            // Sets have no positional replace. Old items are removed during the loop over a copy,
            // and new ones are added only after it, so the set being iterated is never changed.
            Set<RepositoryItem> s = new HashSet<RepositoryItem>(origSet);
            Set<RepositoryItem> toAdd = null;
            Iterator<RepositoryItem> it = s.iterator();
            while (it.hasNext()) {
              RepositoryItem ref = it.next();
              if (ref.isTransient()) {
                RepositoryItem newItem = fr.addItem((MutableRepositoryItem) ref);
                if (newItem != ref && !newItem.getRepositoryId().equals(ref.getRepositoryId())) {
                  if (toAdd == null) {
                    toAdd = new HashSet<RepositoryItem>();
                  }
                  toAdd.add(newItem);
                  origSet.remove(ref);
                }
              }
            }
            // toAdd stays null unless something was replaced, so unchanged sets cost no extra
            // allocation.
            if (toAdd != null) {
              origSet.addAll(toAdd);
            }
          } else if (o instanceof RepositoryItem[]) {
            RepositoryItem[] refs = (RepositoryItem[])o;
            boolean anyChanged = false;
            for (int j=0; j < refs.length; j++) {
              if (refs[j].isTransient()) {
                RepositoryItem newItem = fr.addItem((MutableRepositoryItem) refs[j]);
                if (newItem != refs[j] && !newItem.getRepositoryId().equals(refs[j].getRepositoryId())) {
                  anyChanged = true;
                  refs[j] = newItem;
                }
              }
            }
            // The array was changed in place. Setting it again records the change on the item, and
            // only when at least one element was replaced.
            if (anyChanged) {
              pItem.setPropertyValue(pDescs[i].getName(), refs);
            }
          } else {
            // Only List, Map, Set and RepositoryItem[] are accepted for multi-valued item
            // properties.
            throw new RepositoryException("Invalid property value: " + o);
          }
        }
      }
    }
  }

  @Override
  public boolean areInstances(DynamicBeanInfo pBeanInfo) {
    // Identity first; any non-GSA bean info is never an instance.
    if (pBeanInfo == this) return true;
    if (! (pBeanInfo instanceof GSAItemDescriptor)) return false;
   
    return areInstances((GSAItemDescriptor)pBeanInfo);
  }

  /**
   * Returns true if the other descriptor is this one, is linked to it through
   * the version descriptor wrapper, or has such a descriptor among its parents.
   */
  public boolean areInstances(GSAItemDescriptor pOtherDesc) {
    if (this == pOtherDesc) return true;
    if (pOtherDesc == null) return false;    
    if (
        (this == pOtherDesc.getVersionDescriptorWrapper()) ||
        (getVersionDescriptorWrapper() == pOtherDesc)
    ) return true;
    
    // Walk up the other descriptor's parents, so a subtype counts as an instance of any ancestor
    // that matches.
    GSAItemDescriptor otherParent = pOtherDesc.getParentDescriptor();
    if (otherParent == null) return false;
    return areInstances(otherParent);
  }
  
  /**
   * Call getRepository, but cast to GSARepository
   */
  public final GSARepository getGSARepository() {
    return (GSARepository)getRepository();
  }
  
  /**
   * Call getRepositoryView, but cast to GSAView
   */
  public final GSAView getGSARepositoryView() {
    return (GSAView)getRepositoryView();
  }
  
  /**
   * Return the Builder to using for creating queries with this item descriptor
   * @throws ClassCastException If the QueryBuilder not an instance of atg.adapter.gsa.query.Builder.
   * @return the Builder.
   */
  public final Builder getBuilder() {
    GSAView v = getGSARepositoryView();
    QueryBuilder qb = v.getQueryBuilder();
    if (qb instanceof Builder){
      return (Builder)v.getQueryBuilder();
    } else {
      throw new ClassCastException("Unable to cast class " + qb.getClass().getName() + 
                                        " to class atg.adpater.gsa.query.Builder.  This means " + 
                                        "that the repository item descriptor '" + v.getItemDescriptor().getItemDescriptorName() + 
                                        "' in the repository '" + v.getRepository().getRepositoryName() + 
                                        "' is transient but was expected to be persistent.  " + 
                                        "This can occur when a repository item is removed or renamed " +
                                        "and subsequent layers (e.g. liveconfig or localconfig) continue " + 
                                        "to reference the old repository item name to define caching configuration.  The item " +
                                        "becomes transient because the base item descriptor" + 
                                        "definition that defines the primary table no longer exists." );
    }
  }
  
  /**
   * Call getPropertyDescriptor, but cast to GSAPropertyDescriptor
   */
  public final GSAPropertyDescriptor getGSAPropertyDescriptor(String pName) {
    return (GSAPropertyDescriptor)getPropertyDescriptor(pName);
  }
  
  // -----------------------------------
  // content path lookup and content properties
  // -----------------------------------

  public RepositoryItem getItemByPath(String pPath) throws RepositoryException {
    // With ids used as paths, the path string is converted straight to an id and no query runs.
    if (getUseIdForPath()) {
      return getItem(stringToRawId(pPath), false);
    }

    Query query = getContentPathQuery(pPath);
    if (query == null) return null;
    
    RepositoryView view = getRepositoryView();

    // Fetch at most one row. If several items match, the first returned wins.
    RepositoryItem[] items = view.executeQuery(query, 0, 1);
    if (items == null || items.length == 0) return null;

    return items[0];
  }

  public Query getContentPathQuery(String pPath) throws RepositoryException {

    GSARepository r;
    QueryBuilder qb;
    QueryExpression propex;
    QueryExpression valueex;
    
    // A full-path property takes priority over the folder/name pair. A null path matches items
    // whose path is null.
    if (getContentPathProperty() != null) {
      qb = getRepositoryView().getQueryBuilder();
      propex = qb.createPropertyQueryExpression(getContentPathProperty().getName());
      if (pPath != null) {
        valueex = qb.createConstantQueryExpression(pPath);
        return qb.createComparisonQuery(propex, valueex, 4);
      }
      return qb.createIsNullQuery(propex);
    }
    
    r = getGSARepository();
    qb = getRepositoryView().getQueryBuilder();

    GSAItemDescriptor fid = r.getFolderItemDescriptor();

    propex = qb.createPropertyQueryExpression(getFolderIdProperty().getName());
    // Null, empty, or the bare separator means the root: items with no folder id.
    if (pPath == null || pPath.length() == 0 || pPath.equals(r.getPathSeparator())) {
      return qb.createIsNullQuery(propex);
    }

    String folderPath = "";
    // The path is split at the last separator. With separator "/", "/docs/a.txt" gives folder
    // "/docs" and name "a.txt". A path without a separator gives folder "" and the whole path as
    // the name.
    int ix = pPath.lastIndexOf(r.getPathSeparator());
    if (ix > -1) {
      folderPath = pPath.substring(0, ix);
    }
    String contentName = pPath.substring(ix + 1);
    // The folder is resolved recursively through the folder descriptor, one path level per call. A
    // missing folder makes the whole lookup return null rather than throw.
    GSAItem folderItem = (GSAItem)fid.getItemByPath(folderPath);
    if (folderItem == null) return null;
    
    // Compare against the folder item when the property references items, otherwise against its
    // raw internal id.
    if (getFolderIdProperty().getPropertyItemDescriptor() != null) {
      valueex = qb.createConstantQueryExpression(folderItem);
    } else {
      valueex = qb.createConstantQueryExpression(folderItem.getInternalId());
    }
    
    // Both the folder match and the name match must hold.
    Query[] queries = new Query[2];
    queries[0] = qb.createComparisonQuery(propex, valueex, 4);

    propex = qb.createPropertyQueryExpression(getContentNameProperty().getName());
    valueex = qb.createConstantQueryExpression(contentName);
    queries[1] = qb.createComparisonQuery(propex, valueex, 4);
    
    return qb.createAndQuery(queries);
  }
  
  RepositoryPropertyDescriptor mContentPathProperty;
  RepositoryPropertyDescriptor mContentNameProperty;

  /**
   * Set the Content Path property, if defined
   * @param pContentPathProperty the Content Path property descriptor, or null
   */
  public void setContentPathProperty(RepositoryPropertyDescriptor pContentPathProperty) {
    mContentPathProperty = pContentPathProperty;
  }
  
  /** 
   * Returns the configured property that stores the item's complete path, or null
   * if the path is made up of a Folder/Name property pair instead.
   */
  @Override
  public RepositoryPropertyDescriptor getContentPathProperty() {
    return mContentPathProperty;
  }

  /**
   * Set the Content Name property, if defined
   * @param pContentNameProperty the Content Name property descriptor, or null
   */
  public void setContentNameProperty(RepositoryPropertyDescriptor pContentNameProperty) {
    mContentNameProperty = pContentNameProperty;
  }
  
  /**
   * If this item descriptor does not store its complete path, but this repository
   * uses a Folder/Name property instead, this will return the configured property
   * that stored it's content name (the last element in the path).
   */
  @Override
  public RepositoryPropertyDescriptor getContentNameProperty() {
    return mContentNameProperty;
  }

  boolean mUseIdForPath = false;
  boolean mIdEqualsPath;
  RepositoryPropertyDescriptor mFolderIdProperty;
  RepositoryPropertyDescriptor mLastModifiedProperty;
  GSAPropertyDescriptor mLastModifiedUpdateProperty;
  RepositoryPropertyDescriptor mContentLengthProperty;
  RepositoryPropertyDescriptor mContentChecksumProperty;
  RepositoryPropertyDescriptor mContentProperty;
  boolean mContent;
  
 /**
  * Set whether to use the item ID for the item's repository path
  * @param pUseIdForPath true if the item ID is used for the item's repository path instead
  * of it's name
  */
  public void setUseIdForPath(boolean pUseIdForPath) {
    mUseIdForPath = pUseIdForPath;
  }
  
  /**
   * Return whether to use the item ID for the item's repository path
   * @return true if the item ID is used for the item's repository path instead
   * of it's name
   */
  public boolean getUseIdForPath() {
    return mUseIdForPath;
  }
  
  /**
   * Returns true if the item's ID is it's complete path
   */
  @Override
  public boolean isIdEqualsPath() {
    return mUseIdForPath;
  }
  
  /**
   * Set the Parent property, if defined
   * @param pFolderIdProperty the Parent property descriptor, or null
   */
  public void setFolderIdProperty(RepositoryPropertyDescriptor pFolderIdProperty) {
    mFolderIdProperty = pFolderIdProperty;
  }
  
  /** 
   * If this item descriptor does not store its complete path, but this repository
   * uses a Folder/Name property instead, this will return the configured property
   * that stored it's parent Directory.
   */
  @Override
  public RepositoryPropertyDescriptor getFolderIdProperty() {
    return mFolderIdProperty;
  }
  
  /**
   * Set the Last Modified property, if defined
   * @param pLastModifiedProperty the Last Modified property descriptor, or null
   */
  public void setLastModifiedProperty(RepositoryPropertyDescriptor pLastModifiedProperty) {
    mLastModifiedProperty = pLastModifiedProperty;
  }
  
  /** 
   * When content is present in this repository, this returns the property that 
   * stores when the content was last modified.
   */
  @Override
  public RepositoryPropertyDescriptor getLastModifiedProperty() {
    return mLastModifiedProperty;
  }

  public void setLastModifiedUpdateProperty(GSAPropertyDescriptor pLastModifiedProperty) {
    mLastModifiedUpdateProperty = pLastModifiedProperty;
  }
  
  public GSAPropertyDescriptor getLastModifiedUpdateProperty() {
    return mLastModifiedUpdateProperty;
  }
    
  /**
   * Set the Content Length property, if defined
   * @param pContentLengthProperty the Content Length property descriptor, or null
   */
  public void setContentLengthProperty(RepositoryPropertyDescriptor pContentLengthProperty) {
    mContentLengthProperty = pContentLengthProperty;
  }
  
  /**
   * When content is present in this repository, this returns the property that 
   * stores the size of the content in bytes.
   */
  @Override
  public RepositoryPropertyDescriptor getContentLengthProperty() {
    return mContentLengthProperty;
  }
  
  /**
   * Set the Content CheckSum property, if defined
   * @param pContentChecksumProperty the Content CheckSum property descriptor, or null
   */
  public void setContentChecksumProperty(RepositoryPropertyDescriptor pContentChecksumProperty) {
    mContentChecksumProperty = pContentChecksumProperty;
  }
  
  /**
   * When content is present in this repository, this returns the property that 
   * stores the checksum value.
   */
  public RepositoryPropertyDescriptor getContentChecksumProperty() {
    return mContentChecksumProperty;
  }
  
  /**
   * Set the Content property, if defined
   * @param pContentProperty the Content property descriptor, or null
   */
  public void setContentProperty(RepositoryPropertyDescriptor pContentProperty) {
    mContentProperty = pContentProperty;
  }
  
  /**
   * When content is present in this repository, this returns the property that 
   * stores the actual content.
   */
  @Override
  public RepositoryPropertyDescriptor getContentProperty() {
    return mContentProperty;
  }
  
  public void setContent(boolean pContent) {
    mContent = pContent;
  }
  
  /**
   * Returns true if content is managed by this item descriptor.
   */
  public boolean isContent() {
    return mContent;
  }
  
  /**
   * Returns true if this item is a folder
   */
  public boolean isFolder() {
    // Identity check: only the descriptor registered as the repository's folder descriptor counts,
    // not its subtypes.
    return (getGSARepository().getFolderItemDescriptor() == this);
  }
  
  RepositoryPropertyDescriptor mVersionProperty;
  
  public void setVersionProperty(RepositoryPropertyDescriptor pVersionProperty) {
    mVersionProperty = pVersionProperty;
  }

  public RepositoryPropertyDescriptor getVersionProperty() {
    return mVersionProperty;
  }
  
  // ---------------------------------
  // cascade properties
  // ---------------------------------
  
  RepositoryPropertyDescriptor[] mCascadeInsertProperties = new RepositoryPropertyDescriptor[0];
  
  public RepositoryPropertyDescriptor[] getCascadeInsertProperties() {
    return mCascadeInsertProperties;
  }
  
  public synchronized void addCascadeInsertProperty(RepositoryPropertyDescriptor pDesc) {
    // Copy-on-write. Writers are serialized and replace the whole array, so a reader holding an
    // earlier array sees it unchanged. The same applies to the other add*Property methods below.
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mCascadeInsertProperties.length + 1];
    for (int i=0; i < mCascadeInsertProperties.length; i++) {
      // The same descriptor instance is never added twice. The array allocated above is discarded
      // in that case.
      if (mCascadeInsertProperties[i] == pDesc) return;
      n[i] = mCascadeInsertProperties[i];
    }
    n[mCascadeInsertProperties.length] = pDesc;
    mCascadeInsertProperties = n;
  }
  
  RepositoryPropertyDescriptor[] mCascadeUpdateProperties = new RepositoryPropertyDescriptor[0];
  
  public RepositoryPropertyDescriptor[] getCascadeUpdateProperties() {
    return mCascadeUpdateProperties;
  }

  public synchronized void addCascadeUpdateProperty(RepositoryPropertyDescriptor pDesc) {
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mCascadeUpdateProperties.length + 1];
    for (int i=0; i < mCascadeUpdateProperties.length; i++) {
      if (mCascadeUpdateProperties[i] == pDesc) return;
      n[i] = mCascadeUpdateProperties[i];
    }
    n[mCascadeUpdateProperties.length] = pDesc;
    mCascadeUpdateProperties = n;
  }
  
  RepositoryPropertyDescriptor[] mCascadeDeleteProperties = new RepositoryPropertyDescriptor[0];
  
  public RepositoryPropertyDescriptor[] getCascadeDeleteProperties() {
    return mCascadeDeleteProperties;
  }

  public synchronized void addCascadeDeleteProperty(RepositoryPropertyDescriptor pDesc) {
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mCascadeDeleteProperties.length + 1];
    for (int i=0; i < mCascadeDeleteProperties.length; i++) {
      if (mCascadeDeleteProperties[i] == pDesc) return;
      n[i] = mCascadeDeleteProperties[i];
    }
    n[mCascadeDeleteProperties.length] = pDesc;
    mCascadeDeleteProperties = n;
  }
  
  RepositoryPropertyDescriptor[] mManyToOneProperties = new RepositoryPropertyDescriptor[0];
  
  public RepositoryPropertyDescriptor[] getManyToOneProperties() {
    return mManyToOneProperties;
  }

  public synchronized void addManyToOneProperty(RepositoryPropertyDescriptor pDesc) {
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mManyToOneProperties.length + 1];
    for (int i=0; i < mManyToOneProperties.length; i++) {
      if (mManyToOneProperties[i] == pDesc) return;
      n[i] = mManyToOneProperties[i];
    }
    n[mManyToOneProperties.length] = pDesc;
    mManyToOneProperties = n;
  }

  /**
   * Generates the create SQL for the tables of this item descriptor that are not inherited.
   */
  public String generateSQL(OutputSQLContext pSQLContext, 
                            DatabaseTableInfo pDTI) 
      throws RepositoryException {
    StringBuilder buffer = new StringBuilder();
    for (int i=0; i < mTables.length; i++) {
      // Inherited tables are skipped, so each table is emitted only by the descriptor that owns
      // it.
      if (!mTables[i].isInherited()){
        buffer.append(mTables[i].generateSQL(pSQLContext, pDTI));
      }
    }
    return buffer.toString();
  }

  /**
   * Generates the create SQL using the table info of the named database, or of the
   * repository's own database if pDatabaseName is null.
   */
  public String generateSQL(OutputSQLContext pSQLContext,
                          String pDatabaseName)
    throws RepositoryException {
    GSARepository repository = getGSARepository();
    // A null database name falls back to the repository's own database.
    return generateSQL(pSQLContext, repository.getDatabaseTableInfo(pDatabaseName != null ? pDatabaseName : repository.getDatabaseName()));
  }
  
  public String generateDropSQL(OutputSQLContext pSQLContext, 
                                DatabaseTableInfo pDTI) 
      throws RepositoryException {
    StringBuilder buffer = new StringBuilder();
    // Reverse of the creation order, so a table created after another is dropped before it.
    for (int j=mTables.length-1; j>=0; j--) {
      if (!mTables[j].isInherited()){
        buffer.append(mTables[j].generateDropCommand(pSQLContext, pDTI));
      }
    }
    return buffer.toString();
  }
  
  // -----------------------------------------------------------------------------
  
  
  boolean mStoreTransientItems;
  
  /**
   * Get whether this item descriptor allows the storage of transient items.
   * @return true if this item descriptor allows for transient items to be cached.
   */
  protected boolean getStoreTransientItems() {
    return mStoreTransientItems;
  }

  boolean mStoreTransientItemsOnCommit = true;

  /**
   * Specifies whether transient items added within a transaction are handed to the
   * item's transaction state instead of being stored right away.
   *  
   * @param storeOnCommitFlag true if this item descriptor should store all transient items created within a transaction.
   *  If false, this item descriptor will store all transient items added to it as they are added instead.
   */
  public void setStoreTransientItemsOnCommit(boolean storeOnCommitFlag) {
    mStoreTransientItemsOnCommit = storeOnCommitFlag;
  }
  
  public boolean getStoreTransientItemsOnCommit() {
    return mStoreTransientItemsOnCommit;
  }
  
  /**
   * Values are weak references, so the map alone does not keep a transient item alive. Only the
   * base descriptor's map is used; subtypes delegate to it.
   */
  transient ConcurrentHashMap<String, WeakReference<GSAItem>> mTransientItems =
    new ConcurrentHashMap<String, WeakReference<GSAItem>>();
  
  /**
   * Upper bound on the strong-reference list below; past it, the oldest entry is dropped.
   */
  private final static int MAX_TRANSIENT_STRONG_REF_ITEMS = 1000;
  
  public Map<String, WeakReference<GSAItem>> getTransientItems() {
    // The empty map returned here is immutable.
    if (!mStoreTransientItems) return Collections.emptyMap();
    if (getBaseDescriptor() != this) {
      return getBaseDescriptor().getTransientItems();
    }
    return mTransientItems;
  }
  /**
   * Keeps the most recent transient items strongly reachable, so their weak entries are not
   * cleared at once. This list is per descriptor, not delegated to the base.
   */
  transient LinkedList<GSAItem> mTransientItemStrongReferenceCache = new LinkedList<GSAItem>();

  protected void storeTransientItemStrongRef(GSAItem pItem) {
    // This method does not consult mStoreTransientItems, only the item's own transient state.
    if (!pItem.isTransient()) {
      return;
    }
    synchronized(mTransientItemStrongReferenceCache) {
      mTransientItemStrongReferenceCache.add(pItem);
      if (mTransientItemStrongReferenceCache.size() > MAX_TRANSIENT_STRONG_REF_ITEMS) {
        // remove() drops the head, which is the oldest item, so this works as a FIFO of at most
        // 1000 items.
        mTransientItemStrongReferenceCache.remove();
      }
    }
  }

  protected void storeTransientItem(GSAItem pItem) {
    if (!mStoreTransientItems) return;
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().storeTransientItem(pItem);
      return;
    }
    // The map is concurrent, but the put and the size check are grouped so they act as one step.
    synchronized (mTransientItems) {
      String id=pItem.getInternalId();
      mTransientItems.put(id, new WeakReference<GSAItem>(pItem));
      // This is a remainder test, not a threshold. It fires only when the size after the put is
      // exactly 499, 999, 1499 and so on.
      if (mTransientItems.size() % 500 == 499) {   // clear periodically as the map grows
        clearTransientItems();
      }
    }
  }
  
  protected void addTransientItem(GSAItem pItem) {
    if (!mStoreTransientItems) return;
    
    // This descriptor's own flag is read before delegating, so a subtype's setting decides whether
    // storage waits for the transaction.
    if (!mStoreTransientItemsOnCommit) {
      storeTransientItem(pItem);
      return;
    }

    if (getBaseDescriptor() != this) {
      getBaseDescriptor().addTransientItem(pItem);
    } else {
      try {
        Transaction trans = getGSARepository().getTransactionManager().getTransaction();
        // The transaction state is requested with creation enabled. When one is returned, the item
        // is handed to it; otherwise the item is stored immediately.
        ItemTransactionState state = pItem.getItemTransactionState(true, trans);
        if (state != null) {
          state.createItem();
        } else {
          storeTransientItem(pItem);
        }
      } catch (RepositoryException re) {
        if (isLoggingError()) logError("addTransientItem error: ", re);
      } catch (Exception se) {
        if (isLoggingError()) logError("addTransientItem error: ", se);
      }
    }
  }
  
  protected GSAItem getTransientItem(String pId) {
    if (!mStoreTransientItems) return null;
    if (getBaseDescriptor() != this) {
      return getBaseDescriptor().getTransientItem(pId);
    }
    synchronized (mTransientItems) {
     WeakReference<GSAItem> r = (WeakReference<GSAItem>)mTransientItems.get(pId);
     if (r == null) return null;
     
     GSAItem item = r.get();
     // A cleared weak reference means the item was collected. Its stale entry is removed and null
     // is returned.
     if (item == null) {
       removeTransientItem(pId);
     }
     return item;
    }
  }

  /**
   * When a transient item gets a new id, this method ensures this item descriptor
   * no longer references the old id in the transientItem cache, but rather now uses 
   * the new id.
   */
  void updateTransientItemId(GSAItem pItem, String pNewId) {
    if (!pItem.isTransient()) return;  // only important to update transient item ids
    if (!mStoreTransientItems) return;
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().updateTransientItemId(pItem, pNewId);
      return;
    }
    // The map holds the unwrapped item, so the wrapper is replaced before the id is read.
    if (pItem.getWrappedItem() != null) {
      pItem = (GSAItem)pItem.getWrappedItem();
    }
    
    synchronized(mTransientItems) {
      // Must run before the item's id changes, because getInternalId() here still yields the old
      // key.
      mTransientItems.remove(pItem.getInternalId());
      // An entry already stored under the new id is kept, not overwritten.
      if (mTransientItems.get(pNewId) == null) {
        mTransientItems.put(pNewId, new WeakReference<GSAItem>(pItem));
      }
    }
  }
  
  protected Object removeTransientItem(String pId) {
    if (!mStoreTransientItems) return null;
    if (getBaseDescriptor() != this) {
      return getBaseDescriptor().removeTransientItem(pId);
    }
    synchronized (mTransientItems) {
      return mTransientItems.remove(pId);
    }
  }
  
}
