package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEventListener;
import atg.adapter.gsa.xml.TemplateParser;
import atg.nucleus.DynamoEnv;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepository;
import atg.repository.dynamic.DynamicPropertyAllocator;
import atg.repository.dynamic.DynamicRepository;
import atg.repository.dynamic.DynamicTypeEvent;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.LockOwnershipListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.sql.DataSource;

/**
 * 
 * @beaninfo 
 *   description: An implementation of the repository interfaces that stores
 *   data in a relational database management system. Provides controls for
 *   data source configuration, caching policy, table layout, and dynamic
 *   typing and dynamic properties.
 **/

public class GSARepository extends RepositoryImpl
    implements MutableRepository, ContentRepository, 
               MutableCompositeKeyRepository, Constants, 
               GSAEventListener, LockOwnershipListener,
               SwitchingDataSourceEventListener,
               DataSourceShutdownListener, LoadBatchRepository,
               DynamicRepository
{

  
  /**
   * Keys are ids of changed subtypes and values are item descriptor names reloaded in
   * loadDynamicProperties.
   */
  protected Map<String, String> mNewOrUpdatedDynamicSubTypes = null;
  /**
   * Maps changed metadata item ids to the owning descriptor name, or null until resolved. Non-null
   * turns on selective loading and halting when selective cache invalidation is enabled.
   */
  protected Map<String, String> mNewOrUpdatedDynamicProperties = null;

  //-------------------------------------------------------------------------

  /**
   * Dynamic property support flag.
   */

  boolean mDynamicPropertiesEnabled = false;

  /**
   * Sets dynamicPropertiesEnabled.
   */
  public void setDynamicPropertiesEnabled(boolean pEnabled) {
    // Only a change of state acts: setting the current value again neither loads nor halts
    // anything.
    boolean enablingDynamicProperties = pEnabled && (!mDynamicPropertiesEnabled);
    boolean disablingDynamicProperties = (!pEnabled) && (mDynamicPropertiesEnabled);

    mDynamicPropertiesEnabled = pEnabled;
    if (enablingDynamicProperties) {
      try {
        loadDynamicProperties();
        if (sDynamicPropertyEnabledRepositories == null) {
          sDynamicPropertyEnabledRepositories = new HashSet<GSARepository>();
        }
        // This set is static and shared by every GSARepository in the JVM; it is created on the
        // first enable.
        sDynamicPropertyEnabledRepositories.add(this);
      }
      catch(RepositoryException exc) {
        if(isLoggingError())
          logError(exc);
      }
    }
    if (disablingDynamicProperties) {
      //then we do inverse.
      try {
        haltDynamicProperties();
        sDynamicPropertyEnabledRepositories.remove(this);
      }
      catch(RepositoryException exc) {
        if(isLoggingError())
          logError(exc);
      }
    }
  }

  /**
   * Dynamic property backing property table add on startup support flag.
   */

  boolean mAddBackingMapPropertiesOnStartup = false;

  /**
   * Returns addBackingMapPropertiesOnStartup.
   * @beaninfo description: Add properties for properties in maps
   */

  public boolean getAddBackingMapPropertiesOnStartup(){
    return mAddBackingMapPropertiesOnStartup;
  }

  /**
   * Sets addBackingMapPropertiesOnStartup.
   */
  public void setAddBackingMapPropertiesOnStartup(boolean pAddBackingMapPropertiesOnStartup){
    mAddBackingMapPropertiesOnStartup = pAddBackingMapPropertiesOnStartup;
  }


  /**
   * Default dynamic property backing table prefix
   */

  String mDefaultBackingMapTablePrefix = null;

  /**
   * Returns defaultBackingMapTablePrefix.
   * @beaninfo description: The prefix used in the name of backing tables created for map properties of
   *      last-resort types.
   */
  public String getDefaultBackingMapTablePrefix() {
    return mDefaultBackingMapTablePrefix;
  }

  /**
   * Sets defaultBackingMapTablePrefix.
   */
  public void setDefaultBackingMapTablePrefix(String pDefaultBackingMapTablePrefix) {
    mDefaultBackingMapTablePrefix = pDefaultBackingMapTablePrefix;    
  }
  
  /**
   * Dynamic property load on startup support flag.
   */

  boolean mLoadDynamicPropertiesOnStartup = true;

  /**
   * Returns loadDynamicPropertiesOnStartup.
   * @beaninfo description: Whether or not dynamic properties should be loaded at startup time.
   */
  
  public boolean getLoadDynamicPropertiesOnStartup(){
    // A version repository wrapper turns off startup loading whatever this flag holds.
    return mLoadDynamicPropertiesOnStartup && getVersionRepositoryWrapper()==null;
  }

  /**
   * Sets loadDynamicPropertiesOnStartup.
   */
  public void setLoadDynamicPropertiesOnStartup(boolean pLoad){
    mLoadDynamicPropertiesOnStartup = pLoad;
  }
  

  /**
   * Dynamic property separator.
   */

  String mDynamicPropertySeparator = "_";

  /**
   * Returns new dynamic property naming separator.
   * @beaninfo description: The string used as a separator when creating the name of
   *  a multi-column dynamic property. 
   */
  public String getDynamicPropertySeparator() {
    return mDynamicPropertySeparator;
  }

  /**
   * Sets the new separator for dynamic property names.
   */
  public void setDynamicPropertySeparator(String pSeparator) {
    mDynamicPropertySeparator = pSeparator;
  }

  /**
   * Dynamic property allocator support.
   */
  DynamicPropertyAllocator mDynamicPropertyAllocator = null;

  /**
   * Returns the dynamic property allocator.
   * @beaninfo description: The dynamic property allocator
   */
  public DynamicPropertyAllocator getDynamicPropertyAllocator() {
    return mDynamicPropertyAllocator;
  }

  public void setDynamicPropertyAllocator(DynamicPropertyAllocator pDynamicPropertyAllocator) {
    mDynamicPropertyAllocator = pDynamicPropertyAllocator;
  }

  /**
   * Dynamic type support.
   */

  private List<RepositoryItemDescriptor> mDynamicTypes = null;
  private Map<String, RepositoryItemDescriptor> mDynamicTypesTable = null;

  public static Set<GSARepository> sDynamicPropertyEnabledRepositories;
  
  public static Set<GSARepository> sDynamicTypeEnabledRepositories;

  /**
   * This methods adds a dynamic item to the list of dynamic item descriptors.
   */
  public synchronized void addDynamicItemDescriptor(RepositoryItemDescriptor pTypeDesc) {
    // Both collections are created on first add. A second descriptor with the same name appends
    // another list entry, while the map keeps only the latest.
    if (mDynamicTypes == null)
      mDynamicTypes = new ArrayList<RepositoryItemDescriptor>(5);
    mDynamicTypes.add(pTypeDesc);

    if (mDynamicTypesTable == null)
      mDynamicTypesTable = new HashMap<String, RepositoryItemDescriptor>();
    mDynamicTypesTable.put(pTypeDesc.getItemDescriptorName(), pTypeDesc);
    // This gives a way to monitor the added dynamic subtypes in real-time.
    notifyDynamicTypeChangeListeners(new DynamicTypeEvent(DynamicTypeEvent.DynamicEvent.SUBTYPE_ADDED,
				     pTypeDesc.getItemDescriptorName()));
  }

  /**
   * This method removes a dynamic item descriptor from the list of dynamic item descriptors
   * and from the map of dynamic item descriptors (indexed by name).
   */
  public synchronized void removeDynamicItemDescriptor(RepositoryItemDescriptor pTypeDesc) {
    // The removal event is sent even if the descriptor was never registered.
    if (mDynamicTypes != null)
      mDynamicTypes.remove(pTypeDesc);
    if (mDynamicTypesTable != null)
      mDynamicTypesTable.remove(pTypeDesc.getItemDescriptorName());
    // This gives a way to monitor the removed dynamic subtypes in real-time.
    notifyDynamicTypeChangeListeners(new DynamicTypeEvent(DynamicTypeEvent.DynamicEvent.SUBTYPE_REMOVED,
				     pTypeDesc.getItemDescriptorName()));
  }

  /**
   * This method returns a list of dynamic item descriptors.
   */
  public List<RepositoryItemDescriptor> getDynamicItemDescriptors() {
    // Returns null until a descriptor has been added, and a copy afterwards, so changes by callers
    // do not reach the repository.
    if (mDynamicTypes == null) {
      return null;
    } else {
      return new ArrayList<RepositoryItemDescriptor>(mDynamicTypes);
    }
  }

  /**
   * This method returns a table of dynamic item descriptors.
   */
  public Map<String, RepositoryItemDescriptor> getDynamicTypesTable() {
    // Same contract as the list: null before any add, otherwise a copy.
    if (mDynamicTypesTable == null) {
      return null;
    } else {
      return new HashMap<String, RepositoryItemDescriptor>(mDynamicTypesTable);
    }
  }


  /**
   * this method returns non dynamic item descriptors from the item descriptors list.
   */
  public List<RepositoryItemDescriptor> getNonDynamicItemDescriptors () {
    // Descriptors are matched by name, so any descriptor sharing a name with a dynamic one is
    // treated as dynamic.
    List<RepositoryItemDescriptor> dynamicDescs = getDynamicItemDescriptors();
    Map<String, RepositoryItemDescriptor> dynamicDescMap =
      new HashMap<String, RepositoryItemDescriptor>();

    if (dynamicDescs != null)
      for (int i = 0; i < dynamicDescs.size(); i++) {
        RepositoryItemDescriptor itemDesc = dynamicDescs.get(i);
        if (itemDesc != null)
          dynamicDescMap.put(itemDesc.getItemDescriptorName(), itemDesc);
      };

    String[] itemDescNames = getItemDescriptorNames();
    List<RepositoryItemDescriptor> nonDynamicDescs = new ArrayList<RepositoryItemDescriptor>();

    for (int i = 0; i < itemDescNames.length; i++) {
      String name = itemDescNames[i];
      if (dynamicDescMap.get(name) == null) {
        RepositoryItemDescriptor desc = null;
        try {
          desc = getItemDescriptor(name);
        } catch (RepositoryException exc) {
          if (isLoggingError())
            logError(exc);
        };
        if (desc != null)
          nonDynamicDescs.add(desc);
      };
    };

    return nonDynamicDescs;
  }

  public boolean isItemDescriptorDynamic (String pItemDescriptorName) {
    // Returns false while dynamic types are disabled, even if descriptors were registered.
    if (getDynamicTypesEnabled()
        && mDynamicTypesTable != null) {
      return (mDynamicTypesTable.get(pItemDescriptorName) != null);
    } else {
      return false;
    }
  }

  /**
   * 
   * @beaninfo
   *          description: For keeping track of dynamic property changes.
   */
  String mDynamicPropertyRepositoryName = "/atg/repository/dynamic/DynamicMetadataRepository";

  /**
   * Cache of the resolved metadata descriptor; set only from non-null lookups.
   */
  GSAItemDescriptor mDynamicPropertyItemDescriptor;

  public void setDynamicPropertyRepositoryName(String pDynamicPropertyRepositoryName) {
    mDynamicPropertyRepositoryName = pDynamicPropertyRepositoryName; 
  }

  public String getDynamicPropertyRepositoryName() {
    return mDynamicPropertyRepositoryName;
  }

  public GSARepository getDynamicPropertyRepository() {
    if ( mDynamicPropertyRepositoryName == null )
      return null;

    // A configured name that does not resolve to a GSARepository throws IllegalArgumentException;
    // a null name returns null.
    Object dynamicRepository = resolveName(mDynamicPropertyRepositoryName);
    if (dynamicRepository == null || !(dynamicRepository instanceof GSARepository)) {
      throw new IllegalArgumentException
        (format("ERR_DYN_PROP_REPO_INVALID", mDynamicPropertyRepositoryName));
    };

    return (GSARepository)dynamicRepository;
  }

  protected void setDynamicPropertyItemDescriptor(GSAItemDescriptor pDynamicPropertyItemDescriptor) {
    mDynamicPropertyItemDescriptor = pDynamicPropertyItemDescriptor;
  }

  
  /**
   * Flag for updating the dynamic descriptors on a data source switch.
   * @beaninfo description: For keeping track of dynamic property changes.
   */
  boolean mUpdateDynamicDescriptorsOnSwitch = true;
  public boolean getUpdateDynamicDescriptorsOnSwitch() {
    return mUpdateDynamicDescriptorsOnSwitch;
  }
  public void setUpdateDynamicDescriptorsOnSwitch(boolean pEnabled) {
    mUpdateDynamicDescriptorsOnSwitch = pEnabled;
  }

  //-------------------------------------------------------------------------

  /**
   * Loads the dynamic property descriptors of the item descriptors in this repository.
   * @throws RepositoryException
   */
  public void loadDynamicProperties() throws RepositoryException {
    loadDynamicProperties(false);
  }
  
  public void loadDynamicProperties(boolean pUsePreloaded) throws RepositoryException {
    //If dynamic properties is not enabled do not do anything.
    if (!getDynamicPropertiesEnabled()) {
      return;
    }

    boolean isSelectiveLoad = false;
    String[] itemDescNames = null;
    //If this a selective cache invalidation load
    if (isSelectiveCacheInvalidationEnabled() && mNewOrUpdatedDynamicProperties != null) {
      isSelectiveLoad = true;
      Set<String> tempDescNames = new HashSet<String>();
      //Get the main repository for dynamic properties
      GSARepository dynamicPropertyRepository = getDynamicPropertyItemDescriptor().getGSARepository();

      // Keys are metadata item ids and values are the owning item descriptor name, or null when
      // not yet resolved. A missing item, repository or descriptor name abandons the selective
      // path and reloads every descriptor. Items of other repositories are skipped but, unlike in
      // haltDynamicProperties, stay in the map.
      for (String nextID : mNewOrUpdatedDynamicProperties.keySet()) {
        if (mNewOrUpdatedDynamicProperties.get(nextID) != null) {
          tempDescNames.add(mNewOrUpdatedDynamicProperties.get(nextID));
        }
        else {
          RepositoryItem propDataItem = dynamicPropertyRepository.getItem(nextID, getDynamicPropertyItemDescriptor().
              getItemDescriptorName());

          if (propDataItem == null) {
            isSelectiveLoad = false;
            break;
          }
          String repositoryName = (String) propDataItem.getPropertyValue("repository");
          if (repositoryName == null) {
            isSelectiveLoad = false;
            break;
          }
          if (!repositoryName.equals(getAbsoluteName())) {
            continue;
          }
          String parentDescName = (String) propDataItem.getPropertyValue("item_descriptor");          
          //Without an item descriptor name fall back to loading all item descriptors.
          if (parentDescName == null) {
            isSelectiveLoad = false;
            break;
          }

          tempDescNames.add(parentDescName);          
        }
      }

      // With an empty change map the selective path stays on and yields a zero-length array, so
      // only the subtype reloads below run.
      if (isSelectiveLoad) {
        itemDescNames = tempDescNames.toArray(new String[tempDescNames.size()]);
      }
    }
    if (!isSelectiveLoad) {
      itemDescNames = getItemDescriptorNames();
    }

    if (itemDescNames != null) {
      List<String> rootTypesReloaded = null;
      // Values of mNewOrUpdatedDynamicSubTypes are item descriptor names. Each is reloaded once,
      // then recorded so the main loop skips every descriptor whose root descriptor has that name.
      if((mNewOrUpdatedDynamicSubTypes!=null) && (!mNewOrUpdatedDynamicSubTypes.isEmpty())) {
        rootTypesReloaded = new ArrayList<String>();
        for (String itemName : mNewOrUpdatedDynamicSubTypes.values()) {
          GSAItemDescriptor itemDesc = (GSAItemDescriptor)getItemDescriptor(itemName);
          if (itemDesc == null) {
            continue;
          }
          //If we already loaded this root tree no need to do it again
          if (rootTypesReloaded.contains(itemName)) {
            continue;
          }
          itemDesc.loadDynamicProperties(pUsePreloaded);
          if (isSelectiveLoad){
            // In a selective load the names identify only the descriptor named on the metadata
            // item, so its subtypes are reloaded explicitly; a full load reaches them through the
            // descriptor name list.
            if (itemDesc.getSubTypeDescriptors().length > 0){
              for (GSAItemDescriptor childDesc : itemDesc.getSubTypeDescriptors()) {
                if (isLoggingDebug()) {
                  logDebug("Loading dynamic properties of item " + childDesc.getItemDescriptorName());
                }
                childDesc.loadDynamicProperties(pUsePreloaded);
              }
            }
          }
          rootTypesReloaded.add(itemName);
        }
      }
      for (int i = 0; i < itemDescNames.length; i++) {
        GSAItemDescriptor itemDesc = (GSAItemDescriptor)getItemDescriptor(itemDescNames[i]);
        if (itemDesc == null) {
          continue;
        }
        if (isLoggingDebug()) {
          logDebug("Loading dynamic properties of item " + itemDesc.getItemDescriptorName());
        }
        // Skipping here relies on the root's earlier load having covered this descriptor; a
        // descriptor without a root descriptor is never skipped.
        if (
            //If we already loaded this item's root descriptor don't do it
            (rootTypesReloaded!=null) && 
            (itemDesc.getRootDescriptor()!=null) &&
            (rootTypesReloaded.contains(itemDesc.getRootDescriptor().getItemDescriptorName()))) {
          continue;
        }
        // Inherited properties come in before this descriptor loads its own.
        itemDesc.inheritDynamicPropertiesFromParent();
        itemDesc.loadDynamicProperties(pUsePreloaded);
        if (isSelectiveLoad){
          if (itemDesc.getSubTypeDescriptors().length > 0){
            for (GSAItemDescriptor childDesc : itemDesc.getSubTypeDescriptors()) {
              if (isLoggingDebug()) {
                logDebug("Loading dynamic properties of item " + childDesc.getItemDescriptorName());
              }
              childDesc.loadDynamicProperties(pUsePreloaded);
            }
          }
        }
      }
    }
    // Preloaded metadata is used once: it is cleared after each load completes, so later loads
    // query again. If a load throws, these lines are skipped and the preloaded data stays.
    mPreloadedDynamicPropertyItemsSet = false;
    mPreloadedDynamicPropertyItems = null;
  }
  
  //-------------------------------------------------------------------------

  /**
   * Halts the dynamic property descriptors of the item descriptors in this repository.
   * @throws RepositoryException
   */
  public void haltDynamicProperties() throws RepositoryException {
    //If dynamic properties is not enabled do not do anything.
    if (!getDynamicPropertiesEnabled()) {
      return;
    }
    boolean isSelectiveHalt = false;
    String[] itemDescNames = null;
    //If this a selective cache invalidation load
    if (isSelectiveCacheInvalidationEnabled() && mNewOrUpdatedDynamicProperties != null) {
      isSelectiveHalt = true;
      List<String> tempDescNames = new ArrayList<String>();

      //Get the main repository for dynamic properties
      GSARepository dynamicPropertyRepository = getDynamicPropertyItemDescriptor().getGSARepository();
      //get a snapshot of the repository items that are changed/created/deleted.
      Map<String, String> tempMap = new HashMap<String, String>(mNewOrUpdatedDynamicProperties);

      // The loop walks a snapshot because its body removes entries from
      // mNewOrUpdatedDynamicProperties and rewrites others; iterating the live map while doing
      // that would throw ConcurrentModificationException. Entries for other repositories are
      // dropped, and resolved ids get their descriptor name cached, so a later load skips the
      // lookup.
      for (String nextID : tempMap.keySet()) {
        //If the descriptor name is already known there is no need to query the repository
        if (tempMap.get(nextID) != null) {
          tempDescNames.add(tempMap.get(nextID));
        }
        else {
          //Else get the repository item for this dynamic property.
          RepositoryItem propDataItem = dynamicPropertyRepository.getItem(nextID, getDynamicPropertyItemDescriptor()
              .
              getItemDescriptorName()
              );
          //If the repository item is not found fall back to halting all item descriptors.
          if (propDataItem == null) {
            isSelectiveHalt = false;
            break;
          }
          //get its repository name. Then check if it is the same as this repository name.
          String repositoryName = (String) propDataItem.getPropertyValue("repository");
          if (repositoryName == null) {
            isSelectiveHalt = false;
            break;
          }
          if (!repositoryName.equals(getAbsoluteName())) {
            mNewOrUpdatedDynamicProperties.remove(nextID);
            continue;
          }
          String parentDescName = (String) propDataItem.getPropertyValue("item_descriptor");
          //Without an item descriptor name fall back to halting all item descriptors.
          if (parentDescName == null) {
            isSelectiveHalt = false;
            break;
          }
          tempDescNames.add(parentDescName);
          mNewOrUpdatedDynamicProperties.put(nextID, parentDescName);
        }

      }
      if (isSelectiveHalt) {
        itemDescNames = tempDescNames.toArray(new String[tempDescNames.size()]);
      }
    }
    if (!isSelectiveHalt) {
      itemDescNames = getItemDescriptorNames();
    }
    
    if(itemDescNames != null) {
      for (int i = 0; i < itemDescNames.length; i++) {
        GSAItemDescriptor itemDesc = (GSAItemDescriptor)getItemDescriptor(itemDescNames[i]);
        if (itemDesc == null) {
          continue;
        }
        if (isLoggingDebug()) {
          logDebug("Halting dynamic properties of item " + itemDesc.getItemDescriptorName());
        }
        itemDesc.haltDynamicProperties();
        if (isSelectiveHalt){
          if (itemDesc.getSubTypeDescriptors().length > 0) {
            for (GSAItemDescriptor childDesc : itemDesc.getSubTypeDescriptors()) {
              if (isLoggingDebug()) {
                logDebug("Halting dynamic properties of item " + childDesc.getItemDescriptorName());
              }
              childDesc.haltDynamicProperties();
            }
          }
        }
      }
    }
  }
  
  //-------------------------------------------------------------------------
  // Preloading mechanism for dynamic property metadata

  // preloaded dynamic property metadata items
  Map<String, List<RepositoryItem>> mPreloadedDynamicPropertyItems = null;

  // flag for whether dynamic property items have been preloaded
  boolean mPreloadedDynamicPropertyItemsSet = false;

  // template XML for the dynamic property metadata item descriptor
  static String mDynamicPropertyXML;

  /**
  * Returns true if the dynamic property metadata has been preloaded
  * by a previous call to preloadDynamicPropertyData().
  */
  public boolean dynamicPropertiesPreloaded(){
    return mPreloadedDynamicPropertyItemsSet;
  }

  /**
  * Returns the preloaded dynamic property metadata items for the given
  * item descriptor name.
  * @return the preloaded dynamic property metadata items, or null if they
  *         have not been preloaded
  */
  public List<RepositoryItem> getPreloadedDynamicPropertyItemsForDescriptor(String pDescriptorName) {
    List<RepositoryItem> result =  null;
    // Null when nothing was preloaded or no preloaded item names this descriptor.
    if(mPreloadedDynamicPropertyItemsSet && mPreloadedDynamicPropertyItems != null){
      result = mPreloadedDynamicPropertyItems.get(pDescriptorName);
    }
    return result;
  }

  
  /**
  * Preloads the dynamic property data for the item types in this
  * repository, using a connection from the given data source.
  * If the dynamic properties are not enabled, this method does nothing.
  */
  void preloadDynamicPropertyData(DataSource pDataSource) throws RepositoryException {
    // If dynamic properties are not enabled, do nothing
    if (!getDynamicPropertiesEnabled())
      return;

    GSAItemDescriptor propDataDesc = getDynamicPropertyItemDescriptor();
    // Preloading requires the metadata descriptor and its repository; either missing throws.
    if(propDataDesc == null){
      throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
    }
    GSARepository propDataRep = (GSARepository)propDataDesc.getGSARepository();
    if(propDataRep == null){
      throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
    }

    // Load all of the dynamic property items (of all types) belonging to this repository
    RepositoryItem[] propItems = null;
    DataSource source = pDataSource;
    Connection c = null;

    // Set up an empty new Map
    Map<String, List<RepositoryItem>> itemMap = new HashMap<String, List<RepositoryItem>>();
    try{
      c =  source.getConnection();
      propItems = getAllDynamicPropertyDataItemsUncached(propDataDesc, c);  

      // Add all of the loaded dynamic property metadata items to the map
      if (propItems != null) {
        for (RepositoryItem item : propItems) {
          // Items without an item_descriptor value are left out of the map.
          String itemDescName = (String)item.getPropertyValue("item_descriptor");
          if (itemDescName != null) {
            List<RepositoryItem> itemList = (List<RepositoryItem>)itemMap.get(itemDescName);
            if (itemList == null) {
              itemList = new ArrayList<RepositoryItem>(); 
              itemMap.put(itemDescName, itemList);
            }
            itemList.add(item);
          }
        }
      }
    }
    catch(SQLException exc){
      if(isLoggingError())
         logError(exc);
    }
    finally{
      // The connection is opened here and always closed here, even if the query fails.
      if(c != null){
        try{
          c.close();
        }
        catch(SQLException exc){
          if(isLoggingError())
             logError(exc);
        }
      }
    }
    // The preload counts as done only when at least one item carried an item descriptor name. With
    // no items, or after a SQLException, the previous preload state is left as it was.
    if(itemMap.size() > 0){
      mPreloadedDynamicPropertyItems = itemMap;
      mPreloadedDynamicPropertyItemsSet = true;
    }
  }


  /*
* Returns the non-removed dynamic property metadata items of this repository,
* loaded on the specified connection, or null if there are none.
*/
  MutableRepositoryItem[] getAllDynamicPropertyDataItemsUncached(GSAItemDescriptor pPropDataDesc,
      Connection pConnection) throws RepositoryException, SQLException {
    RepositoryView propDataView = pPropDataDesc.getRepositoryView();
    QueryBuilder qb = propDataView.getQueryBuilder();

    // Query for the non-removed items whose repository property matches this repository's name
    String repositoryName = getRepositoryNameForDynamicTypesAndProperties();

    // Only metadata items that belong to this repository and are not marked removed are selected.
    QueryExpression repConst = qb.createConstantQueryExpression(repositoryName);
    QueryExpression removedConst = qb.createConstantQueryExpression(Boolean.FALSE);
    QueryExpression repExp = qb.createPropertyQueryExpression("repository");
    QueryExpression removedExp = qb.createPropertyQueryExpression("removed");
    Query repCompare = qb.createComparisonQuery(repExp, repConst, 4);
    Query removedCompare = qb.createComparisonQuery(removedExp, removedConst, 4);
    Query[] andElements = new Query[] {repCompare, removedCompare};
    Query propDataQuery = qb.createAndQuery(andElements);

    // Load all of the repository items which satisfy this query on the specified connection
    RepositoryItem[] propDataItems = 
        pPropDataDesc.loadQuery(propDataQuery,
                                new QueryOptions(0, -1, null, null),
                                null,
                                null,
                                pConnection);
    // An empty result is reported as null rather than a zero-length array.
    if(propDataItems == null || propDataItems.length == 0){
      return null;
    }
    else{
      // The cast succeeds only when the array returned by loadQuery has runtime type
      // MutableRepositoryItem[].
      return (MutableRepositoryItem[])propDataItems;
    }
  }

 
  public GSAItemDescriptor getDynamicPropertyItemDescriptor() {
    // If we are avoiding database access
    if (DynamoEnv.isAvoidingDatabaseAccess())
        return null;

    GSAItemDescriptor desc = null;
    String errors = null;

    GSARepository r=null;
    try {
      r = getDynamicPropertyRepository();
      // With no metadata repository name configured, the descriptor is looked up and created in
      // this repository.
      if(r == null){
        r = this;
      }
      desc = (GSAItemDescriptor)r.getItemDescriptor("das_gsa_dynamic_prop");
      if (desc == null ){
         // A descriptor already known to the metadata repository is reused instead of adding the
         // template here.
         if (getDynamicPropertyRepository() != null && getDynamicPropertyRepository().getDynamicPropertyItemDescriptor() != null){
           return getDynamicPropertyRepository().getDynamicPropertyItemDescriptor();
        }
      // The template is added at most once per repository instance. After the first success the
      // cached descriptor is returned.
      if (mDynamicPropertyItemDescriptor == null) {
        // Locks on the repository whose template is changed, so callers that share that repository
        // serialize while adding to it.
        synchronized (r) {
        // getBytes uses the platform default charset to encode the template XML.
        ByteArrayInputStream in = new ByteArrayInputStream(mDynamicPropertyXML.getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        PrintWriter pw = new PrintWriter(out);
        desc = (GSAItemDescriptor)r.getItemDescriptor("das_gsa_dynamic_prop");
        // Add the dynamic property item descriptor to the repository's template
        TemplateParser.addToTemplate(in, null,
                                     r.getXMLToDOMParser(),
                                     r,
                                     3,
                                     pw);
        desc = (GSAItemDescriptor)r.getItemDescriptor("das_gsa_dynamic_prop");
        if (desc == null && r.isLoggingError())
          r.logError("Can't find item-descriptor: das_gsa_dynamic_prop");
          
        }
        } else {
          return mDynamicPropertyItemDescriptor;
        }
                
      }
    }catch (IOException exc) {
      errors=exc.toString();
    } catch (RepositoryException exc) {
      errors=exc.toString();
    }
    // Errors are logged on the repository that holds the descriptor, which may differ from this
    // one.
    if(errors!=null && r.isLoggingError()){
        r.logError(errors);
      }

       // Only a non-null result is cached, so a failed attempt is retried on the next call.
       if(desc!=null){
       mDynamicPropertyItemDescriptor=desc;
       }
    return desc; // might well be null
}

  
  
  boolean mDynamicTypesEnabled = false;

  public boolean getDynamicTypesEnabled() {
    return mDynamicTypesEnabled;
  }

}
