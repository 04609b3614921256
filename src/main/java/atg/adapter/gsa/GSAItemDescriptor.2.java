package atg.adapter.gsa;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.MapBackedAlias;
import atg.repository.dynamic.DynamicPropertyAllocator;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.repository.groups.GroupProperties;
import atg.repository.groups.GroupProperty;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements a ItemDescriptor for GSA Repositories
 */
public class GSAItemDescriptor extends ItemDescriptorImpl implements Serializable, Constants, RepositoryItemDescriptorContainer,
    Comparable<Object>, ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor {
    /**
     * Marker cached in the case-sensitive lookup table for names that have no property descriptor.
     */
    private static final RepositoryPropertyDescriptor REPOSITORY_PROP_DESC_DOES_NOT_EXIST;

    /**
     * Case-insensitive table of property name to property descriptor.
     */
    Dictionary<String, DynamicPropertyDescriptor> mGSAPropertyDescriptorTable = new UnsyncCaseInsensitiveHashtable();

    /** Case-sensitive copy of mGSAPropertyDescriptorTable backed by a HashMap, used so that read-only
      * lookups need as little synchronization as possible.  */
    HashMap<String, DynamicPropertyDescriptor> mCaseSensitiveGSAPropertyDescriptorTableInner = new HashMap<String, DynamicPropertyDescriptor>();
    /**
     * Readers use this reference without locking. Writers build a new HashMap clone and assign it,
     * so a reader always sees one whole snapshot and never a map halfway through an update.
     */
    volatile Map<String, DynamicPropertyDescriptor> mCaseSensitiveGSAPropertyDescriptorTable = 
            Collections.unmodifiableMap(
                    (Map<String, DynamicPropertyDescriptor>) mCaseSensitiveGSAPropertyDescriptorTableInner.clone());

    /**
     * All property descriptors of this item, including the applicable group properties.
     */
    DynamicPropertyDescriptor[] mGSAPropertyDescriptors;
    /**
     * Names of the properties in mGSAPropertyDescriptors.
     */
    String[] mGSAPropertyNames = null;
    RepositoryItemDescriptor mGroupItemDescriptor;
    int mGroupPropertyCount = 0;
    boolean mPropertiesHaveChanged = true;
    
    /**
     * Map-valued properties that may be used as backing storage for dynamic properties.
     */
    protected List<RepositoryPropertyDescriptor> mDynamicPropertyBackingMaps = null;
    
    /**
     * Returns all property descriptors of this item, rebuilding them first if they have changed.
     **/
    public DynamicPropertyDescriptor[] getPropertyDescriptors() {
        // Always rebuild descriptors in case they were changed.
        // Cheap when not really done
        if (propertiesHaveChanged()) {
          rebuildPropertyDescriptors();
        }
        return mGSAPropertyDescriptors;
    }

    /**
     * Looks up the named property on this item descriptor and, if it is not found,
     * recursively in its subtypes.
     */
    protected RepositoryPropertyDescriptor getChildPropertyDescriptor(String pName) {
       // First at this level
       RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor) getPropertyDescriptor(pName); 
       // A property defined at this level takes precedence over any subtype.
       if (pd != null) return pd;

       // Then descend through the subtypes
       GSAItemDescriptor[] gids = getSubTypeDescriptors();
       int num = gids.length;
       for (int i = 0; i < num; i++) {
         // Subtypes are searched depth first, in the order returned, and the first match wins. The
         // result is null if no subtype defines the name.
         pd = gids[i].getChildPropertyDescriptor(pName);
         if (pd != null) break;
       }
       return pd;
    }

    /**
     * This method returns a list of property names defined in this GSAItemDescriptor.
     **/
    public String[] getPropertyNames() {
        if (propertiesHaveChanged()) {
            rebuildPropertyDescriptors();
        }
        return mGSAPropertyNames;
    }


    /**
     * This allows access  to repository property descriptors
     **/
    public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor(String pPropertyName) {
      // A null name returns null without triggering a rebuild.
      if (pPropertyName == null) return null;

        if (propertiesHaveChanged()) {
          rebuildPropertyDescriptors();
        }
         // First check the unsynchronized case-sensitive cache. On a miss, fall back to the
         // case-insensitive table and cache the result (or a not-found marker) under this name.
         RepositoryPropertyDescriptor rpd =
             (RepositoryPropertyDescriptor) mCaseSensitiveGSAPropertyDescriptorTable.get(pPropertyName);

        // On a miss, the name is cached under its exact spelling, either with its descriptor or
        // with the not-found marker. Repeated lookups of the same name then stay on the
        // unsynchronized path.
        if (rpd == null) {
            synchronized (this) {
              rpd = (RepositoryPropertyDescriptor) mGSAPropertyDescriptorTable.get(pPropertyName);

              synchronized (mCaseSensitiveGSAPropertyDescriptorTableInner) {
                // Only absent names are inserted, so an entry cached by another thread is kept and
                // no extra clone is made.
                if (null == mCaseSensitiveGSAPropertyDescriptorTableInner.get(pPropertyName)) {
                    mCaseSensitiveGSAPropertyDescriptorTableInner.put(pPropertyName, rpd != null ? rpd : 
                        REPOSITORY_PROP_DESC_DOES_NOT_EXIST);
                    // Publish a fresh clone rather than the inner map, so readers holding the
                    // previous snapshot are never affected by later writes.
                    mCaseSensitiveGSAPropertyDescriptorTable = (Map<String, DynamicPropertyDescriptor>) 
                        mCaseSensitiveGSAPropertyDescriptorTableInner.clone();                       
                }
              }
            }
        }
        
        // The marker is internal to the cache and is turned back into null here, so callers never
        // receive it.
        if (rpd == REPOSITORY_PROP_DESC_DOES_NOT_EXIST) rpd = null;
        return rpd;
    } // getRepositoryPropertyDescriptor

    /**
     * Adds a property descriptor to this item, registers its cascade settings and keeps the
     * content-related property references pointing at the replacement of a descriptor with the same name.
     *
     * @param pPropertyDescriptor the property descriptor to add
     * @exception RepositoryException indicates that an error occurred during the processing of the request
     **/
    public synchronized void addPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException {
        if (isLoggingDebug()) {
            debug(getItemDescriptorName() + ".addPropertyDesc(" + pPropertyDescriptor.getName() + ")", 7);
        }
        // The old descriptor must be captured before super.addPropertyDescriptor replaces it.
        // Afterwards there is nothing left to compare against the content role getters.
        DynamicPropertyDescriptor old = super.getRepositoryPropertyDescriptor(pPropertyDescriptor.getName());
        boolean isContent = false;
        boolean isFolderId = false;
        boolean isContentName = false;
        boolean isContentPath = false;
        boolean isLastModified = false;
        boolean isContentLength = false;
        boolean isContentChecksum = false;
        if (old != null) {
            isContent = old == getContentProperty();
            isFolderId = old == getFolderIdProperty();
            isContentPath = old == getContentPathProperty();
            isContentName = old == getContentNameProperty();
            isLastModified = old == getLastModifiedProperty();
            isContentLength = old == getContentLengthProperty();
            isContentChecksum = old == getContentChecksumProperty();
        }
        // This replaces any descriptor with the same name. The flags above record which content
        // roles the replaced descriptor held.
        super.addPropertyDescriptor(pPropertyDescriptor);
        // The property tables are rebuilt on the next access
        markPropertiesChanged();
        if (pPropertyDescriptor.getCascadeInsert()) {
            addCascadeInsertProperty(pPropertyDescriptor);
        }
        if (pPropertyDescriptor.getCascadeUpdate()) {
            addCascadeUpdateProperty(pPropertyDescriptor);
        }
        if (pPropertyDescriptor.getCascadeDelete()) {
            addCascadeDeleteProperty(pPropertyDescriptor);
        }
        // Point each content role the old descriptor filled at its replacement. Without this, the
        // role would keep referring to a descriptor that is no longer registered.
        if (isContent) {
            setContentProperty(pPropertyDescriptor);
        }
        if (isFolderId) {
            setFolderIdProperty(pPropertyDescriptor);
        }
        if (isContentName) {
            setContentNameProperty(pPropertyDescriptor);
        }
        if (isContentPath) {
            setContentPathProperty(pPropertyDescriptor);
        }
        if (isLastModified) {
            setLastModifiedProperty(pPropertyDescriptor);
        }
        if (isContentLength) {
            setContentLengthProperty(pPropertyDescriptor);
        }
        if (isContentChecksum) {
            setContentChecksumProperty(pPropertyDescriptor);
        }
        // Any single such property turns the flag on. Nothing in this method turns it off.
        if (pPropertyDescriptor instanceof GSAPropertyDescriptor && ((GSAPropertyDescriptor) pPropertyDescriptor).getCacheReferencesById()) {
            setHasCacheReferencesById(true);
        }
    }

    public synchronized void removePropertyDescriptor(String pPropertyName) throws RepositoryException {
            // The flag is set before removal, so the next access rebuilds the tables even if
            // removal throws.
            mPropertiesHaveChanged = true;
            super.removePropertyDescriptor(pPropertyName);
    }

    transient Object mRebuildPropertyDescriptorsLock = new Object();
    void rebuildPropertyDescriptors() {
        synchronized (mRebuildPropertyDescriptorsLock) {
            // Another thread may already have rebuilt the descriptors while we waited for the lock.
            if (!propertiesHaveChanged()) return;
            // The flag stays true until the end of the rebuild, so concurrent callers keep seeing
            // a change until the new tables are published.
            mPropertiesHaveChanged = true;
            // Recompute all the property descriptors
            List<DynamicPropertyDescriptor> propertyList = new ArrayList<DynamicPropertyDescriptor>();
            List<String> propertyNames = new ArrayList<String>();
            Dictionary<String, DynamicPropertyDescriptor> np = new UnsyncCaseInsensitiveHashtable();
            DynamicPropertyDescriptor[] ps = super.getPropertyDescriptors();
            if (ps != null) {
                for (int i = 0; i < ps.length; i++) {
                    // Add to list
                    propertyList.add(ps[i]);
                    propertyNames.add(ps[i].getName());
                    // and property name to property descriptor mapping.
                    np.put(ps[i].getName(), ps[i]);
                }
            }
            // Only include group properties appropriate for this item: a group bound to a repository view
            // shows up only in item descriptors of that type or its subtypes.
            if (getRepositoryImpl() != null && getRepositoryImpl().getGroupProperties() != null) {
                // This is stored so that propertiesHaveChanged can detect a different group item
                // descriptor by identity.
                mGroupItemDescriptor = getRepositoryImpl().getGroupProperties().getItemDescriptor();
                if (mGroupItemDescriptor != null) {
                    DynamicPropertyDescriptor[] gps = mGroupItemDescriptor.getPropertyDescriptors();
                    // This counts every group property, including those skipped by the view filter
                    // below. propertiesHaveChanged compares it with the repository's group
                    // property count.
                    mGroupPropertyCount = gps.length;
                    for (int i = 0; i < gps.length; i++) {
                        String viewName = ((GroupProperty) gps[i]).getGroup().getRepositoryViewName();
                        // A null view name means the group property applies to every item type.
                        if (viewName == null || isSubTypeOf(viewName)) {
                            // Add to list
                            propertyList.add(gps[i]);
                            propertyNames.add(gps[i].getName());
                            // and property name to property descriptor mapping.
                            np.put(gps[i].getName(), gps[i]);
                        }
                    } // for(i...)
                } // if(mGroupItemDescriptor...)
            } // if (group props) ...
            // Convert property names and property descriptors to array for quick access.
            mGSAPropertyDescriptors = (DynamicPropertyDescriptor[]) propertyList
                    .toArray(new RepositoryPropertyDescriptor[propertyList.size()]);
            // The names array is parallel to mGSAPropertyDescriptors: same order and same length.
            mGSAPropertyNames = (String[]) propertyNames.toArray(new String[propertyNames.size()]);
            // We set defaults
            GSAPropertyDescriptor[] defaultProps = computeDefaultProperties();
            setDefaultProperties(defaultProps);
            // Replace our properties table reference.
            mGSAPropertyDescriptorTable = np;
            // Duplicate into the case-sensitive HashMap, under both the original and the lower-case key
            synchronized (mCaseSensitiveGSAPropertyDescriptorTableInner) {
              // Clearing also drops not-found markers cached by earlier lookups, because those
              // names may exist now.
              mCaseSensitiveGSAPropertyDescriptorTableInner.clear();
              Enumeration<String> enumKeys = np.keys();
              while(enumKeys.hasMoreElements()) {
                String strKey = (String) enumKeys.nextElement();
                DynamicPropertyDescriptor value = (DynamicPropertyDescriptor) np.get(strKey);
                mCaseSensitiveGSAPropertyDescriptorTableInner.put(strKey, value);
                // Storing the lower-case key as well lets lower-case lookups hit the
                // unsynchronized cache. For example, "firstName" is stored as "firstName" and
                // "firstname"; "FIRSTNAME" still misses and is resolved and cached by the fallback
                // path.
                mCaseSensitiveGSAPropertyDescriptorTableInner.put(strKey.toLowerCase(), value);
              }
              mCaseSensitiveGSAPropertyDescriptorTable = (Map<String, DynamicPropertyDescriptor>)
                                  mCaseSensitiveGSAPropertyDescriptorTableInner.clone() ;
            } // synchronized(mCaseSensitiveGSAPropertyDescriptorTableInner)

            // Cleared last, only after the arrays, defaults and both tables are in place.
            mPropertiesHaveChanged = false;
        } // synchronized (mRebuildPropertyDescriptorsLock)
    } // rebuildPropertyDescriptors()

    /**
     * These bypass the rebuild, so group properties are never included.
     */
    DynamicPropertyDescriptor[] getNonGroupPropertyDescriptors() {
        return super.getPropertyDescriptors();
    }

    DynamicPropertyDescriptor getNonGroupPropertyDescriptor(String pName) {
        return super.getPropertyDescriptor(pName);
    }
    protected boolean repositoryGroupCachesDisabled() {
        if (getRepositoryImpl() == null) return false;
        boolean disabled = getRepositoryImpl().isDisableRepositoryGroupsCache();
        return disabled;
    }
    boolean groupPropertiesHaveChanged() {
        GroupProperties p = null;
        // This assumes a repository is set. It is only called after repositoryGroupCachesDisabled
        // returned true, which requires a non-null repository.
        p = getRepositoryImpl().getGroupProperties();
        if (p == null) {
            if (mGroupItemDescriptor == null) return false;
            return true;
        }
        RepositoryItemDescriptor currentGroupItemDescriptor = p.getItemDescriptor();
        if (mGroupItemDescriptor != null && currentGroupItemDescriptor != null) {
            DynamicPropertyDescriptor[] cachedGps = mGroupItemDescriptor.getPropertyDescriptors();
            DynamicPropertyDescriptor[] currentGps = currentGroupItemDescriptor.getPropertyDescriptors();
            if (cachedGps.length != currentGps.length) return true;
            for (int i = 0; i < currentGps.length; i++) {
                // Descriptors are compared by reference and in order. An equal but newly created
                // descriptor, or a reordering, counts as a change.
                if (currentGps[i] != cachedGps[i]) return true;
            }
            return false;
        }
        else if (mGroupItemDescriptor != currentGroupItemDescriptor) return true;
        return false;
    }
    boolean propertiesHaveChanged() {
        // The element-by-element comparison only runs when group caches are disabled. Otherwise
        // only the count and the identity of the group item descriptor are checked below.
        if (repositoryGroupCachesDisabled()) {
            if (groupPropertiesHaveChanged()) return true;
        }
        GroupProperties p = null;
        if (getRepositoryImpl() != null) p = getRepositoryImpl().getGroupProperties();
        if (p == null) {
            // With no group properties, a rebuild happens only on first use or after an explicit
            // change mark.
            return mGSAPropertyDescriptors == null || mPropertiesHaveChanged;
        }
        if (p.getNumGroupProperties() != mGroupPropertyCount) {
            return true;
        }
        return mGroupItemDescriptor != p.getItemDescriptor() || mGSAPropertyDescriptors == null || mPropertiesHaveChanged;
    }
    void markPropertiesChanged() {
        mPropertiesHaveChanged = true;
    }

    /**
     * Adds a dynamic property to this item descriptor. The property is stored as a map-backed alias
     * in one of the dynamic property backing maps, and its definition is persisted as an item of the
     * repository's dynamic property item descriptor.
     * @param pName the property name
     * @param pDataType the data type name
     * @param pEnumeratedValues ordered enumerated values, or null
     * @param pMetadata arbitrary metadata for the property, or null
     * @return the new property descriptor
     * @throws RepositoryException if the property cannot be added
     */
    public RepositoryPropertyDescriptor addDynamicProperty(String pName, String pDataType, List<String> pEnumeratedValues,
            Map<String, String> pMetadata) throws RepositoryException {
        if (!getGSARepository().getDynamicPropertiesEnabled()) {
            String[] args = { pName, getGSARepository().getAbsoluteName(), getItemDescriptorName() };
            throw new RepositoryException(format("ERR_DYN_PROP_NOT_ENABLED", args));
        }
        if (pName == null || !StringUtils.isAlphaNumOnlyNoDash(pName)) {
            String[] args = { getItemDescriptorName(), pName };
            throw new RepositoryException(format("ERR_DYN_PROP_BAD_NAME", args));
        }
        DynamicPropertyDescriptor oldProp = getPropertyDescriptor(pName);
        if (oldProp != null) {
            String[] args = { getItemDescriptorName(), pName };
            throw new RepositoryException(format("ERR_DYN_PROP_DUPLICATE", args));
        }
        if (pDataType == null) {
            String[] args = { getItemDescriptorName(), pName };
            throw new RepositoryException(format("ERR_DYN_PROP_NULL_TYPE", args));
        }
        int dataTypeInt = GSAPropertyDescriptor.getDataTypeByName(pDataType);
        // -1 means the type name is unknown. Only the listed type codes are accepted for dynamic
        // properties.
        if (dataTypeInt == -1 ||
            !(dataTypeInt == 12 || 
              dataTypeInt == 6 || 
              dataTypeInt == 3 ||
              dataTypeInt == 2 || 
              dataTypeInt == 13 || 
              dataTypeInt == 5 ||
              dataTypeInt == 0 || 
              dataTypeInt == 9 || 
              dataTypeInt == 10 || 
              dataTypeInt == 1 ||
              dataTypeInt == 11 )) {
          String[] args = { getItemDescriptorName(), pName, pDataType };
          throw new RepositoryException(format("ERR_DYN_PROP_BAD_TYPE", args));
        }
        // Several data types share the storage of a common backing type
        if (dataTypeInt == 6 || dataTypeInt == 3 || dataTypeInt == 2 || dataTypeInt == 13 || dataTypeInt == 5) dataTypeInt = 12;
        // Codes are folded to a shared storage type: 6, 3, 2, 13 and 5 become 12, and 9 becomes
        // 10. The allocator and backing-map matching use the folded code, while the stored
        // data_type keeps the caller's original name.
        if (dataTypeInt == 9) dataTypeInt = 10;

        String backingMapPropertyString = null;
        DynamicPropertyAllocator allocator = getGSARepository().getDynamicPropertyAllocator();
            List<RepositoryPropertyDescriptor> backingMaps = null;
            if (mDynamicPropertyBackingMaps != null) {
              // Work on a copy, so later changes to mDynamicPropertyBackingMaps do not affect this
              // call.
              backingMaps = new ArrayList<RepositoryPropertyDescriptor>(mDynamicPropertyBackingMaps);
            }
        if (allocator != null) {
            // Count how many map-backed properties already use each backing map, so the allocator can choose.
            Map<RepositoryPropertyDescriptor, Integer> scoreMap = null;
            if (backingMaps != null) {
              scoreMap = new HashMap<RepositoryPropertyDescriptor, Integer>();
              for (RepositoryPropertyDescriptor propDesc : backingMaps) {
                // Every backing map starts at 0, so unused maps still appear in the scores.
                // Aliases that reference maps outside this list are not counted.
                scoreMap.put(propDesc, 0);
              }
              DynamicPropertyDescriptor[] allProps = getPropertyDescriptors();
              for(DynamicPropertyDescriptor someProp : allProps) {
                if (someProp instanceof DerivedPropertyDescriptor) {
                  DerivedPropertyDescriptor derivedProp = (DerivedPropertyDescriptor) someProp;
                  
                  if (derivedProp.getDerivation() != null && derivedProp.getDerivation().getDerivationMethod() != null && 
                        derivedProp.getDerivation().getDerivationMethod() instanceof MapBackedAlias) {
                      MapBackedAlias alias = (MapBackedAlias) derivedProp.getDerivation().getDerivationMethod();
                      RepositoryPropertyDescriptor referencedProp = alias.getReferencedProperty();
                      if (referencedProp != null) {
                        Integer refScore = scoreMap.get(referencedProp);
                        if (refScore != null) { // only count backing maps in the list
                          scoreMap.put(referencedProp, refScore+1);
                        }
                      }
                  }
                }
              }
            }
            // scoreMap is null when no backing maps are configured.
            backingMapPropertyString = allocator.chooseBackingProperty(this, GSAPropertyDescriptor.getDataTypeName(dataTypeInt),
                scoreMap);
        }
        // Without a choice from the allocator, take the first backing map whose component type matches
        if (backingMapPropertyString == null && backingMaps != null) {
          for (RepositoryPropertyDescriptor propDesc : backingMaps) {
            if (propDesc instanceof GSAPropertyDescriptor) {
              // For GSA descriptors the declared component data type is compared; for other
              // descriptors the code is derived from the component class.
              if (((GSAPropertyDescriptor)propDesc).getComponentDataType() == dataTypeInt) {
                backingMapPropertyString = propDesc.getName();
                break;
              }
            }
            else if (dataTypeInt == GSAPropertyDescriptor.getDataTypeByClass(propDesc.getComponentPropertyType())) {
              backingMapPropertyString = propDesc.getName();
              break;
            }
          } // for loop over backingMaps
        } // if (backingMapPropertyString) {...
        if (backingMapPropertyString == null) {
            String[] args = { getItemDescriptorName(), pName, pDataType, (backingMaps == null) ? "null" : backingMaps.toString() };
            throw new RepositoryException(format("ERR_DYN_PROP_NO_BACKING_MAP", args));
        }
        // An optional property id may be supplied in the metadata
        String propertyId = null;
        // A blank or whitespace-only id is ignored. A non-blank id is used untrimmed.
        if (pMetadata != null && pMetadata.get("propertyId") != null && !"".equals(pMetadata.get("propertyId").trim())) {
            propertyId = pMetadata.get("propertyId");
        }
        GSAItemDescriptor propDataDesc = getGSARepository().getDynamicPropertyItemDescriptor();
        if (propDataDesc == null) throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
        GSARepository propDataRep = propDataDesc.getGSARepository();
        if (propDataRep == null) throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
        // Removed definitions count too, so a name can never be reused for this item type, even
        // after removal.
        RepositoryItem oldPropDataItem = getDynamicPropertyDataItem(propDataDesc, pName, true); // include removed ones.
        if (oldPropDataItem != null) {
            String[] args = { getItemDescriptorName(), pName };
            throw new RepositoryException(format("ERR_DYN_PROP_DUPLICATE", args));
        }
        if (propertyId != null) {
            oldPropDataItem = getDynamicPropertyDataItemById(propDataDesc, propertyId, true); // include removed ones.
            if (oldPropDataItem != null)
            {
                String[] args = { getItemDescriptorName(), propertyId };
                throw new RepositoryException(format("ERR_DYN_PROP_DUPLICATE", args));
            }
        }
        // Map each enumerated value to its position
        Map<String, Integer> enumerationValues = null;
        if (pEnumeratedValues != null && pEnumeratedValues.size() > 0) {
            enumerationValues = new HashMap<String, Integer>();
            // Each value maps to its list index. Null entries are skipped but still use up an
            // index, and for a repeated value the last position wins. Example: ["a", null, "b",
            // "a"] gives a=3, b=2.
            for (int i = 0; i < pEnumeratedValues.size(); i++) {
                String value = (String) pEnumeratedValues.get(i);
                if (value != null) {
                    enumerationValues.put(value, i);
                }
            }
        }
        Map<String, String> metadata = removeNullMetadataValues(pMetadata);
        if (propertyId != null) {
            // The id becomes the item id and is not stored again as an attribute. pMetadata is
            // non-null here because propertyId was taken from it.
            metadata.remove("propertyId");
        }
        // Create the item that persists the property definition
        MutableRepositoryItem propDataItem = null;
        if (propertyId == null) {
            propDataItem = (MutableRepositoryItem) propDataRep.createItem(propDataDesc.getItemDescriptorName());
        }
        else {
            propDataItem = (MutableRepositoryItem) propDataRep.createItem(propertyId, propDataDesc.getItemDescriptorName());
        }
        propDataItem.setPropertyValue("property_name", pName);
        propDataItem.setPropertyValue("item_descriptor", getItemDescriptorName());
        propDataItem.setPropertyValue("repository", getGSARepository().getRepositoryNameForDynamicTypesAndProperties()); 
        propDataItem.setPropertyValue("data_type", pDataType);
        propDataItem.setPropertyValue("backing_map", backingMapPropertyString);
        propDataItem.setPropertyValue("removed", Boolean.FALSE);
        propDataItem.setPropertyValue("enumeration_value_num", enumerationValues);
        propDataItem.setPropertyValue("enumeration_order", pEnumeratedValues);
        propDataItem.setPropertyValue("attribute_value", metadata);
        DerivedPropertyDescriptor newPropDesc = createMapBackedAlias(propDataItem);
        // check for any other errors
        if (newPropDesc.isRequired() && newPropDesc.getDefaultValue() == null) {
            String[] args = { getItemDescriptorName(), pName };
            throw new RepositoryException(format("ERR_DYN_PROP_NO_DEFAULT_VALUE", args));
        }
        if (newPropDesc.getDefaultValue() != null && pEnumeratedValues != null && 
              !pEnumeratedValues.contains(newPropDesc.getDefaultValue())) {
            String[] args = { getItemDescriptorName(), pName };
            throw new RepositoryException(format("ERR_DYN_PROP_DEFAULT_VALUE_NOT_IN_ENUM_VALUES", args));
        }
        // Registration uses the same lock that addPropertyDescriptor and the lookup fallback take,
        // so the property and its dynamic-table entry appear together.
        synchronized (this) {
            addPropertyDescriptor(newPropDesc);
            addDynamicPropertyToTable(newPropDesc);
        }
        addDynamicPropertyToSubTypes(newPropDesc);
        // The definition is added to the repository only after the descriptor is registered on
        // this type and its subtypes.
        propDataRep.addItem(propDataItem);
        return newPropDesc;
    } // DynamicRepositoryItemDescriptor.addDynamicProperty()
}
