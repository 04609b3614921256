package atg.repository;

import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.core.util.ClassAlias;
import atg.core.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**

  A ReferencedValuePropertyDescriptor establishes a virtual property
  which acts like the underlying 'referenceProperty', but stores
  datatypes which the physical 'referenceProperty' cannot handle 
  (eg. java.sql.Date = property, java.lang.String = referenceProperty).
  
  <table border="1" width="90%" align=center>
   <caption><bold>Attributes</bold></caption>
   <tr><th>name</th><th>description</th><th>default</th></tr>
   <tr valign=top><td><code>name</code></td><td> The name of the property.</td><td>null (required)</td></tr>
   <tr valign=top><td><code>shortDescription</code></td><td> A description of the property.</td><td>The property name</td></tr>
   <tr valign=top><td><code>displayName</code></td><td>The displayed name of the property.</td><td>The property name</td></tr>
   <tr valign=top><td><code>displayPropertyPattern</code></td><td>The Java pattern to render this property in display objects (eg. "{0,date,short}".</td><td>null</td></tr>
   <tr valign=top><td><code>writable</code></td><td>Whether the property should be able to be modified.</td><td>true</td></tr>
   <tr valign=top><td><code>required</code></td><td>Whether the property is required.</td><td>false</td></tr>
   <tr valign=top><td><code>searchable</code></td><td>Whether the property can be used in queries.</td><td>false</td></tr>
   <tr valign=top><td><code>hidden</code></td><td>Whether the property should be ignored by editors.</td><td>false</td></tr>
   <tr valign=top><td><code>referenceProperty</code></td><td>The physical property whose value will be used to compute the value of this non-physical property (eg. repositoryId).</td><td>null</td></tr>
   <tr valign=top><td><code>referencedValueDataType</code></td><td>The output data type of the non-physical property.</td><td>null</td></tr>
  </table>

  @beaninfo
        description: This PropertyDescriptor has mutable values are stored
                     within a repository item.
 **/

public class ReferencedValuePropertyDescriptor
  extends RepositoryPropertyDescriptor
{
  //---------------------------------------------------------------------------
  // class variables

  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/ReferencedValuePropertyDescriptor.java#3 $$Change: 1174377 $";

  /** Property descriptor resource name **/
  static final String MY_RESOURCE_NAME = "atg.repository.RepositoryResources";

  /** resource bundle **/
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(MY_RESOURCE_NAME, Locale.getDefault ());

  /**
   * The conversion tool we use to convert the value to the correct type for 
   * persistence/output. 
   **/
  static final DynamicPropertyConverter CONVERTER = 
    DynamicPropertyConverterImpl.CONVERTER;

  /** Reference field (beanDescriptor) name **/
  static final String REFERENCE_PROPERTY = "referenceProperty";

  /** Data type (beanDescriptor) name **/
  static final String REFERENCED_VALUE_DATA_TYPE = "referencedValueDataType";

  /** type name **/
  static final String TYPE_NAME = "referencedValue";

  //---------------------------------------------------------------------------
  // instance variables

  /**
   * The name of the property which contains the reference value
   **/
  String mReferenceProperty = null;

  /**
   * The Class of the value type
   **/
  Class mReferencedValueDataType = null;

  /**
   * The datatype of the property (as seen by the client).
   **/
  Class mPropertyType = null;

  /**
   * If this is a complex type (eg. List, Set, Map), the component type
   **/
  Class mComponentPropertyType = null;

  /**
   * The datatype of the referenceProperty.
   **/
  Class mReferenceDataType = null;

  //---------------------------------------------------------------------------

  static {
    // Registering under "referencedValue" in the static initializer means the type name maps to
    // this class only after the class has been loaded.
    RepositoryPropertyDescriptor.registerPropertyDescriptorClass(TYPE_NAME, ReferencedValuePropertyDescriptor.class);
  }

  //---------------------------------------------------------------------------
  // helper methods

  /**
   * Compute all of the datatypes in use
   **/
  void determinePropertyTypes()
  {
    // Without a reference property there is nothing to derive types from, so all type fields stay
    // null and getPropertyType returns null until that attribute is set.
    if (mReferenceProperty == null) 
      return;

    // The reference property must be defined on the same item descriptor. Its type and component
    // type decide whether this property is a collection or a single value.
    RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor)getItemDescriptor().getPropertyDescriptor(mReferenceProperty);
    Class pt = pd.getPropertyType();
    Class cpt = pd.getComponentPropertyType();

    // If we are storing a Collection type
    if (cpt != null) {
      // List
      if (List.class.isAssignableFrom(pt)) {
        // The client sees only the collection interface, so a concrete reference type such as
        // ArrayList still reports List here.
        mPropertyType = List.class;
      }
      // Set
      else if (Set.class.isAssignableFrom(pt)) {
        mPropertyType = Set.class;
      }
      // Map
      else if (Map.class.isAssignableFrom(pt)) {
        mPropertyType = Map.class;
      }
      else {
        // Unsupported
        Object[] args = { getName(), mReferenceProperty, pt.toString() };
        // Any other container type with a component type is rejected when the types are first
        // computed. The message names this property, the reference property and its type.
        throw new IllegalArgumentException(
          ResourceUtils.getMsgResource("referencedValueUnsupportedComplexDataType", MY_RESOURCE_NAME, 
                                       sResourceBundle, args));
      }

      // For collections the configured data type describes each element, not the container, and
      // each element is converted to and from the reference's component type.
      mComponentPropertyType = mReferencedValueDataType;      
      mReferenceDataType = cpt;
    }

    // If we are storing a primitive type
    else {     
      // For a single value the configured data type is reported directly and converted against the
      // reference's own type, for example a java.sql.Date property over a String reference.
      mPropertyType = mReferencedValueDataType;
      mReferenceDataType = pt;
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Convert the referenced value to the type in use in the database / persistence implementation.
   **/
  Object valueToReference(Object pValue)
  {
    // Null passes through unconverted, so null elements and values stay null in storage.
    if (pValue == null)
      return null;
    else
      return CONVERTER.convertValue(mReferenceDataType, pValue);
  }

  //---------------------------------------------------------------------------

  /**
   * Convert the reference to the client facing type
   **/
  Object referenceToValue(Object pReference)
  {
    // Mirror of valueToReference: null stays null, and anything else is converted to the
    // configured data type, element by element for collections.
    if (pReference == null)
      return null;
    else
      return CONVERTER.convertValue(mReferencedValueDataType, pReference);
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------

  /**
   * Return the typeName for this property.
   * @return the type name (String)
   **/  
  public String getTypeName()
  {
    return TYPE_NAME;
  }

  //---------------------------------------------------------------------------
  // methods

  /**
   * Returns the data type of this property.  For referenced-values, this is
   * equivalent to the "referencedValueDataType" attribute.
   *
   * @return the data type for referenced-value values.
   **/
  public Class getPropertyType() 
  {
    // Types are computed on first use and again after setValue clears them.
    if (mPropertyType == null) {
      determinePropertyTypes();
    }

    return mPropertyType;
  }

  //---------------------------------------------------------------------------

  /**
   * Returns the datatype for the property value if the property is
   * a complex type (eg. Lists, Sets, etc)
   *
   * @return the data type, or null if this is not a complex value
   **/
  public Class getComponentPropertyType() 
  {
    // mPropertyType serves as the "already computed" flag, because mComponentPropertyType is
    // legitimately null for single-valued properties.
    if (mPropertyType == null) {
      determinePropertyTypes();
    }

    return mComponentPropertyType;
  }

  //---------------------------------------------------------------------------

  /**
   * Referenced values are never queryable.
   *
   * @return false
   **/
  public boolean isQueryable()
  {
    // we explicitly prevent querying of these values, since we can't make RQL
    // automatically construct the correct query for us (since it doesn't 
    // know how to convert the values for us)
    return false;
  }

  //---------------------------------------------------------------------------

  /**
   * Sets the value of the named attribute.  Throws an IllegalArgumentException
   * if the value cannot be parsed.
   *
   * @param pAttributeName the name of the attribute.
   * @param pValue the value of the attribute.
   **/
  public void setValue(String pAttributeName, Object pValue)
  {
    super.setValue(pAttributeName, pValue);

    // A null name or value leaves the computed types in place. Any other attribute, even an
    // unrelated one, clears them below.
    if (pValue == null || pAttributeName == null) {
      return;
    }

    if (pAttributeName.equalsIgnoreCase(REFERENCE_PROPERTY)) {
      mReferenceProperty = pValue.toString();
    }
    else if (pAttributeName.equalsIgnoreCase(REFERENCED_VALUE_DATA_TYPE)) {
      try {        
        // A class name that cannot be resolved fails at configuration time. The message gives the
        // name, this property and the cause.
        mReferencedValueDataType = ClassAlias.decodeClassName(pValue.toString());
      }
      catch (ClassNotFoundException cnfe) {
        Object[] args = 
        {
          pValue.toString(),
          getName(),
          cnfe.toString()
        };
        throw new IllegalArgumentException (
          ResourceUtils.getMsgResource("referencedValueUnknownReferencedValueDataType",
                                       MY_RESOURCE_NAME,
                                       sResourceBundle, args));
      }
    }

    // Reset the types so they get re-computed on the next getPropertyType() call
    mPropertyType = null;
    mComponentPropertyType = null;
    mReferenceDataType = null;
  }

  //---------------------------------------------------------------------------

  /**
   * Returns the value of this property for the repository item passed.
   *
   * @param pItem - RepositoryItemImpl
   * @return the property value.
   **/
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
    // Both attributes must be configured before any access. A missing one yields a
    // NullPointerException naming this property, checked only while the types are still
    // uncomputed.
    if (mPropertyType == null) 
    {
      if (mReferenceProperty == null)
      {
        Object[] args = { 
          getName()
        };
        throw new NullPointerException (
          ResourceUtils.getMsgResource("referencedValueNoReferenceProperty",
                                       MY_RESOURCE_NAME,
                                       sResourceBundle, args));
      }
      else if (mReferencedValueDataType == null)
      {
        Object[] args = { 
          getName()
        };
        throw new NullPointerException (
          ResourceUtils.getMsgResource("referencedValueNoReferencedValueDataType",
                                       MY_RESOURCE_NAME,
                                       sResourceBundle, args));        
      }
      
      determinePropertyTypes();
    }

    // Fetch the reference value
    Object reference = pItem.getPropertyValue(mReferenceProperty);
    // A null reference yields null, not an empty wrapper collection.
    if (reference == null)
      return null;

    // Handle the complex types
    // List
    if (mPropertyType == List.class) {
      // pValue is the value cached earlier for this property on the item. It is reused only if it
      // wraps the very same reference list instance, compared by identity; otherwise a new wrapper
      // replaces it.
      if (pValue != null) {
        ReferencedValueList valueList = (ReferencedValueList)pValue;
        if (valueList.mReferenceList == reference)
          return pValue;
      }

      List valueList = new ReferencedValueList((List)reference, this);      
      // Caching the wrapper on the item lets the next read return it through the identity check
      // above instead of rebuilding it.
      pItem.setPropertyValueInCache(this, valueList);
      return valueList;
    }
    // Set
    else if (mPropertyType == Set.class) {
      // Same reuse rule as the List branch, compared by identity on the backing set.
      if (pValue != null) {
        ReferencedValueSet valueSet = (ReferencedValueSet)pValue;
        if (valueSet.mReferenceSet == reference)
          return pValue;
      }

      Set valueSet = new ReferencedValueSet((Set)reference, this);    
      pItem.setPropertyValueInCache(this, valueSet);;
      return valueSet;
    }
    // Map
    else if (mPropertyType == Map.class) {
      // Same reuse rule, compared by identity on the backing map.
      if (pValue != null) {
        ReferencedValueMap valueMap = (ReferencedValueMap)pValue;
        if (valueMap.mReferenceMap == reference)
          return pValue;
      }

      Map valueMap = new ReferencedValueMap((Map)reference, this);    
      pItem.setPropertyValueInCache(this, valueMap);
      return valueMap;
    }
    // Primitive types
    else {    
      // Single values are converted on every read and are not cached here.
      return referenceToValue(reference);
    }    
  }

  //---------------------------------------------------------------------------

  /**
   * Sets the value of this property for the repository item passed.
   *
   * @param pItem - the repository item to modify
   * @param pValue - the new value for the property
   **/
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {    
    // Same configuration checks as getPropertyValue, so a write on an unconfigured property fails
    // the same way.
    if (mPropertyType == null) 
    {
      if (mReferenceProperty == null)
      {
        Object[] args = { 
          getName()
        };
        throw new NullPointerException (
          ResourceUtils.getMsgResource("referencedValueNoReferenceProperty",
                                       MY_RESOURCE_NAME,
                                       sResourceBundle, args));
      }
      else if (mReferencedValueDataType == null)
      {
        Object[] args = { 
          getName()
        };
        throw new NullPointerException (
          ResourceUtils.getMsgResource("referencedValueNoReferencedValueDataType",
                                       MY_RESOURCE_NAME,
                                       sResourceBundle, args));        
      }
      
      determinePropertyTypes();
    }
    
    // If we are setting null
    if (pValue == null) {
      // Null clears the reference property itself rather than emptying a stored collection.
      pItem.setPropertyValue(mReferenceProperty, null);
    }
    // If we are setting a complex value
    // List
    else if (mPropertyType == List.class) {
      List valueList = new ArrayList((List)pValue);

      // Fetch the storage value
      List referenceList = (List)pItem.getPropertyValue(mReferenceProperty);
      // Refilling the existing collection in place keeps its identity, so a wrapper already cached
      // for this item still matches in getPropertyValue.
      if (referenceList != null) {
        referenceList.clear();
      }
      else {
        // Do the mutation
        referenceList = new ArrayList();
        // Tell the item to save it.
        pItem.setPropertyValue(mReferenceProperty, referenceList);
      }

      int numValues = valueList.size();
      for (int i=0; i<numValues; i++) {
        Object value = valueList.get(i);
        // Elements are converted one at a time in list order, so the stored list has the same size
        // and order as the new value.
        referenceList.add(valueToReference(value));
      }
    }
    // Set
    else if (mPropertyType == Set.class) {
      Set valueSet = new LinkedHashSet((Set)pValue);

      // Fetch the storage value
      Set referenceSet = (Set)pItem.getPropertyValue(mReferenceProperty);
      if (referenceSet != null) {
        referenceSet.clear();
      }
      else {
        // Do the mutation
        referenceSet = new HashSet();
        // Tell the item to save it.
        pItem.setPropertyValue(mReferenceProperty, referenceSet);
      }

      Iterator iter = valueSet.iterator();
      while (iter.hasNext()) {
        Object value = iter.next();
        // The set keeps only one of several values that convert to equal references, so the stored
        // set can be smaller than the new value.
        referenceSet.add(valueToReference(value));
      }
    }
    // Map
    else if (mPropertyType == Map.class) {
      Map valueMap = new LinkedHashMap((Map)pValue);

      // Fetch the storage value
      Map referenceMap = (Map)pItem.getPropertyValue(mReferenceProperty);
      if (referenceMap != null) {
        referenceMap.clear();
      }
      else {
        // Do the mutation
        referenceMap = new HashMap();
        // Tell the item to save it.
        pItem.setPropertyValue(mReferenceProperty, referenceMap);
      }

      Iterator iter = valueMap.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry)iter.next();
        // Keys are stored unchanged; only the map values are converted.
        referenceMap.put(entry.getKey(), valueToReference(entry.getValue()));
      }
    }
    // Primitive type
    else {
      // A single value is converted to the reference property's type before it is stored.
      pItem.setPropertyValue(mReferenceProperty, valueToReference(pValue));
    }
  }

  //---------------------------------------------------------------------------
}
