package atg.repository;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;

import atg.repository.query.CacheableQuery;
import atg.repository.query.QueryDependency;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A basic item descriptor: a named set of property descriptors in a repository, with the
 * listeners told of changes to its items.
 */
public class ItemDescriptorImpl implements RepositoryItemDescriptor, Serializable
{
  static final long serialVersionUID = 1L;

  /** the separator of the values of an encoded composite key */
  public static final char DEFAULT_ID_SEPARATOR = ':';

  //-------------------------------------
  // properties

  String mItemDescriptorName;

  /** Sets the name of this item descriptor. */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
    if (mBeanDescriptor != null)
      mBeanDescriptor.setName(pItemDescriptorName);
  }

  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  transient Repository mRepository;

  /** Makes a descriptor that is not yet part of a repository. */
  public ItemDescriptorImpl() {
  }

  /** Makes a descriptor of the given repository. */
  public ItemDescriptorImpl(Repository pRepository) {
    mRepository = pRepository;
  }

  /** Sets the repository this descriptor belongs to. */
  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  public Repository getRepository() {
    return mRepository;
  }

  /** Returns the repository as a RepositoryImpl, or null if it is of another kind. */
  public RepositoryImpl getRepositoryImpl() {
    return (mRepository instanceof RepositoryImpl) ? (RepositoryImpl) mRepository : null;
  }

  boolean mLoggingDebug;

  /** Sets whether this descriptor logs debugging messages. */
  public void setLoggingDebug(boolean pLoggingDebug) {
    mLoggingDebug = pLoggingDebug;
  }

  public boolean isLoggingDebug() {
    return mLoggingDebug;
  }

  /** Returns the value of a named attribute of this descriptor, kept on its bean descriptor. */
  public Object getValue(String pAttributeName) {
    return getBeanDescriptor().getValue(pAttributeName);
  }

  /** Sets a named attribute of this descriptor, kept on its bean descriptor. */
  public void setValue(String pAttributeName, Object pValue) {
    getBeanDescriptor().setValue(pAttributeName, pValue);
  }

  transient RepositoryView mRepositoryView;

  /** Sets the view of the items of this descriptor. */
  public void setRepositoryView(RepositoryView pRepositoryView) {
    mRepositoryView = pRepositoryView;
  }

  /** Returns the view of this descriptor's items, the repository's view of the same name if
   * none was set. */
  public RepositoryView getRepositoryView() {
    if (mRepositoryView == null && mRepository != null) {
      try {
        return mRepository.getView(getItemDescriptorName());
      }
      catch (RepositoryException e) {
        return null;
      }
    }
    return mRepositoryView;
  }

  DynamicBeanDescriptor mBeanDescriptor;

  /** Sets the bean descriptor of the items. */
  public void setBeanDescriptor(DynamicBeanDescriptor pBeanDescriptor) {
    mBeanDescriptor = pBeanDescriptor;
  }

  /** Returns the bean descriptor of the items, named after this item descriptor. */
  public DynamicBeanDescriptor getBeanDescriptor() {
    if (mBeanDescriptor == null)
      mBeanDescriptor = new DynamicBeanDescriptor(getItemDescriptorName());
    return mBeanDescriptor;
  }

  RepositoryPropertyDescriptor mContextMembershipProperty;

  /** Sets the property that holds the contexts (sites) the items belong to. */
  public void setContextMembershipProperty(RepositoryPropertyDescriptor pProperty) {
    mContextMembershipProperty = pProperty;
  }

  public RepositoryPropertyDescriptor getContextMembershipProperty() {
    return mContextMembershipProperty;
  }

  public boolean isContextMembershipEnabled() {
    return getContextMembershipProperty() != null;
  }

  RepositoryPropertyDescriptor mDisplayNameProperty;

  /** Sets the property whose value is an item's display name. */
  public void setDisplayNameProperty(RepositoryPropertyDescriptor pProperty) {
    mDisplayNameProperty = pProperty;
  }

  /** Returns the name of the display-name property, or null. */
  public String getItemDisplayNameProperty() {
    return (getDisplayNameProperty() == null) ? null : getDisplayNameProperty().getName();
  }

  public RepositoryPropertyDescriptor getDisplayNameProperty() {
    return mDisplayNameProperty;
  }

  //-------------------------------------
  // property descriptors

  /** the property descriptors by name, in the order added */
  Map<String, DynamicPropertyDescriptor> mPropertyTable =
    new LinkedHashMap<String, DynamicPropertyDescriptor>();

  /** the property descriptors in order; replaced, never changed in place */
  DynamicPropertyDescriptor[] mPropertyDescriptors = new DynamicPropertyDescriptor[0];

  /**
   * Adds a property descriptor, replacing one of the same name, and makes this its item
   * descriptor.
   */
  public void addPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor)
    throws RepositoryException
  {
    synchronized (mPropertyTable) {
      mPropertyTable.put(pPropertyDescriptor.getName(), pPropertyDescriptor);
      mPropertyDescriptors = mPropertyTable.values().toArray
        (new DynamicPropertyDescriptor[mPropertyTable.size()]);
    }
    if (pPropertyDescriptor.getItemDescriptor() == null)
      pPropertyDescriptor.setItemDescriptor(this);
  }

  /**
   * Replaces the property descriptor of the same name; throws if there is none.
   */
  public void updatePropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor)
    throws RepositoryException
  {
    if (!hasProperty(pPropertyDescriptor.getName()))
      throw new RepositoryException("No property " + pPropertyDescriptor.getName() +
                                    " in item descriptor " + getItemDescriptorName());
    addPropertyDescriptor(pPropertyDescriptor);
  }

  /**
   * Removes the named property descriptor; throws if there is none.
   */
  public void removePropertyDescriptor(String pPropertyName)
    throws RepositoryException
  {
    synchronized (mPropertyTable) {
      if (mPropertyTable.remove(pPropertyName) == null)
        throw new RepositoryException("No property " + pPropertyName +
                                      " in item descriptor " + getItemDescriptorName());
      mPropertyDescriptors = mPropertyTable.values().toArray
        (new DynamicPropertyDescriptor[mPropertyTable.size()]);
    }
  }

  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
    return mPropertyDescriptors;
  }

  public RepositoryPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
    // only RepositoryPropertyDescriptors are added to the table
    synchronized (mPropertyTable) {
      return (RepositoryPropertyDescriptor) mPropertyTable.get(pPropertyName);
    }
  }

  /** Returns the named property descriptor as a RepositoryPropertyDescriptor, or null. */
  public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor(String pPropertyName) {
    DynamicPropertyDescriptor pd;
    synchronized (mPropertyTable) {
      pd = mPropertyTable.get(pPropertyName);
    }
    return (pd instanceof RepositoryPropertyDescriptor) ? (RepositoryPropertyDescriptor) pd : null;
  }

  public boolean hasProperty(String pPropertyName) {
    synchronized (mPropertyTable) {
      return mPropertyTable.containsKey(pPropertyName);
    }
  }

  public String[] getPropertyNames() {
    DynamicPropertyDescriptor[] pds = getPropertyDescriptors();
    String[] names = new String[pds.length];
    for (int i = 0; i < pds.length; i++)
      names[i] = pds[i].getName();
    return names;
  }

  /** Returns true if the object is an item of this descriptor. */
  public boolean isInstance(Object pObj) {
    if (!(pObj instanceof RepositoryItem))
      return false;
    try {
      RepositoryItemDescriptor d = ((RepositoryItem) pObj).getItemDescriptor();
      return d == this || (d != null && areInstances(d));
    }
    catch (RepositoryException e) {
      return false;
    }
  }

  /** Returns true if the items of the given bean info are items of this descriptor. */
  public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo) {
    if (pDynamicBeanInfo == this)
      return true;
    if (!(pDynamicBeanInfo instanceof RepositoryItemDescriptor))
      return false;
    RepositoryItemDescriptor d = (RepositoryItemDescriptor) pDynamicBeanInfo;
    return d.getRepository() == getRepository() &&
      getItemDescriptorName() != null &&
      getItemDescriptorName().equals(d.getItemDescriptorName());
  }

  /**
   * Returns what the results of the query depend on: a dependency on this descriptor holding
   * the properties the query reads, followed by any further dependencies.
   */
  public List<QueryDependency> getDependencies(Query pQuery) {
    List<QueryDependency> l = new ArrayList<QueryDependency>();
    QueryDependency qd = new QueryDependency(this);
    l.add(qd);
    if (pQuery instanceof CacheableQuery)
      ((CacheableQuery) pQuery).addQueryDependencies(qd, l);
    else
      qd.setProperties(null);
    return l;
  }

  /** Drops what is cached for the items of this descriptor (the base keeps no cache). */
  public void invalidateCaches() {
  }

  /** Drops what is cached for the items; the base keeps no cache and has no other servers. */
  public void invalidateCaches(boolean pGlobal) {
    invalidateCaches();
  }

  /** Drops the cached items (the base keeps no cache). */
  public void invalidateItemCache() {
  }

  /** Drops the cached items; the base keeps no cache and has no other servers. */
  public void invalidateItemCache(boolean pGlobal) {
    invalidateItemCache();
  }

  /** Drops what is cached for the item with the id (the base keeps no cache). */
  public void removeItemFromCache(String pId) throws RepositoryException {
  }

  /** Drops what is cached for the item with the id; the base has no other servers. */
  public void removeItemFromCache(String pId, boolean pGlobal) throws RepositoryException {
    removeItemFromCache(pId);
  }

  /** Drops what is cached for the item with the id; the base keeps no transient properties. */
  public void removeItemFromCache(String pId, boolean pGlobal, boolean pRemoveTransientProperties)
    throws RepositoryException {
    removeItemFromCache(pId, pGlobal);
  }

  //-------------------------------------
  // composite keys

  /** Returns false: the base descriptor has single-valued ids. */
  public boolean hasCompositeKey() {
    return false;
  }

  /** Joins the key values with ':' into an id string. */
  public String encodeCompositeKey(String[] pKeyValues) throws RepositoryException {
    if (pKeyValues == null)
      return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pKeyValues.length; i++) {
      if (i > 0) sb.append(DEFAULT_ID_SEPARATOR);
      sb.append(pKeyValues[i]);
    }
    return sb.toString();
  }

  //-------------------------------------
  // change listeners

  List<PropertiesChangedListener> mPropertiesChangedListeners;
  List<PropertiesChangedListener> mQueryDependencyListeners;

  /** Adds a listener told of changes to items of this descriptor. */
  public synchronized void addPropertiesChangedListener(PropertiesChangedListener pListener) {
    if (mPropertiesChangedListeners == null)
      mPropertiesChangedListeners = new ArrayList<PropertiesChangedListener>();
    if (!mPropertiesChangedListeners.contains(pListener))
      mPropertiesChangedListeners.add(pListener);
  }

  /** Removes a listener added by addPropertiesChangedListener. */
  public synchronized void removePropertiesChangedListener(PropertiesChangedListener pListener) {
    if (mPropertiesChangedListeners != null)
      mPropertiesChangedListeners.remove(pListener);
  }

  /** Returns the list of listeners (null if none was ever added). */
  public List<PropertiesChangedListener> getPropertiesChangedListeners() {
    return mPropertiesChangedListeners;
  }

  /** Adds a listener told of changes that may change query results (query caches). */
  public synchronized void addQueryDependencyListener(PropertiesChangedListener pListener) {
    if (mQueryDependencyListeners == null)
      mQueryDependencyListeners = new ArrayList<PropertiesChangedListener>();
    if (!mQueryDependencyListeners.contains(pListener))
      mQueryDependencyListeners.add(pListener);
  }

  /** Removes a listener added by addQueryDependencyListener. */
  public synchronized void removeQueryDependencyListener(PropertiesChangedListener pListener) {
    if (mQueryDependencyListeners != null)
      mQueryDependencyListeners.remove(pListener);
  }

  /** Returns true if any listener is told of property changes. */
  public boolean hasPropertiesChangedListeners() {
    List l = mPropertiesChangedListeners;
    return l != null && !l.isEmpty();
  }

  /** Tells the listeners that the item changed (type one of PropertiesChangedEvent's). */
  public void sendPropertiesChangedEvent(RepositoryChangedItem pItem, int pType,
                                         Map<RepositoryPropertyDescriptor, Object> pProperties) {
    fire(mPropertiesChangedListeners,
         createEvent(pItem, pItem == null ? null : pItem.getRepositoryId(), pType, pProperties,
                     getItemDescriptorName()));
  }

  /** Tells the listeners that the item with the id changed. */
  public void sendPropertiesChangedEvent(String pId, int pType,
                                         Map<RepositoryPropertyDescriptor, Object> pProperties) {
    sendPropertiesChangedEvent(pId, pType, pProperties, getItemDescriptorName());
  }

  /** Tells the listeners that the item with the id changed, naming the descriptor it had. */
  public void sendPropertiesChangedEvent(String pId, int pType,
                                         Map<RepositoryPropertyDescriptor, Object> pProperties,
                                         String pOriginalItemDescriptorName) {
    fire(mPropertiesChangedListeners,
         createEvent(null, pId, pType, pProperties, pOriginalItemDescriptorName));
  }

  /** Tells the query dependency listeners that the item changed. */
  public void sendQueryDependencyPropertiesChangedEvent(RepositoryChangedItem pItem, int pType,
                                                        Map<RepositoryPropertyDescriptor, Object> pProperties) {
    fire(mQueryDependencyListeners,
         createEvent(pItem, pItem == null ? null : pItem.getRepositoryId(), pType, pProperties,
                     getItemDescriptorName()));
  }

  /** Tells the query dependency listeners that the item with the id changed. */
  public void sendQueryDependencyPropertiesChangedEvent(String pId, int pType,
                                                        Map<RepositoryPropertyDescriptor, Object> pProperties) {
    sendQueryDependencyPropertiesChangedEvent(pId, pType, pProperties, getItemDescriptorName());
  }

  /** Tells the query dependency listeners that the item with the id changed. */
  public void sendQueryDependencyPropertiesChangedEvent(String pId, int pType,
                                                        Map<RepositoryPropertyDescriptor, Object> pProperties,
                                                        String pOriginalItemDescriptorName) {
    fire(mQueryDependencyListeners,
         createEvent(null, pId, pType, pProperties, pOriginalItemDescriptorName));
  }

  PropertiesChangedEvent createEvent(RepositoryChangedItem pItem, String pId, int pType,
                                     Map pProperties, String pOriginalItemDescriptorName) {
    PropertiesChangedEvent e = new PropertiesChangedEvent(this, pType, pItem, pId,
                                                          getItemDescriptorName(), pProperties);
    e.setOriginalItemDescriptorName(pOriginalItemDescriptorName);
    return e;
  }

  void fire(List<PropertiesChangedListener> pListeners, PropertiesChangedEvent pEvent) {
    if (pListeners == null)
      return;
    PropertiesChangedListener[] ls;
    synchronized (this) {
      ls = pListeners.toArray(new PropertiesChangedListener[pListeners.size()]);
    }
    for (PropertiesChangedListener l : ls)
      l.propertiesChanged(pEvent);
  }

  public String toString() {
    return getItemDescriptorName();
  }
}
