package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEventListener;
import atg.adapter.gsa.xml.TemplateParser;
import atg.adapter.version.VersionRepository;
import atg.core.util.StringUtils;
import atg.nucleus.DynamoEnv;
import atg.nucleus.Nucleus;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRepository;
import atg.repository.dynamic.DynamicRepository;
import atg.repository.dynamic.DynamicTypeEvent;
import atg.repository.dynamic.DynamicTypeEventListener;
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

public class GSARepository extends RepositoryImpl implements MutableRepository,
    ContentRepository, MutableCompositeKeyRepository, Constants,
    GSAEventListener, LockOwnershipListener, SwitchingDataSourceEventListener,
    DataSourceShutdownListener, LoadBatchRepository, DynamicRepository
{
  //-------------------------------------
  // member variables
  //-------------------------------------

  // Maps ids of new/updated dynamic subtypes to the names of the item descriptors
  // they belong to (null when not yet known).  When selective cache invalidation is
  // enabled, only these item-descriptors are loaded or halted.
  protected Map<String, String> mNewOrUpdatedDynamicSubTypes = null;

  //*************************************
  // dynamic types
  //*************************************
  public static Set<GSARepository> sDynamicTypeEnabledRepositories;

  boolean mDynamicTypesEnabled = false;

  /**
   * Sets whether this repository loads and handles dynamic type information.
   *
   * <p>dynamic types is disabled by default.
   */
  public void setDynamicTypesEnabled(boolean pEnabled){
    // Both flags are computed from the old value before it is overwritten, so calling the setter
    // again with the current value neither reloads nor halts anything.
    boolean enablingDynamicTypes = pEnabled && !mDynamicTypesEnabled;
    boolean disablingDynamicTypes = !pEnabled && mDynamicTypesEnabled;
    mDynamicTypesEnabled = pEnabled;
    if(enablingDynamicTypes){
      try{
      //register dynamic subtypes
      loadDynamicTypes();
      //register this repository as dynamic type enabled
      if(sDynamicTypeEnabledRepositories == null){
        sDynamicTypeEnabledRepositories = new HashSet<GSARepository>();
      }
      sDynamicTypeEnabledRepositories.add(this);
      //load dynamic properties if enabled
      if(getDynamicPropertiesEnabled()){
        loadDynamicProperties();
      }
      }catch(RepositoryException exc){
        // A failed load is only logged. The flag stays enabled, and the repository is not added to
        // sDynamicTypeEnabledRepositories because the exception skips that add.
        if(isLoggingError()){
          logError(exc);
        }
      }
    }
    if(disablingDynamicTypes){
      try{
        haltDynamicTypes();
        // The repository is removed from the shared set only if halting did not throw.
        sDynamicTypeEnabledRepositories.remove(this);
      }catch(RepositoryException exc){
        if(isLoggingError()){
          logError(exc);
        }
      }
    }
  }

  boolean mLoadDynamicTypesOnStartup = true;

  public boolean getLoadDynamicTypesOnStartup(){
    // Dynamic types are never loaded at startup while a version repository wrapper is present,
    // whatever the flag says.
    return mLoadDynamicTypesOnStartup && getVersionRepositoryWrapper() == null;
  }

  public void setLoadDynamicTypesOnStartup(boolean pLoad){
    mLoadDynamicTypesOnStartup = pLoad;
  }

  /**
   * When this is null, getDynamicTypeRepository returns null and the type descriptor is looked up
   * or created in this repository.
   */
  String mDynamicTypeRepositoryName = "/atg/repository/dynamic/DynamicMetadataRepository";
  GSAItemDescriptor mDynamicTypeItemDescriptor;
  /**
   * This is static, so one template is shared by every repository instance that creates the type
   * descriptor.
   */
  static String mDynamicTypeXML;

  public void setDynamicTypeRepositoryName(String pDynamicTypeRepositoryName){
    mDynamicTypeRepositoryName = pDynamicTypeRepositoryName;
  }

  public String getDynamicTypeRepositoryName(){
    return mDynamicTypeRepositoryName;
  }

  /**
   * Gets returns the type data repository.  Returns null if no type data
   * repository name is configured.
   * @return the type data repository or null
   * @throws IllegalArgumentException mDynamicTypeRepositoryName is not valid
   */
  public GSARepository getDynamicTypeRepository(){
    if(mDynamicTypeRepositoryName == null){
      return null;
    }
    // An unresolvable name, or one resolving to something other than a GSARepository, throws. This
    // method returns null only when no name is configured.
    Object dynamicRepository = resolveName(mDynamicTypeRepositoryName);
    if(dynamicRepository != null && dynamicRepository instanceof GSARepository){
      return (GSARepository)dynamicRepository;
    }
    throw new IllegalArgumentException(format("ERR_DYN_TYPE_REPO_INVALID", mDynamicTypeRepositoryName));
  }

  protected void setDynamicTypeItemDescriptor(GSAItemDescriptor pDynamicTypeItemDescriptor){
    mDynamicTypeItemDescriptor = pDynamicTypeItemDescriptor;
  }

  /**
   * Returns the item descriptor for the type storage
   * @return the type storage item descriptor
   */
  public GSAItemDescriptor getDynamicTypeItemDescriptor(){
    if(DynamoEnv.isAvoidingDatabaseAccess()){
      // This method can be called before the DB connection is initialized,
      // so while we are avoiding DB access we do no work here.
      return null;
    }

    GSARepository r = null;
    String errors = null;
    GSAItemDescriptor desc = null;
    // A break out of this labeled block falls through to the logging and caching below. The return
    // statements inside skip both, so a descriptor returned from them is not cached here.
    dymamicLookup: {
          try{
          //first check if one has been configured
          r = getDynamicTypeRepository();
          if(r == null){
              // With no repository configured, the descriptor is looked up or created in this
              // repository.
              r = this;
          }
          desc = (GSAItemDescriptor)r.getItemDescriptor("das_gsa_dynamic_type");
          //otherwise we need to create it.
          if(desc == null){
            //check to see if another repository has it
            if(getDynamicTypeRepository() != null && getDynamicTypeRepository().getDynamicTypeItemDescriptor() != null){
              // The configured repository builds or finds its own descriptor. That result is
              // returned without being stored in mDynamicTypeItemDescriptor.
              return getDynamicTypeRepository().getDynamicTypeItemDescriptor();
            }
            //otherwise, time to create it
            if(mDynamicTypeItemDescriptor == null){
              // Creation locks on the target repository, so concurrent callers targeting the same
              // repository add the template one at a time.
              synchronized(r){
                //create inputstream from template
                ByteArrayInputStream in = new ByteArrayInputStream(mDynamicTypeXML.getBytes());
                //create outputstream to discard all of the unnecessary output
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The parser's output is written to this buffer and never read.
                PrintWriter pw = new PrintWriter(out);
                desc = (GSAItemDescriptor)r.getItemDescriptor("das_gsa_dynamic_type");
                //call -- look in TemplateParser.addToTemplate
                TemplateParser.addToTemplate(
                    in,
                    null,
                    r.getXMLToDOMParser(),
                    r,
                    3,
                    pw);
                desc = (GSAItemDescriptor)r.getItemDescriptor("das_gsa_dynamic_type");
                if(desc == null && r.isLoggingError()){
                  r.logError("Can't find item-descriptor: das_gsa_dynamic_type");
                }
              }
              break dymamicLookup;
            }
            // The lookup found nothing, but a descriptor cached by an earlier call is still
            // returned.
            return mDynamicTypeItemDescriptor;
          }
          }catch(IOException exc){
            errors = exc.toString();
          }catch(RepositoryException exc){
            errors = exc.toString();
          }
    }
    // errors is only set by an exception thrown after r has been assigned, so r is never null when
    // it is logged here.
    if(errors != null && r.isLoggingError()){
      r.logError(errors);
    }
    // A failed lookup never clears a previously cached descriptor.
    if(desc != null){
      mDynamicTypeItemDescriptor = desc;
    }
    return desc;
  }

  /**
   * Loads the dynamic types for this repository from the content repository.
   */
  public void loadDynamicTypes() throws RepositoryException{
    loadDynamicTypes(false);
  }

  /**
   * Loads the dynamic types for this repository from the content repository.
   */
  public void loadDynamicTypes(boolean pUsePreloaded) throws RepositoryException{
    if(!getDynamicTypesEnabled()){
      return;
    }
    List<RepositoryItemDescriptor> nonDynTypes = null;
    // The selective path runs only when the subtype map exists. Otherwise every non-dynamic
    // descriptor is loaded.
    if (isSelectiveCacheInvalidationEnabled() && mNewOrUpdatedDynamicSubTypes != null)
    {
        // Reload only the item-descriptors for which new/updated dynamic subtypes are received
        nonDynTypes = new ArrayList<RepositoryItemDescriptor>();
        GSARepository dynamicTypesRepository = ((GSAItemDescriptor) getDynamicTypeItemDescriptor()).getGSARepository();
        for (String nextID : mNewOrUpdatedDynamicSubTypes.keySet())
        {
            // An id whose descriptor name is already known is reloaded directly, without reading
            // its type data item.
            if (mNewOrUpdatedDynamicSubTypes.get(nextID) != null)
            {
                nonDynTypes.add(getItemDescriptor(mNewOrUpdatedDynamicSubTypes.get(nextID)));
                continue;
            }
            RepositoryItem propDataItem = dynamicTypesRepository.getItem(nextID, ((GSAItemDescriptor)getDynamicTypeItemDescriptor()).getItemDescriptorName());
            // If any entry can't be resolved, the selective list is dropped and every non-dynamic
            // descriptor is processed instead. The break discards whatever was collected so far.
            if (propDataItem == null)
            {
                nonDynTypes =  getNonDynamicItemDescriptors();
                break;
            }
            String repositoryName = (String)propDataItem.getPropertyValue("repository");
            if (repositoryName == null)
            {
                nonDynTypes =  getNonDynamicItemDescriptors();
                break;
            }
            // Type items that belong to another repository are skipped without triggering the full
            // fallback.
            if (repositoryName.equals(getAbsoluteName()))
            {
                String rootTypeName = (String)propDataItem.getPropertyValue("root_item_descriptor");
                if (rootTypeName == null)
                {
                    nonDynTypes = getNonDynamicItemDescriptors();
                    break;
                }
                // The same descriptor can be added more than once when several subtypes share a
                // root. Each occurrence is processed.
                nonDynTypes.add(getItemDescriptor(rootTypeName));
            }
        }
    }
    else
    {
        nonDynTypes = getNonDynamicItemDescriptors();
    }

    if(nonDynTypes != null){
      for(int i = 0; i < nonDynTypes.size(); i++){
        GSAItemDescriptor itemDesc = (GSAItemDescriptor)(nonDynTypes.get(i));
        // Null entries in the list are skipped.
        if(itemDesc != null){
          if(isLoggingDebug()){
            logDebug("Loading dynamic subtypes of item " +
              itemDesc.getItemDescriptorName());
          }
          itemDesc.loadDynamicTypes(pUsePreloaded);
        }
      }
    }
    // These items have been processed, so clear the preloaded data.
    mPreloadedDynamicTypeItemsSet = false;
    mPreloadedDynamicTypeItems = null;
  }

  /**
   * Halts the dynamic types of this repository.
   */
  public void haltDynamicTypes() throws RepositoryException{
    if(!getDynamicTypesEnabled()){
      return;
    }
    List<RepositoryItemDescriptor> nonDynTypes = null;
    if (isSelectiveCacheInvalidationEnabled() && mNewOrUpdatedDynamicSubTypes != null)
    {
        // Halt only the item-descriptors for which new/updated dynamic subtypes are received
        nonDynTypes = new ArrayList<RepositoryItemDescriptor>();
        GSARepository dynamicTypesRepository = ((GSAItemDescriptor) getDynamicTypeItemDescriptor()).getGSARepository();
        // iterate over a copy, since the map is modified in the loop
        Map<String, String> tempMap = new HashMap<String, String>(mNewOrUpdatedDynamicSubTypes);
        for (String nextID : tempMap.keySet())
        {
            if (tempMap.get(nextID) != null)
            {
                nonDynTypes.add(getItemDescriptor(tempMap.get(nextID)));
                continue;
            }
            RepositoryItem propDataItem = dynamicTypesRepository.getItem(nextID, ((GSAItemDescriptor)getDynamicTypeItemDescriptor()).getItemDescriptorName());
            if (propDataItem == null)
            {
                nonDynTypes =  getNonDynamicItemDescriptors();
                break;
            }
            String repositoryName = (String)propDataItem.getPropertyValue("repository");
            if (repositoryName == null)
            {
                nonDynTypes =  getNonDynamicItemDescriptors();
                break;
            }
            if (repositoryName.equals(getAbsoluteName()))
            {
                String rootTypeName = (String)propDataItem.getPropertyValue("root_item_descriptor");
                if (rootTypeName == null)
                {
                    nonDynTypes = getNonDynamicItemDescriptors();
                    break;
                }
                nonDynTypes.add(getItemDescriptor(rootTypeName));
                // This records the resolved root descriptor name for the id. A later
                // loadDynamicTypes then takes the direct path for this entry and does not have to
                // read the type item again.
                mNewOrUpdatedDynamicSubTypes.put(nextID, rootTypeName);
            }
            else
            { // No longer associated with this repository, remove it from the set.
                mNewOrUpdatedDynamicSubTypes.remove(nextID);
            }
        }
    }
    else
    {
        nonDynTypes = getNonDynamicItemDescriptors();
    }
    if(nonDynTypes != null){
      for(int i = 0; i < nonDynTypes.size(); i++){
        GSAItemDescriptor itemDesc = (GSAItemDescriptor)(nonDynTypes.get(i));
        if(itemDesc != null){
          if(isLoggingDebug()){
            logDebug("Halting dynamic subtypes of item " +
              itemDesc.getItemDescriptorName());
          }
          itemDesc.haltDynamicTypes();
        }
      }
    }
  }

  //***********************************
  // preloaded data variables
  //***********************************
  Map<String, List<RepositoryItem>> mPreloadedDynamicTypeItems = null;
  boolean mPreloadedDynamicTypeItemsSet = false;

  public boolean dynamicTypesPreloaded(){
    return mPreloadedDynamicTypeItemsSet;
  }

  /**
   * The preloaded map goes between item descriptor names and a List of type
   * data items.  This method retrieves the preloaded type data items
   * for the given item descriptor.
   *
   * @param pDescriptorName - the name descriptor.
   * @return List<RepositoryItem> - if no items found,
   * a null List is returned
   */
  public List<RepositoryItem> getPreloadedDynamicTypeItemsForDescriptor(String pDescriptorName){
    List<RepositoryItem> itemList = null;
    // Returns null unless preloading completed with results and the descriptor has an entry.
    if(mPreloadedDynamicTypeItemsSet && mPreloadedDynamicTypeItems != null){
      itemList = mPreloadedDynamicTypeItems.get(pDescriptorName);
    }
    return  itemList;
  }

  /**
   * This method loads in all of the dynamic type data which is to be preloaded.
   */
  void preloadDynamicTypeData(DataSource pDataSource) throws RepositoryException{
    if(!getDynamicTypesEnabled()){
      return;
    }
    // This can be null while database access is being avoided, which turns into the no-storage
    // exception.
    GSAItemDescriptor typeDataDesc = (GSAItemDescriptor)getDynamicTypeItemDescriptor();
    if(typeDataDesc == null){
      throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
    }
    GSARepository typeDataRep = typeDataDesc.getGSARepository();
    if(typeDataRep == null){
      throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
    }
    DataSource source = pDataSource;
    Connection c = null;
    Map<String, List<RepositoryItem>> itemMap = new HashMap<String, List<RepositoryItem>>();
    try{
      // The connection comes from the data source passed in, not from this repository's own data
      // source, and the finally block always closes it.
      c = source.getConnection();
      RepositoryItem[] typeItems = getAllDynamicTypeDataItemsUncached(typeDataDesc, c);
      if(typeItems != null){
        for(RepositoryItem item : typeItems){
          String itemDescName = (String)item.getPropertyValue("item_descriptor");
          // Type items with no item_descriptor value are left out of the preloaded map.
          if(itemDescName != null){
            List<RepositoryItem> itemList = itemMap.get(itemDescName);
            if(itemList == null){
              itemList = new ArrayList<RepositoryItem>();
              itemMap.put(itemDescName, itemList);
            }
            itemList.add(item);
          }
        }
      }
    }catch(SQLException exc){
      if(isLoggingError()){
        logError(exc);
      }
    }finally{
      if(c != null){
        try{
          c.close();
        }catch(SQLException exc){
          if(isLoggingError()){
            logError(exc);
          }
        }
      }
    }
    // An empty or failed query leaves any earlier preloaded map and flag unchanged.
    if(itemMap.size() > 0){
      mPreloadedDynamicTypeItems = itemMap;
      mPreloadedDynamicTypeItemsSet = true;
    }
  }

  MutableRepositoryItem[] getAllDynamicTypeDataItemsUncached(GSAItemDescriptor pTypeDataDesc, Connection pConnection)
  throws RepositoryException, SQLException{
    RepositoryView typeDataView = pTypeDataDesc.getRepositoryView();
    QueryBuilder qb = typeDataView.getQueryBuilder();
    String repositoryName = getRepositoryNameForDynamicTypesAndProperties();
    QueryExpression repConst = qb.createConstantQueryExpression(repositoryName);
    QueryExpression removedConst = qb.createConstantQueryExpression(Boolean.FALSE);
    QueryExpression repExp = qb.createPropertyQueryExpression("repository");
    QueryExpression removedExp = qb.createPropertyQueryExpression("removed");
    Query repCompare = qb.createComparisonQuery(repExp, repConst, 4);
    Query removedCompare = qb.createComparisonQuery(removedExp, removedConst, 4);
    // A type item must satisfy both comparisons to be returned.
    Query[] andElements = new Query[]{repCompare, removedCompare};
    Query typeDataQuery = qb.createAndQuery(andElements);
    // The query starts at the first item, and -1 as the end index places no upper bound on the
    // result.
    QueryOptions options = new QueryOptions(0, -1, null, null);
    RepositoryItem[] typeDataItems = pTypeDataDesc.loadQuery(typeDataQuery, options, null, null, pConnection);
    // An empty result is reported as null rather than as an empty array, so callers must check for
    // null.
    if((typeDataItems == null) || typeDataItems.length == 0){
      return null;
    }
    // This array cast succeeds only when the array returned by loadQuery has a runtime component
    // type of MutableRepositoryItem or a subtype. Otherwise it throws ClassCastException.
    return (MutableRepositoryItem[])typeDataItems;
  }

  String mRepositoryNameForDynamicTypesAndProperties;

  /**
   * Returns the repositoryName which this repository stores its dynamic types
   * and properties under.  This might be different from the repository name
   * if multiple content repositories are sharing a dynamic type repository.
   *
   * @return the name of the repository to use as the first part of a repository query
   */
  public String getRepositoryNameForDynamicTypesAndProperties(){
    // A version repository wrapper's name takes precedence over an explicitly set name.
    if(getVersionRepositoryWrapper() != null){
      return getVersionRepositoryWrapper().getRepositoryNameForDynamicTypesAndProperties();
    }
    if(mRepositoryNameForDynamicTypesAndProperties != null){
      return mRepositoryNameForDynamicTypesAndProperties;
    }
    return getInvalidationAbsoluteName();
  }

  /**
   * Sets the repositoryName which this repository stores its dynamic types
   * and properties under.  This might be different from the repository name
   * if multiple content repositories are sharing a dynamic type repository.
   *
   * @param pName the name to use as the first part of a repository query
   */
  public void setRepositoryNameForDynamicTypesAndProperties(String pName){
    mRepositoryNameForDynamicTypesAndProperties = pName;
  }

  private List<DynamicTypeEventListener> mDynamicTypeChangesListeners;

  /**
   * adds a DynamicTypeEventListener to all dynamic type changes
   */
  public void addDynamicTypeChangeListeners(DynamicTypeEventListener pListener){
    if(mDynamicTypeChangesListeners == null){
      mDynamicTypeChangesListeners = new ArrayList<DynamicTypeEventListener>();
    }
    // Duplicates are not filtered, so a listener added twice is notified twice.
    mDynamicTypeChangesListeners.add(pListener);
  }

  /**
   * remove a listener from the listener list
   */
  public void removeDynamicTypeChangeListeners(DynamicTypeEventListener pListener){
    if(mDynamicTypeChangesListeners != null){
      // This removes only the first occurrence of a listener added more than once.
      mDynamicTypeChangesListeners.remove(pListener);
    }
  }

  /**
   * Notifies all listeners of the dynamic type change
   */
  protected void notifyDynamicTypeChangeListeners(DynamicTypeEvent pEvent){
    if(mDynamicTypeChangesListeners != null){
      // The live listener list is iterated. Adding or removing a listener from inside receiveEvent
      // throws ConcurrentModificationException.
      for(DynamicTypeEventListener nextListener : mDynamicTypeChangesListeners){
        nextListener.receiveEvent(pEvent);
      }
    }
  }
  /**
   * Validate for updateItem/updateRepositoryItem of the das_gsa_dynamic_type (subType) item.
   * 1. repository, type_name, item_descriptor must not be empty; when updates are allowed,
   *    type_name must not name an existing type and item_descriptor must exist.
   * 2. root_item_descriptor, sub_type_num, sub_type_value is not allowed to be updated
   * In case of any error during the above validation, the invalid properties are reset to their old values.
   * If the item has no pending changes, no further validation is done.
   * @param pItem - updated das_gsa_dynamic_type repository item.
   * @exception RepositoryException if the item is not a dynamic sub type, its repository
   * cannot be resolved, or the changes made to the item are invalid
   */
  public void validateUpdatedDynamicSubTypeRepositoryItem(MutableRepositoryItem pItem) throws RepositoryException {
    if (!pItem.getItemDescriptor().getItemDescriptorName().equals(
                ((GSAItemDescriptor) getDynamicTypeItemDescriptor()).getItemDescriptorName())) {
        throw new RepositoryException("pItem parameter not a dynamic sub type");
    }
    if (pItem instanceof GSAItem) {
        ItemTransactionState state = ((GSAItem) pItem).getItemTransactionState(false);
        Map<RepositoryPropertyDescriptor, Object> changes = state.getPendingChanges();
        // An item with no pending changes passes without any validation. Items that are not
        // GSAItem skip this shortcut.
        if (changes == null || changes.size() == 0) {
            if(isLoggingDebug()) {
                logDebug("No changes found for item - "+pItem);
            }
            return;
        }
    }
    if (pItem instanceof RepositoryChangedItem) {
        RepositoryChangedItem changedItem = (RepositoryChangedItem) pItem;
        boolean isValidUpdate = true;
        Set<String> errors = new HashSet<String>();

        // verify that root_item_descriptor, sub_type_value, sub_type_num have not been changed.
        RepositoryPropertyDescriptor propertyDescriptor = (RepositoryPropertyDescriptor) ((GSAItemDescriptor) getDynamicTypeItemDescriptor()).getPropertyDescriptor("root_item_descriptor");
        Object newValue = changedItem.getPropertyValue("root_item_descriptor");
        Object oldValue = changedItem.getOldPropertyValue(propertyDescriptor);
        // These three properties may never change. Any difference is an error, even when dynamic
        // type updates are allowed.
        if (!(oldValue.equals(newValue))) {
            isValidUpdate = false;
            errors.add("root_item_descriptor");
        }

        propertyDescriptor = (RepositoryPropertyDescriptor)((GSAItemDescriptor) getDynamicTypeItemDescriptor()).getPropertyDescriptor("sub_type_value");
        newValue = changedItem.getPropertyValue("sub_type_value");
        oldValue = changedItem.getOldPropertyValue(propertyDescriptor);
        if(!(oldValue.equals(newValue))) {
            isValidUpdate = false;
            errors.add("sub_type_value");
        }

        propertyDescriptor = (RepositoryPropertyDescriptor)((GSAItemDescriptor) getDynamicTypeItemDescriptor()).getPropertyDescriptor("sub_type_num");
        newValue = changedItem.getPropertyValue("sub_type_num");
        oldValue = changedItem.getOldPropertyValue(propertyDescriptor);
        if(!(oldValue.equals(newValue))) {
            isValidUpdate = false;
            errors.add("sub_type_num");
        }

        // verify that repository, type_name, item_descriptor are not empty
        propertyDescriptor = (RepositoryPropertyDescriptor)((GSAItemDescriptor) getDynamicTypeItemDescriptor()).getPropertyDescriptor("repository");
        String repositoryName = (String) changedItem.getPropertyValue("repository");
        String oldRepositoryName = (String) changedItem.getOldPropertyValue(propertyDescriptor);
        // A null or empty value counts as empty.
        if(StringUtils.isEmpty(repositoryName)) {
            isValidUpdate = false;
            errors.add("repository");
        }

        propertyDescriptor = (RepositoryPropertyDescriptor)((GSAItemDescriptor) getDynamicTypeItemDescriptor()).getPropertyDescriptor("type_name");
        String itemName = (String) changedItem.getPropertyValue("type_name");
        String oldItemName = (String) changedItem.getOldPropertyValue(propertyDescriptor);
        if(StringUtils.isEmpty(itemName)) {
            isValidUpdate = false;
            errors.add("type_name");
        }

        propertyDescriptor = (RepositoryPropertyDescriptor)((GSAItemDescriptor) getDynamicTypeItemDescriptor()).getPropertyDescriptor("item_descriptor");
        String itemDescriptor = (String) changedItem.getPropertyValue("item_descriptor");
        String oldItemDescriptor = (String) changedItem.getOldPropertyValue(propertyDescriptor);
        if(StringUtils.isEmpty(itemDescriptor)) {
            isValidUpdate = false;
            errors.add("item_descriptor");
        }

        // Permission is decided by the repository the type belonged to before the change, so the
        // old repository name is resolved here, not the new one.
        Object obj = Nucleus.getGlobalNucleus().resolveName(oldRepositoryName);
        // Only a VersionRepository is accepted. Any other result ends in the no-storage exception
        // below.
        if (obj != null && obj instanceof VersionRepository) {
            GSARepository subTypeRepository = (GSARepository) obj;

            boolean allowChanges = canUpdateDynamicType(subTypeRepository, changedItem);

            if (allowChanges) {
                // if we get here, its ok to allow for dynamic type property changes
                // verify that the repository is valid, item_descriptor exists and type_name is new
                subTypeRepository = null;
                if(!StringUtils.isEmpty(repositoryName)) {
                    obj = Nucleus.getGlobalNucleus().resolveName(repositoryName);
                    if(obj != null && obj instanceof VersionRepository) {
                        subTypeRepository = (GSARepository) obj;
                        if (!subTypeRepository.getDynamicTypesEnabled()) {
                             logError("Dynamic Types not enabled for this repository - cant validate item");
                             isValidUpdate = false;
                             errors.add("repository");
                        }
                    }
                    else {
                        isValidUpdate = false;
                        errors.add("repository");
                    }

                    if (subTypeRepository != null) {
                        if(!StringUtils.isEmpty(itemDescriptor)) {
                            // The item_descriptor must name a descriptor that already exists in
                            // the target repository.
                            if(null == subTypeRepository.getItemDescriptor(itemDescriptor)) {
                                isValidUpdate = false;
                                errors.add("item_descriptor");
                            }
                        }
                        if(!StringUtils.isEmpty(itemName)) {
                            // The type_name must not already name a descriptor in the target
                            // repository.
                            if (null != subTypeRepository.getItemDescriptor(itemName)) {
                                isValidUpdate = false;
                                errors.add("type_name");
                            }
                        }
                    }
                }
            }
            else {
                // if we get here, dynamic type updates are not allowed
                // check if anything has changed
                if(!oldRepositoryName.equals(repositoryName)) {
                    isValidUpdate = false;
                    errors.add("repository");
                }
                if(!oldItemDescriptor.equals(itemDescriptor)) {
                    isValidUpdate = false;
                    errors.add("item_descriptor");
                }
                if(!oldItemName.equals(itemName)) {
                    isValidUpdate = false;
                    errors.add("type_name");
                }
            }

            // All offending properties are collected before anything is reset, so one exception
            // reports every one of them. Each listed property is put back to its old value before
            // the exception is thrown.
            if (!isValidUpdate) {
                // reset the changed properties with oldpropertyvalue
                for (String changedProperty : errors) {
                    Object oldProperyValue = changedItem.getOldPropertyValue((RepositoryPropertyDescriptor)changedItem.getItemDescriptor().getPropertyDescriptor(changedProperty));
                    changedItem.setPropertyValue(changedProperty, oldProperyValue);
                }
                StringBuffer sb = new StringBuffer();
                for (String propName : errors) {
                    sb.append(propName);
                    sb.append(", ");
                }
                // This trims the trailing ", ". errors is never empty here, because isValidUpdate
                // only turns false alongside an add. For example, {repository, type_name} gives
                // "repository, type_name, " and then "repository, type_name". HashSet order is
                // unspecified.
                sb.setLength(sb.length()-2);
                String[] args = { sb.toString(), ((RepositoryItem) pItem).getItemDisplayName() } ;
                String errorString = format("ERR_DYN_TYPE_INVALID_UPDATE", args);
                logError(errorString);
                throw new RepositoryException(errorString);
            }
        }
        else {
                throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
        }
    } else {
        // Only a RepositoryChangedItem can supply old values to compare against.
        throw new RepositoryException("Unable to validate changed repository item"+pItem);
    }
  }


}
