package atg.adapter.gsa;
import atg.adapter.gsa.event.GSAEventListener;
import atg.adapter.version.VersionItemDescriptor;
import atg.core.util.DateDoodads;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.repository.MutableCompositeKeyRepository;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentRepository;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dynamic.DynamicRepository;
import atg.service.jdbc.DataSourceShutdownListener;
import atg.service.jdbc.SwitchingDataSourceEventListener;
import atg.service.lockmanager.LockOwnershipListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GSARepository
  extends RepositoryImpl
  implements MutableRepository, ContentRepository, MutableCompositeKeyRepository, Constants, GSAEventListener, LockOwnershipListener, SwitchingDataSourceEventListener,
  DataSourceShutdownListener, LoadBatchRepository, DynamicRepository
{
  /**
   * Validates the pending changes of a dynamic property item and rejects
   * changes to its key parts.
   **/
  public void validateUpdatedDynamicPropertyRepositoryItem
    (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    // The item is matched by the name of its item descriptor, not by descriptor identity.
    if( !(pItem.getItemDescriptor().getItemDescriptorName().equals(getDynamicPropertyItemDescriptor().getItemDescriptorName())) ) {
      throw new RepositoryException("pItem parameter not a dynamic property");
    }

    // check as early as possible for a call with no changes
    if (pItem instanceof GSAItem) {
      ItemTransactionState state = ((GSAItem)pItem).getItemTransactionState(false);
      Map<RepositoryPropertyDescriptor,Object> changes = state.getPendingChanges();
      if ((changes==null) || (changes.size()==0)) {
        if (isLoggingDebug()) {
          logDebug("No changes found for item - " + pItem);
        }

        return;
      }
    } // end if

    // Reached by a GSAItem with pending changes and by any other item type. Both must expose old
    // values to be validated.
    if (!(pItem instanceof RepositoryChangedItem)) {
      throw new RepositoryException("Unable to validate changed repository item" + pItem);
    }

    RepositoryChangedItem changedItem =(RepositoryChangedItem)pItem;

    /*
     * changes to the key parts of a dynamic property item
     * (repository, item descriptor, property name, data type)
     * are rejected unless the update is allowed
     */
    boolean isValidUpdate = true;
    // A set, so a key part that is both empty and changed is reported and reverted only once.
    Set<String> errors = new HashSet<String>();

    RepositoryPropertyDescriptor propertyDescriptor = (RepositoryPropertyDescriptor)getDynamicPropertyItemDescriptor().getPropertyDescriptor("repository");
    String repositoryName = (String) changedItem.getPropertyValue("repository");
    String oldRepositoryName = (String) changedItem.getOldPropertyValue(propertyDescriptor);
    // An empty key part is recorded whether or not updates are allowed.
    if (StringUtils.isEmpty(repositoryName)) {
      isValidUpdate = false;
      errors.add("repository");
    }

    propertyDescriptor = (RepositoryPropertyDescriptor)getDynamicPropertyItemDescriptor().getPropertyDescriptor("property_name");
    String propertyName = (String) changedItem.getPropertyValue("property_name");
    String oldPropertyName = (String) changedItem.getOldPropertyValue(propertyDescriptor);
    if (StringUtils.isEmpty(propertyName)) {
      isValidUpdate = false;
      errors.add("property_name");
    }

    propertyDescriptor = (RepositoryPropertyDescriptor)getDynamicPropertyItemDescriptor().getPropertyDescriptor("item_descriptor");
    String itemDescriptor = (String) changedItem.getPropertyValue("item_descriptor");
    String oldItemDescriptorName = (String) changedItem.getOldPropertyValue(propertyDescriptor);
    if (StringUtils.isEmpty(itemDescriptor)) {
      isValidUpdate = false;
      errors.add("item_descriptor");
    }
    // The item is looked up under the old repository name, where the property is defined before
    // this change. Anything that does not resolve to a GSARepository is rejected.
    Object obj  = Nucleus.getGlobalNucleus().resolveName(oldRepositoryName);
    if ((obj == null) || !(obj instanceof GSARepository)) {
      throw new RepositoryException (format("ERR_DYN_TYPE_NO_STORAGE", null));
    }

    // collect the names of the properties whose changes are invalid
    GSARepository subTypeRepository = (GSARepository) obj;
    // canUpdateDynamicProperty always returns false in this class, so the else branch runs unless
    // a subclass overrides it.
    boolean allowChanges = canUpdateDynamicProperty(subTypeRepository, pItem, oldItemDescriptorName, oldPropertyName);
    if (allowChanges) {
      try
      {
        this.handleNewDynamicPropertyRepositoryItem(pItem, false);
      }
      catch (RepositoryException re)
      {
        logError(re);
        isValidUpdate = false;
        errors.add("unspecified");
      }
    } // end if
    else {
      // check to see if any of the key parts of the
      // property definition have been changed
      if (StringUtils.isEmpty(repositoryName) || !(repositoryName.equals(oldRepositoryName))) {
        isValidUpdate = false;
        errors.add("repository");
      }
      if (StringUtils.isEmpty(itemDescriptor) || !(itemDescriptor.equals(oldItemDescriptorName))) {
        isValidUpdate = false;
        errors.add("item_descriptor");
      }
      if (StringUtils.isEmpty(propertyName) || !(propertyName.equals(oldPropertyName))) {
        isValidUpdate = false;
        errors.add("property_name");
      }

      RepositoryPropertyDescriptor typePropertyDescriptor = (RepositoryPropertyDescriptor) getDynamicPropertyItemDescriptor().getPropertyDescriptor("data_type");
      String dataType = (String) changedItem.getPropertyValue("data_type");
      Object oldValue = changedItem.getOldPropertyValue(typePropertyDescriptor);
      if (StringUtils.isEmpty(dataType) || !(dataType.equals(oldValue))) {
        isValidUpdate = false;
        errors.add("data_type");
      }
    }

    if (!isValidUpdate) {
      // Before throwing, each rejected key part is set back to its old value. The pseudo-name
      // "unspecified" is not a property and is skipped.
      for (String changedProperty : errors) {
        if (!changedProperty.equals("unspecified")) {
          // set the changed property's value back to its old value so we don't bother
          // to update it later
          Object oldProperyValue = ((RepositoryChangedItem)changedItem).getOldPropertyValue((RepositoryPropertyDescriptor)changedItem.getItemDescriptor().getPropertyDescriptor(changedProperty));
          changedItem.setPropertyValue(changedProperty, oldProperyValue);
        }
      }

      StringBuffer sb = new StringBuffer();
      for (String propName : errors) {
        sb.append(propName);
        sb.append(", ");
      }
      // Drops the trailing ", ". Every path that clears isValidUpdate also adds to errors, so at
      // least one name is always present. {repository, data_type} gives "repository, data_type" in
      // HashSet order.
      sb.setLength(sb.length() - 2);
      String[] args = {sb.toString(), pItem.getItemDisplayName()};
      String errorString = format("ERR_DYN_PROP_INVALID_UPDATE", args);

      logError(errorString);
      throw new RepositoryException(errorString);
    } // end if

    // Attribute checks run only after the key parts are accepted. Their exceptions leave the
    // item's other changes in place.
    validateDynamicPropertyAttributeMap(changedItem);
    // Index 3 is the same type number that the helpers below treat as enumerated. Such a property
    // needs a non-empty enumeration_order.
    if (pItem.getPropertyValue("data_type").equals(GSAPropertyDescriptor.DATA_TYPE_NAMES[3])) {
      List<String> enumeratedValues = Collections.emptyList();
      obj = pItem.getPropertyValue("enumeration_order");
      if (obj instanceof List) {
        enumeratedValues = (List) obj;
        if (enumeratedValues.isEmpty()) {
          String[] args = {itemDescriptor, propertyName};
          throw new RepositoryException(format("ERR_DYN_PROP_NO_ENUM_VALUES", args));
        }
      }
      else {
        // enumeratedValues is still the empty default here, so a missing or non-list
        // enumeration_order always throws.
        if (enumeratedValues.isEmpty()) {
          String[] args = {itemDescriptor, propertyName};
          throw new RepositoryException(format("ERR_DYN_PROP_NO_ENUM_VALUES", args));
        }
      }
      updateDynamicPropertyEnumerationProperty(pItem);
    } // end if
  }
  
  /**
   * Checks the default value and the required flag in the attribute map
   * of a dynamic property item against its data type.
   **/
  protected void validateDynamicPropertyAttributeMap
    (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if (isLoggingDebug()) {
      logDebug("Validating dynamic property attributes [" + pItem.getRepositoryId() + "]");
    }

    Object attributeMap = pItem.getPropertyValue("attribute_value");
    // A missing or non-map attribute value skips every check in this method.
    if ((attributeMap instanceof Map)) {
      String dataType = (String) pItem.getPropertyValue("data_type");
      int dataTypeInt = GSAPropertyDescriptor.getDataTypeByName(dataType);

      // The default is cast to String in every branch. Data types without a branch accept any
      // default.
      Object defaultValue = ((Map) attributeMap).get("default");
      if (defaultValue != null) {
        if (isLoggingDebug()) {
          logDebug("Validating dynamic property default value [" + defaultValue + "] of type [" + dataType +"]");
        }

        // check to see if the default value is of the correct data type
        boolean defaultMatchesDataType = true;
        if (dataTypeInt == 6) {
          try
          {
            Integer.parseInt((String)defaultValue);
          }
          catch (NumberFormatException nfe)
          {
            defaultMatchesDataType = false;
          }
        }
        else if (dataTypeInt == 12) {
          try
          {
            Long.parseLong((String)defaultValue);
          }
          catch (NumberFormatException nfe)
          {
            defaultMatchesDataType = false;
          }
        }
        else if (dataTypeInt == 9) {
          try
          {
            Float.parseFloat((String)defaultValue);
          }
          catch (NumberFormatException nfe)
          {
            defaultMatchesDataType = false;
          }
        }
        else if (dataTypeInt == 10) {
          try
          {
            Double.parseDouble((String)defaultValue);
          }
          catch (NumberFormatException nfe)
          {
            defaultMatchesDataType = false;
          }
        }
        else if (dataTypeInt == 13) {
          try
          {
            DateDoodads.stringDate((String)defaultValue);
          }
          catch (IllegalArgumentException exe)
          {
            defaultMatchesDataType = false;
          }
        }
        else if (dataTypeInt == 2) {
          try
          {
            Date date = DateDoodads.stringDate((String)defaultValue);

            // check that there isn't a time component - default date values should not have a time component
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            // Any nonzero field among those three rejects the default. A date-only string parses
            // to a time with all of them zero.
            if ((calendar.get(10) != 0) || (calendar.get(12) != 0) || (calendar.get(13) != 0))
            {
              defaultMatchesDataType = false;
            }
          }
          catch (IllegalArgumentException exe)
          {
            defaultMatchesDataType = false;
          }
        }
        else if (dataTypeInt == 5) {
          // Only "true" or "false" is accepted, in any letter case. Other text such as "yes" or
          // "1" is rejected.
          if ("true".equalsIgnoreCase((String)defaultValue) || "false".equalsIgnoreCase((String)defaultValue)) {
            defaultMatchesDataType = true;
          }
          else {
            defaultMatchesDataType = false;
          }

        }
        if (!defaultMatchesDataType) {
          String[] args = {(String) pItem.getPropertyValue("item_descriptor"), (String) pItem.getPropertyValue("property_name"), (String)defaultValue};
          throw new RepositoryException(format("ERR_DYN_PROP_BAD_DEFAULT_VALUE", args));
        }

      }

      Object obj = ((Map) attributeMap).get("required");
      // Boolean.valueOf is case-insensitive and false for null. A required flag with no default is
      // removed from the map, and the map is written back before the exception.
      if ((Boolean.valueOf((String)obj)) && defaultValue == null) {
        ((Map) attributeMap).remove("required");
        pItem.setPropertyValue("attribute_value", attributeMap);
        String[] args = {(String) pItem.getPropertyValue("item_descriptor"), (String) pItem.getPropertyValue("property_name")};
        throw new RepositoryException(format("ERR_DYN_PROP_NO_DEFAULT_VALUE", args));
      }

      boolean isEnumeratedProperty = dataTypeInt == 3;
      // An enumerated default must be one of the listed values. A null default is not checked.
      if ((isEnumeratedProperty) && (defaultValue != null)) {
        List enumeratedValues = (List) pItem.getPropertyValue("enumeration_order");
        if (!enumeratedValues.contains(defaultValue)) {
          String[] args = {(String) pItem.getPropertyValue("item_descriptor"), (String) pItem.getPropertyValue("property_name")};
          throw new RepositoryException(format("ERR_DYN_PROP_DEFAULT_VALUE_NOT_IN_ENUM_VALUES", args));
        }
      }
    }
  }

  /**
   * Brings the code map of an enumerated dynamic property in line with its
   * enumeration order, giving new values fresh codes.
   **/
  protected void updateDynamicPropertyEnumerationProperty
    (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    String dataType = (String) pItem.getPropertyValue("data_type");
    int dataTypeInt = GSAPropertyDescriptor.getDataTypeByName(dataType);
    boolean isEnumeratedProperty = dataTypeInt == 3;
    if (isEnumeratedProperty) {
      List pEnumeratedValues = (List)pItem.getPropertyValue("enumeration_order");
      Map enumerationLookupMap = (Map) pItem.getPropertyValue("enumeration_value_num");
      if (enumerationLookupMap == null) {
        enumerationLookupMap = new HashMap();
      }
      else {
        // Work on a copy so the item's stored map is not changed until setPropertyValue below.
        enumerationLookupMap = new HashMap(enumerationLookupMap);
      }

      // Codes are never reused. The high-water mark is taken before removed values are dropped, so
      // new values always get codes above every earlier one. For example, {a=1, b=3} with order
      // [b, c] ends as {b=3, c=4}.
      int highWaterMark = 0;
      Iterator<Integer> codeIter = enumerationLookupMap.values().iterator();
      while (codeIter.hasNext()) {
        int code = codeIter.next().intValue();
        if (code > highWaterMark) {
          highWaterMark = code;
        }
      }

      List<String> removedValues = new ArrayList<String>();
      Set<String> retainedValuesSet = new HashSet<String>();
      List<String> addedValues = new ArrayList<String>();
      for (int i = 0; i < pEnumeratedValues.size(); i++) {
        // sort the new values into retained and added ones
        String newValue = (String)pEnumeratedValues.get(i);
        if (enumerationLookupMap.containsKey(newValue)) {
          retainedValuesSet.add(newValue);
        }
        else {
          addedValues.add(newValue);
        }
      }

      // Removed values are found before any added value is put into the map. Added values are not
      // in retainedValuesSet, so doing this after line 374 would mark every new value as removed.
      Iterator<String> oldValueIter = enumerationLookupMap.keySet().iterator();
      while (oldValueIter.hasNext()) {
        String oldValue = oldValueIter.next();
        if (!retainedValuesSet.contains(oldValue)) {
          removedValues.add(oldValue);
        }
      }

      for (int i = 0; i < removedValues.size(); i++) {
        enumerationLookupMap.remove(removedValues.get(i));
      }

      for (int i = 0; i < addedValues.size(); i++) {
        // Pre-increment, so the first code in an empty map is 1.
        enumerationLookupMap.put(addedValues.get(i), ++highWaterMark);
      }

      pItem.setPropertyValue("enumeration_value_num", enumerationLookupMap);

      // delete the stored data that uses the removed enumeration values
      if (removedValues.size() > 0) {
        String repositoryName = (String) pItem.getPropertyValue("repository");
        Object obj = Nucleus.getGlobalNucleus().resolveName(repositoryName);
        if ((obj == null) || !(obj instanceof GSARepository)) {
          throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
        }

        GSARepository subTypeRepository = (GSARepository) obj;
        RepositoryItemDescriptor itemDescriptor = subTypeRepository.getItemDescriptor((String) pItem.getPropertyValue("item_descriptor"));
        if (itemDescriptor == null) {
          throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
        }
        String propertyName = (String) pItem.getPropertyValue("property_name");
        DerivedPropertyDescriptor derivedProp = (DerivedPropertyDescriptor) itemDescriptor.getPropertyDescriptor(propertyName);
        ((GSAItemDescriptor)itemDescriptor).deleteDynamicPropertyByData(derivedProp, removedValues);
      } // end if
    }
  }

  /**
   * Whether a dynamic type may be updated; always false here.
   **/
  protected boolean canUpdateDynamicType
    (GSARepository pRepository, RepositoryChangedItem pItem)
    throws RepositoryException
  {
    return false;
  }

  /**
   * Whether the key parts of a dynamic property may be updated; always false here.
   **/
  protected boolean canUpdateDynamicProperty
    (GSARepository pRepository, MutableRepositoryItem pItem, String pOldItemDescriptorName, String pOldPropertyName)
    throws RepositoryException
  {
    return false;
  }

  protected void handleAddDynamicSubTypeRepositoryItem
    (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    // check that this item is of the correct
    // type before we do any more work
    if( !(pItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_type")) ) {
      throw new RepositoryException("pItem parameter not a dynamic sub type");
    }

    Object obj = pItem.getPropertyValue("item_descriptor");
    if (obj == null) {
      throw new RepositoryException("Invalid Dynamic Type property value : "+obj);
    }

    String parentDescriptorName = (String)obj;
    obj = pItem.getPropertyValue("type_name");
    // A type name must be a non-empty string and not the literal text "null" in any letter case.
    if ((!(obj instanceof String)) || StringUtils.isEmpty((String)obj) || ((String)obj).equalsIgnoreCase("null")) {
      String[] args = {parentDescriptorName};
      throw new RepositoryException(format("ERR_DYN_TYPE_NULL_NAME", args));
    }

    String newSubtypeName = (String)obj;
    obj = pItem.getPropertyValue("repository");
    if (obj == null) {
      String[] args = {"null", parentDescriptorName};
      throw new RepositoryException(format("ERR_DYN_TYPE_BAD_REPOSITORY", args));
    }
    String repositoryName = (String)obj;
    obj =  Nucleus.getGlobalNucleus().resolveName(repositoryName);
    if ((obj == null) || !(obj instanceof GSARepository)) {
      String[] args = {repositoryName, parentDescriptorName};
      throw new RepositoryException(format("ERR_DYN_TYPE_BAD_REPOSITORY", args));
    }

    GSARepository repository  = (GSARepository)obj;
    if (!(repository.getDynamicTypesEnabled())) {
      String[] args = {null, repositoryName};
      throw new RepositoryException(format("ERR_DYN_TYPE_NOT_ENABLED", args));
    }

    // check that the requested type doesn't exist
    if (repository.getItemDescriptor(newSubtypeName) != null) {
      String[] args = {parentDescriptorName, newSubtypeName};
      throw new RepositoryException(format("ERR_DYN_TYPE_DUPLICATE", args));
    }

    // set the sub-type value if someone hasn't already done so
    if ((obj = pItem.getPropertyValue("sub_type_value")) == null) {
      pItem.setPropertyValue("sub_type_value", newSubtypeName);
    }

    obj = repository.getItemDescriptor(parentDescriptorName);
    if ((obj == null) || !(obj instanceof VersionItemDescriptor)) {
      String[] args = {newSubtypeName, parentDescriptorName};
      throw new RepositoryException(format("ERR_DYN_TYPE_BAD_PARENT", args));
    }

    VersionItemDescriptor parentDescriptor = (VersionItemDescriptor)obj;

    // set the sub-type num if it isn't already set
    if (pItem.getPropertyValue("sub_type_num") == null) {
      // sub_type_num defaults to the parent's next free sub-type option. A caller-set number is
      // kept.
      pItem.setPropertyValue("sub_type_num", parentDescriptor.getNextAvailableSubTypeOption());
    }

    // check that a dynamic sub type with this id already
    // doesn't exist for the parent item descriptor
    if ((obj = pItem.getPropertyValue("id")) instanceof String) {
      String id = (String)obj;
      if (parentDescriptor.getDynamicTypeDataItemById(getDynamicTypeItemDescriptor(), id) != null) {
        String[] args = {parentDescriptor.getItemDescriptorName(), id};
        throw new RepositoryException(format("ERR_DYN_TYPE_DUPLICATE", args));
      }
    }

    if (pItem.getPropertyValue("root_item_descriptor") == null) {
      // The root is the parent's root, or the parent itself when it has no root.
      String rootDescriptorName = (parentDescriptor.getRootDescriptor() != null) ? parentDescriptor.getRootDescriptor().getItemDescriptorName():parentDescriptor.getItemDescriptorName();
      pItem.setPropertyValue("root_item_descriptor", rootDescriptorName);
    }

  }

  protected void handleRemoveDynamicPropertyRepositoryItem
    (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if( !(pItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_prop")) ) {
      throw new RepositoryException("pItem parameter not a dynamic property");
    }

    String repositoryName = (String) pItem.getPropertyValue("repository");
    Object obj = Nucleus.getGlobalNucleus().resolveName(repositoryName);
    if ((obj == null) || !(obj instanceof GSARepository)) {
      throw new RepositoryException ("Invalid Repository - "+repositoryName);
    }

    GSARepository parentDescriptorRepository = (GSARepository) obj;
    String itemDescriptorName = (String) pItem.getPropertyValue("item_descriptor");
    obj = parentDescriptorRepository.getItemDescriptor(itemDescriptorName);
    if (obj == null) {
      throw new RepositoryException ("Unable to delete dynamic property - no such parent item : "+itemDescriptorName);
    }

    GSAItemDescriptor instanceItemDescriptor = (GSAItemDescriptor)obj;
    String propertyName = (String) pItem.getPropertyValue("property_name");
    // Deletes the stored data of this property in the repository and item descriptor the item
    // names.
    instanceItemDescriptor.deleteDynamicPropertyData((RepositoryPropertyDescriptor)instanceItemDescriptor.getPropertyDescriptor(propertyName));
  }

  protected void handleRemoveDynamicSubTypeRepositoryItem
    (MutableRepositoryItem pItem)
    throws RepositoryException
  {
    if( !(pItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_type")) ) {
      throw new RepositoryException("pItem parameter not a dynamic sub type");
    }

    String repositoryName = (String)pItem.getPropertyValue("repository");
    Object obj = Nucleus.getGlobalNucleus().resolveName(repositoryName);
    if ((obj == null) || !(obj instanceof GSARepository)) {
      throw new RepositoryException ("Invalid Repository - "+repositoryName);
    }

    GSARepository descriptorRepository = (GSARepository) obj;
    String itemDescriptorName = (String) pItem.getPropertyValue("type_name");
    obj = descriptorRepository.getItemDescriptor(itemDescriptorName);
    if (obj == null) {
      String[] args = {itemDescriptorName, repositoryName};
      throw new RepositoryException(format("ERR_DYN_TYPE_NOT_EXIST", args));
    }

    GSAItemDescriptor instanceItemDescriptor = (VersionItemDescriptor)obj;

    // check if assets exist for this dynamic type
    if (instanceItemDescriptor.hasAssets()) {
      String[] args = {itemDescriptorName};
      throw new RepositoryException(format("ERR_DYN_TYPE_ASSETS_EXIST", args));
    }

    // delete dynamic properties for this dynamic type
    GSAItemDescriptor propertyItemDescriptor = getDynamicPropertyItemDescriptor();
    List<RepositoryPropertyDescriptor> subTypeProperties = instanceItemDescriptor.getDynamicProperties();
    if (subTypeProperties != null) {
      for (int i = 0; i < subTypeProperties.size(); i++) {
        // Removes the definition item of each dynamic property of this type. Properties without
        // one are skipped.
        MutableRepositoryItem propDataItem = instanceItemDescriptor.getDynamicPropertyDataItem(propertyItemDescriptor, subTypeProperties.get(i).getName(), false);
        if (propDataItem != null) {
          removeItem(propDataItem.getRepositoryId(), propertyItemDescriptor.getItemDescriptorName());
        }
      }
    }

    // remove the type definition of each child dynamic type, recursively
    GSAItemDescriptor typeItemDescriptor = getDynamicTypeItemDescriptor();
    List<RepositoryItemDescriptor> subTypeList = instanceItemDescriptor.getDynamicSubTypes();
    // If a nested child has assets, the exception comes after this type's property definitions
    // were already removed.
    for (RepositoryItemDescriptor subType : subTypeList) {
      MutableRepositoryItem typeDataItem = instanceItemDescriptor.getDynamicTypeDataItem(typeItemDescriptor, subType.getItemDescriptorName());
      if (typeDataItem != null) {
        // The child's definition item is removed before recursing into it. The recursive call
        // repeats the asset check and property cleanup for each level of nesting.
        removeItem(typeDataItem.getRepositoryId(), typeItemDescriptor.getItemDescriptorName());
        handleRemoveDynamicSubTypeRepositoryItem(typeDataItem);
      }
    }
  }

}
