package atg.adapter.gsa;
import atg.adapter.version.VersionRepository;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dp.DerivationMethod;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.MapBackedAlias;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GSAItemDescriptor extends ItemDescriptorImpl implements
    Serializable, Constants, RepositoryItemDescriptorContainer,
    Comparable<Object>, ContentPropertyItemDescriptor,
    DynamicRepositoryItemDescriptor {
  /** 
   * Creates and initializes GSAItemDescriptors for dynamic subtypes
   * that already exist, recursing into their own subtypes.
   * @param pUsePreloaded If true, attempts to use the preloaded dynamic types 
   * of the repository instead of querying the repository.
   */
  private void loadDynamicTypesInternal (boolean pUsePreloaded) throws RepositoryException {
    if (isLoggingDebug()) {
      logDebug("loadDynamicTypesInternal() called on item descriptor " + getItemDescriptorName() +
      " with pUsePreloaded=" + pUsePreloaded);
    }
  
    // When dynamic types are disabled, nothing is loaded and no storage check is made.
    if (! getGSARepository().getDynamicTypesEnabled()) {
      return;
    }
    
    // Null here or an empty array both mean no subtypes, and both end the load at the check below.
    RepositoryItem[] typeDataItems = null;
    
    // only pull cached subtypes if
    // the caller asks for them AND
    // there are some cached
    if (pUsePreloaded && getGSARepository().dynamicTypesPreloaded()) {
      // The preloaded path does not check for dynamic type storage. A null list from it simply
      // means this descriptor has no subtypes.
      List<RepositoryItem> items = getGSARepository().getPreloadedDynamicTypeItemsForDescriptor(getItemDescriptorName());

      if (items != null) {
        typeDataItems = (items.toArray(new RepositoryItem[items.size()]));
      }
    } else {
      // fail if no dynamic type storage is available for this item's repository
      GSAItemDescriptor typeDataDesc = getGSARepository()
        .getDynamicTypeItemDescriptor();
      // Only the query path needs the storage descriptor and its repository. A missing one is an
      // error here rather than an empty result.
      if (typeDataDesc == null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      }

      GSARepository typeDataRep = typeDataDesc.getGSARepository();
      if (typeDataRep == null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      }

      // get all of the dynamic subtypes for this item descriptor
      typeDataItems = getAllDynamicTypeDataItems(typeDataDesc);
    }
    
    if (typeDataItems == null || typeDataItems.length == 0) {
      if (isLoggingDebug()) {
        logDebug("No dynamic subtypes found for item descriptor " + getItemDescriptorName());
      }
      
      return;
    }

    for (int i=0; i< typeDataItems.length; i++) {
      // Entries for which no descriptor can be created come back as null and are skipped, so their
      // own subtypes are never loaded.
      GSAItemDescriptor newSubTypeDesc = loadDynamicType(typeDataItems[i]);
      
      if (newSubTypeDesc != null) {
        // The recursion is depth-first. Each new subtype is registered under this descriptor
        // first, then loads its own subtypes with the same preload choice before the next sibling
        // is handled.
        newSubTypeDesc.loadDynamicTypesInternal (pUsePreloaded);
      }
    }
  }
  
  /**
   * Creates a dynamic subtype for this item descriptor and adds the subtype to 
   * descriptor's hierarchy.
   *
   * @param pChildTypeDataItem The subtype data describing the child's dynamic type.
   * @return the new dynamic subtype created from {@code pChildTypeDataItem},
   * or null if none could be created
   */
  public GSAItemDescriptor loadDynamicType(RepositoryItem pChildTypeDataItem) throws RepositoryException {
    if (isLoggingDebug()) {
      logDebug("loadDynamicType() called on item descriptor " + getItemDescriptorName() +
        " with pChildDynamicType=" + pChildTypeDataItem);
    }
    // A null result is not an error. It is logged as a warning and returned to the caller.
    GSAItemDescriptor newSubTypeDesc = createDynamicItemDescriptor(pChildTypeDataItem);
    if (newSubTypeDesc != null) {
      String name =
        (String)pChildTypeDataItem.getPropertyValue("sub_type_value");
      Object obj = pChildTypeDataItem.getPropertyValue("sub_type_num");
      // The fallback number goes only into the in-memory hierarchy. The type data item itself is
      // not updated here.
      if (obj == null) {
        /* The subtype number should always be set; if it is missing,     */
        /* assign the next available one.                                 */
        logWarning("null sub_type_num property value for dynamic subtype = " + name);

        obj = getNextAvailableSubTypeOption();
        logWarning ("Assigning subtype value " + obj + " to sub type " + name);
      }

      // Both the stored value and the fallback value are cast to Integer, so a value of another
      // type fails here with a ClassCastException.
      addDynamicItemDescriptor(newSubTypeDesc, name,((Integer) obj).intValue());

      if (isLoggingDebug()) {
        logDebug("New dynamic subtype created " + newSubTypeDesc.getItemDescriptorName());
      }
    } else {
      if (isLoggingWarning()) {
        logWarning("Null object return from  createDynamicItemDescriptor()");
      }
    }

    return newSubTypeDesc;
  }

  /** 
   * Removes all dynamic types for this descriptor and its subtypes.
   */
  public synchronized void haltDynamicTypes() throws RepositoryException {
    if (isLoggingDebug()) {
      logDebug("haltDynamicTypes() called on item descriptor " + getItemDescriptorName());
    }
  
    // When dynamic types are disabled, no subtypes are removed.
    if (! getGSARepository().getDynamicTypesEnabled()) {
      return;
    }
    

    List<RepositoryItemDescriptor> dynamicTypes = getDynamicSubTypes();

    for (int i=0; i<dynamicTypes.size(); i++) {
      GSAItemDescriptor desc = (GSAItemDescriptor) dynamicTypes.get(i);

      // Each child is halted before it is removed, so the hierarchy is torn down from the leaves
      // upward.
      desc.haltDynamicTypes();

      removeDynamicItemDescriptor(desc);
    }

    if (isLoggingDebug()) {
      logDebug("haltDynamicTypes() finished on item descriptor " + getItemDescriptorName());
    }
  }

  /** 
   * Detaches this descriptor from its parent descriptor.
   */
  void removeFromSupertype() {
    // The parent is captured first because the link is cleared before the parent's lists are
    // updated.
    GSAItemDescriptor parentDescriptor = getParentDescriptor();

    setParentDescriptor(null);

    parentDescriptor.removeItemDescriptor(this);
    parentDescriptor.removeSubTypeDescriptor(this);
    // Subtype values are reset only after this descriptor has left both of the parent's lists.
    parentDescriptor.resetSubTypeValues();
  }
  
  /**
   * Checks if this descriptor is loaded from the code or a dynamic subtype. 
   * @return true if the subtype is dynamic, false if it is from the code 
   */
  public boolean isDynamicSubType() {
    // The answer comes from the repository's record of dynamic descriptor names, not from this
    // descriptor's own state.
    return getGSARepository().isItemDescriptorDynamic(getItemDescriptorName());
  }
  
  /** 
   * Finds das_gsa_dynamic_prop data item representing a property e.g. 
   * "mydynamicprop" for this item descriptor
   * @param pTypeDataDesc the das_gsa_dynamic_prop descriptor
   * @param pPropertyName the property name e.g "mydynamicprop"
   * @param pIncludeRemoved if true removed properties are filtered out
   * @return the property data item or null if no data item could be found
   * @throws RepositoryException if the repository throws an exception or
   * multiple items are returned while warning logging is enabled
   */
  protected MutableRepositoryItem getDynamicPropertyDataItem(
      GSAItemDescriptor pTypeDataDesc, String pPropertyName, boolean pIncludeRemoved) 
    throws RepositoryException {
    RepositoryView propDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = propDataView.getQueryBuilder();
    
    // Passing true for is_head means that under versioning only branch-head rows can match.
    List<Query> queryElements = createCommonDynamicPropertyQueryElements (qb, pIncludeRemoved, true);
    
    QueryExpression propConst = qb.createConstantQueryExpression(pPropertyName);
    
    QueryExpression propExp = qb.createPropertyQueryExpression("property_name");
    
    Query propCompare = qb.createComparisonQuery(propExp, propConst, 4);
    
    queryElements.add(propCompare);
      
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    
    Query propDataQuery = qb.createAndQuery(andElements);
    
    RepositoryItem[] propDataItems = propDataView.executeQuery(propDataQuery);
    
    if (propDataItems == null || propDataItems.length == 0) {
      return null;
    }
    
    // With warning logging disabled, several matching rows raise no error and the first row the
    // query returns is used. With it enabled, any duplicate definition aborts the lookup.
    if ((propDataItems.length > 1) && isLoggingWarning()) {
      String[] args = {"das_gsa_dynamic_prop", pPropertyName};
      throw new RepositoryException (
        format("WARN_DYN_PROP_MULTIPLE_DEFS", args));
    }
    
    return (MutableRepositoryItem)propDataItems[0];
  }
  
  /** 
   * Finds das_gsa_dynamic_prop data item representing a property by its 
   * repository id for this item descriptor
   * @param pTypeDataDesc the das_gsa_dynamic_prop descriptor
   * @param pPropertyId the repository id of the property e.g "123456789"
   * @param pIncludeRemoved if true removed properties are filtered out
   * @return the property data item or null if no data item could be found
   * @throws RepositoryException if the repository throws an exception or
   * multiple items are returned while warning logging is enabled
   */
  protected MutableRepositoryItem getDynamicPropertyDataItemById(
      GSAItemDescriptor pTypeDataDesc, String pPropertyId, boolean pIncludeRemoved) 
    throws RepositoryException {
    RepositoryView propDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = propDataView.getQueryBuilder();
    
    List<Query> queryElements = createCommonDynamicPropertyQueryElements (qb, pIncludeRemoved, true);
    
    QueryExpression propConst = qb.createConstantQueryExpression(pPropertyId);
    
    QueryExpression propExp = qb.createPropertyQueryExpression("id");
    
    Query propCompare = qb.createComparisonQuery(propExp, propConst, 4);
    
    queryElements.add(propCompare);
      
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    
    Query propDataQuery = qb.createAndQuery(andElements);
    
    RepositoryItem[] propDataItems = propDataView.executeQuery(propDataQuery);
    
    if (propDataItems == null || propDataItems.length == 0) {
      return null;
    }
    
    // As in the lookup by name, duplicates throw only while warning logging is on. Otherwise the
    // first returned row is used.
    if ((propDataItems.length > 1) && isLoggingWarning()) {
      String[] args = {"das_gsa_dynamic_prop", pPropertyId};
      throw new RepositoryException (
        format("WARN_DYN_PROP_MULTIPLE_DEFS", args));
    }
    
    return (MutableRepositoryItem)propDataItems[0];
  }
  
  /** 
   * Finds all property data items of this item descriptor that are not removed
   * @param pTypeDataDesc the das_gsa_dynamic_prop descriptor
   * @return all dynamic property items or null if no data item could be found
   * @throws RepositoryException if the repository throws an exception
   */  
  RepositoryItem[] getAllDynamicPropertyDataItems(GSAItemDescriptor pTypeDataDesc) 
    throws RepositoryException {
    RepositoryView propDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = propDataView.getQueryBuilder();
    
    // Passing true for both flags excludes removed properties and, under versioning, keeps only
    // head rows.
    List<Query> queryElements = createCommonDynamicPropertyQueryElements (qb, true, true);
    
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    
    Query propDataQuery = qb.createAndQuery(andElements);
    
    RepositoryItem[] propDataItems = propDataView.executeQuery(propDataQuery);
    
    // No matches give null rather than an empty array, so callers must check for null.
    if (propDataItems == null || propDataItems.length == 0) {
      return null;
    }    
    
    return propDataItems;
  }
  
  /**
   * Finds das_gsa_dynamic_type data item representing a dynamic type e.g. 
   * "my_dynamic_type" for a the given type {@code pTypeName}
   * @param pTypeDataDesc the das_gsa_dynamic_type descriptor
   * @param pTypeName the dynamic type e.g "my_dynamic_type"
   * @return the dynamic type data item or null if none could be found
   * @throws RepositoryException if the repository throws an exception or
   * multiple items are returned while warning logging is enabled
   */
  public MutableRepositoryItem getDynamicTypeDataItem(GSAItemDescriptor pTypeDataDesc, String pTypeName) 
    throws RepositoryException {
    RepositoryView typeDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = typeDataView.getQueryBuilder();

    List<Query> queryElements = createCommonDynamicTypeQueryElements(qb, true);

    QueryExpression typeConst = qb.createConstantQueryExpression(pTypeName);
    QueryExpression typeELement = qb.createPropertyQueryExpression("type_name");
    
    Query typeCompare = qb.createComparisonQuery(typeELement, typeConst, 4);
    
    queryElements.add(typeCompare);
    
    // Execute the query.
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    Query typeDataQuery = qb.createAndQuery(andElements);
    RepositoryItem[] typeDataItems = typeDataView.executeQuery(typeDataQuery);
    
    if (typeDataItems == null || typeDataItems.length == 0) {
      return null;
    }
    
    // Duplicate type rows throw only while warning logging is enabled. Otherwise the first
    // returned row is used.
    if ((typeDataItems.length > 1) && isLoggingWarning()) {
      String[] args = {"das_gsa_dynamic_type", pTypeName};
      throw new RepositoryException (
        format("WARN_DYN_TYPE_MULTIPLE_DEFS", args));
    }

    // Return the type data item.
    return (MutableRepositoryItem)typeDataItems[0];
  }
  
  /**
   * Finds das_gsa_dynamic_type data item representing a dynamic type id e.g. 
   * "123456789" for a the given type {@code pTypeId}
   * @param pTypeDataDesc the das_gsa_dynamic_type descriptor
   * @param pTypeId the unique item id {@code pTypeId}
   * @return the dynamic type data item or null if none could be found
   * @throws RepositoryException if the repository throws an exception or
   * multiple items are returned while warning logging is enabled
   */
  public MutableRepositoryItem getDynamicTypeDataItemById(GSAItemDescriptor pTypeDataDesc, String pTypeId) 
    throws RepositoryException {
    RepositoryView typeDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = typeDataView.getQueryBuilder();

    // This lookup matches on id alone and skips the common clauses. So it can return rows marked
    // removed, rows belonging to another repository and, under versioning, deleted or non-head
    // versions.
    List<Query> queryElements = new ArrayList<Query>();

    QueryExpression typeIdExp = qb.createConstantQueryExpression(pTypeId);
    QueryExpression typeELement = qb.createPropertyQueryExpression("id");
    
    Query typeCompare = qb.createComparisonQuery(typeELement, typeIdExp, 4);
    
    queryElements.add(typeCompare);
    
    // Execute the query.
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    Query typeDataQuery = qb.createAndQuery(andElements);
    RepositoryItem[] typeDataItems = typeDataView.executeQuery(typeDataQuery);
    
    if (typeDataItems == null || typeDataItems.length == 0) {
      return null;
    }
    
    if ((typeDataItems.length > 1) && isLoggingWarning()) {
      String[] args = {"das_gsa_dynamic_type", pTypeId};
      throw new RepositoryException (
        format("WARN_DYN_TYPE_MULTIPLE_DEFS", args));
    }

    // Return the type data item.
    return (MutableRepositoryItem)typeDataItems[0];
  }  

  /**
   * Finds all das_gsa_dynamic_type data items representing a dynamic type for 
   * the current item descriptor. For example if this item descriptor has two 
   * subtypes "my_dynamic_type" and "my_new_dynamic_type" return both type data
   * items for each of the types.
   * @param pTypeDataDesc the das_gsa_dynamic_type descriptor
   * @return a array of dynamic type data items or null if none could be found
   */
  public RepositoryItem[] getAllDynamicTypeDataItems(GSAItemDescriptor pTypeDataDesc) 
    throws RepositoryException {
    RepositoryView typeDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = typeDataView.getQueryBuilder();

    List<Query> queryElements = createCommonDynamicTypeQueryElements(qb, true);

    // Select for this item descriptor's name.
    String itemDescName = getItemDescriptorName();
    QueryExpression itemConst = qb.createConstantQueryExpression(itemDescName);
    QueryExpression itemExp = qb.createPropertyQueryExpression("item_descriptor");
    // Only types registered directly under this descriptor's name match. Deeper subtypes are found
    // by the recursion in loadDynamicTypesInternal.
    Query itemCompare = qb.createComparisonQuery(itemExp, itemConst, 4);
    queryElements.add(itemCompare);

    // Execute the query.
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    Query typeDataQuery = qb.createAndQuery(andElements);

    RepositoryItem[] typeDataItems = typeDataView.executeQuery(typeDataQuery);

    // Return array of type data items.
    if (typeDataItems == null || typeDataItems.length == 0) {
      return null;
    }
    

    return typeDataItems;    
  }  
  
  /**
   * Finds all das_gsa_dynamic_type data items whose root item descriptor is
   * the root of this item descriptor (or this item descriptor if it has no root).
   * @param pTypeDataDesc the das_gsa_dynamic_type descriptor
   * @return a array of dynamic type data items or null if none could be found
   */
  public RepositoryItem[] getAllDynamicTypeDataItemsByRoot(GSAItemDescriptor pTypeDataDesc) 
    throws RepositoryException {
    RepositoryView typeDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = typeDataView.getQueryBuilder();

    // The is_head clause is left out here, so under versioning every non-deleted version of a type
    // row matches, not just branch heads.
    List<Query> queryElements = createCommonDynamicTypeQueryElements(qb, false);

    // Select for this dynamic type's root item descriptor name.
    String itemDescName = getRootDescriptor() != null ? getRootDescriptor().getItemDescriptorName()
                                                : getItemDescriptorName();
    QueryExpression itemConst = qb.createConstantQueryExpression(itemDescName);
    QueryExpression itemExp = qb.createPropertyQueryExpression("root_item_descriptor");
    Query itemCompare = qb.createComparisonQuery(itemExp, itemConst, 4);
    queryElements.add(itemCompare);

    // Execute the query.
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    Query typeDataQuery = qb.createAndQuery(andElements);

    RepositoryItem[] typeDataItems = typeDataView.executeQuery(typeDataQuery);

    // Return array of type data items.
    if (typeDataItems == null || typeDataItems.length == 0) {
      return null;
    }
    
    return typeDataItems;
  }  

  /**
   * Creates common clauses that are used in querying das_gsa_dynamic_type
   * @param pQueryBuilder the query builder 
   * @param pIncludeIsHead if true the default filters will include the
   * is_head filter if versioning is enabled
   * @return list of query elements for common clauses for querying das_gsa_dynamic_type
   * @throws RepositoryException 
   */
  protected List<Query> createCommonDynamicTypeQueryElements(QueryBuilder pQueryBuilder, boolean pIncludeIsHead) throws RepositoryException {
    List<Query> queryElements = new ArrayList<Query>();

    String repositoryName = null;

    // With a version wrapper, the repository name comes from the wrapper and the version clauses
    // go in first. Otherwise the name comes from this repository.
    if (getGSARepository().getVersionRepositoryWrapper() != null) {
      repositoryName = getGSARepository().getVersionRepositoryWrapper().getRepositoryNameForDynamicTypesAndProperties();
      
      queryElements.addAll(getVersionPropertiesQueryElements(pQueryBuilder, pIncludeIsHead));
    } else {
      repositoryName = getGSARepository().getRepositoryNameForDynamicTypesAndProperties();
    }
    
    QueryExpression repConst = pQueryBuilder.createConstantQueryExpression(repositoryName);
    QueryExpression removedConst = pQueryBuilder.createConstantQueryExpression(Boolean.FALSE);

    QueryExpression repExp = pQueryBuilder.createPropertyQueryExpression("repository");
    QueryExpression removedExp = pQueryBuilder.createPropertyQueryExpression("removed");

    Query repCompare = pQueryBuilder.createComparisonQuery(repExp, repConst, 4);
    // Removed type rows are always excluded, unlike the property builder, where this clause is
    // optional.
    Query removedCompare = pQueryBuilder.createComparisonQuery(removedExp, removedConst, 4);
  
    queryElements.add(repCompare);
    queryElements.add(removedCompare);
    
    return queryElements;
  }
  
  /**
   * Creates common clauses that are used in querying das_gsa_dynamic_prop
   * @param pQueryBuilder the query builder
   * @param pIncludeRemoved if true the default filters include a filter
   * that excludes removed properties
   * @param pIncludeIsHead if true the default filters will include the
   * is_head filter if versioning is enabled
   * @return list of query elements for common clauses for querying das_gsa_dynamic_prop
   * @throws RepositoryException 
   */  
  protected List<Query> createCommonDynamicPropertyQueryElements(QueryBuilder pQueryBuilder, 
      boolean pIncludeRemoved, boolean pIncludeIsHead) 
    throws RepositoryException {
    List<Query> queryElements = new ArrayList<Query>();

    String repositoryName = null;

    if (getGSARepository().getVersionRepositoryWrapper() != null) {
      repositoryName = getGSARepository().getVersionRepositoryWrapper().getRepositoryNameForDynamicTypesAndProperties();
      
      queryElements.addAll(getVersionPropertiesQueryElements(pQueryBuilder, pIncludeIsHead));
    } else {
      repositoryName = getGSARepository().getRepositoryNameForDynamicTypesAndProperties();
    }
    
    QueryExpression repConst = pQueryBuilder.createConstantQueryExpression(repositoryName);
    
    QueryExpression repExp = pQueryBuilder.createPropertyQueryExpression("repository");
   
    Query repCompare = pQueryBuilder.createComparisonQuery(repExp, repConst, 4);
  
    queryElements.add(repCompare);

    // Property rows are scoped to this descriptor's own name, so properties recorded under a
    // supertype or subtype do not match.
    String itemDescName = getItemDescriptorName();
    
    QueryExpression itemConst = pQueryBuilder.createConstantQueryExpression(itemDescName);
    
    QueryExpression itemExp = pQueryBuilder.createPropertyQueryExpression("item_descriptor");
    
    Query itemCompare = pQueryBuilder.createComparisonQuery(itemExp, itemConst, 4);
    
    queryElements.add(itemCompare);

    // When this flag is false, removed property rows stay in the result.
    if (pIncludeRemoved) {
      QueryExpression removedConst = pQueryBuilder.createConstantQueryExpression(Boolean.FALSE);

      QueryExpression removedExp = pQueryBuilder.createPropertyQueryExpression("removed");

      Query removedCompare = pQueryBuilder.createComparisonQuery(removedExp, removedConst, 4);

      queryElements.add(removedCompare);
    }
    
    return queryElements;
  }
  
  /**
   * Creates the version specific query elements: the not-deleted filter and,
   * if requested, the is_head filter
   * @param pQueryBuilder the query builder
   * @param pIncludeIsHead if true add the is_head query element
   * @return list of version specific query elements
   * @throws RepositoryException 
   */
  protected List<Query> getVersionPropertiesQueryElements(QueryBuilder pQueryBuilder, boolean pIncludeIsHead) throws RepositoryException {
    List<Query> queryElements = new ArrayList<Query>();
   
    // The wrapper must be non-null here. Both builders call this method only after checking that
    // it is.
    VersionRepository verRepos = getGSARepository().getVersionRepositoryWrapper();
    
    QueryExpression deletedExp = pQueryBuilder.createPropertyQueryExpression(verRepos.getVersionDeletedColumnName());
    QueryExpression deletedConst = pQueryBuilder.createConstantQueryExpression(Boolean.FALSE);
    // Deleted versions are always excluded, while the is_head clause below is optional.
    Query deletedCompare = pQueryBuilder.createComparisonQuery(deletedExp, deletedConst, 4);
    
    queryElements.add(deletedCompare);

    if (pIncludeIsHead) {
      QueryExpression isHeadExp = pQueryBuilder.createPropertyQueryExpression(verRepos.getIsBranchHeadColumnName());
      QueryExpression isHeadConst = pQueryBuilder.createConstantQueryExpression(Boolean.TRUE);
      Query isHeadCompare = pQueryBuilder.createComparisonQuery(isHeadExp, isHeadConst, 4);
      
      queryElements.add(isHeadCompare);
    }
    
    return queryElements;
  }
  
  /**
   * Removes the map key of the given dynamic property from the backing map
   * of every item that has it (GSA derived properties that use map alias as
   * the derivation method)
   * @param pDynamicProp a dynamic property
   * @throws RepositoryException if GSA Repository throws an exception
   */
  protected void deleteDynamicPropertyData(RepositoryPropertyDescriptor pDynamicProp) 
    throws RepositoryException {
    // Null, non-derived and non-map-alias properties are all silent no-ops.
    if (pDynamicProp == null) {
      return;
    }
    
    if (! (pDynamicProp instanceof DerivedPropertyDescriptor)) {
      return;
    }
    
    DerivedPropertyDescriptor dynProp = (DerivedPropertyDescriptor) pDynamicProp;
    
    DerivationMethod dynDerivationMethod = dynProp.getDerivation().getDerivationMethod();
    if (!(dynDerivationMethod instanceof MapBackedAlias)) {
      return;
    }
    
    MapBackedAlias alias = (MapBackedAlias)dynDerivationMethod;
    
    RepositoryPropertyDescriptor backingMapProp = alias.getReferencedProperty();
    
    String backingMapName = backingMapProp.getName();
    
    String key = alias.getMapKeyPropertyAttribute();
    
    RepositoryView view = getRepositoryView();
    
    QueryBuilder builder = view.getQueryBuilder();
    
    String propExpString = backingMapName + "." + key;
    
    QueryExpression propExp = builder.createPropertyQueryExpression(propExpString);
    
    // Items qualify when the alias key under the backing map is not null. For example, a backing
    // map "attrs" with key "color" gives the expression "attrs.color".
    Query isNullQuery = builder.createIsNullQuery(propExp);
    
    Query mapKeyExistsQuery = builder.createNotQuery(isNullQuery);
    
    // The backing map is named for preloading because every matching item has that map read and
    // rewritten below.
    String[] preloadProps = new String[]{backingMapName};
    
    QueryOptions options = new QueryOptions(0, -1, null, 
        preloadProps); 
    RepositoryItem[] items = null;
    // The load strategy is pushed just before the query and popped in finally, so the strategy
    // stack stays balanced even when the query throws.
    try {
      // run the query with lazy loading
      LoadingStrategyContext.pushLoadStrategy("lazy");
    
      items = view.executeQuery(mapKeyExistsQuery, options);
    }
    finally {
      // pop it back off again
      LoadingStrategyContext.popLoadStrategy(); 
    }  
        
    if(items == null || items.length == 0) {
      return;
    }
    
    MutableRepository rep = getGSARepository();
    
    for (int i=0; i<items.length; i++) {
      Object val = items[i].getPropertyValue(backingMapName);
      
      // Only items whose backing value is a Map are changed and written back. An item holding any
      // other value is left untouched.
      if (val instanceof Map) {
        Map mapVal = (Map) val;
        
        mapVal.remove(key);
    
        rep.updateItem((MutableRepositoryItem) items[i]);
      }
    }
  }
  
  /**
   * For each of the items whose dynamic property includes one of the given
   * values, the value of the specified dynamic property is set to null.
   * @param pDynamicProp a dynamic property
   * @param pValuesToDelete a list of values to look for
   * @throws RepositoryException
   */
  public void deleteDynamicPropertyByData(RepositoryPropertyDescriptor pDynamicProp, List<String> pValuesToDelete) 
    throws RepositoryException {
    if (pDynamicProp == null) {
      return;
    }
    
    // A null or empty value list changes nothing and runs no query.
    if (pValuesToDelete == null || pValuesToDelete.isEmpty()) {
      return;
    }
    
    if (! (pDynamicProp instanceof DerivedPropertyDescriptor)) {
      return;
    }
    
    DerivedPropertyDescriptor dynProp = (DerivedPropertyDescriptor) pDynamicProp;
    
    DerivationMethod dynDerivationMethod = dynProp.getDerivation().getDerivationMethod();
    if (!(dynDerivationMethod instanceof MapBackedAlias)) {
      return;
    }
    
    MapBackedAlias alias = (MapBackedAlias)dynDerivationMethod;
    
    RepositoryPropertyDescriptor backingMapProp = alias.getReferencedProperty();
    
    String backingMapName = backingMapProp.getName();
    
    RepositoryView view = getRepositoryView();
    
    QueryBuilder builder = view.getQueryBuilder();
    
    // The match is made on the dynamic property itself, not on the backing map.
    QueryExpression propExp = builder.createPropertyQueryExpression(pDynamicProp.getName());
    
    QueryExpression valueExp = builder.createConstantQueryExpression(pValuesToDelete);
    
    // An item matches when its property value includes any one of the given values.
    Query valueCheck = builder.createIncludesQuery(valueExp, propExp); 
    
    String[] preloadProps = new String[]{backingMapName};
    
    QueryOptions options = new QueryOptions(0, -1, null, 
        preloadProps); 
    
    RepositoryItem[] items = null;
    // The push and pop are paired through finally, as in deleteDynamicPropertyData, so a failing
    // query still restores the previous strategy.
    try {
      // run the query with lazy loading
      LoadingStrategyContext.pushLoadStrategy("lazy");
    
      items = view.executeQuery(valueCheck, options);
    }
    finally {
      // pop it back off again
      LoadingStrategyContext.popLoadStrategy(); 
    }
      
    if(items == null || items.length == 0) {
      return;
    }
    
    MutableRepository rep = getGSARepository();
    
    // Every matching item has the whole dynamic property set to null, not just the matching
    // values, and each item is written back separately.
    for (int i=0; i<items.length; i++) {        
      ((MutableRepositoryItem)items[i]).setPropertyValue(pDynamicProp.getName(), null);
    
      rep.updateItem((MutableRepositoryItem) items[i]);
    }
  }
  
  /**
   * Checks to see if this item descriptor has any assets registered with it.
   * @return true if at least on asset of this type could be found, otherwise 
   * false
   * @throws RepositoryException if the assets could not be retrieved
   */
  public boolean hasAssets() throws RepositoryException {
    RepositoryItem[] descriptorAssets = getAssets();
    
    // Both null and an empty array count as having no assets.
    if (descriptorAssets == null || descriptorAssets.length == 0) {
      return false;
    }
    
    return true;
  }
}
