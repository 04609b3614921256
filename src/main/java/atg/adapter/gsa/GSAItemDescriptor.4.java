package atg.adapter.gsa;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dp.Derivation;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.Expression;
import atg.repository.dp.MapBackedAlias;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.repository.dynamic.DynamicTypeEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * The GSAItemDescriptor is an implementation of the RepositoryItemDescriptor for the GSARepository.
 * 
 */
@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
public class GSAItemDescriptor extends ItemDescriptorImpl implements Serializable, Constants, RepositoryItemDescriptorContainer,
           Comparable<Object>, ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor {

    /** {@inheritDoc} 
     * This method is fail-fast, and so if an exception is thrown
     * for an invalid request, then no meta-data values will be
     * updated.
    */
    @SuppressWarnings("cast")
	public void setDynamicMetadataValue(String key, String value) throws RepositoryException {
      // make sure dynamic types are enabled.
      GSARepository rep = getGSARepository();
      // Checked first so nothing is looked up or changed when dynamic types are off.
      if(!rep.getDynamicTypesEnabled()) {
        String[] args = { this.getItemDescriptorName() , getGSARepository().getAbsoluteName() };  
        throw new RepositoryException(format("ERR_DYN_TYPE_NOT_ENABLED", args));
      }
      
      // key can't be null
      if(key == null) {
        String[] args = { getItemDescriptorName(), getItemDescriptorName() };
        throw new RepositoryException(format("ERR_DYN_TYPE_NULL_KEY", args));
      }
      
      // can't set to <null>.  Not sure the user wants to unset the value.
      if(value == null || value.trim().equals("")) {
        String[] args = { getItemDescriptorName(), getItemDescriptorName(), key };
        throw new RepositoryException(format("ERR_DYN_TYPE_NULL_VALUE", args));
      }
      
      // Look-up descriptor used to hold on to the dynamic property meta
      GSAItemDescriptor typeDataDesc = (GSAItemDescriptor)getGSARepository().getDynamicTypeItemDescriptor();
      
      // make sure things exist
      if(typeDataDesc == null) throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      GSARepository typeDataRep = typeDataDesc.getGSARepository();
      if(typeDataRep == null) throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      
      // Look-up the dynamic type meta-data item if one exists
      MutableRepositoryItem typeDataItem = getDynamicTypeDataItem(typeDataDesc,
                                                                  getItemDescriptorName());
      
     
      Map metadata = null;
      
      // pull out the meta-data if existant
      if(typeDataItem != null) {
        // May be null when the stored item has no meta-data yet; the next step covers that.
        metadata = (Map)typeDataItem.getPropertyValue("attribute_value");
      }
      
      // may not have been set, so if not, create it, allowing
      // for meta-data to only be set in the live attribute table
      if(metadata == null) {
        // With no stored item, the value only reaches the in-memory descriptor below and is never
        // persisted.
        metadata = new HashMap();
      }
      
      // update the meta-data in our local cache
      metadata.put(key, value);
      
      // do the actual validation updating so we can see if it will fail 
      // validation in our local cache (without persisting), then update stored data
      updateDynamicMetadata(metadata, false);
      
      // Validation above throws before this point on a bad value, so the stored item is only
      // written once the in-memory update has succeeded.
      if(typeDataItem != null) {
        // Request the meta-data to be sure you have the latest.
        Map<String, String> storedMetadata = (Map) typeDataItem.getPropertyValue("attribute_value");
        
        // update the specific value
        storedMetadata.put(key, value);

        // store the updated meta-data
        typeDataItem.setPropertyValue("attribute_value", storedMetadata);

        // do the actual update
        typeDataRep.updateItem(typeDataItem);
      }
    }
    
    
    /**
     * Updates the meta-data of one of the dynamic sub-types of this descriptor.
     * 
     * @param pSubTypeName the name of the dynamic sub-type to update.
     * @param pMetadata the K/V pairs to update with regard to metadata values.
     * @throws RepositoryException if dynamic types are not enabled, or the
     *   named type is not a dynamic sub-type of this descriptor.
     */
    public void updateDynamicSubTypeMetadata(String pSubTypeName, Map<String, String> pMetadata) 
      throws RepositoryException {
      // make sure dynamic types are enabled.
      GSARepository rep = getGSARepository();
      if(!rep.getDynamicTypesEnabled()) {
        String[] args = { pSubTypeName , getGSARepository().getAbsoluteName() };  
        throw new RepositoryException(format("ERR_DYN_TYPE_NOT_ENABLED", args));
      }
      
      // An unknown name can never match, because the dynamic type list never holds null;
      // addDynamicTypeToTable dereferences its argument before adding it.
      GSAItemDescriptor subType = (GSAItemDescriptor)getItemDescriptor(pSubTypeName);
      List<RepositoryItemDescriptor> dynamicSubTypes = getDynamicSubTypes();
      
      // only dynamic sub-types of this descriptor can be updated here
      if(dynamicSubTypes == null || !dynamicSubTypes.contains(subType)) {
        String[] args = { pSubTypeName, getItemDescriptorName() };
        throw new RepositoryException(format("ERR_DYN_TYPE_WRONG_UPDATE", args));
      }
      
      // Persists as well as applying in memory, through the public overload.
      subType.updateDynamicMetadata(pMetadata);
    }
    
    
    /**
     * {@inheritDoc}
     * This method does a fail-fast approach with regard to updates, so as soon as 
     * there is a problem with an update value in the metadata map, a repository
     * exception will be thrown.  Updates will only occur if no
     * exceptions are thrown.  The updates are always checked in memory
     * before they are saved.
     */
    @SuppressWarnings("cast")
	public void updateDynamicMetadata(Map<String, String> metadata) throws RepositoryException {
      // Public entry point that always persists; the protected overload with persist false is for
      // validating only.
      updateDynamicMetadata(metadata, true);
    }

    /**
     * Helper method that does the actual updating of the metadata 
     * with the ability to turn off persistence to support updating
     * the metadata while running validation checks.
     * 
     * @param metadata the K/V pairs to update with regard to metadata values.
     * @param persist whether or not to persist the meta-data updates (save).
     */
    @SuppressWarnings("cast")
	protected void updateDynamicMetadata(Map<String, String> metadata, boolean persist) throws RepositoryException {
      // make sure dynamic types are enabled.
      GSARepository rep = getGSARepository();
      // Repeated here because this overload is also reachable directly by subclasses and package
      // callers.
      if(!rep.getDynamicTypesEnabled()) {
        String[] args = { this.getItemDescriptorName() , getGSARepository().getAbsoluteName() };  
        throw new RepositoryException(format("ERR_DYN_TYPE_NOT_ENABLED", args));
      }
      
      
      // Look-up descriptor used to hold on to the dynamic property meta
      GSAItemDescriptor typeDataDesc = (GSAItemDescriptor)getGSARepository().getDynamicTypeItemDescriptor();
      
      // make sure things exist
      if(typeDataDesc == null) throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      GSARepository typeDataRep = typeDataDesc.getGSARepository();
      if(typeDataRep == null) throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      
      
      // Look-up the dynamic type meta-data item if one exists
      MutableRepositoryItem typeDataItem = getDynamicTypeDataItem(typeDataDesc,
                                                                  getItemDescriptorName());
      
      
      Map oldMetadata = null;
      
      // pull out the meta-data if existant
      if(typeDataItem != null) {
        // The previous meta-data lets setTypeAttributesFromMap reset attributes whose keys are
        // absent from the new map.
        oldMetadata = (Map)typeDataItem.getPropertyValue("attribute_value");
      }

      // get rid of any null values as they are meaningless right now.
      metadata = removeNullMetadataValues(metadata);
      
      // update the in-memory data with the specified meta-data updates
      // this will also do all of the validation that the meta-data values
      // supplied are valid.
      setTypeAttributesFromMap(this, metadata, oldMetadata);

      // Stores the null-stripped map as a whole, replacing the stored map rather than merging into
      // it. Nothing is written if the in-memory step threw, or if no meta-data item exists for
      // this type.
      if(persist && typeDataItem != null) {
        // update with specificed metadata without the null values
        typeDataItem.setPropertyValue("attribute_value", metadata);

        // do the actual update
        typeDataRep.updateItem(typeDataItem);
      }
    }

    
    /**
     * Removes the specified dynamic sub-type of this descriptor, together with
     * its own dynamic sub-types and dynamic properties, and marks its
     * meta-data as removed.  Does nothing if dynamic types are not enabled.
     * 
     * @param pSubTypeName the name of the dynamic sub-type to remove.
     * @throws RepositoryException if the name is null, the type is not a 
     *   dynamic sub-type of this descriptor, or assets of the type exist.
     */
    public void removeDynamicSubType(String pSubTypeName) throws RepositoryException {
      // nothing to do if dynamic types are not enabled
      GSARepository rep = getGSARepository();
      if(!rep.getDynamicTypesEnabled()) {
        // Unlike the other dynamic-type operations, this returns silently instead of throwing when
        // dynamic types are disabled.
        return;
      }
      
      if(pSubTypeName == null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_NULL_NAME", null));
      }
      
      // Look-up descriptor used to hold on to the dynamic property meta
      GSAItemDescriptor typeDataDesc = rep.getDynamicTypeItemDescriptor();
      
      // make sure things exist
      if(typeDataDesc == null) throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      GSARepository typeDataRep = typeDataDesc.getGSARepository();
      if(typeDataRep == null) throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      
      // Checked for null and for membership separately, but both cases report the same
      // wrong-removal error.
      GSAItemDescriptor typeToRemove = (GSAItemDescriptor)getItemDescriptor(pSubTypeName);
      if(typeToRemove == null) {
        String[] args = { pSubTypeName, getItemDescriptorName() };
        throw new RepositoryException(format("ERR_DYN_TYPE_WRONG_REMOVAL", args));
      }
      
      // only dynamic sub-types of this descriptor can be removed here
      List<RepositoryItemDescriptor> dynamicSubTypes = getDynamicSubTypes();
      if(dynamicSubTypes == null || !dynamicSubTypes.contains(typeToRemove)) {
        String[] args = { pSubTypeName, getItemDescriptorName() };
        throw new RepositoryException(format("ERR_DYN_TYPE_WRONG_REMOVAL", args));
      }
      
      // can't remove a type that still has assets
      if(typeToRemove.hasAssets()) {
        String[] args = { pSubTypeName };
        throw new RepositoryException(format("ERR_DYN_TYPE_ASSETS_EXIST", args));
      }
      
      // remove the sub-types of the type first
      List<RepositoryItemDescriptor> subSubTypes = typeToRemove.getDynamicSubTypes();
      // getDynamicSubTypes returns a fresh copy, so removing children inside the loop does not
      // shift these indices. Removal is depth first: the deepest types go before their parents.
      if(subSubTypes != null) {
        for(int i = 0; i < subSubTypes.size(); i++) {
          typeToRemove.removeDynamicSubType(subSubTypes.get(i).getItemDescriptorName());
        }
      }
      
      // then its dynamic properties, keeping their data
      List<RepositoryPropertyDescriptor> subTypeProperties = typeToRemove.getDynamicProperties();
      if(subTypeProperties != null) {
        for(int i = 0; i < subTypeProperties.size(); i++) {
          // Passing false removes the property definition but keeps its stored values.
          typeToRemove.removeDynamicProperty(subTypeProperties.get(i).getName(), false);
        }
      }
      
      // flag the meta-data of the type as removed
      MutableRepositoryItem typeDataItem = getDynamicTypeDataItem(typeDataDesc, pSubTypeName);
      if(typeDataItem != null) {
        // The meta-data row is flagged rather than deleted, so its data stays in storage.
        typeDataItem.setPropertyValue("removed", Boolean.TRUE);
        typeDataRep.updateItem(typeDataItem);
      }
      
      // Detached last, after its children and properties are gone.
      removeDynamicItemDescriptor(typeToRemove);
    }
    
    
    /**
     * Returns a copy of the list of dynamic sub-types of this descriptor.
     * 
     * @return the dynamic sub-types, empty if there are none or dynamic
     *   types are not enabled.
     */
    public List<RepositoryItemDescriptor> getDynamicSubTypes() {
      // Always returns a new list and never null, so callers may modify it. A type registered
      // while dynamic types are enabled is hidden once they are disabled.
      if(mDynamicTypes != null && getGSARepository().getDynamicTypesEnabled()) {
        return new ArrayList<RepositoryItemDescriptor>(mDynamicTypes);
      }
      return new ArrayList<RepositoryItemDescriptor>();
    }
    
    
    /**
     * Returns the item descriptors of the repository that are not dynamic
     * types of this descriptor.  If dynamic types are not enabled, all item
     * descriptors are returned.
     * 
     * @return the list of non-dynamic item descriptors.
     */
    public List<RepositoryItemDescriptor> getNonDynamicSubTypes() {
      // Each name is resolved individually. A name that fails to resolve is logged and skipped, so
      // the result may be shorter than this array.
      String[] allItemDescNames = getItemDescriptorNames();
      
      // without dynamic types every descriptor is non-dynamic
      if(!getGSARepository().getDynamicTypesEnabled()) {
        List<RepositoryItemDescriptor> subTypeList = new ArrayList<RepositoryItemDescriptor>(allItemDescNames.length);
        for(int i = 0; i < allItemDescNames.length; i++) {
          try {
            RepositoryItemDescriptor desc = getItemDescriptor(allItemDescNames[i]);
            if(desc != null) {
              subTypeList.add(desc);
            }
          } catch(RepositoryException exc) {
            if(isLoggingError()) {
              logError(exc);
            }
          }
        }
        return subTypeList;
      }
      
      List<RepositoryItemDescriptor> nonDynamicTypes = new ArrayList<RepositoryItemDescriptor>();
      if(allItemDescNames != null && allItemDescNames.length != 0) {
        for(int i = 0; i < allItemDescNames.length; i++) {
          // skip the ones registered as dynamic types
          if(mDynamicTypeTable == null || mDynamicTypeTable.get(allItemDescNames[i]) == null) {
            try {
              RepositoryItemDescriptor desc = getItemDescriptor(allItemDescNames[i]);
              if(desc != null) {
                nonDynamicTypes.add(desc);
              }
            } catch(RepositoryException exc) {
              if(isLoggingError()) {
                logError(exc);
              }
            }
          }
        }
      }
      return nonDynamicTypes;
    }
    
    
    // Null until the first backing map is added or a list is set.
    protected List<RepositoryPropertyDescriptor> mDynamicPropertyBackingMaps = null;
    
    /**
     * Adds a repository property to the list of maps containing
     * additional properties to load.  This is used to support
     * "map-backed" properties.
     * @param pMap the repository property which has been created
     * to provide access to an underlying map which contains additional
     * properties for this item descriptor.
     */
    public void addDynamicPropertyBackingMap(RepositoryPropertyDescriptor pMap) {
      // Null arguments and properties whose type is not a Map are ignored without any error.
      if(pMap == null) return;
      Class c = pMap.getPropertyType();
      if(!Map.class.isAssignableFrom(c)) return;
      if(mDynamicPropertyBackingMaps == null) {
        mDynamicPropertyBackingMaps = new ArrayList<RepositoryPropertyDescriptor>();
      } // end if initializing the map list
      
      mDynamicPropertyBackingMaps.add(pMap);
    }
    
    /**
     * Sets the list of map-backed props.
     * 
     * @param pMapList The list of repository map property descriptors
     * which are backed by a table or derived from a stored map.
     */
    public void setDynamicPropertyBackingMaps(List<RepositoryPropertyDescriptor> pMapList) {
      // Keeps the caller's list itself, so later calls to addDynamicPropertyBackingMap also add to
      // that list.
      mDynamicPropertyBackingMaps = pMapList;
    }
    
    /**
     * Returns a list of RepositoryPropertyDescriptors for this type
     * which are backed by a Map in the database and not a table.
     * 
     * @return List holding the RepositoryPropertyDescriptor for maps
     * which back more properties.
     */
    public List<RepositoryPropertyDescriptor> getDynamicPropertyBackingMaps() {
      // Null when nothing was registered; otherwise a copy, so callers cannot change the
      // registered list.
      return (mDynamicPropertyBackingMaps == null) ? null : new ArrayList<RepositoryPropertyDescriptor>(mDynamicPropertyBackingMaps);
    }
    
    
    private Map<String, RepositoryPropertyDescriptor> mDynamicPropertyTable = null;
    private List<RepositoryPropertyDescriptor> mDynamicProperties = null;
    
    /**
     * This method allows the caller to retrieve the Dynamic property table for this item descriptor. 
     * 
     * A copy of the internal table is returned so that callers can't modify the table itself.
     * 
     * @return a copy of the table containing the dynamic property definitions, or null if there is none
     */
    public Map<String, RepositoryPropertyDescriptor> getDynamicPropertyTable() {
      return (mDynamicPropertyTable == null) ? mDynamicPropertyTable : new HashMap<String, RepositoryPropertyDescriptor>(mDynamicPropertyTable);
    }
    
    // Registers a dynamic property and notifies the dynamic type change listeners
    protected synchronized void addDynamicPropertyToTable(RepositoryPropertyDescriptor pPropDesc) {
      if(mDynamicPropertyTable == null) mDynamicPropertyTable = new HashMap<String, RepositoryPropertyDescriptor>();
      if(mDynamicProperties == null) mDynamicProperties = new ArrayList<RepositoryPropertyDescriptor>(5);
      
      mDynamicPropertyTable.put(pPropDesc.getName(), pPropDesc);
      mDynamicProperties.add(pPropDesc);

      // Listeners are notified inside the lock, after both the table and the list are updated.
      getGSARepository().notifyDynamicTypeChangeListeners(new DynamicTypeEvent(DynamicTypeEvent.DynamicEvent.PROPERTY_ADDED, getItemDescriptorName(), pPropDesc.getName()));
    }
    
    // Unregisters a dynamic property and notifies the dynamic type change listeners
    synchronized void removeDynamicPropertyFromTable(String pName) {
      // No event is sent for a name that was never registered.
      if(mDynamicPropertyTable == null) return;
     
      RepositoryPropertyDescriptor propDesc = (RepositoryPropertyDescriptor)mDynamicPropertyTable.get(pName);
      if(propDesc != null) {
        mDynamicPropertyTable.remove(pName);
        if(mDynamicProperties != null) {
          // Removes the first equal entry only.
          mDynamicProperties.remove(propDesc);
        }
        
        
        getGSARepository().notifyDynamicTypeChangeListeners(new DynamicTypeEvent(DynamicTypeEvent.DynamicEvent.PROPERTY_REMOVED, getItemDescriptorName(), pName));
      }
    }

    
    
    private Map<String, RepositoryItemDescriptor> mDynamicTypeTable = null;
    private List<RepositoryItemDescriptor> mDynamicTypes = null;
    GSAItemDescriptor mSuperTypeDescriptor;
    
    // Same layout as the dynamic property table, but no listeners are notified here.
    protected synchronized void addDynamicTypeToTable(RepositoryItemDescriptor pTypeDesc) {
      if(mDynamicTypeTable == null) mDynamicTypeTable = new HashMap<String, RepositoryItemDescriptor>();
      if(mDynamicTypes == null) mDynamicTypes = new ArrayList<RepositoryItemDescriptor>(5);
      
      mDynamicTypeTable.put(pTypeDesc.getItemDescriptorName(), pTypeDesc);
      mDynamicTypes.add(pTypeDesc);
    }
    
    synchronized void removeDynamicTypeFromTable(String pName) {
      if(mDynamicTypeTable == null) return;
     
      // Unknown names are ignored.
      RepositoryItemDescriptor typeDesc = (RepositoryItemDescriptor)mDynamicTypeTable.get(pName);
      if(typeDesc != null) {
        mDynamicTypeTable.remove(pName);
        if(mDynamicTypes != null) {
          mDynamicTypes.remove(typeDesc);
        }
      }
    }
  
    /**
     * This method creates a map backed alias property bound to this
     * item descriptor from the meta-data row of a dynamic property.
     *
     * @param pPropertyDataItem the meta-data row holding data for the dynamic
     * property that needs to be instantiated.
     * @throws RepositoryException if the data type is unknown, enumerated 
     * values are missing, or the alias does not validate.
     */
    DerivedPropertyDescriptor createMapBackedAlias(RepositoryItem pPropertyDataItem) 
      throws RepositoryException {
      // extract the property data from the repository
      String name = (String)pPropertyDataItem.getPropertyValue("property_name");
      String itemDescName = (String)pPropertyDataItem.getPropertyValue("item_descriptor");
      String dataType = (String)pPropertyDataItem.getPropertyValue("data_type");
      Map metadata = (Map)pPropertyDataItem.getPropertyValue("attribute_value");
      Map enumerationValues = (Map)pPropertyDataItem.getPropertyValue("enumeration_value_num");
      List enumerationValuesInOrder = (List)pPropertyDataItem.getPropertyValue("enumeration_order");
      String backingMap = (String)pPropertyDataItem.getPropertyValue("backing_map");
      
      // The derivation method class is named here, and that is what makes the MapBackedAlias cast
      // below valid.
      Derivation derivation = new atg.repository.dp.Derivation();
      derivation.setDerivationMethodClassName("atg.repository.dp.MapBackedAlias");
      
      // The alias reads through the property named by backing_map on this descriptor.
      Expression exp = derivation.createExpression(this, backingMap);
      derivation.addExpression(exp);

      DerivedPropertyDescriptor prop = new DerivedPropertyDescriptor(derivation);
      
      
      MapBackedAlias mapBackedAlias = (MapBackedAlias)prop.getDerivation().getDerivationMethod();
      
      String dynamicPropertySeparator = 
        getGSARepository().getDynamicPropertySeparator();
      // The map key is the repository name, the item descriptor name and the property name, joined
      // by the separator. For example, "R", "sku" and "color" with separator "." give
      // "R.sku.color".
      mapBackedAlias.setMapKeyPropertyAttribute(getGSARepository().getRepositoryNameForDynamicTypesAndProperties() + 
                                                dynamicPropertySeparator +
                                                itemDescName + 
                                                dynamicPropertySeparator +
                                                name);
      
      /* Bind the property to its name and to this descriptor */
      prop.setName(name);
      prop.setItemDescriptor(this);
      
      // mark the property for export
      prop.setValue("export", 
                    Boolean.TRUE);
      
      
      // A return of -1 means the data type name is unknown, and the property is then rejected
      // before any type is set.
      int type = GSAPropertyDescriptor.getDataTypeByName(dataType);
      
      // unknown data type
      if(type == -1) {
        String[] args = { getItemDescriptorName(), name, dataType };
        throw new RepositoryException(format("ERR_DYN_PROP_BAD_TYPE", args));
      }
      
      prop.setTypeName(dataType);
      // The Java class is taken from the same numeric type code.
      prop.setPropertyType(GSAPropertyDescriptor.getDataTypeClass(type));
      
      // set the meta-data on the property.
      setPropertyAttributesFromMap(prop, metadata, null);
      
      
      // if enumerated set the maps, which will do validation .
      if(type == 3) {
        // check to make sure that the enumerated values exists
        if(enumerationValues == null || enumerationValues.isEmpty()) {
          String[] args = { name, getItemDescriptorName() };
          throw new RepositoryException(format("ERR_DYN_PROP_NO_ENUM_VALUES", args));
        }
        mapBackedAlias.setEnumeratedValuesMap(enumerationValues);
        // Copied into a new list, so the order list must be non-null whenever enumerated values
        // exist; otherwise the ArrayList constructor throws NullPointerException.
        List enumOrder = new ArrayList(enumerationValuesInOrder);
        mapBackedAlias.setEnumeratedValuesOrder(enumOrder);
      }
 
      // check the validity of what we got back. 
      mapBackedAlias.validate();
      
      return prop;
    }
    
    /**
     * <p>
     * This is a helper method to set the specific property attributes from a map containing all of the specified data
     * values.
     * </p>
     * <p>
     * This method does not set the name, types, etc. of the descriptor, it only adds meta-data based on the values
     * passed in via the map.
     * </p>
     * 
     * @param pDesc the property who's meta-data needs to be updated based on the data in the map.
     * @param pNewMetadata the meta-data to use to update the property.
     * @param pOldMetadata the meta-data that was previously assigned to the property (for set to null cases), if null,
     *          then it will be assumed that is has not been set before and no null resets will occur.
     */
    @SuppressWarnings("cast")
	void setPropertyAttributesFromMap(DerivedPropertyDescriptor pDesc, 
                                      Map pNewMetadata,
                                      Map pOldMetadata) {
      // A named attribute is reset only when its key was present in the old meta-data. A key that
      // is new and absent changes nothing.
      RepositoryPropertyDescriptor prop = (RepositoryPropertyDescriptor)pDesc;
      // can't iterate over a null map
      Map metadata = (pNewMetadata == null) ? new HashMap() : pNewMetadata;
      
      // just pretend that it is the same as the old cached meta-data
      // if the old cache is null.
      Map oldMetadata = (pOldMetadata == null) ? new HashMap() : pOldMetadata;
      
      // description 
      Object displayName = metadata.get("displayName");
      // A value that is not a String counts as absent here, so it only triggers a reset when the
      // old map had this key.
      if(displayName != null && displayName instanceof String) {
        prop.setDisplayName((String)displayName);
      } else if(oldMetadata.get("displayName") != null) {
        // trying to reset this, so set it to null
        prop.setDisplayName(null);
      }
      
      Object displayNameResource = metadata.get("displayNameResource");
      if(displayNameResource != null && displayNameResource instanceof String) {
        prop.setDisplayNameResource((String)displayNameResource);
      } else if(oldMetadata.get("displayNameResource") != null) {
        // trying to reset this, so set it to null
        prop.setDisplayNameResource(null);
      }
      
      // short description.
      Object shortDescription = metadata.get("shortDescription");
      if(shortDescription != null && shortDescription instanceof String) {
        prop.setShortDescription((String)shortDescription);
      } else if(oldMetadata.get("shortDescription") != null) {
        // trying to reset this, so set it to null
        prop.setShortDescription(null);
      }
      
      Object shortDescriptionResource = metadata.get("shortDescriptionResource");
      if(shortDescriptionResource != null && shortDescriptionResource instanceof String) {
        prop.setShortDescriptionResource((String)shortDescriptionResource);
      } else if(oldMetadata.get("shortDescriptionResource") != null) {
        // trying to reset this, so set it to null
        prop.setShortDescriptionResource(null);
      }
      
      // expert
      Object expert = metadata.get("expert");
      // Either a String equal to "true" in any letter case, or Boolean.TRUE, turns the flag on.
      // Any other value counts as not set.
      if(expert != null && ((expert instanceof String && ((String)expert).equalsIgnoreCase("true")) || ((expert instanceof Boolean) && ((Boolean)expert).booleanValue()))) {
        prop.setExpert(true);
      } else if(oldMetadata.get("expert") != null) {
        // trying to reset this, so set it to false
        prop.setExpert(false);
      }
      
      // hidden
      Object hidden = metadata.get("hidden");
      if(hidden != null && ((hidden instanceof String && ((String)hidden).equalsIgnoreCase("true")) || ((hidden instanceof Boolean) && ((Boolean)hidden).booleanValue())) ) {
        prop.setHidden(true);
      } else if(oldMetadata.get("hidden") != null) {
        // trying to reset this, so set it to false
        prop.setHidden(false);
      }
      
      // readable set to 'false'.
      Object readable = metadata.get("readable");
      // Only a String "false" in any letter case or Boolean.FALSE counts as an explicit setting.
      if(readable != null && ((readable instanceof String && ((String)readable).equalsIgnoreCase("false")) || ((readable instanceof Boolean) && (!((Boolean)readable).booleanValue()))) ) {
        prop.setReadable(false);
      } else if(oldMetadata.get("readable") != null) {
        prop.setReadable(false);
      }
      
      // writable set to 'false'.
      Object writable = metadata.get("writable");
      if(writable != null && ((writable instanceof String && ((String)writable).equalsIgnoreCase("false")) || ((writable instanceof Boolean) && (!((Boolean)writable).booleanValue()))) ) {
        prop.setWritable(false);
      } else if(oldMetadata.get("writable") != null) {
        prop.setWritable(false);
      }

      // queryable
      Object queryable = metadata.get("queryable");
      if(queryable != null && ((queryable instanceof String && ((String)queryable).equalsIgnoreCase("false")) || ((queryable instanceof Boolean) && (!((Boolean)queryable).booleanValue()))) ) {
        prop.setQueryable(false);
      } else if(oldMetadata.get("queryable") != null) {
        prop.setQueryable(false);
      }
      
      
      
      // required
      Object required = metadata.get("required");
      if(required != null && ((required instanceof String && ((String)required).equalsIgnoreCase("true")) || ((required instanceof Boolean) && ((Boolean)required).booleanValue())) ) {
        prop.setRequired(true);
      } else if(oldMetadata.get("required") != null) {
        // trying to reset this, so set it to false
        prop.setRequired(false);
      }
      
      // default value
      Object defaultValue = metadata.get("default");
      // A value of the property's own type is used as is. A String is parsed, and a failed parse
      // is logged, not thrown. Values of any other type are ignored.
      if(defaultValue != null) {
        // if this default value is "__NULL__" we'll use null
        if(defaultValue == "__NULL__") {
          // set it to null
          prop.setDefaultValue(null);
        } else if(prop.getPropertyType().isAssignableFrom(defaultValue.getClass())) {
          prop.setDefaultValue(defaultValue);
        } else if(defaultValue instanceof String) {
          // if it is a string, try to set it as a string and see
          // if that works for the property in question
          try {
            prop.setDefaultValueString((String)defaultValue);
          } catch(IllegalArgumentException iae) {
            // log the error, otherwise fail silently
            if(isLoggingError()) {
              logError(iae);
            }
          }
        }
      } else if(oldMetadata.get("default") != null) {
        // trying to reset this, so set it to null
        prop.setDefaultValue(null);
      }
      
      // clear the attributes that are no longer in the meta-data, then
      // copy every meta-data entry onto the property.
      Iterator oldMetadataIter = oldMetadata.entrySet().iterator();
      Map.Entry entry;
      Object key;
      // Clearing runs before copying, so a key found in both maps ends up with its new value.
      while(oldMetadataIter.hasNext()) {
        entry = (Map.Entry)oldMetadataIter.next();
        key = entry.getKey();
        if(key != null && key instanceof String) {
          if(metadata.get(key) == null) {
            // if it is empty null it
            prop.setValue( (String)key, null);
          }
        }
      }
      
      Iterator metadataIter = metadata.entrySet().iterator();
      // Every String-keyed entry is also stored as a raw attribute, including the keys handled
      // above, such as "default".
      while(metadataIter.hasNext()) {
        entry = (Map.Entry)metadataIter.next();
        if(entry.getKey() instanceof String) {
          prop.setValue( (String)entry.getKey(), entry.getValue());
        }
      }

    }
    
    /**
     * This method is used to load the dynamic properties for this 
     * item descriptor.
     * 
     * @throws RepositoryException if there is a problem creating the 
     *   dynamic properties for this descriptor.
     */
    public void loadDynamicProperties() 
      throws RepositoryException {
      // Delegates with false; the meaning of that flag is defined by the overload.
      loadDynamicProperties(false);
    }
} // end atg.adapter.gsa.GSAItemDescriptor
