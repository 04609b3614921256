package atg.adapter.gsa;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dp.DerivationMethod;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.MapBackedAlias;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Item descriptor that supports dynamic properties and dynamic sub-types, with their definitions
 * kept as items in separate storage descriptors.
 */
public class GSAItemDescriptor extends ItemDescriptorImpl
  implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable<Object>, ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor
{
  /**
   * Dynamic properties keyed by name, used to tell them apart from static ones.
   */
  private Map<String, RepositoryPropertyDescriptor> mDynamicPropertyTable = null;
  private List<RepositoryPropertyDescriptor> mDynamicProperties = null;

  /**
   * This method updates the values that may be assigned to a dynamic property.
   * The values that may be assigned to a dynamic property are expressed as
   * an <strong>ordered</strong> list of strings. Values no longer in the list
   * are removed, and their data is deleted; new values get new codes.
   *
   * @param pPropertyName the name of the dynamic property to update.
   * @param pEnumeratedValues the <strong>ordered</strong> updated list of values for
   * the dynamic property to participate in.
   */
  @Override
  public void updateDynamicEnumeration(String pPropertyName, List<String> pEnumeratedValues) throws RepositoryException
  {
    if (pPropertyName == null) {
      throw new RepositoryException(format("ERR_DYN_PROP_BAD_NAME", new Object[] { getItemDescriptorName(), pPropertyName }));
    }
    // A null or empty list is rejected, so an enumeration can never be cleared through this
    // method.
    if ((pEnumeratedValues != null) && (!pEnumeratedValues.isEmpty())) {
      List<RepositoryPropertyDescriptor> dynProps = getDynamicProperties();
      RepositoryPropertyDescriptor prop = null;
      // The name match ignores case, and the first match wins.
      for (int i = 0; i < dynProps.size(); i++) {
        RepositoryPropertyDescriptor dynProp = (RepositoryPropertyDescriptor)dynProps.get(i);
        if ((dynProp != null) && (pPropertyName.equalsIgnoreCase(dynProp.getName()))) {
          prop = dynProp;
          break;
        }
      }
      if ((prop != null) && ((prop instanceof DerivedPropertyDescriptor))) {
        DerivedPropertyDescriptor derivedProp = (DerivedPropertyDescriptor)prop;
        DerivationMethod method = derivedProp.getDerivation().getDerivationMethod();
        if ((method instanceof MapBackedAlias)) {
          MapBackedAlias alias = (MapBackedAlias)method;
          String[] oldEnumeratedValues = alias.getEnumeratedValues();
          // Only a property that already has enumerated values can be re-enumerated.
          if ((oldEnumeratedValues == null) || (oldEnumeratedValues.length == 0)) {
         throw new RepositoryException(format("ERR_DYN_PROP_NOT_ENUM", new Object[] { getItemDescriptorName(), pPropertyName }));
          }

          GSAItemDescriptor propDataDesc = (GSAItemDescriptor)getGSARepository().getDynamicPropertyItemDescriptor();
          if (propDataDesc == null) {
            throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
          }

          GSARepository propDataRep = propDataDesc.getGSARepository();
          if (propDataRep == null) {
            throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
          }

          MutableRepositoryItem propDataItem = getDynamicPropertyDataItem(propDataDesc, pPropertyName, false);
          Map<String, Integer> enumerationLookupMap = null;
          if (propDataItem == null) {
            throw new RepositoryException(format("ERR_DYN_PROP_NO_ITEM", new Object[] { getItemDescriptorName(), pPropertyName }));
          }
          // Works on a copy, so the stored item's map is only replaced when it is set back below.
          enumerationLookupMap = new HashMap((Map)propDataItem.getPropertyValue("enumeration_value_num"));

          if (enumerationLookupMap == null) {
            enumerationLookupMap = new HashMap();
          }

          // highest code in use; new values are numbered after it
          int highWaterMark = 0;
          Iterator codeIter = enumerationLookupMap.values().iterator();
          while (codeIter.hasNext()) {
            int code = ((Integer)codeIter.next()).intValue();
            if (code > highWaterMark) {
              highWaterMark = code;
            }
          }

          List<String> removedValues = new ArrayList();
          Set<String> retainedValuesSet = new HashSet();
          List<String> addedValues = new ArrayList();
          // A value not yet stored that appears twice in the list is put twice, and the later,
          // higher code wins, leaving one code unused.
          for (int i = 0; i < pEnumeratedValues.size(); i++){
            String newValue = (String)pEnumeratedValues.get(i);
            if (enumerationLookupMap.containsKey(newValue)) {
              retainedValuesSet.add(newValue);
            } else {
              addedValues.add(newValue);
            }
          }
          Iterator oldValueIter = enumerationLookupMap.keySet().iterator();
          while (oldValueIter.hasNext()){
            String oldValue = (String)oldValueIter.next();
            if (!retainedValuesSet.contains(oldValue))
              removedValues.add(oldValue);
          }
          for (int i = 0; i < removedValues.size(); i++) {
            enumerationLookupMap.remove((String)removedValues.get(i));
          }
          for (int i = 0; i < addedValues.size(); i++) {
            enumerationLookupMap.put((String)addedValues.get(i), Integer.valueOf(++highWaterMark));
          }

          // Stored data for removed values is deleted before the alias and the stored item change.
          // If the delete throws, neither the alias nor the stored maps are updated.
          deleteDynamicPropertyByData(derivedProp, removedValues);

          // The code map and the order are replaced together under the alias lock, so code that
          // also locks the alias never sees a new map with an old order.
          synchronized (alias) {
            alias.setEnumeratedValuesMap(enumerationLookupMap);
            alias.setEnumeratedValuesOrder(pEnumeratedValues);
          }

          propDataItem.setPropertyValue("enumeration_value_num", enumerationLookupMap);
          // The code map and the order are both persisted, so the order survives alongside the
          // codes.
          propDataItem.setPropertyValue("enumeration_order", pEnumeratedValues);
          propDataRep.updateItem(propDataItem);
        } else {
          throw new RepositoryException(format("ERR_DYN_PROP_WRONG_DERIVATION", new Object[] { getItemDescriptorName(), pPropertyName }));
        }
      } else {
       throw new RepositoryException(format("ERR_DYN_PROP_NO_PROP", new Object[] { getItemDescriptorName(), pPropertyName }));
      }
    } else {
      throw new RepositoryException(format("ERR_DYN_PROP_NO_ENUM_VALUES", new Object[] { pPropertyName, getItemDescriptorName() }));
    }
  }

  /**
   * This method updates a metadata value for a dynamic property in this descriptor.
   *
   * @param pPropertyName the name of the dynamic property to update.
   * @param pKey the key of the key-value pair in the metadata to add or update.
   * @param pValue the value of the key-value pair in the metadata to add or update.
   */
  @Override
  public void setDynamicPropertyMetadataValue(String pPropertyName, String pKey, String pValue) throws RepositoryException {
    // Does nothing when dynamic properties are disabled. No validation runs in that case.
    if (!getGSARepository().getDynamicPropertiesEnabled()) {
      return;
    }
    if (pPropertyName == null) {
      throw new RepositoryException(format("ERR_DYN_PROP_BAD_NAME", new Object[] { getItemDescriptorName(), pPropertyName }));
    }
    if (pKey == null) {
      throw new RepositoryException(format("ERR_DYN_PROP_NULL_KEY", new Object[] { getItemDescriptorName(), pPropertyName }));
    }
    // A blank value is rejected here, since it would otherwise be dropped from the metadata
    // without notice.
    if ((pValue == null) || (pValue.trim().equals(""))) {
      throw new RepositoryException(format("ERR_DYN_PROP_NULL_VALUE", new Object[] { getItemDescriptorName(), pPropertyName, pKey }));
    }
    List<RepositoryPropertyDescriptor> dynProps = getDynamicProperties();
    RepositoryPropertyDescriptor prop = null;
    for (int i = 0; i < dynProps.size(); i++) {
      RepositoryPropertyDescriptor dynProp = (RepositoryPropertyDescriptor)dynProps.get(i);
      if ((dynProp != null) && (pPropertyName.equalsIgnoreCase(dynProp.getName()))) {
        prop = dynProp;
        break;
      }
    }
    if ((prop != null) && ((prop instanceof DerivedPropertyDescriptor))) {
      GSAItemDescriptor propDataDesc = (GSAItemDescriptor)getGSARepository().getDynamicPropertyItemDescriptor();
      if (propDataDesc == null) {
        throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
      }
      GSARepository propDataRep = propDataDesc.getGSARepository();
      if (propDataRep == null) {
        throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
      }
      MutableRepositoryItem propDataItem = getDynamicPropertyDataItem(propDataDesc, pPropertyName, true);
      Map metadata = null;
      if (propDataItem != null) {
        metadata = (Map)propDataItem.getPropertyValue("attribute_value");
      }
      if (metadata == null) {
        metadata = new HashMap();
      }
      metadata.put(pKey, pValue);
      // The merged map is applied to the descriptor only (false), so the required/default check
      // runs and can throw before storage is touched. Storage is written below by adding just this
      // key, which keeps the other stored keys.
      updateDynamicPropertyMetadata(prop.getName(), metadata, false);
      if (propDataItem != null) {
        Map<String, String> storedMetadata = (Map)propDataItem.getPropertyValue("attribute_value");
        storedMetadata.put(pKey, pValue);
        propDataItem.setPropertyValue("attribute_value", storedMetadata);
        propDataRep.updateItem(propDataItem);
      }
    } else {
      throw new RepositoryException(format("ERR_DYN_PROP_NO_PROP", new Object[] { getItemDescriptorName(), pPropertyName }));
    }
  }

  /**
   * This method updates the metadata settings for a dynamic property in this descriptor.
   *
   * @param pPropertyName the name of the dynamic property to update.
   * @param pNewMetadata the updated map of metadata settings for the dynamic property.
   */
  @Override
  public void updateDynamicPropertyMetadata(String pPropertyName, Map<String, String> pNewMetadata) throws RepositoryException {
    updateDynamicPropertyMetadata(pPropertyName, pNewMetadata, true);
  }

  /**
   * Shared by the public update, which persists, and by setDynamicPropertyMetadataValue, which
   * persists on its own.
   */
  protected void updateDynamicPropertyMetadata(String pPropertyName, Map<String, String> pNewMetadata, boolean pUpdateStorage) throws RepositoryException {
    if (!getGSARepository().getDynamicPropertiesEnabled()) {
      return;
    }
    if (pPropertyName == null) {
      throw new RepositoryException(format("ERR_DYN_PROP_BAD_NAME", new Object[] { getItemDescriptorName(), pPropertyName }));
    }
    List<RepositoryPropertyDescriptor> dynProps = getDynamicProperties();
    RepositoryPropertyDescriptor prop = null;
    for (int i = 0; i < dynProps.size(); i++) {
      RepositoryPropertyDescriptor dynProp = (RepositoryPropertyDescriptor)dynProps.get(i);
      if ((dynProp != null) && (pPropertyName.equalsIgnoreCase(dynProp.getName()))) {
        prop = dynProp;
        break;
      }
    }
    if ((prop != null) && ((prop instanceof DerivedPropertyDescriptor))) {
      GSAItemDescriptor propDataDesc = (GSAItemDescriptor)getGSARepository().getDynamicPropertyItemDescriptor();
      if (propDataDesc == null) {
        throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
      }
      GSARepository propDataRep = propDataDesc.getGSARepository();
      if (propDataRep == null) {
        throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
      }
      DerivedPropertyDescriptor derivedProp = (DerivedPropertyDescriptor)prop;
      // Entries with blank or null values are dropped. Because the stored map is then replaced
      // with this result, any key missing here or set blank is removed from storage.
      Map<String, String> metadata = removeNullMetadataValues(pNewMetadata);
      if ((metadata != null) && (metadata.get("required") != null)) {
        Object requiredValue = metadata.get("required");
        Object defaultValue = metadata.get("default");
        // A required flag counts as set when it is the string "true" in any case or Boolean.TRUE.
        // A required property must have a default.
        if (((requiredValue != null) && (((requiredValue instanceof String)) && (((String)requiredValue).equalsIgnoreCase("true")) || (((requiredValue instanceof Boolean)) && (((Boolean)requiredValue).booleanValue())))) && (defaultValue == null))
        {
          throw new RepositoryException(format("ERR_DYN_PROP_NO_DEFAULT_VALUE", new Object[] { getItemDescriptorName(), pPropertyName }));
        }
      }
      MutableRepositoryItem propDataItem = getDynamicPropertyDataItem(propDataDesc, pPropertyName, true);
      Map oldMetadata = null;
      if (propDataItem != null) {
        oldMetadata = (Map)propDataItem.getPropertyValue("attribute_value");
      }
      setPropertyAttributesFromMap(derivedProp, metadata, oldMetadata);
      // With pUpdateStorage false only the descriptor changes. Storage is also skipped when no
      // stored item exists.
      if ((pUpdateStorage) && (propDataItem != null)) {
        propDataItem.setPropertyValue("attribute_value", metadata);
        propDataRep.updateItem(propDataItem);
      }
    } else {
      throw new RepositoryException(format("ERR_DYN_PROP_NO_PROP", new Object[] { getItemDescriptorName(), pPropertyName }));
    }
  }

  /**
   * Keeps only entries whose key is a String and whose value is a non-blank String. Example:
   * {a="x", b=" ", c=null} gives {a="x"}. A null or empty map is returned as the same instance,
   * not copied.
   */
  protected Map<String, String> removeNullMetadataValues(Map pMetadata) {
    if ((pMetadata != null) && (!pMetadata.isEmpty())) {
      Map newMetadata = new HashMap();
      Iterator entryIter = pMetadata.entrySet().iterator();
      while (entryIter.hasNext()) {
        Map.Entry entry = (Map.Entry)entryIter.next();
        Object value = entry.getValue();
        Object key = entry.getKey();
        if ((value != null) && ((value instanceof String)) && (!"".equals(((String)value).trim())) && (key != null) && ((key instanceof String))) {
          newMetadata.put(key, value);
        }
      }
      return newMetadata;
    }
    return pMetadata;
  }

  /**
   * This method removes a dynamic property from this item descriptor.
   *
   * @param pName the name of the property to remove.
   */
  @Override
  public void removeDynamicProperty(String pName) throws RepositoryException {
    removeDynamicProperty(pName, true);
  }

  /**
   * pRemoveData false removes the definition but keeps the stored values.
   */
  public void removeDynamicProperty(String pName, boolean pRemoveData) throws RepositoryException {
    if (!getGSARepository().getDynamicPropertiesEnabled()) {
      return;
    }
    GSAItemDescriptor propDataDesc = (GSAItemDescriptor)getGSARepository().getDynamicPropertyItemDescriptor();
    if (propDataDesc == null) {
      throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
    }
    GSARepository propDataRep = propDataDesc.getGSARepository();
    if (propDataRep == null) {
      throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
    }
    // The descriptor is looked up before it is removed so that its data can still be deleted
    // afterwards.
    RepositoryPropertyDescriptor dynProp = (RepositoryPropertyDescriptor)getPropertyDescriptor(pName);

    MutableRepositoryItem propDataItem = getDynamicPropertyDataItem(propDataDesc, pName, false);
    if (propDataItem != null) {
      // The stored record is flagged as removed, not deleted.
      propDataItem.setPropertyValue("removed", Boolean.TRUE);
      propDataRep.updateItem(propDataItem);
    }
    // The table and the descriptor are removed together under this lock, which the synchronized
    // getters also hold. Readers never see a property in one without the other.
    synchronized (this) {
      removeDynamicPropertyFromTable(pName);
      removePropertyDescriptor(pName);
    }
    removeDynamicPropertyFromSubTypes(pName);
    // Data is deleted last, and only when a descriptor was found and pRemoveData is set.
    if ((dynProp != null) && (pRemoveData)) {
      deleteDynamicPropertyData(dynProp);
    }
  }

  /**
   * This method gets the dynamic properties in this descriptor, if they are enabled
   * for the GSARepository owning this descriptor.
   *
   * @return the dynamic properties in this descriptor.
   */
  @Override
  public synchronized List<RepositoryPropertyDescriptor> getDynamicProperties() {
    // Returns a copy, so callers may change the list freely. The list is empty when the feature is
    // off or no dynamic properties exist.
    if ((mDynamicProperties != null) && (getGSARepository().getDynamicPropertiesEnabled())) {
      return new ArrayList(mDynamicProperties);
    }
    return new ArrayList();
  }

  /**
   * This method gets the non-dynamic properties in this descriptor. If dynamic
   * properties are not enabled for the GSARepository owning this descriptor,
   * all properties are returned.
   *
   * @return the non-dynamic properties in this descriptor.
   */
  @Override
  public synchronized List<RepositoryPropertyDescriptor> getNonDynamicProperties() {
    DynamicPropertyDescriptor[] allPropDescs = getPropertyDescriptors();
    // With dynamic properties disabled, every property is treated as non-dynamic.
    if (!getGSARepository().getDynamicPropertiesEnabled()) {
      List<RepositoryPropertyDescriptor> propList = new ArrayList(allPropDescs.length);
      for (int i = 0; i < allPropDescs.length; i++) {
        propList.add((RepositoryPropertyDescriptor)allPropDescs[i]);
      }
      return propList;
    }
    List<RepositoryPropertyDescriptor> nonDynamicProps = new ArrayList();
    if ((allPropDescs == null) || (allPropDescs.length == 0)){
      return nonDynamicProps;
    }
    for (int i = 0; i < allPropDescs.length; i++) {
      // A property counts as dynamic only when its exact name is a key in the table, whereas the
      // name lookups in this class ignore case.
      if ((mDynamicPropertyTable == null) || (mDynamicPropertyTable.get(allPropDescs[i].getName()) == null))
        nonDynamicProps.add((RepositoryPropertyDescriptor)allPropDescs[i]);
    }
    return nonDynamicProps;
  }

  /**
   * This method creates a new dynamic sub-type of this descriptor.
   *
   * @param pSubTypeName the name of the new sub-type to create.
   * @param pSubTypeValue the value in the discriminator property value, that denotes
   * that an item is of this dynamic sub-type.
   * @param pMetadata the metadata for this sub-type. This map may contain an optional
   * key called typeId where the value is a String representing the id of the sub-type.
   */
  @Override
  public RepositoryItemDescriptor addDynamicSubType(String pSubTypeName, String pSubTypeValue, Map<String, String> pMetadata) throws RepositoryException {
    GSARepository rep = getGSARepository();
    // Unlike the dynamic property methods, which return silently when the feature is off, sub-type
    // methods throw.
    if (!rep.getDynamicTypesEnabled()) {
      throw new RepositoryException(format("ERR_DYN_TYPE_NOT_ENABLED", new Object[] { pSubTypeName, getGSARepository().getAbsoluteName() }));
    }
    if ((pSubTypeName != null) && (pSubTypeValue != null)) {
      // The sub-type name must be new in the whole repository, and its discriminator value must be
      // new among the type options.
      if (rep.getItemDescriptor(pSubTypeName) != null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_DUPLICATE", new Object[] { pSubTypeName }));
      }

      if (typePropertyOptionExists(pSubTypeValue)) {
        throw new RepositoryException(format("ERR_DYN_TYPE_VAL_DUPLICATE", new Object[] { pSubTypeName, pSubTypeValue }));
      }

      String typeId = null;
      // typeId is used only when it is a non-blank String. Otherwise the repository picks the id.
      if ((pMetadata != null) && (pMetadata.get("typeId") != null) && ((pMetadata.get("typeId") instanceof String)) && (!"".equals(((String)pMetadata.get("typeId")).trim()))) {
        typeId = (String)pMetadata.get("typeId");
      }
      GSAItemDescriptor typeDataDesc = (GSAItemDescriptor)getGSARepository().getDynamicTypeItemDescriptor();
      if (typeDataDesc == null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      }
      GSARepository typeDataRep = typeDataDesc.getGSARepository();
      if (typeDataRep == null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      }

      // A stored type record must not already exist, either under this name or under the requested
      // id.
      RepositoryItem oldTypeDataItem = getDynamicTypeDataItem(typeDataDesc, pSubTypeName);
      if (oldTypeDataItem != null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_DUPLICATE", new Object[] { getItemDescriptorName(), pSubTypeName }));
      }
      if (typeId != null) {
        oldTypeDataItem = getDynamicTypeDataItemById(typeDataDesc, typeId);
        if (oldTypeDataItem != null) {
          throw new RepositoryException(format("ERR_DYN_TYPE_DUPLICATE", new Object[] { getItemDescriptorName(), typeId }));
        }

      }

      // When this descriptor has no root, it is the root.
      String rootDescName = null;
      if (getRootDescriptor() == null) {
        rootDescName = getItemDescriptorName();
      } else {
        rootDescName = getRootDescriptor().getItemDescriptorName();
      }
      int subTypeNum = getNextAvailableSubTypeOption();
      Map<String, String> metadata = removeNullMetadataValues(pMetadata);
      if (typeId != null) {
        // A non-null typeId means pMetadata held it, so metadata here is a fresh copy. Removing
        // typeId does not change the caller's map.
        metadata.remove("typeId");
      }
      MutableRepositoryItem typeDataItem = null;
      if (typeId == null) {
        typeDataItem = typeDataRep.createItem(typeDataDesc.getItemDescriptorName());
      } else {
        typeDataItem = typeDataRep.createItem(typeId, typeDataDesc.getItemDescriptorName());
      }
      typeDataItem.setPropertyValue("type_name", pSubTypeName);
      typeDataItem.setPropertyValue("item_descriptor", getItemDescriptorName());
      typeDataItem.setPropertyValue("root_item_descriptor", rootDescName);
      typeDataItem.setPropertyValue("repository", getGSARepository().getRepositoryNameForDynamicTypesAndProperties());

      typeDataItem.setPropertyValue("sub_type_value", pSubTypeValue);
      typeDataItem.setPropertyValue("sub_type_num", Integer.valueOf(subTypeNum));
      typeDataItem.setPropertyValue("removed", Boolean.FALSE);
      typeDataItem.setPropertyValue("attribute_value", metadata);

      // The descriptor is created and registered before the record is added to storage. If
      // registration throws, nothing is stored.
      GSAItemDescriptor newSubTypeDesc = createDynamicItemDescriptor(typeDataItem);
      addDynamicItemDescriptor(newSubTypeDesc, pSubTypeValue, subTypeNum);
      typeDataRep.addItem(typeDataItem);
      return newSubTypeDesc;
    }
    throw new RepositoryException(format("ERR_DYN_TYPE_NULL_NAME_OR_TYPE", new Object[] { pSubTypeName, pSubTypeValue }));
  }

  /**
   * This method updates a metadata value for a dynamic sub-type in this descriptor.
   *
   * @param pSubTypeName the name of the sub-type to update.
   * @param pKey the key of the key-value pair in the metadata to add or update.
   * @param pValue the value that this key's value will be set to in the metadata.
   */
  @Override
  public void setDynamicSubTypeMetadataValue(String pSubTypeName, String pKey, String pValue) throws RepositoryException {
    GSARepository rep = getGSARepository();
    if (!rep.getDynamicTypesEnabled()) {
      throw new RepositoryException(format("ERR_DYN_TYPE_NOT_ENABLED", new Object[] { pSubTypeName, getGSARepository().getAbsoluteName() }));
    }
    GSAItemDescriptor subType = (GSAItemDescriptor)getItemDescriptor(pSubTypeName);
    List<RepositoryItemDescriptor> dynamicSubTypes = getDynamicSubTypes();
    // Only dynamic sub-types of this descriptor can be updated. Any other name raises
    // ERR_DYN_TYPE_WRONG_UPDATE.
    if ((dynamicSubTypes != null) && (dynamicSubTypes.contains(subType)))
      subType.setDynamicMetadataValue(pKey, pValue);
    else
      throw new RepositoryException(format("ERR_DYN_TYPE_WRONG_UPDATE", new Object[] { pSubTypeName, getItemDescriptorName() }));
  }
}
