package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEvent;
import atg.adapter.gsa.xml.TemplateParser;
import atg.core.jdbc.ResultSetGetter;
import atg.nucleus.DynamoEnv;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryView;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.service.lockmanager.ClientLockManager;

import java.beans.PropertyEditor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Item-descriptor that can sit in a super type hierarchy. Each descriptor lists all of its
 * descendants, not just direct subtypes. The root type owns the subtype-value map and the subtype
 * property, and its descendants read both from it. The arrays handed out by getters are replaced
 * on change, never edited in place.
 */
public class GSAItemDescriptor
     extends ItemDescriptorImpl
  implements Serializable, Constants, RepositoryItemDescriptorContainer
              , Comparable<Object>, ContentPropertyItemDescriptor
              , DynamicRepositoryItemDescriptor 
{
  //--------------------------------------------------
  /**
   * Return all items of this item-descriptor, loaded lazily.
   */

  public RepositoryItem[] getAssets()
    throws RepositoryException 
  {
    RepositoryView view = getRepositoryView();
    QueryBuilder   builder = view.getQueryBuilder();
    Query          allQuery = builder.createUnconstrainedQuery();
    RepositoryItem[] items = null;
    try {
      // The lazy strategy is pushed only around this query. The finally block pops it even when
      // executeQuery throws, so the strategy stack stays balanced and the exception still
      // propagates.
      LoadingStrategyContext.pushLoadStrategy ("lazy");
      items = view.executeQuery (allQuery);
    } 
    finally {
      LoadingStrategyContext.popLoadStrategy ();
    }
    return items;
  }

  //--------------------------------------------------
  /**
   * Set the super type of this item-descriptor and register this
   * item-descriptor as one of its subtypes.
   */
  
  public synchronized void setSuperTypeDescriptor (GSAItemDescriptor pSuperTypeDescriptor) {
    // mSuperTypeDescriptor is set before registering with the super type, which then passes this
    // descriptor further up through its own super type.
    setParentDescriptor (pSuperTypeDescriptor);
    mSuperTypeDescriptor = pSuperTypeDescriptor;
    if (pSuperTypeDescriptor != null) {
      pSuperTypeDescriptor.addSubTypeDescriptor (this);
      // The super type's cached value set is cleared only when this descriptor brings a subtype
      // value of its own.
      if (getSubTypeValue() != null)
        mSuperTypeDescriptor.resetSubTypeValues();
    }
  }

  //--------------------------------------------------
  GSAItemDescriptor mParentDescriptor;

  /**
   * The super type item-descriptor, or null for a root type.
   */

  GSAItemDescriptor mSuperTypeDescriptor;

  //--------------------------------------------------
  public synchronized GSAItemDescriptor getSuperTypeDescriptor () {
    return mSuperTypeDescriptor;
  }

  //--------------------------------------------------
  /**
   * Return true if pItemDescName is equal to this descriptor name or the name
   * of one of its super type descriptors.
   */

  boolean isSubTypeOf (String pItemDescName) {
    // A descriptor counts as a subtype of itself. A null name matches nothing and yields false.
    if (getItemDescriptorName().equals (pItemDescName))
      return true;
    if (mSuperTypeDescriptor != null)
      return mSuperTypeDescriptor.isSubTypeOf (pItemDescName);
    return false;
  }

  //--------------------------------------------------
  public GSAItemDescriptor getBaseDescriptor () {
    // Follows getParentDescriptor up to the top and returns this when there is no parent. Unlike
    // getRootDescriptor, it never returns null.
    if (getParentDescriptor() == null)
      return this;
    return getParentDescriptor().getBaseDescriptor();
  }

  //--------------------------------------------------
  public GSAItemDescriptor getRootDescriptor () {
    // A root type returns null, not itself. For C under B under A, both C and B return A, and A
    // returns null. Callers use the null result to mean "this is the root".
    if (mSuperTypeDescriptor != null) {
      if (mSuperTypeDescriptor.getRootDescriptor () != null)
        return mSuperTypeDescriptor.getRootDescriptor ();
      return mSuperTypeDescriptor;
    }
    return null;
  }

  //--------------------------------------------------
  /**
   * Return all sub type GSAItemDescriptors for this GSAItemDescriptor.
   */
  
  GSAItemDescriptor[] mSubTypeDescriptors = new GSAItemDescriptor[0];

  //--------------------------------------------------
  public GSAItemDescriptor[] getSubTypeDescriptors () {
    return mSubTypeDescriptors;
  }

  //--------------------------------------------------
  /**
   * Add pSubType to this item-descriptor's list of all subtype descriptors,
   * and to those of its super types.
   *
   * Note: setSuperTypeDescriptor calls this method, so user code should
   * almost never call it.
   */

  protected synchronized void addSubTypeDescriptor (GSAItemDescriptor pSubType) {
    // Extend mSubTypeDescriptors array and add pSubType 
    GSAItemDescriptor[] nds = new GSAItemDescriptor[ mSubTypeDescriptors.length + 1 ];
    int i;
    // The array is copied into a new one and then swapped in, so holders of the old array keep
    // their contents unchanged.
    for (i=0; i < nds.length - 1; i++)
      nds[i] = mSubTypeDescriptors[i];
    nds[i] = pSubType;
    mSubTypeDescriptors = nds;

    // The call recurses upward, so every ancestor lists every descendant. For C under B under A, A
    // lists both B and C. Adding the same descriptor twice lists it twice.
    if (getSuperTypeDescriptor() != null)
      getSuperTypeDescriptor().addSubTypeDescriptor (pSubType);
  }

  //--------------------------------------------------
  /**
   * Remove pSubType from this item-descriptor's list of all subtype
   * descriptors, and from those of its super types.
   *
   * Note: This method should almost never be called by user code.
   */

  protected synchronized void removeSubTypeDescriptor (GSAItemDescriptor pSubType) {
    // Shrink mSubTypeDescriptors array and drop pSubType 
    GSAItemDescriptor[] nds = new GSAItemDescriptor[ mSubTypeDescriptors.length - 1 ];
    // A match is by item-descriptor name, not identity, and only the first match is dropped. With
    // no match the array is kept as is, but the call still walks up to the super types.
    int index = -1;
    for (int i = 0; i < mSubTypeDescriptors.length; i++) {
      if (pSubType.getItemDescriptorName().equals (mSubTypeDescriptors[i].getItemDescriptorName())) {
        index = i;
        break;
      }
    }
    if (index >= 0) {
      System.arraycopy (mSubTypeDescriptors, 0, nds, 0, index);
      System.arraycopy (mSubTypeDescriptors, index+1, nds, index, 
                        mSubTypeDescriptors.length - index - 1);
      mSubTypeDescriptors = nds;
    }
    
    if (getSuperTypeDescriptor() != null)
      getSuperTypeDescriptor().removeSubTypeDescriptor (pSubType);
  }

  //--------------------------------------------------
  /**
   * Return a set of all of the child descriptors that this item-descriptor
   * descriptor can potentially represent.
   */
  
  public Set<GSAItemDescriptor> getAllChildDescriptors () {
    HashSet<GSAItemDescriptor> subTypeItemDescriptors = new HashSet<GSAItemDescriptor>();
    // An empty value set yields an empty set. Values with no entry in the root's map are skipped.
    // This descriptor is dropped because its own value is part of the set.
    Set<Object> subTypeValues = getSubTypeValues();
    if (!subTypeValues.isEmpty()) {
      // Get all Repository's subtype item-descriptors that this item-descriptor
      // can represent.
      Map<Object, GSAItemDescriptor> typeMap = getTypeDescriptorMap();
      for(Object typeValue : subTypeValues) {
        GSAItemDescriptor desc = typeMap.get(typeValue);
        if (desc != null) {
          subTypeItemDescriptors.add (desc);
        }
      }
      
      // Remove this item-descriptor from set 
      subTypeItemDescriptors.remove(this);
    }
    return subTypeItemDescriptors;
  }

  //--------------------------------------------------
  /**
   * Use pTypeDescriptorMap as the TypeDescriptorMap field for this
   * descriptor.
   */

  Map<Object, GSAItemDescriptor> mTypeDescriptorMap = null;

  //--------------------------------------------------
  public void setTypeDescriptorMap (Map<Object, GSAItemDescriptor> pTypeDescriptorMap) {
    mTypeDescriptorMap = pTypeDescriptorMap;
  }

  //--------------------------------------------------
  /**
   * Return the root descriptor's TypeDescriptorMap, or this one's for a
   * root type.
   */

  public Map<Object, GSAItemDescriptor> getTypeDescriptorMap () {
    // Every type in a hierarchy looks up the root's map. A map set on a non-root descriptor is
    // never returned here.
    GSAItemDescriptor root = getRootDescriptor ();
    if (root != null)
      return root.getTypeDescriptorMap ();
    return mTypeDescriptorMap;
  }

  //--------------------------------------------------
  public synchronized GSAItemDescriptor 
    addTypeDescriptorEntry (Object pKey, GSAItemDescriptor pValue) 
  {
    // The map is created on the first entry. put replaces and returns any descriptor already
    // registered under the same subtype value.
    if (mTypeDescriptorMap == null)
      mTypeDescriptorMap = new HashMap<Object, GSAItemDescriptor>(17);
    return mTypeDescriptorMap.put (pKey, pValue);
  }

  //--------------------------------------------------
  public synchronized GSAItemDescriptor 
    removeTypeDescriptorEntry (Object pKey) 
  {
    if (mTypeDescriptorMap != null)
      return mTypeDescriptorMap.remove (pKey);
    return null;
  }

  //--------------------------------------------------
  /**
   * this is the value used to lookup  subtype item-descriptor.  getSubTypeValueString()
   * returns this value as a string.
   */

  Object mSubTypeValue = null;

  //--------------------------------------------------
  public synchronized void setSubTypeValue (Object pSubTypeValue) {
    // The order matters: store the value, clear cached value sets up the parent chain, then
    // register. A non-root registers in the root's map even when the value is null, while a root
    // skips null. The entry for a previous value is not removed.
    mSubTypeValue = pSubTypeValue;
    resetSubTypeValues ();
    
    if (getRootDescriptor() != null)
      getRootDescriptor().addTypeDescriptorEntry (pSubTypeValue, this);
    else if (pSubTypeValue != null)
      addTypeDescriptorEntry (pSubTypeValue, this);
  }

  public synchronized Object getSubTypeValue () { return mSubTypeValue; }

  //--------------------------------------------------
  /**
   * this is the value used to lookup  subtype item-descriptor, as a string.
   */

  String mSubTypeValueString;

  //--------------------------------------------------
  public void setSubTypeValueString (String pSubTypeValueString) {
    mSubTypeValueString = pSubTypeValueString;
    if (pSubTypeValueString == null)
      setSubTypeValue (null);
    else {
      // The text is parsed with the root's subtype property, so the root needs its subtype
      // property set before this call.
      PropertyEditor p = getSubTypeProperty().createPropertyEditor();
      p.setAsText (pSubTypeValueString);
      setSubTypeValue (p.getValue());
    }
  }

  public String getSubTypeValueString () { return mSubTypeValueString; }

  //--------------------------------------------------
  /**
   * Return a set of all of the <em>mine</em> and all of my <em>descendant</em>
   * SubTypeValue objects.
   */
  
  transient Set<Object> mSubTypeValues = new HashSet<Object>();

  //--------------------------------------------------
  /**
   * The subtype values for the descendant of this descriptor are looked up 
   * on the first call after a reset
   */
  transient boolean mIsTreePopulated = false;

  /**
   * The set is rebuilt from the whole subtree on the first call after a reset. The same instance
   * is returned to every caller until the next reset.
   */
  public Set<Object> getSubTypeValues () {
    if (!mIsTreePopulated) {
      Set<Object> subTypeTreeValues = new HashSet<Object>();
      getAllSubTypeValuesInTree (this, subTypeTreeValues);
      mSubTypeValues = subTypeTreeValues;
      mIsTreePopulated = true;
    }
    return mSubTypeValues; 
  }

  private void getAllSubTypeValuesInTree (GSAItemDescriptor pGSAItemDescriptor, 
                                          Set<Object> pSubTypeTreeValues) 
  { 
    Object value = pGSAItemDescriptor.getSubTypeValue(); 
    if (value != null)
      pSubTypeTreeValues.add (value);
    if (pGSAItemDescriptor.getSubTypeDescriptors() != null) {
      GSAItemDescriptor [] gsaID = pGSAItemDescriptor.getSubTypeDescriptors();
      for (int i = 0 ; i < gsaID.length ; i++) {
        // Every ancestor lists all descendants, so a grandchild is reached both directly and
        // through its parent. The Set absorbs those repeats.
        getAllSubTypeValuesInTree (gsaID[i] ,pSubTypeTreeValues);
      }
    }
  }

  //--------------------------------------------------
  /**
   * If subtype values change this method is called to reset the cache of
   * subtype values. The cache will be automatically repopulated when
   * getSubTypeValues is called.
   */

  public void resetSubTypeValues () { 
    mIsTreePopulated = false;
    // Clearing climbs mParentDescriptor, so each ancestor rebuilds its set on its next
    // getSubTypeValues call.
    if (mParentDescriptor != null)
      mParentDescriptor.resetSubTypeValues();
  }

  //--------------------------------------------------
  /** 
   * Return a the array of tables associated with this item-descriptor.
   */

  transient Table[] mTables = new Table[0];
  
  //--------------------------------------------------
  public final Table[] getTables() { return mTables; }

  //--------------------------------------------------
  public synchronized void addTable (Table pTable) {
    // Unfortunately, mTables must be an array because the client code is
    // given a direct references to it, so replace it.
    Table[] t = new Table [ mTables.length + 1 ];
    // A new array replaces mTables so that references already given out keep their old contents.
    for (int i=0; i < mTables.length; i++)
      t[i] = mTables[i];
    t[ mTables.length ] = pTable;
    mTables = t;
    getGSARepository().mLastCheckTablesTime = -1;
  }

  //--------------------------------------------------
  transient Table mPrimaryTable;

  public void setPrimaryTable (Table pPrimaryTable) {
    mPrimaryTable = pPrimaryTable;
    // A null table leaves the id property, types and getters as they were.
    if (mPrimaryTable != null) {
      mIdProperty = mPrimaryTable.getIdProperty();
      int idColCount = mPrimaryTable.getIdColumnCount();

      mIdTypes = new Class [ idColCount ];
      mIdGetters = new ResultSetGetter [ idColCount ];

      // If the id property covers every id column, take the types from it,
      // otherwise, use the properties that define the id parts.
      if (mIdProperty == null || 
          mIdProperty.getDataTypes() == null ||
          mIdProperty.getDataTypes().length != idColCount) 
      {
        // Default type of a String in a composite key.
        Arrays.fill (mIdTypes, String.class);
        Arrays.fill (mIdGetters, ResultSetGetter.getGetter (String.class));

        // Determine column types from local properties
        GSAPropertyDescriptor[] props = mPrimaryTable.getPropertyDescriptors();
        for (int i=0; i < props.length; i++) {
          // The version history id property and properties of an item or component type are left
          // out. Their columns keep the String default.
          if (// Skip the history id property of the version descriptor.
            (getVersionDescriptorWrapper() == null || 
             !props[i].equals(getVersionDescriptorWrapper().getHistoryIdProperty()))
            && // Skip properties that have their own item type.
            props[i].getPropertyItemDescriptor() == null
            && // Skip properties of a component item type.
            props[i].getComponentItemDescriptor() == null)
          {
            // idparts[j] is the id column of the property's j-th data type, and negative entries
            // are skipped. With idparts {-1, 1} and types {int, long}, only column 1 becomes long.
            int[] idparts = props[i].getIdPartIndices ();
            if (idparts != null) {
              for (int j=0; j < idparts.length; j++) {
                int part = idparts[j];
                if (part >= 0) {
                  mIdTypes[part] = 
                    GSAPropertyDescriptor.getDataTypeClass (props[i].getDataTypes()[j]);
                  mIdGetters[part] = ResultSetGetter.getGetter (mIdTypes[part]);
                }
              }
            }
          }
        }
      }
      else {
        // Here the id property has exactly one data type per id column, so column i takes type i.
        for (int i=0; i < idColCount; i++) {
          mIdTypes[i] = GSAPropertyDescriptor.getDataTypeClass (mIdProperty.getDataTypes()[i]);
          mIdGetters[i] = ResultSetGetter.getGetter (mIdTypes[i]);
        }
      }
    }
  }

  public Table getPrimaryTable() { return mPrimaryTable; }

  //--------------------------------------------------
  /**
   * Return the id property of the primary table.
   */

  GSAPropertyDescriptor mIdProperty = null;
  public GSAPropertyDescriptor getIdProperty() { return mIdProperty; }

  //--------------------------------------------------
  /**
   * Return the result set getters for the columns of the primary key.
   */

  transient ResultSetGetter[] mIdGetters = null;
  public ResultSetGetter[] getIdGetters () { return mIdGetters; }

  //--------------------------------------------------
  /**
   * Return the set of column types of the composite primary key.
   */

  Class<?>[] mIdTypes = { String.class };
  public Class<?>[] getIdTypes () { return mIdTypes; }

  //--------------------------------------------------
  /**
   * Child item-descriptors keyed by name, and the property that will be
   * used to sub-type this object.
   */

  Map<String, RepositoryItemDescriptor> mChildItemDescriptors = new HashMap<String, RepositoryItemDescriptor>();

  GSAPropertyDescriptor mSubTypeProperty;

  /**
   * Child descriptors are keyed by name, so a second one with the same name replaces the first.
   */
  protected void addItemDescriptor (RepositoryItemDescriptor pItemDescriptor) {
    mChildItemDescriptors.put (pItemDescriptor.getItemDescriptorName (), pItemDescriptor);
  }

  void removeItemDescriptor (RepositoryItemDescriptor pItemDescriptor) {
    mChildItemDescriptors.remove (pItemDescriptor.getItemDescriptorName());
  }

  @Override
  public RepositoryItemDescriptor getItemDescriptor (String pName) 
    throws RepositoryException {
    return mChildItemDescriptors.get (pName);
  }

  @Override
  public String[] getItemDescriptorNames () {
    // The order follows the HashMap and is not stable.
    return (String[]) mChildItemDescriptors.keySet().toArray(new String[0]);
  }

  public void setSubTypeProperty (GSAPropertyDescriptor pSubTypeProperty) {
    mSubTypeProperty = pSubTypeProperty;
  }

  public GSAPropertyDescriptor getSubTypeProperty() { 
    // Only the root's property is used. getErrorCode reports a subtype property set on a non-root
    // type.
    if (getRootDescriptor() != null)
      return getRootDescriptor().getSubTypeProperty();
    return mSubTypeProperty; 
  }

  //--------------------------------------------------
  /**
   * Return true if this item-descriptor is the default item-descriptor
   * of its repository.
   */

  public boolean getDefaultItemDescriptor () {
    if (getGSARepository() == null)
      return false;
    // The comparison is by identity. There is no match without a repository.
    return getGSARepository().getDefaultItemDescriptor() == this;
  }

  public boolean isDefaultItemDescriptor () {
    return getDefaultItemDescriptor ();
  }


  //--------------------------------------------------
  /**
   * The default set of properties to be used for text search for this item-descriptor.
   */

  GSAPropertyDescriptor[] mDefaultTextSearchProperties;
  public void setDefaultTextSearchProperties (GSAPropertyDescriptor[] pDefaultTextSearchProperties) {
    mDefaultTextSearchProperties = pDefaultTextSearchProperties;
  }

  public GSAPropertyDescriptor[] getDefaultTextSearchProperties () { 
    return mDefaultTextSearchProperties;
  }

  //--------------------------------------------------
  /**
   * Return the name of the property that is the display name of this item.
   * Falls back to the parent descriptor when not set on this one.
   */

  @Override
  public String getItemDisplayNameProperty() {
    // An unset display-name property is looked up through the mParentDescriptor chain.
    if (super.getItemDisplayNameProperty () != null)
      return super.getItemDisplayNameProperty ();
    else if (mParentDescriptor != null)
      return mParentDescriptor.getItemDisplayNameProperty ();
    return null;
  }

  //--------------------------------------------------
  /**
   * cacheLocality property
   * This property is used to determine if the item cache is stored locally to
   * this machine or externally.
   */

  private String mCacheLocality = null;

  public final static String CACHE_LOCALITY_INTERNAL      = "local";
  public final static String CACHE_LOCALITY_EXTERNAL      = "external";
  public final static String CACHE_LOCALITY_MIXED         = "mixed";

  public void setCacheLocality (String pCacheLocality) {
    mCacheLocality = pCacheLocality;
  }

  public String getCacheLocality () {
    // The locality is copied from the repository on the first read and then kept, so later
    // repository changes are not seen. When neither is set, the default is "local".
    if (mCacheLocality == null) {
      // Inherit from the repository if not set yet
      String cacheLocality = getGSARepository().getCacheLocality ();
      if (cacheLocality != null)
        mCacheLocality = cacheLocality;
      else
        mCacheLocality = CACHE_LOCALITY_INTERNAL;  // set default if none
    }
    return mCacheLocality;
  }

  //--------------------------------------------------
  /**
   * cacheMode property
   * This property is used to determine the type of caching system used to store
   * items when they are retrieved from the database or when they are saved to
   * the database.  The default value is "simple".
   *
   * With the local cache locality, "distributedExternal" is not allowed; with
   * any other locality, only "simple" and "distributedExternal" are allowed.
   * A conflicting value is logged and replaced by "simple".
   */

  String mCacheMode = "simple";

  public final static String CACHE_MODE_DISABLED           = "disabled";
  public final static String CACHE_MODE_SIMPLE             = "simple";
  public final static String CACHE_MODE_DISTRIBUTED        = "distributed";
  public final static String CACHE_MODE_DISTRIBUTED_JMS    = "distributedJMS";
  public final static String CACHE_MODE_DISTRIBUTED_HYBRID = "distributedHybrid";
  public final static String CACHE_MODE_LOCKED             = "locked";
  public final static String CACHE_MODE_DISTRIBUTED_EXTERNAL  = "distributedExternal";

  public void setCacheMode (String pCacheMode) {
    String cacheMode = pCacheMode;  // local copy that may be replaced below
    // Validation reads the current locality, so setCacheLocality must come first to take effect. A
    // null mode passes through unchecked. A conflicting mode becomes "simple", which passes both
    // checks, so the call on the root does not recurse further.
    if (getCacheLocality().equals (CACHE_LOCALITY_INTERNAL)) {
      if (cacheMode != null && 
          cacheMode.equals (CACHE_MODE_DISTRIBUTED_EXTERNAL)) 
      {
        String args[] = { getItemDescriptorName(),
                          getCacheLocality(),
                          cacheMode };
        logError (format("ERR_CACHE_LOCALITY_MODE_CONFLICT", args));
        cacheMode = CACHE_MODE_SIMPLE;

        // Set the root descriptor as well so it doesn't log the same
        // conflict when it is also evaluated.
        GSAItemDescriptor rootDesc = getRootDescriptor ();
        if (rootDesc != null)
          rootDesc.setCacheMode (cacheMode);
      }
    }
    else {
      if (cacheMode != null && 
          !cacheMode.equals (CACHE_MODE_SIMPLE) &&
          !cacheMode.equals (CACHE_MODE_DISTRIBUTED_EXTERNAL)) 
      {
        String args[] = { getItemDescriptorName(),
                          getCacheLocality(),
                          cacheMode };
        logError (format("ERR_CACHE_LOCALITY_MODE_CONFLICT", args));
        cacheMode = CACHE_MODE_SIMPLE;

        // Set the root descriptor as well so it doesn't log the same
        // conflict when it is also evaluated.
        GSAItemDescriptor rootDesc = getRootDescriptor ();
        if (rootDesc != null)
          rootDesc.setCacheMode (cacheMode);
      }
    }
    mCacheMode = cacheMode;
    updateCacheModes ();

    // Recompute the hybrid cache mode flag on next use
    mDistributedHybridCacheModeCalculated = false;
  }
  
  public String getCacheMode () { return mCacheMode; }

  //--------------------------------------------------
  /**
   * Flags for the cache mode in effect.
   */

  boolean mLockedCacheMode = false;
  boolean mDisabledCacheMode = false;
  boolean mSimpleCacheMode = true;
  boolean mDistributedCacheMode = false;
  boolean mDistributedJMSCacheMode = false;
  boolean mDistributedHybridCacheMode = false;

  // Keep a flag to indicate if mDistributedHybridCacheMode is set properly yet
  transient boolean mDistributedHybridCacheModeCalculated = false;

  boolean mDistributedExternalCacheMode = false;

  public boolean isDisabledCacheMode () { return mDisabledCacheMode; }
  public boolean isSimpleCacheMode () { return mSimpleCacheMode; }
  public boolean isDistributedCacheMode () { return mDistributedCacheMode; }
  public boolean isDistributedJMSCacheMode () { return  mDistributedJMSCacheMode; }
  public boolean isDistributedHybridCacheMode () {
    // Computed once after each setCacheMode. If not set here, the flag becomes true when the item
    // cache's descriptor is another descriptor in hybrid mode.
    if (!mDistributedHybridCacheModeCalculated) {
      if (!mDistributedHybridCacheMode) {
        GSAItemDescriptor baseItemDescriptor = getItemCache().getItemDescriptor();
        if (baseItemDescriptor != this) {
          if (baseItemDescriptor.isDistributedHybridCacheMode())
            mDistributedHybridCacheMode = true;
        }
      }
      mDistributedHybridCacheModeCalculated = true;
    }

    return mDistributedHybridCacheMode;
  }
  //--------------------------------------------------
  /**
   * Return true if the super type uses the distributed cache mode.
   */
  public boolean isSuperTypeDistributedCacheMode(){
    // Only the direct super type is checked, not higher ancestors.
    if (mSuperTypeDescriptor != null)
      return mSuperTypeDescriptor.isDistributedCacheMode();
    return false;
  }
  
  public boolean isLockedCacheMode () { return mLockedCacheMode; }
  public boolean isDistributedExternalCacheMode () { return mDistributedExternalCacheMode; }

  //--------------------------------------------------
  /**
   * The JDBC transaction isolation level for this item-descriptor.
   */

  int mIsolationLevel = 0;
  public void setIsolationLevel (int pIsolationLevel) { mIsolationLevel = pIsolationLevel; }
  public int getIsolationLevel () { return mIsolationLevel; }

  //--------------------------------------------------
  /**
   * Return a non-null code if this item-descriptor is somehow not well formed.
   */

  public String getErrorCode () {
    // Checks run in order and the first failure's code is returned. Content needs content and
    // folder-id properties, and folders need a folder-id property. Both need a name or path
    // property unless the id is used for the path. A version property must be numeric.
    if (getPrimaryTable() == null && getTables().length > 0)
      return "NO_PRIMARY_TABLE";

    // The subtype-property is only allowed in the root element.
    if (getRootDescriptor() != null &&
        mSubTypeProperty != null)
      return "SUB_TYPE_PROPERTY_ON_NON_ROOT_TYPE";

    // If this is a folder or content, then it must have all appropriate
    // properties.
    if (isContent()) {
      if (getContentProperty() == null || 
         getFolderIdProperty() == null ||
         (!getUseIdForPath() &&
          (getContentNameProperty() == null &&
           getContentPathProperty() == null)))
        return "CONTENT_PROPERTIES_NOT_DEFINED";
    }

    if(isFolder()){
      if((getFolderIdProperty() == null || 
          (!getUseIdForPath() &&
           (getContentNameProperty() == null &&
            getContentPathProperty() == null))))
        return "FOLDER_PROPERTIES_NOT_DEFINED";
    }
    
    if (getVersionProperty () != null &&
        !Number.class.isAssignableFrom(getVersionProperty().getPropertyType()))
    {
      return "ERR_VERSION_PROPERTY_INVALID_TYPE";
    }

    return null;
  }

  //--------------------------------------------------
  public ClientLockManager getLockManager() {
    return getGSARepository().getLockManager();
  }

  //--------------------------------------------------
  /**
   * This is the XML description for the GSA subscriber repository.
   * It is encoded here so the data can be accessed directly without
   * reading it from a file.
   */

  String subscriberXML = "<?xml version=\"1.0\" "+
    "encoding=\"UTF-8\" "+
    "standalone=\"no\"?>"+
    "<!DOCTYPE gsa-template SYSTEM \"dynamosystemresource:/atg/dtds/gsa/gsa_1.0.dtd\">"+
    "<gsa-template>"+
    "   <item-descriptor name=\"das_gsa_subscriber\" "+
    "                   query-cache-size=\"1000\">"+
    "      <table name=\"das_gsa_subscriber\" "+
    "            type=\"primary\" id-column-name=\"id\">"+
    "         <property name=\"id\" data-type=\"int\"/>"+
    "         <property name=\"address\" "+
    "                  data-type=\"string\"/>"+
    "         <property name=\"port\" "+
    "                  data-type=\"int\"/>"+
    "         <property name=\"itemdescriptor\" "+
    "                  data-type=\"string\"/>"+
    "         <property name=\"repository\" "+
    "                  data-type=\"string\"/>"+
    "     </table>"+
    "  </item-descriptor>"+
    "</gsa-template>";

  public String getSubscriberXML () {
    return subscriberXML;
  }

  //--------------------------------------------------
  /**
   * Return the GSA item-descriptor used to manage subscribers of event
   * changes, creating it from subscriberXML when the subscriber repository
   * does not have it yet.
   */

  public GSAItemDescriptor getSubscriberItemDescriptor () {
    // Returns null without touching the database when database access is being avoided.
    if (DynamoEnv.isAvoidingDatabaseAccess())
      return null;

    // Open the event server of this repository before getting the
    // subscriber repository.
    getGSARepository().getEventServer ();
    GSARepository r = getGSARepository().getSubscriberRepository();

    // Locking the subscriber repository lets concurrent callers build the descriptor once. Later
    // callers get the stored one.
    synchronized (r) {
      r.getEventServer();
      GSAItemDescriptor desc = r.getSubscriberItemDescriptor();
      if (desc != null)
        return desc;
      
      // We don't have it, get it
      ByteArrayInputStream  in  = new ByteArrayInputStream  (subscriberXML.getBytes());
      ByteArrayOutputStream out = new ByteArrayOutputStream ();
      
      PrintWriter pw = new PrintWriter (out);
      String errors = null;
      try {
        desc = (GSAItemDescriptor)r.getItemDescriptor ("das_gsa_subscriber");
        // A descriptor already defined under that name is used as is, with only a warning.
        if (desc != null) {
          // A pre-defined das_gsa_subscriber item-descriptor is not
          // necessarily correctly configured.
          if (isLoggingWarning())
            logWarning ("Found pre-defined item descriptor 'das_gsa_subscriber', " +
                        "which is only supported for UnitTests.");
        }
        else {
          TemplateParser.addToTemplate (in, null, r.getXMLToDOMParser(), 
                                        r, 3, pw);
          
          desc = (GSAItemDescriptor)r.getItemDescriptor ("das_gsa_subscriber");
        }
          
        r.setSubscriberItemDescriptor (desc);
        if (desc == null) {
          if (r.isLoggingError ())
            r.logError ("Can't find item-descriptor: das_gsa_subscriber");
        }

        // Locality is set before mode because setCacheMode validates against it. "distributed" is
        // accepted with the local locality.
        desc.setCacheLocality (CACHE_LOCALITY_INTERNAL);
        desc.setCacheMode (CACHE_MODE_DISTRIBUTED);
        desc.sendEventToSubscribers (new GSAEvent (3, new Object[0]));
        desc.subscribe ();

        return desc;
      }
      catch (IOException exc)         { errors = exc.toString(); }
      catch (RepositoryException exc) { errors = exc.toString(); }

      // An IOException or RepositoryException is logged on the subscriber repository, and the
      // method returns null.
      if (errors != null) {
        if (r.isLoggingError ()) 
          r.logError (errors);
      }
    }
    return null;
  }

  //--------------------------------------------------
  boolean mSubscribed = false;

}
