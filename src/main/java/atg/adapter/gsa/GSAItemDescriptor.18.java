package atg.adapter.gsa;
import atg.adapter.version.VersionItemDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.ResourceUtils;
import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedListener;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SecureLoggingContext;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class GSAItemDescriptor extends ItemDescriptorImpl
  implements Serializable, Constants, RepositoryItemDescriptorContainer,
             Comparable<Object>, ContentPropertyItemDescriptor,
             DynamicRepositoryItemDescriptor
{
  //-------------------------------------
  // member variables
  //-------------------------------------
  
  /** the cache holding items loaded from this item-descriptor */
  transient ItemCache mItemCache = null;
  
  /** string version of the RQLFilterString property */
  String mRqlFilterString = null;
  
  /**
   * This is computed from mCacheMode. Set to true if mCacheMode == "locked".
   */
  boolean mLockedCacheMode = false;
  
  /**
   * This is computed from mCacheMode. Set to true if mCacheMode == "disabled"
   * This is really just a flag that tells the repository not to use a
   * repository cache for this item-descriptor, but to always go to the DB.
   */
  boolean mDisabledCacheMode = false;
  
  /**
   * Defaults to true only until updateCacheModes() runs; after that at most one of these mode
   * flags is true.
   */
  boolean mSimpleCacheMode = true;
  
  boolean mDistributedCacheMode = false;

  boolean mDistributedJMSCacheMode = false;

  boolean mDistributedHybridCacheMode = false;
  
  boolean mDistributedExternalCacheMode = false;  // cache mode "distributedExternal"

  /** Tells whether transient items are kept in the transient item table */
  boolean mStoreTransientItems;

  /** 
   * Table holding transient items (key=id, item)
   */
  transient ConcurrentHashMap<String, WeakReference<GSAItem>> mTransientItems = new ConcurrentHashMap<>();

  //-------------------------------------
  void clearTransientItems() {
    // Nothing to clear when transient items are not stored.
    if (!mStoreTransientItems)
      return;

    // Only the base descriptor keeps the transient table, so subtypes forward the call there.
    if(getBaseDescriptor() != this) {
      getBaseDescriptor().clearTransientItems();
    } else {
      if (isLoggingDebug()) logDebug("Clearing transient items for item-descriptor: " +
                                     getItemDescriptorName() + " size=" + mTransientItems.size());
      WeakReference<GSAItem> r;
      int ct = 0;
      // Iteration with removal is done under the map's monitor; this excludes only other code that
      // also synchronizes on mTransientItems.
      synchronized(mTransientItems) {
        java.util.Iterator<WeakReference<GSAItem>> i = mTransientItems.values().iterator();
        while(i.hasNext()) {
          r = i.next();
          // An entry whose item has been garbage collected is dropped; entries with live items are
          // kept and counted.
          if (r.get() == null) {
            if (isLoggingDebug()) logDebug("Removed entry for transient item...");
            i.remove();
          } else ct++;
        }
      }
      // Counts only entries whose item was still reachable during the sweep.
      if (isLoggingDebug()) logDebug("Transient item table still has "+ct+" active entries");
    }
  }
  
  // tells whether adapter should store null items (items not found IDs)

  transient boolean mCacheNullItems = false;

  //-------------------------------------
  public void setCacheNullItems(boolean pCacheNullItems) {
    mCacheNullItems = pCacheNullItems;
  }

  //-------------------------------------
  public boolean getCacheNullItems() {
    return mCacheNullItems;
  }

  /** 
   * Table holding "dead" items for this item-descriptor
   * (where dead==item-does-not-exist).
   */
  transient Map<GSAId, Boolean> mNullItems = new ConcurrentHashMap<>(89);
  
  /**  whether logDebug() messages are printed for this item-descriptor */
  boolean mLoggingDebug;

  //-------------------------------------
  /**
   * clear the weak reference items of the item cache and the transient items
   */
  void clearWeakTables() {
    // Clears both the cache's weakly held items and the dead entries of the transient table.
    getItemCache().clearWeakReferenceItems();
    clearTransientItems();
  }

  //-------------------------------------
  /**
   * compareTo()
   **/
  
  @Override
  public int compareTo(Object pOther) {
    // Any argument that is not a GSAItemDescriptor makes the cast throw ClassCastException.
    return compareTo((GSAItemDescriptor)pOther);
  }

  public int compareTo(GSAItemDescriptor pOther) {
    // Orders descriptors by ascending id: ids 3 and 7 give -4, so the descriptor with id 3 sorts
    // first.
    return getId() - pOther.getId();
  }

  //=================================================
  // RepositoryItemDescriptorContainer
  //=================================================

  @Override
  public void addPropertiesChangedListener(PropertiesChangedListener pListener)
  {
    // Listeners are always registered on the base descriptor, so all subtypes of one base share a
    // single listener list.
    if(getBaseDescriptor() != this) {
      getBaseDescriptor().addPropertiesChangedListener(pListener);
      return;
    }
    super.addPropertiesChangedListener(pListener);
  }

  //-------------------------------------
  @Override
  public void removePropertiesChangedListener(PropertiesChangedListener pListener)
  {
    if(getBaseDescriptor() != this) {
      getBaseDescriptor().removePropertiesChangedListener(pListener);
      return;
    }
    super.removePropertiesChangedListener(pListener);
  }

  //-------------------------------------
  @Override
  public void sendPropertiesChangedEvent(RepositoryChangedItem pItem,
                                         int pType,
                                         Map<RepositoryPropertyDescriptor, Object> pProperties)
  {
    // Events from a subtype are raised on the base descriptor, where its listeners live.
    if(getBaseDescriptor() != this) {
      getBaseDescriptor().sendPropertiesChangedEvent(pItem,pType,pProperties);
      return;
    }
    if (isLoggingDebug()) logDebug("sendPropertiesChangedEvent(item=" + pItem + ", type=" + pType +
                                   ", props=" + SecureLoggingContext.printPropertyMap(pProperties) + ")");
    super.sendPropertiesChangedEvent(pItem,pType,pProperties);
  }

  //-------------------------------------
  @Override
  public void sendPropertiesChangedEvent(String pId,
                                         int pType,
                                         Map<RepositoryPropertyDescriptor, Object> pProperties)
  {
    // The item-descriptor name passed on is this descriptor's own, captured before any forwarding
    // to the base.
    sendPropertiesChangedEvent(pId,pType,pProperties,getItemDescriptorName());
  }

  //-------------------------------------
  @Override
  public void sendPropertiesChangedEvent(String pId,
                                         int pType,
                                         Map<RepositoryPropertyDescriptor, Object> pProperties,
                                         String pOriginalItemDescriptorName)
  {
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().sendPropertiesChangedEvent(pId,pType,pProperties,pOriginalItemDescriptorName);
      return;
    }
    if (isLoggingDebug()) logDebug("sendPropertiesChangedEvent(id=" + pId + ", type=" + pType + ", props=" + 
                                   SecureLoggingContext.printPropertyMap(pProperties) + ")");
    super.sendPropertiesChangedEvent(pId, pType, pProperties, pOriginalItemDescriptorName);
  }

  //-------------------------------------
  @Override
  public void sendQueryDependencyPropertiesChangedEvent(RepositoryChangedItem pItem,
                                                        int pType,
                                                        Map<RepositoryPropertyDescriptor, Object> pProperties)
  {
    if(getBaseDescriptor() != this) {
      getBaseDescriptor().sendQueryDependencyPropertiesChangedEvent(pItem,pType,pProperties);
      return;
    }
    if (isLoggingDebug()) logDebug("sendQueryDependencyPropertiesChangedEvent" + 
                                   "(item=" + pItem + ", type=" + pType + ", props=" + pProperties + ")");
    super.sendQueryDependencyPropertiesChangedEvent(pItem,pType,pProperties);
  }

  //-------------------------------------
  @Override
  public void sendQueryDependencyPropertiesChangedEvent(String pId,
                                                        int pType,
                                                        Map<RepositoryPropertyDescriptor, Object> pProperties)
  {
    sendQueryDependencyPropertiesChangedEvent(pId,pType,pProperties,getItemDescriptorName());
  }

  //-------------------------------------
  @Override
  public void sendQueryDependencyPropertiesChangedEvent(String pId,
                                                        int pType,
                                                        Map<RepositoryPropertyDescriptor, Object> pProperties,
                                                        String pOriginalItemDescriptorName)
  {
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().sendQueryDependencyPropertiesChangedEvent(pId,pType,pProperties,pOriginalItemDescriptorName);
      return;
    }
    if (isLoggingDebug()) logDebug("sendQueryDependencyPropertiesChangedEvent" + 
                                   "(id=" + pId + ", type=" + pType + ", props=" + pProperties + ")");
    super.sendQueryDependencyPropertiesChangedEvent(pId,pType,pProperties,pOriginalItemDescriptorName);
  }
  
  /**
   * Add a table invalidation listener on each table backing this item-descriptor.
   */
  public void addTableInvalidationListeners()
  {
    // Each backing table registers its own invalidation listeners; a descriptor with no tables
    // does nothing.
    Table[] tables = getTables();
    if (tables != null) {
      for(int j = 0; j < tables.length; j++) {
        tables[j].addTableInvalidationListeners();
      }
    }
  }

  //-------------------------------------
  /**
   * Remove all TableInvalidationListener from this item-descriptor...
   */
  public void removeTableInvalidationListeners()
  {
    List<PropertiesChangedListener> listeners = getPropertiesChangedListeners();
    if (listeners != null) {
      // Walking backwards lets removal by index proceed without skipping the element that slides
      // into the removed slot.
      for (int i = listeners.size() - 1; i >= 0; i--) {
        if (listeners.get(i) instanceof TableInvalidationListener) {
          listeners.remove(i);
        }
      }  // end for
    }
  }

  //=================================================
  // logging methods
  //=================================================
  /**
   *  isLoggingError()
   *
   **/

  public boolean isLoggingError() {
    GSARepository r = getGSARepository();
    // With no repository, error logging reports off and the logError methods do nothing.
    return r != null && r.isLoggingError();
  }

  //-------------------------------------
  public void logError(String pMsg) {
    GSARepository r = getGSARepository();
    if (r != null) r.logError(pMsg);
  }

  //-------------------------------------
  public void logError(String pMsg, Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null) r.logError(pMsg, pThrowable);
  }

  //-------------------------------------
  public void logError(Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null) r.logError(pThrowable);
  }
  
  //-------------------------------------
  /**
   * Sends the Throwable to logError() if error logging is enabled.
   *
   * @param pThrowable the Throwable that should be logged
   **/

  private final void error(Throwable pThrowable) {
    // Nothing is logged unless error logging is enabled.
    if (isLoggingError()) logError(pThrowable);
  }

  //-------------------------------------
  /**
   *  isLoggingWarning()
   *
   **/

  public boolean isLoggingWarning() {
    GSARepository r = getGSARepository();
    return r != null && r.isLoggingWarning();
  }

  //-------------------------------------
  public void logWarning(String pMsg) {
    GSARepository r = getGSARepository();
    if (r != null) r.logWarning(pMsg);
  }

  //-------------------------------------
  public void logWarning(String pMsg, Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null) r.logWarning(pMsg, pThrowable);
  }

  //-------------------------------------
  public void logWarning(Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null) r.logWarning(pThrowable);
  }


  //-------------------------------------
  // info
  //-------------------------------------

  //-------------------------------------
  /**  set the flag for printing logDebug messages on this item-descriptor */
  @Override
  public void setLoggingDebug(boolean pLoggingDebug) {
    mLoggingDebug = pLoggingDebug;
  }
  
  //-------------------------------------
  /**  whether logDebug() messages are printed for this item-descriptor */
  @Override
  public boolean isLoggingDebug() {
    GSARepository r = getGSARepository();
    // Debug is on if either the repository or this descriptor enables it, but messages still go to
    // the repository, so with no repository nothing is printed.
    return (r != null && r.isLoggingDebug()) || mLoggingDebug;
  }

  //-------------------------------------
  /**
   * Log a <i>Debug-level</i> message to
   * the <code>GSARepository</code> instance for this item-descriptor.
   * If there is no <code>GSARepository</code>, nothing is logged.
   *
   * @param pMsg the <code>String</code> message to write to the log.
   **/
  public void logDebug(String pMsg) {
    GSARepository r = getGSARepository();
    if (r != null) r.logDebug(pMsg);
  }

  //-------------------------------------
  public void logDebug(Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null) r.logDebug(pThrowable);
  }

  //-------------------------------------
  /**
   * Like logDebug, but log at the supplied 'level' debug level.
   *
   * @param pMsg The message to be logged.
   * @param pLevel Debug level at which the message should be logged.
   **/

  public void debug(String pMsg, int pLevel) {
    GSARepository r = getGSARepository();
    if (r != null) r.debug(pMsg, pLevel);
  }
  
  //-------------------------------------
  /**
   *  This method formats a message appropriately, replacing variables
   * in the message template with the additional parameters
   *  passed in.
   */
  public String format(String pMsgKey, Object[] pArgs)
  {
    try {
      GSARepository r = getGSARepository();
      if (r == null) {
        // With no repository a placeholder carrying the key is returned instead of throwing.
        return "no repository, ERR_CODE=" + pMsgKey;
      }
      ResourceBundle b = GSARepository.getBundle();
      String name = GSARepository.getResourceBundleName();
      return ResourceUtils.getMsgResource(pMsgKey,name,b,pArgs);
    } catch(MissingResourceException mre) {
      // A key missing from the bundle yields a placeholder carrying the key rather than an
      // exception.
      return "no text, ERR_CODE= " + pMsgKey;
    }
  }

  //-------------------------------------
  public String format(String pMsgKey)
  {
    // Passes a null argument array, unlike format(key, null), which passes a one-element array
    // holding null.
    return format(pMsgKey, null);
  }

  //-------------------------------------
  public String format(String pMsgKey, Object pArg)
  {
    Object arg[] = new Object[1];
    arg[0] = pArg;
    return format(pMsgKey, arg);
  }


  //-------------------------------------
  public String format(String pMsgKey,
                       Object pArg1,
                       Object pArg2)
  {
    Object arg[] = new Object[2];
    arg[0] = pArg1;
    arg[1] = pArg2;
    return format(pMsgKey, arg);
  }
  
  //-------------------------------------
  @Override
  public String toString() {
    return "[ItemDesc: " + getItemDescriptorName() + ']';
  }
  
  //---------------------------------------
  /**
   * This method computes some boolean flags describing the caching 
   * on this item-descriptor.
   **/
  
  void updateCacheModes()
  {
    GSAItemDescriptor rootDesc = getRootDescriptor();
    //This means that none of the subtypes can override a supertype's cache-mode.
    if (rootDesc != null && !getCacheMode().equals(rootDesc.getCacheMode())) {
      if(isLoggingDebug())
        logDebug("Changed item-descriptor " + getItemDescriptorName() + "'s cache-mode(" + getCacheMode() + ") to super type " + rootDesc.getItemDescriptorName() + "'s cache-mode(" + rootDesc.getCacheMode() + ").");
      setCacheMode(rootDesc.getCacheMode());
    }
    
    // Matching is exact and case-sensitive: "Locked" or an unknown mode leaves every flag false,
    // including mSimpleCacheMode.
    mLockedCacheMode = getCacheMode().equals("locked");
    mDistributedCacheMode = getCacheMode().equals("distributed");
    mDistributedJMSCacheMode = getCacheMode().equals("distributedJMS");
    mDistributedHybridCacheMode = getCacheMode().equals("distributedHybrid");
    mSimpleCacheMode = getCacheMode().equals("simple");
    mDisabledCacheMode = getCacheMode().equals("disabled");
    mDistributedExternalCacheMode = getCacheMode().equals("distributedExternal");
  }

  //-------------------------------------
  /**
   * this is an optimization flag.
   * All queries in the repository can either be 'Split' 
   * or 'Unsplit'.
   **/

  boolean mSplitQueries = true;

  //-------------------------------------
  public void setSplitQueries(boolean pSplitQueries) {
    mSplitQueries = pSplitQueries;
  }

  //-------------------------------------
  public boolean getSplitQueries() {
    return mSplitQueries;
  }
  /**
   * The wrapper item descriptor for version aware
   * repositories.
   **/

  VersionItemDescriptor mVersionDescriptorWrapper;

  //-------------------------------------
  public void setVersionDescriptorWrapper(VersionItemDescriptor pWrapper) {
    mVersionDescriptorWrapper = pWrapper;
  }

  //-------------------------------------
  public VersionItemDescriptor getVersionDescriptorWrapper() {
    return mVersionDescriptorWrapper;
  }

  //-------------------------------------
  // Internal methods
  //-------------------------------------

  /**
   * This calls the setXXX methods for processing attributes.
   * It assumes that the cache mode has been computed
   * by updateCacheModes().
   **/
  
  void processAttributeValues()
  {
    //--------------------------------------------------
    // TURN ON ITEM-DESCRIPTOR LOGGING
    //--------------------------------------------------

    Object loggingDebug = getValue("loggingDebug");
    if (loggingDebug != null) {
      // Any value other than "true", ignoring case, turns descriptor debug logging off, e.g. "yes"
      // gives false.
      setLoggingDebug(loggingDebug.toString().equalsIgnoreCase("true"));
      if (mLoggingDebug)
        logDebug("Enabled loggingDebug on item-descriptor " + getItemDescriptorName());
    }

    //--------------------------------------------------
    // CACHE SWITCH-LOAD-QUERIES?
    //--------------------------------------------------
    
    //Boolean attributes can arrive either as a String or as a Boolean value.
    Object objectValue = getValue("cacheSwitchLoadQueries");
    if (objectValue != null) {
      Boolean value = null;
      // Strings go through Boolean.valueOf, so "TRUE" gives true and "yes" gives false; values of
      // any other type leave the setting untouched.
      if (objectValue instanceof String)
        value = Boolean.valueOf((String)objectValue);
      else if (objectValue.getClass() == Boolean.class)
        value = (Boolean)objectValue;
      if (value != null)
        setCacheSwitchLoadQueries(value.booleanValue());
    }
    
    //--------------------------------------------------
    // SPLIT QUERIES?
    //--------------------------------------------------
    objectValue = getValue("splitQueries");
    if (objectValue != null) {
      Boolean value = null;
      if (objectValue instanceof String)
        value = Boolean.valueOf((String)objectValue);
      else if (objectValue.getClass() == Boolean.class)
        value = (Boolean)objectValue;
      if (value != null)
        setSplitQueries(value.booleanValue());
    }

    //--------------------------------------------------
    // SHOULD CACHE NULL ITEMS?
    //--------------------------------------------------
    Object cacheNullItems = getValue("cacheNullItems");
    if (cacheNullItems != null) {
      // Same rule as loggingDebug: only "true", ignoring case, enables caching of not-found ids.
      setCacheNullItems(cacheNullItems.toString().equalsIgnoreCase("true"));
      if (mCacheNullItems && isLoggingDebug()) {
        logDebug("Enabled cacheNullItems on item-descriptor " + getItemDescriptorName());
      }
    }

    //--------------------------------------------------
    // DEFAULT UNCACHED ITEM QUERIES?
    //--------------------------------------------------
    objectValue = getValue("defaultUncachedItemQueries");
    if (objectValue != null) {
      Boolean value = null;
      if (objectValue instanceof String)
        value = Boolean.valueOf((String)objectValue);
      else if (objectValue.getClass() == Boolean.class)
        value = (Boolean)objectValue;
      if (value != null)
        setDefaultUncachedItemQueries(value.booleanValue());
    }
    
    //--------------------------------------------------
    // UPDATE LAST MODIFIED?
    //--------------------------------------------------
    objectValue = getValue("updateLastModified");
    if (objectValue != null) {
      Boolean value = null;
      if (objectValue instanceof String)
        value = Boolean.valueOf((String)objectValue);
      else if (objectValue.getClass() == Boolean.class)
        value = (Boolean)objectValue;
      // Only a true value acts here; false never clears an update property set earlier.
      if (value != null && value.booleanValue()) {
        //Only set updateLastModified == true if a firm last-modified property
        //has been set.
        RepositoryPropertyDescriptor lmp = getLastModifiedProperty();
        // updateLastModified needs a last-modified property that is a GSAPropertyDescriptor;
        // otherwise an error is logged and nothing is set.
        if (lmp == null) {
          if (isLoggingError())
            logError("updateLastModified set on " + getItemDescriptorName() + " with no last-modified-property attribute");
        } else if (!(lmp instanceof GSAPropertyDescriptor)) {
          if (isLoggingError())
            logError("last-modified-property must be set to a property inside a table tag: " + getItemDescriptorName() + "." + lmp.getName());
        } else {
          setLastModifiedUpdateProperty((GSAPropertyDescriptor)getLastModifiedProperty());
          if (isLoggingDebug() && getLastModifiedUpdateProperty() != null) {
            logDebug("Enabled updateLastModified on item-descriptor " + getItemDescriptorName() + " for property: " + getLastModifiedUpdateProperty().getName());
          }
        }
      }
    }

    //--------------------------------------------------
    // LOADING STRATEGY?
    //--------------------------------------------------
    objectValue = getValue("loadingStrategy");
    if (objectValue != null) {
      String value = null;
      if (objectValue instanceof String)
        value = (String)objectValue;
      // Non-String values and blank strings are ignored; the value is trimmed and lower-cased, so
      // " Lazy " becomes "lazy".
      if(value != null && !value.trim().equals("")) {
        value = value.trim().toLowerCase();
        // Only default, lazy and eager are accepted; anything else is logged and the strategy is
        // left unchanged.
        if(!value.equals("default") && !value.equals("lazy") && !value.equals("eager")) {
          if (isLoggingError())
            logError("loadingStrategy set on " + getItemDescriptorName() + " to invalid value");
        } else {
          setLoadingStrategy(value);
        }
      }
    }
  }
  
  //-------------------------------------
  boolean mInitialized = false;
  /**
   * this wakes up the item-descriptor, and computes some variables.
   **/

  public synchronized void updateItemDescriptor()
  {
    // The flag is set before any work, so it stays true even if a later step throws.
    mInitialized = true;
    
    //--------------------------------------------------
    // UPDATE CACHE MODE AND ATTRIBUTE VALUES
    // This is done before the property-descriptors are examined.
    //--------------------------------------------------
    updateCacheModes();
    // Attributes are read only after updateCacheModes(), because processAttributeValues() assumes
    // the cache mode is final, with subtypes already forced to the root's mode.
    processAttributeValues();
             
    //--------------------------------------------------
    // COMPUTE ISOLATION LEVEL (used to be writeLocksOnly)
    //--------------------------------------------------

    Object isolationLevel = getValue("isolationLevel");
    if(isolationLevel != null) {
      String level = isolationLevel.toString();
      int i;
      // The index of the matching name becomes the isolation level; the match is exact and
      // case-sensitive.
      for(i = 0; i < ISOLATION_LEVEL_NAMES.length; i++) {
        if(level.equals(ISOLATION_LEVEL_NAMES[i])) {
          setIsolationLevel(i);
          break;
        }
      }
      // The loop ran to the end without a break, so no name matched and the isolation level is
      // left unchanged.
      if (i == ISOLATION_LEVEL_NAMES.length) {
        if (isLoggingError())
          logError("Unrecognized isolationLevel attribute value: " + level + " on item descriptor " + getItemDescriptorName() + ".  It must be one of readCommitted, repeatableRead, serializable");
      }
    } else {
      //Deprecated:  back out to the old writeLocksOnly attribute if new isolationLevel
      //attribute is absent.
      Object writeLocksOnly = getValue("writeLocksOnly");
      if (writeLocksOnly != null) {
        if (isLoggingWarning())
          logWarning("The writeLocksOnly attribute is set on item descriptor " + getItemDescriptorName() + ".  This has been deprecated in favor of the isolationLevel attribute.  " +
                     "  Setting writeLocksOnly=true is the same as isolationLevel=serializable " +
                     " but you may want the new default value of readCommitted.");
        // Only used when isolationLevel is absent; "true" in any case maps to level 2, which the
        // warning equates with serializable, and any other value keeps the default.
        if (writeLocksOnly.toString().equalsIgnoreCase("true"))
          setIsolationLevel(2);
      }
    }
  
    //--------------------------------------------------
    // COMPUTE CASCADE DELETE ORDER
    //--------------------------------------------------
    Object cascadeDeleteOrderObject = getValue("cascadeDeleteOrder");
    if(cascadeDeleteOrderObject != null) {
      String cascadeDeleteOrder = cascadeDeleteOrderObject.toString();
      // An unmatched name is ignored without a log message, keeping the current cascade delete
      // order.
      for(int i = 0; i < CASCADE_DELETE_ORDER_NAMES.length; i++) {
        if(cascadeDeleteOrder.equals(CASCADE_DELETE_ORDER_NAMES[i])) {
          setCascadeDeleteOrder(i);
          break;
        }
      }
    }
    
    //--------------------------------------------------
    // CREATE ITEM CACHES
    //--------------------------------------------------
    
    if (getBaseDescriptor() == this) {
      // Only the base descriptor creates an item cache; on a subtype this method leaves mItemCache
      // as it was.
      mItemCache = createItemCache(getItemCacheSize());
    }
    
    //--------------------------------------------------
    // SPECIFY GROUP LISTS
    //--------------------------------------------------
    
    Map<String, List<GSAPropertyDescriptor>> groups = new HashMap<>();

    DynamicPropertyDescriptor[] ps = getPropertyDescriptors();
    // A null property-descriptor array returns here, so group lists, default properties and the
    // RQL filter string are never set on such a descriptor.
    if(ps == null) {
      return;
    }
    for(int i = 0; i < ps.length; i++) {
      if(ps[i] instanceof GSAPropertyDescriptor) {
        GSAPropertyDescriptor gprop = (GSAPropertyDescriptor)ps[i];
        //--------------------------------------------------
        // UPDATE PROPERTY DESCRIPTORS
        //--------------------------------------------------
        
        gprop.updatePropertyDescriptor();
        
        //--------------------------------------------------
        // SORT PROPERTIES INTO GROUPS
        //--------------------------------------------------
        
        if(gprop.getGroup() != null) {
          // Properties are collected in descriptor order under their group name; properties with
          // no group are left out.
          List<GSAPropertyDescriptor> l = groups.get(gprop.getGroup());
          if(l == null) {
            l = new ArrayList<>();
            groups.put(gprop.getGroup(), l);
          }
          l.add(gprop);
        }
      }
    }
    
    //--------------------------------------------------
    // CONVERT AND SPECIFY GROUP LISTS
    //
    // This is part two of the last code block
    //--------------------------------------------------
    
    Map<String, GSAPropertyDescriptor[]> listGroups = new HashMap<>();
    Iterator<Map.Entry<String, List<GSAPropertyDescriptor>>> it = groups.entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry<String, List<GSAPropertyDescriptor>> e = it.next();
      List<GSAPropertyDescriptor> l = e.getValue();
      // Each group list becomes an array once; every property in that group later receives the
      // same array instance.
      GSAPropertyDescriptor[] GSAPropertyDescriptorArray = 
        l.toArray(new GSAPropertyDescriptor[l.size()]);
      listGroups.put(e.getKey(), GSAPropertyDescriptorArray);
      if (isLoggingDebug()) {
        // Logged at debug level 6 through the repository, gated first by isLoggingDebug().
        debug("property group: " + e.getKey() + " has properties: " + 
              Utils.printPropertyArray((DynamicPropertyDescriptor[])GSAPropertyDescriptorArray), 6);
      }
    }
    
    //--------------------------------------------------
    // ADD GROUP LISTS TO PROPERTIES
    //--------------------------------------------------
    
    for(int i = 0; i < ps.length; i++) {
      if(ps[i] instanceof GSAPropertyDescriptor) {
        GSAPropertyDescriptor gprop = (GSAPropertyDescriptor)ps[i];
        if(gprop.getGroup() != null) {
          // Every property that names a group gets that group's full array, itself included.
          gprop.setGroupProperties(listGroups.get(gprop.getGroup()));
        }
      }
    }
    
    //--------------------------------------------------
    // COMPUTE DEFAULT PROPERTIES
    //--------------------------------------------------
    
    GSAPropertyDescriptor[] defaultProps = computeDefaultProperties();
    setDefaultProperties(defaultProps);
    
    //--------------------------------------------------
    // SET RQL FILTER
    //--------------------------------------------------
    
    setRqlFilterString(mRqlFilterString);
    
  }


}
