package atg.repository.dp;

import atg.beans.DynamicBeans;
import atg.repository.EnumeratedPropertyDescriptor;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.query.ConstantQueryExpression;
import atg.repository.query.PropertyQueryExpression;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An expression property that is a Map backed property.
 */
public class MapBackedAlias extends DerivationMethodImpl
  implements EnumeratedPropertyDescriptor {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/repository/dp/MapBackedAlias.java#4 $$Change: 1179550 $";

  private static final boolean debug = false;


  //---------------------------------------
  // constants

  /** the derivation name */
  protected static final String DERIVATION_NAME = "mapBackedAlias";
 
  /** the display name */
  protected static final String DISPLAY_NAME = "Map-Backed Alias";

  /** the short description */
  protected static final String SHORT_DESCRIPTION = "";

  /** name of mapKey attribute */
  protected static final String MAP_KEY_ATTRIBUTE_NAME = "mapKey";

  /** name of enumeratedValues attribute */
  protected static final String ENUMERATED_VALUES_ATTRIBUTE_NAME =
    "enumeratedValues";


  //---------------------------------------
  // constructors
  static {
      // Runs once when the class loads, registering it under the same name as DERIVATION_NAME.
      Derivation.registerDerivationMethod("mapBackedAlias", MapBackedAlias.class);
  }

  /** constructor */
  public MapBackedAlias() {
    super();
    setName(DERIVATION_NAME);
    setDisplayName(DISPLAY_NAME);
    setShortDescription(SHORT_DESCRIPTION);
  }


  //---------------------------------------
  // properties

  //-------------------------------------
  private String  mMapKeyPropertyAttribute = null;

  /** get mapKeyPropertyAttribute; get it from attributes if needed */
  public String getMapKeyPropertyAttribute() {
    // The attribute is read on first use and cached. While it is absent, the lookup repeats on
    // each call.
    if (mMapKeyPropertyAttribute == null) {
      RepositoryPropertyDescriptor pd = getDerivation().getPropertyDescriptor();
      mMapKeyPropertyAttribute = (String)
          pd.getValue(MAP_KEY_ATTRIBUTE_NAME);
    }
    return mMapKeyPropertyAttribute; 
  }

  /** set mapKeyPropertyAttribute */
  public void setMapKeyPropertyAttribute(String pMapKey) {
    // A value set here takes the place of the mapKey attribute, since the attribute is read only
    // while this field is null.
    mMapKeyPropertyAttribute = pMapKey;
  }

  //-------------------------------------
  private String  mEnumeratedValuesPropertyAttribute = null;

  /** get EnumeratedValuesPropertyAttribute; get it from attributes if needed */
  public String getEnumeratedValuesPropertyAttribute() {
    // This follows the same caching rule as the mapKey attribute: it is read only while this field
    // is null.
    if (mEnumeratedValuesPropertyAttribute == null) {
      RepositoryPropertyDescriptor pd = getDerivation().getPropertyDescriptor();
      mEnumeratedValuesPropertyAttribute = (String)
          pd.getValue(ENUMERATED_VALUES_ATTRIBUTE_NAME);
    }
    return mEnumeratedValuesPropertyAttribute; 
  }

  /**
   * The enumerated string values. When parsed from the attribute, the
   * index of each value in this array is its code.
   */
  private String[] mEnumeratedValues = null;

  private Map<String, Integer> mEnumeratedValuesLookupMap = null;

  private Map<Integer, String> mEnumeratedValuesReverseLookupMap = null;

  private boolean mIntegerBackedEnumeration = false;

  private boolean mLongBackedEnumeration = false;

  //-------------------------------------
  /**
   * return true if this property is enumerated.
   *
   * @return true if this property is enumerated.
   */    
  public boolean isEnumerated() {
    // The first call also parses the enumeratedValues attribute.
    return getEnumeratedValues() != null;
  }

  //-------------------------------------
  public synchronized String[] getEnumeratedValues() {
    //
    // If we have the values, return them.
    //
    if (mEnumeratedValues != null) {
      return mEnumeratedValues;
    }

    //
    // If we have a string, then make the array.
    //
    if (getEnumeratedValuesPropertyAttribute() != null) {
      // Each value's code is its position in the attribute: "red;green;blue" gives red=0, green=1,
      // blue=2. String.split drops trailing empty entries, so a trailing ';' adds no value.
      String[] values =
          getEnumeratedValuesPropertyAttribute().split(";");

      Map<String, Integer> lookupMap = new HashMap<String, Integer>();
      Map<Integer, String> reverseLookupMap = new HashMap<Integer, String>();

      for (int i = 0; i < values.length; i++) {
        // If a value repeats, the lookup map keeps its last position while the reverse map keeps
        // every position.
        lookupMap.put(values[i], i);
        reverseLookupMap.put(i, values[i]);
      }

      // All three fields are assigned together, so the array and both maps describe the same
      // values.
      mEnumeratedValues = values;
      mEnumeratedValuesLookupMap  = lookupMap;
      mEnumeratedValuesReverseLookupMap = reverseLookupMap;
    }

    return mEnumeratedValues;
  }

  //-------------------------------------
  /**
   * Set the values using a map.  The array of values is
   * ordered by the codes in the map.
   */
  public synchronized void setEnumeratedValuesMap(Map<String, Integer> pEnumeratedValuesMap) {
    //
    // Set everything to null for a null object.
    //
    if ((pEnumeratedValuesMap == null) || pEnumeratedValuesMap.isEmpty()) {
      // Clearing all three makes the getters fall back to parsing the enumeratedValues attribute,
      // if one is set.
      mEnumeratedValues = null;
      mEnumeratedValuesLookupMap = null;
      mEnumeratedValuesReverseLookupMap = null;
      return;
    }

    Map<Integer, String> reverseLookupMap = new HashMap<Integer, String>();
    List<String> values = new ArrayList<String>(pEnumeratedValuesMap.size());

    //
    // Make the reverse lookup and the list of string values.
    //
    Iterator<String> strIter = pEnumeratedValuesMap.keySet().iterator();
    while (strIter.hasNext()) {
      String key = strIter.next();

      // If two strings share a code, the reverse map keeps whichever one the key iteration reaches
      // last.
      reverseLookupMap.put(pEnumeratedValuesMap.get(key), key);
      values.add(key);
    }

    // Sorting by code puts the array in code order: {low=0, high=2, mid=1} gives [low, mid, high].
    // The codes need not be contiguous.
    Collections.sort(values, new EnumerationComparator(pEnumeratedValuesMap));

    //
    // set all the values.
    //
    mEnumeratedValuesLookupMap = pEnumeratedValuesMap;
    // The caller's map becomes the lookup map itself, not a copy. Later changes to it alter
    // lookups without updating the array or the reverse map.
    mEnumeratedValuesReverseLookupMap = reverseLookupMap;
    mEnumeratedValues = values.toArray(new String[values.size()]);
  }

  //-------------------------------------
  public synchronized Map<String, Integer> getEnumeratedValuesLookupMap() {
    // The array is checked as well, so after the map setter clears everything, the attribute is
    // parsed again.
    if ((mEnumeratedValues != null) && (mEnumeratedValuesLookupMap != null)) {
      return mEnumeratedValuesLookupMap;
    }

    if (getEnumeratedValuesPropertyAttribute() != null) {
      getEnumeratedValues();
    }

    return mEnumeratedValuesLookupMap;
  }

  //-------------------------------------
  public synchronized Map<Integer, String> getEnumeratedValuesReverseLookupMap() {
    if ((mEnumeratedValues != null) && (mEnumeratedValuesReverseLookupMap != null)) {
      return mEnumeratedValuesReverseLookupMap;
    }

    if (getEnumeratedValuesPropertyAttribute() != null) {
      getEnumeratedValues();
    }

    return mEnumeratedValuesReverseLookupMap;
  }

  //-------------------------------------
  public synchronized void setEnumeratedValuesOrder(List<String> pEnumeratedValues) {
    if ((pEnumeratedValues == null) || pEnumeratedValues.isEmpty()) {
      return;
    }

    //
    // We must have a current values array or this operation is bogus
    //
    String[] values = getEnumeratedValues();
    // Reordering needs existing values, so with none this does nothing.
    if ((values == null) || (values.length == 0)) {
      return;
    }

    //
    // Remove any values from the list that are not present in the
    // lookup map.
    //
    List<String> enumeratedValues = new ArrayList<String>(pEnumeratedValues);
    Map<String, Integer> lookupMap = getEnumeratedValuesLookupMap();

    // Walking backwards means removing an entry does not shift the ones still to be checked.
    // Entries are removed from a copy of the caller's list.
    for (int i = enumeratedValues.size() - 1; i >= 0; i--) {
      //
      // If we don't find it in the map continue
      //
      if (lookupMap.get(enumeratedValues.get(i)) == null) {
        enumeratedValues.remove(i);
      }
    }

    //
    // Now we make a map that will be used to create a custom
    // sort using the enumerated values as the ordering keys.
    //
    Map<String, Integer> orderingMap = new HashMap<String, Integer>();
    // Position in the given list becomes the sort key. Values left out of it get Integer.MAX_VALUE
    // in the comparator and move to the end.
    for (int i = 0; i < enumeratedValues.size(); i++) {
      orderingMap.put(enumeratedValues.get(i), i);
    }

    //
    // Make a list from the current sorted array of values.
    //
    List<String> valuesList = new ArrayList(values.length);
    for (int i = 0; i < values.length; i++) {
      valuesList.add(values[i]);
    }

    //
    // Sort (which remakes the array of strings in the new order).
    //
    Collections.sort(valuesList, new EnumerationComparator(orderingMap));
    // Only the array order changes; the codes and both lookup maps stay as they were. Because
    // Collections.sort is stable, values [a, b, c] with order [c, a] become [c, a, b].
    mEnumeratedValues = valuesList.toArray(new String[valuesList.size()]);
  }

  //
  // PropertyDescriptor methods
  //
  //-------------------------------------
  // given a property type, determine what kind of backing store it needs
  private boolean mLongBackedInt = false;
  private boolean mLongBackedBoolean = false;
  private boolean mLongBackedDate = false;
  private boolean mLongBackedTimestamp = false;
  private boolean mDoubleBackedFloat = false;

  //-------------------------------------
  // PropertyDescriptor method
  /**
   * This method validates that the property descriptor containing
   * this DerivationMethod makes sense. Perform the
   * following validation:
   *
   * <ul>
   *  <li>The mapKey attribute must be set.</li>
   *  <li>If the Property Descriptor is readable, make sure the
   *      Expressions are readable.</li>
   *  <li>If the Property Descriptor is writable, make sure the
   *      Expressions are writable.</li>
   *  <li>If the Property Descriptor is queryable, make sure the
   *      Expressions are queryable.</li>
   *  <li>The expression must reference a Map property whose component
   *  type is compatible with the property type, either directly, through
   *  a backing conversion or through an enumeration.</li>
   *</ul>
   * @return a list of errors, empty if the property is valid.
   */
  public java.util.List validate() {
    LinkedList errors = new LinkedList();

    if (getMapKeyPropertyAttribute() == null) {
      String[] temp_args = {MAP_KEY_ATTRIBUTE_NAME, this.getClass().getSimpleName()};
      errors.add(new RepositoryException
          (DerivedProperties.format("ERR_NO_ATTRIBUTE", temp_args)));
    }

    RepositoryPropertyDescriptor prop = getPropertyDescriptor();
    if (prop == null) {
        errors.add(new RepositoryException("ERR_NO_DP"));
        // Without the descriptor nothing further can be checked, so the errors collected so far
        // are returned at once.
        return (errors);
    }
    Class type = prop.getPropertyType();

    List expressions = null;

    // getDepthFirstExpressionList can throw a
    // RepositoryException, so we capture these as errors and return
    // from here.
    try {
        expressions = getDerivation().getDepthFirstExpressionList();
    }
    catch (RepositoryException re) {
        errors.add(re);
        // Without the expression list the remaining checks cannot run.
        return(errors);
    }

    boolean readable = prop.isReadable();
    boolean writable = prop.isWritable();
    boolean queryable = prop.isQueryable();

    // there must be exactly one expression
    if (expressions.size() != 1) {
       errors.add
          (new RepositoryException
           (DerivedProperties.format("ERR_EXACTLY_ONE_EXPRESSION")));
    }

    PropertyExpression pe = (PropertyExpression) expressions.get(0);
    String[] msgArgs = {pe.toString()};

    try {
        pe.resolve();
    }
    catch (RepositoryException re) {
        errors.add(re);
    }

    RepositoryPropertyDescriptor epd = pe.getPropertyDescriptor();

    // verify that the property doesn't reference itself!!
    if (pe.references(this.getPropertyDescriptor())) {
      errors.add
          (new RepositoryException
           (DerivedProperties.format("ERR_DP_EXP_REFERENCES_DP", msgArgs)));
    }

    // check readability
    if (readable && !epd.isReadable()) {
      errors.add
          (new RepositoryException
           (DerivedProperties.format("ERR_DP_READABLE_OP_NOT", msgArgs)));
    }

    // Check Writable
    if (writable && !epd.isWritable()) {
      errors.add
          (new RepositoryException
           (DerivedProperties.format("ERR_DP_WRITABLE_OP_NOT", msgArgs)));
    }

    // check queryable
    if (queryable && !epd.isQueryable()) {
      errors.add
          (new RepositoryException
           (DerivedProperties.format("ERR_DP_QUERYABLE_OP_NOT", msgArgs)));
    }

    // determine if types are compatible
    Class etype = epd.getPropertyType();

    if (!Map.class.isAssignableFrom(etype)) {
      errors.add
          (new RepositoryException
           (DerivedProperties.format("ERR_DP_EXP_NOT_MAP", msgArgs)));
    }

    // These flags drive convertToBacking and convertFromBacking, and only validate sets them.
    // Until it has run, those methods do no numeric, date or enumeration-code conversion.
    Class componentType = epd.getComponentPropertyType();
    if (Long.class.equals(componentType)) {
      if (Boolean.class.equals(type)) {
        mLongBackedBoolean = true;
      }

      if (Integer.class.equals(type)) {
        mLongBackedInt = true;
      }

      if (java.util.Date.class.equals(type)) {
        mLongBackedDate = true;
      }

      if (java.sql.Timestamp.class.equals(type)) {
        mLongBackedTimestamp = true;
      }
    }
    if (Double.class.equals(componentType)) {
      if (Float.class.equals(type)) {
        mDoubleBackedFloat = true;
      }
    }

    // A differing component type is allowed only when an enumeration or one of the backing
    // conversions above covers it. For example, an Integer property over a Map of Long passes
    // through mLongBackedInt.
    if (! componentType.isAssignableFrom(type) &&
        getEnumeratedValues() == null &&
        ! mLongBackedBoolean &&
        ! mLongBackedInt &&
        ! mLongBackedDate &&
        ! mLongBackedTimestamp &&
        ! mDoubleBackedFloat) {
      String[] temp_args =
          {pe.toString(), componentType.getSimpleName(),type.getSimpleName()};
      errors.add
          (new RepositoryException
           (DerivedProperties.format("ERR_DP_EXP_TYPE_MISMATCH", temp_args)));
    }

    // verify that all of the combinations between enumeration and type make
    // sense.
    if (getEnumeratedValues() != null) {
      // An enumerated property is read and written as its string value, so its type must accept
      // String.
      if (!type.isAssignableFrom(String.class)) {
        errors.add
            (new RepositoryException
             (DerivedProperties.format("ERR_BAD_ENUMERATION_TYPE", msgArgs)));
      }

      // The checks run in this order, so a component type such as Object or Number, which accepts
      // Integer, is treated as integer-backed rather than long-backed.
      if (componentType.isAssignableFrom(Integer.class)) {
        mIntegerBackedEnumeration = true;
      }
      else if (componentType.isAssignableFrom(Long.class)) {
        mLongBackedEnumeration = true;
      }
      else if (!componentType.isAssignableFrom(String.class)) {
        errors.add
            (new RepositoryException
             (DerivedProperties.format("ERR_BAD_ENUMERATION_TYPE", msgArgs)));
      }
    }

    return(errors);
  }

  //---------------------------------------
  // DerivationMethod methods

  //-------------------------------------
  // PropertyDescriptor method
  /**
   * Get the value of the Derived Property.
   *
   * @param pItem the Repository Item
   * @return the value of the Derived Property
   */
  public Object derivePropertyValue(RepositoryItemImpl pItem)
      throws RepositoryException
  {
    return derivePropertyValue((Object) pItem);
  }

  //-------------------------------------
  // PropertyDescriptor method
  /**
   * Get the value of the Derived Property.
   *
   * @param pBean the indexable bean
   * @return the value of the Derived Property
   */
  public Object derivePropertyValue(Object pBean)
      throws RepositoryException
  {
    // With no mapKey attribute there is no entry to read, so the property reads as null.
    String mapKey = getMapKeyPropertyAttribute();

    //
    // If we don't have an obvious map key, return null immediately.
    //
    if (mapKey == null) {
      return null;
    }

    // get our expressions list
    List exps = getDerivation().getExpressionList();

    //
    // get the first expression item; it is our set
    // if this type cast throws an exception, is is because the
    // initial setup failed
    PropertyExpression pe = (PropertyExpression) exps.get(0);

    //
    // Evaluate the expression to get the backing map.
    //
    Object mapValue = pe.evaluate(pBean);
    // A missing or non-Map backing value reads as null rather than failing.
    if ((mapValue == null) || !(mapValue instanceof Map)) {
      return null;
    }

    Object value = ((Map) mapValue).get(mapKey);
    if (value != null) {
      //
      // convert from backing if needed
      //
      value = convertFromBacking(value);
      // The stored value is converted back to the property's type before it is wrapped for the
      // bean.
      return wrap(pBean, value);
    }

    // A key that is present but mapped to null returns NULL_OBJECT to mark an explicit null. A
    // missing key falls through to plain null.
    if (((Map) mapValue).containsKey(mapKey)) {
      return RepositoryItemImpl.NULL_OBJECT;
    }

    return null;
  }

  //-------------------------------------
  // PropertyDescriptor method
  public Expression getPropertyOrigin(RepositoryItemImpl pItem)
      throws RepositoryException
  {
    // get our expressions list
    List exps = getDerivation().getDepthFirstExpressionList();

    // return the only expression
    return (PropertyExpression) exps.get(0);
  }

  //-------------------------------------
  // PropertyDescriptor method
  /**
   * Set the value of the Derived Property.
   *
   * @param pItem the Repository Item.
   * @param pValue the value that will be set to the Derived Property.
   */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
    setPropertyValue((Object) pItem, pValue);
  }

  //-------------------------------------
  /**
   * set the value in the map
   */
  public void setPropertyValue(Object pBean, Object pValue) {
    String mapKey = null;

    try {
      mapKey = getMapKeyPropertyAttribute();
      //
      // If we don't have an obvious map key, return immediately.
      //
      if (mapKey == null) {
        return;
      }

      // get our expressions list
      List exps = getDerivation().getExpressionList();

      //
      // get the first expression item; it is our set
      // if this type cast throws an exception, is is because the
      // initial setup failed
      PropertyExpression pe = (PropertyExpression) exps.get(0);

      // The descriptor supplies the map property's name for the write back, so the expression is
      // resolved first if that has not happened yet.
      RepositoryPropertyDescriptor pd = pe.getPropertyDescriptor();
      if (pd == null) {
        pe.resolve();
        pd = pe.getPropertyDescriptor();
      }

      //
      // Evaluate the expression to get the backing map.
      //
      Object mapValue = pe.evaluate(pBean);

      // find the property of the item holding our map
      Object bean = pBean;

      // The map property is set on the object that holds it. When the path has more than one step,
      // that object is the parent expression's value.
      if (pe.getParentExpression() != null) {
           bean = pe.getParentExpression().evaluate(bean);
      }

      // Conversion happens before any map work, so an invalid enumeration value or type throws
      // IllegalArgumentException before the map is touched.
      Object value = convertToBacking(pValue);
      Map map = null;
      boolean newMap = false;

      // With no map yet, a null value writes nothing. Any other value starts a new map holding
      // only this entry, which is set on the bean below.
      if (mapValue == null) {
        if (value != null) {
          map = new HashMap();
          newMap = true;
          map.put(mapKey, value);
        }
      }
      else {
        if (!(mapValue instanceof Map)) {
          throw new IllegalArgumentException
              ("unable to find map item from property " +
                  pd.getName() + " for derivation property " +
                  getPropertyDescriptor().getName());
        }

        // Only a RepositoryItem's map is changed in place. For any other bean the map is copied,
        // and the copy is written back through DynamicBeans, so that bean's existing map instance
        // is left untouched.
        if (!(pBean instanceof RepositoryItem)) {
          mapValue = new HashMap((Map) mapValue);
          newMap = true;

          // ok, do safe copy
        }

        map = (Map) mapValue;

        // Null and the empty string are both stored as NULL_OBJECT under the key. The entry stays
        // present and reads back as an explicit null.
        if ((value != null) && (!(value instanceof String) ||
            (((String) value).length() != 0))) {
          map.put(mapKey, value);
        }
        else {
          map.put(mapKey, RepositoryItemImpl.NULL_OBJECT);
        }
      }

      // Only a newly built or copied map needs writing back, because a RepositoryItem's map was
      // already changed in place.
      if (newMap) {
        DynamicBeans.setPropertyValue(bean, pd.getName(), map);
      }
    }
    catch (RepositoryException exc) {
      // Resolution and bean-write failures surface as IllegalArgumentException, since this setter
      // declares no checked exceptions.
      throw new IllegalArgumentException(exc);
    }
    catch (atg.beans.PropertyNotFoundException exc) {
      throw new IllegalArgumentException(exc);
    }
  }

  //-------------------------------------
  /**
   * make sure values are in correct backing store format
   */
  public Object convertToBacking(Object pValue) {
    Object value = pValue;

    //-----------------------------
    // null object is an oddity and not modifiable by these
    // methods
    if ((value != null) && value.equals(RepositoryItemImpl.NULL_OBJECT)) {
      return value;
    }

    if (value == null) {
      return null;
    }

    if ((value instanceof java.util.Collection) ||
      (value instanceof java.util.Map) ||
      (value.getClass().isArray())) {
      // Containers are converted element by element into new containers, and the argument itself
      // is left unchanged.
      return convertToBackingCollection(value);
    }

    //-----------------------------
    // at this point value is a scalar or an enumeration
    if ((getEnumeratedValues() != null) && value != null) {
      // The enumeration string becomes its code. With "red;green;blue", "green" becomes 1, or 1L
      // when long-backed, and stays "green" when the Map holds strings.
      Integer intValue = getEnumeratedValuesLookupMap().get(value);

      // Strings outside the enumeration are rejected here, for writes and for query constants
      // alike.
      if (intValue == null) {
        throw new IllegalArgumentException
          ("attempt to set or query property " +
           getPropertyDescriptor().getItemDescriptor().getItemDescriptorName() + "." +
           getPropertyDescriptor().getName() + " with invalid enumeration value " +
           value);
      }

      if (mIntegerBackedEnumeration) {
          value = intValue;
      }

      if (mLongBackedEnumeration) {
          value = new Long(intValue.intValue());
      }
    }

    //
    // Fix up the value if this is a long-backed boolean.
    //
    if (mLongBackedBoolean) {
      // true is stored as 1 and false as 0, both as Long. convertFromBacking reads either a
      // Long 1 or an Integer 1 as true.
      if (value instanceof java.lang.Boolean) {
        if ((Boolean) value) {
          value = new Long(1L);
        }
        else {
          value = new Long(0L);
        }
      }
      else {
        throw new IllegalArgumentException
          ("attempt to set or query property " +
           getPropertyDescriptor().getItemDescriptor().getItemDescriptorName() + "." +
           getPropertyDescriptor().getName() + " with non-boolean value " +
           value);
      }
    }

    //
    // Fix up the value if this is a long-backed integer.
    //
    if (mLongBackedInt) {
      // A Long is kept as it is, and an Integer is widened: 7 becomes 7L.
      if ((value instanceof java.lang.Integer) || (value instanceof java.lang.Long)) {
        if (value instanceof Integer) {
          value = new Long(((Integer) value).longValue());
        }
      }
      else {
        throw new IllegalArgumentException
          ("attempt to set or query property " +
           getPropertyDescriptor().getItemDescriptor().getItemDescriptorName() + "." +
           getPropertyDescriptor().getName() + " with non-integer value " +
           value);
      }
    }

    //
    // Fix up the value if this is a long-backed Date
    //
    if (mLongBackedDate || mLongBackedTimestamp) {
      if (!(value instanceof java.util.Date)) {
        throw new IllegalArgumentException
          ("attempt to set or query property " +
           getPropertyDescriptor().getItemDescriptor().getItemDescriptorName() + "." +
           getPropertyDescriptor().getName() + " with non-date value " +
           value);
      }

      // Dates, including Timestamps since they are Dates, are stored as epoch milliseconds, so new
      // Date(1500) becomes 1500L. A Timestamp's nanos below one millisecond are not kept.
      value = new Long(((java.util.Date) value).getTime());
    }

    //
    // Fix up the value if this is a double-backed float.
    //
    if (mDoubleBackedFloat) {
      if ((value instanceof java.lang.Double) || (value instanceof java.lang.Float)) {
        if (value instanceof Float) {
          // A Float is widened to Double, and a Double passes through unchanged.
          value = new Double(((Float) value).doubleValue());
        }
      }
      else {
        throw new IllegalArgumentException
          ("attempt to set or query property " +
           getPropertyDescriptor().getItemDescriptor().getItemDescriptorName() + "." +
           getPropertyDescriptor().getName() + " with non-double value " +
           value);
      }
    }

    return value;
  }

  //-------------------------------------
  /**
   * Convert a (possibly complex) value to the backing store format.
   *
   * @param pValue the value that will be converted to backing store format
   * @return the converted value
   */
  public Object convertToBackingCollection(Object pValue) {
    //-----------------------------
    // try array
    if (pValue.getClass().isArray()) {
      Object[] value = (Object[]) pValue;
      Object[] result = new Object[value.length];
      for (int i = 0; i < value.length; i++) {
        // Each element is converted on its own, so nested containers are handled recursively.
        result[i] = convertToBacking(value[i]);
      }
      return result;
    }

    //-----------------------------
    // try map
    if (pValue instanceof Map) {
      Iterator entryIter = ((Map) pValue).entrySet().iterator();
      Map result = new HashMap();
      while (entryIter.hasNext()) {
        Map.Entry entry = (Map.Entry) entryIter.next();
        // Only the values are converted; keys are copied as they are.
        result.put(entry.getKey(), convertToBacking(entry.getValue()));
      }
      return result;
    }

    //-----------------------------
    // try collection
    if (pValue instanceof Collection) {
      Collection result = null;
      // Lists stay ordered lists. Any other collection becomes a HashSet, so its order is not kept
      // and converted duplicates merge.
      if (pValue instanceof List) {
        result = new ArrayList(((List) pValue).size());
      }
      else {
        result = new HashSet();
      }

      Iterator iter = ((Collection) pValue).iterator();
      while (iter.hasNext()) {
        result.add(convertToBacking(iter.next()));
      }
      return result;
    }

    // convertToBacking only sends arrays, Maps and Collections here.
    return null;
  }

  //-------------------------------------
  /**
   * Convert a (possibly complex) value from the backing store.
   *
   * @param pValue the value in backing store format
   * @return the converted value
   */
  public Object convertFromBacking(Object pValue)
      throws RepositoryException
  {
    Object value = pValue;

    //-----------------------------
    // null object is an oddity and not modifiable by these
    // methods
    if ((value != null) && value.equals(RepositoryItemImpl.NULL_OBJECT)) {
      return value;
    }

    if (value == null) {
      return null;
    }

    if ((value instanceof java.util.Collection) ||
      (value instanceof java.util.Map) ||
      (value.getClass().isArray())) {

      return convertFromBackingCollection(value);
    }

    //-----------------------------
    // at this point value is a scalar or an enumeration
    //
    if (getEnumeratedValues() != null) {
      // For a String-backed enumeration the stored string must be a known value, and it is
      // returned unchanged.
      if (!mIntegerBackedEnumeration && !mLongBackedEnumeration) {
        if (getEnumeratedValuesLookupMap() == null ||
            !getEnumeratedValuesLookupMap().containsKey(value)) {


            throw new RepositoryException("bad enumeration value " + value +
                  " in database for property " +
                  getPropertyDescriptor().getItemDescriptor().getItemDescriptorName() + "." +
                  getPropertyDescriptor().getName());

        }
      }
      else {
        // For a code-backed enumeration the stored Integer or Long is turned back into its string:
        // with "red;green;blue", 2 or 2L gives "blue". Any other stored type is an error.
        if (((value instanceof java.lang.Integer) || (value instanceof java.lang.Long)) &&
            getEnumeratedValues() != null) {

          Object newValue;

          //
          // Look up the proper value in the reverse lookup map and use it if found.
          //
          if (value instanceof Integer) {
            newValue = getEnumeratedValuesReverseLookupMap().get(value);
          }
          else {
            // The reverse map is keyed by Integer, so a Long code is narrowed first.
            newValue = getEnumeratedValuesReverseLookupMap().get(((Long) value).intValue());
          }

          if (newValue == null) {
            throw new RepositoryException("bad enumeration value " + value +
                  " in database for property " +
                  getPropertyDescriptor().getItemDescriptor().getItemDescriptorName() + "." +
                  getPropertyDescriptor().getName());
          }

          value = newValue;
        }
        else {
          throw new RepositoryException("bad enumeration value " + value +
              " in database for property " +
              getPropertyDescriptor().getItemDescriptor().getItemDescriptorName() + "." +
              getPropertyDescriptor().getName());
        }
      }
    }

    //
    // Fix up the value if this is a long-backed boolean.
    //
    if (mLongBackedBoolean) {
      // Only 1 counts as true. Zero, any other number, or a non-number reads as false.
      if (((value instanceof java.lang.Long) && (((Long) value).longValue() == 1L)) ||
          ((value instanceof java.lang.Integer) && ((Integer) value).intValue() == 1)) {
        value = Boolean.TRUE;
      }
      else {
        value = Boolean.FALSE;
      }
    }

    //
    // Fix up the value if this is a long-backed integer.
    //
    if (mLongBackedInt) {
      if (value instanceof java.lang.Long) {
        // Narrowing keeps only the low 32 bits, so 4294967297L reads back as 1.
        value = new Integer(((Long) value).intValue());
      }
    }

    //
    // Fix up the value if this is a long-backed date.
    //
    if (mLongBackedDate) {
      if (value instanceof java.lang.Long) {
        // The stored Long is in epoch milliseconds: 1500L gives new Date(1500).
        value = new Date(((Long) value).longValue());
      }
    }

    //
    // Fix up the value if this is a long-backed timestamp.
    //
    if (mLongBackedTimestamp) {
      if (value instanceof java.lang.Long) {
        value = new Timestamp(((Long) value).longValue());
      }
    }

    //
    // Fix up the value if this is a double-backed float.
    //
    if (mDoubleBackedFloat) {
      if (value instanceof java.lang.Double) {
        // Narrowing to Float loses any precision a float cannot hold.
        value = new Float(((Double) value).doubleValue());
      }
    }

    return value;
  }

  //-------------------------------------
  /**
   * convert a possibly complext value from the backing store and return it.
   *
   * @param pValue the value with a possible component value that needs
   * to be converted.
   * @return the converted vaLue.
   */   
  public Object convertFromBackingCollection(Object pValue) throws RepositoryException {
    //-----------------------------
    // try array
    if (pValue.getClass().isArray()) {
      Object[] value = (Object[]) pValue;
      Object[] result = new Object[value.length];
      for (int i = 0; i < value.length; i++) {
        result[i] = convertFromBacking(value[i]);
      }
      return result;
    }

    //-----------------------------
    // try map
    if (pValue instanceof Map) {
      Iterator entryIter = ((Map) pValue).entrySet().iterator();
      Map result = new HashMap();

      while (entryIter.hasNext()) {
        Map.Entry entry = (Map.Entry) entryIter.next();
        result.put(entry.getKey(), convertFromBacking(entry.getValue()));
      }

      return result;
    }

    //-----------------------------
    // try collection
    if (pValue instanceof Collection) {
      Collection result = null;
      if (pValue instanceof List) {
        result = new ArrayList(((List) pValue).size());
      }
      else {
        result = new HashSet();
      }

      Iterator iter = ((Collection) pValue).iterator();

      while (iter.hasNext()) {
        result.add(convertFromBacking(iter.next()));
      }

      return result;
    }

    return null;
  }

  /**
   * Returns <code>true</code> if the property is queryable.
   * 
   * @return <code>true</code> if the property is queryable.
   */
  public boolean isQueryable() {
    // Queryability and writability follow the referenced Map property.
    return getReferencedProperty().isQueryable();
  }

  /**
   * Returns <code>true</code> if the property is writable.
   * 
   * @return <code>true</code> if the property is writable.
   */
  public boolean isWritable() {
    return getReferencedProperty().isWritable();
  }
  
  /** Returns <code>true</code> if the derived method supports an override derivation expression.
   * @return always <code>false</code>
   */
  public boolean getSupportsOverrideExpression() {
	  return false;
  }

  /** Returns the property which this derived method's expression references.
  * @return The property which this derived method's expression references.
 */
 public RepositoryPropertyDescriptor getReferencedProperty() {
   try {
	  // The expression is resolved on every call. A RepositoryException is rethrown unchecked, so
	  // the boolean getters that use this need no throws clause.
	  List exps = getDerivation().getDepthFirstExpressionList();
	  PropertyExpression pe = (PropertyExpression) exps.get(0);
	  pe.resolve();
	  RepositoryPropertyDescriptor epd = pe.getPropertyDescriptor();
	  return epd;
   }
   catch (RepositoryException exc) {
	  throw new RuntimeException(exc);
   }
 }
  
  //---------------------------------------
  /**
   * create the query used by the interface null query generator.
   */
  public Query createIsNullQuery(QueryBuilder pBuilder,
                                 PropertyQueryExpression pParentProperty,
                                 List pChildPropertyList)
      throws RepositoryException {
    // the derivation must be resolved for this to work!!
    Derivation derivation = getDerivation();
    List list = derivation.getDepthFirstExpressionList();
    PropertyExpression pe = (PropertyExpression) list.get(0);

    // Pointing the expression at the entry for mapKey makes the null test apply to that entry
    // rather than to the whole map.
    pe = pe.append(getMapKeyPropertyAttribute());

    QueryExpression qe = pe.toQueryExpression(pBuilder);

    qe = rebuildExpression(pBuilder, qe, pParentProperty, pChildPropertyList);

    Query q = createIsEmptyQuery(pBuilder, qe);

    return q;
  }

  /**
   * Create a query that retrieves records referenced by the property that the
   * expression of this DerivationMethod refers to.
   *
   * @param pQuery the query on the referenced items
   * @param pBuilder the query builder
   * @param pProperty the referenced property
   * @return the referenced-by query
   * @throws RepositoryException
   */
  public Query createReferencedByQuery(Query pQuery, QueryBuilder pBuilder,
                                       RepositoryPropertyDescriptor pProperty)
      throws RepositoryException {
    Derivation derivation = getDerivation();
    List expressionList = derivation.getDepthFirstExpressionList();
    PropertyExpression pe = (PropertyExpression) expressionList.get(0);
    pe.resolve();

    // Unlike the other queries, this one uses the map property itself, not the entry under mapKey.
    RepositoryPropertyDescriptor desc = pe.getPropertyDescriptor();

    Query q = pBuilder.createReferencedByQuery(desc, pQuery);

    return q;
  }

  //---------------------------------------
   /**
   * Build a query for this derived method.
   *
   * Query types: comparison query, includes query, includesAny query,
   * includesAll query, pattern match query, and textSearch query.
   * For strings that are case insensitive
   * the string comparison will make both sides the same case.
   *
   * @param pQueryType - the type of query to build
   * @param pDerivedPropertyOnLeft - true if this is the left hand side of the query
   * @param pCountDerivedProperty true if this is the count of a
   * derived property.
   * @param pOther - the other side of the comparison query
   * @param pOperator - the operator used by the query.
   * @param pIgnoreCase - if true pattern matching is case insensitive.
   * @param pSearchStringFormat - the type of search string to use
   * @return the built query.
   * @throws RepositoryException for problems with the query.
   */
  protected Query createQuery(int pQueryType, boolean pDerivedPropertyOnLeft,
      boolean pCountDerivedProperty,
      QueryExpression pOther, int pOperator,
      boolean pIgnoreCase,
      QueryExpression pMinScore,
      QueryExpression pSearchStringFormat,
      Query pItemQuery,
      QueryBuilder pBuilder,
      PropertyQueryExpression pParentProperty,
      List pChildPropertyList)
    throws RepositoryException {
    // the derivation must be resolved for this to work!!
    Derivation derivation = getDerivation();
    List list = derivation.getDepthFirstExpressionList();
    PropertyExpression pe = (PropertyExpression) list.get(0);

    // Extending the map property path with the map key makes the query test only the entry under
    // that key.
    pe = pe.append(getMapKeyPropertyAttribute());

    QueryExpression qe = pe.toQueryExpression(pBuilder);

    qe = rebuildExpression(pBuilder, qe, pParentProperty, pChildPropertyList);

    if (pCountDerivedProperty) {
      qe = pBuilder.createCountQueryExpression(qe);
    }

    //--------------------
    // the query is built on the actual QueryExpression
    // so this is where locales come into play. If the
    // Query expression is a number before a conversion
    // then it goes in as a number and not a string.
    QueryExpression other = pOther;
    Object value = null;

    //
    // get the value from a Value node.
    //
    if (other instanceof atg.adapter.gsa.query.Value) {
        value = ((atg.adapter.gsa.query.Value) other).getValue();
    }

    //
    // or from a ConstantQueryExpression node
    //
    if (other instanceof ConstantQueryExpression) {
        value = ((ConstantQueryExpression) other).getValue();
    }

    //
    // If the value was set from either of the nodes above,
    // then convert it into a constant query expression
    // in backing store format.
    //
    if (value != null) {
      try {
        // Constants are converted to backing form so they compare with what is stored; for
        // example, an enumeration string becomes its code. Bad values surface as
        // RepositoryException.
        value = convertToBacking(value);
      }
      catch (IllegalArgumentException exc) {
        throw new RepositoryException(exc);
      }
      
      other = pBuilder.createConstantQueryExpression(value);
    }

    QueryExpression left;
    QueryExpression right;
    if (pDerivedPropertyOnLeft) {
      left = qe;
      right = other;
    } else {
      left = other;
      right = qe;
    }

    Query subject = null;

    boolean addOrNullToQuery = false;
    switch (pQueryType) {
      case COMPARISON_QUERY:
        subject = pBuilder.createComparisonQuery(left, right, pOperator);

        //
        // If this property has a default value, then we have to make sure
        // that it is included in unbounded comparison queries.  In this case
        // we get the default and test the operator (which should be one of
        // >, >=, =, <, <=, <>, or !=) and the value to see if we have a result.
        //
        // If we do, we OR the results together.
        //
        if (getDerivation().getPropertyDescriptor().getDefaultValue() != null) {
          // When the default value itself satisfies the comparison, rows whose entry is null are
          // also matched through the OR query built at the end.
          Object defaultValue = getDerivation().getPropertyDescriptor().getDefaultValue();

          //
          // If this an enumerated value, we need to map the value
          // into something we can compare.
          //
          if (isEnumerated() && (mIntegerBackedEnumeration || mLongBackedEnumeration)) {
            // The constant is in backing form here. A code is turned back into its enumeration
            // string, and a Long code is narrowed first because the reverse map uses Integer keys.
            if (value instanceof Long) {
              value = ((Long) value).intValue();
            }
            value = mEnumeratedValuesReverseLookupMap.get(value);
          }

          //
          // Long-backed dates
          //
          if (mLongBackedDate || mLongBackedTimestamp) {
            // The constant is a Long of epoch milliseconds here, so it is rebuilt as a Date or
            // Timestamp before it is compared with the default.
            addOrNullToQuery = evaluateDateComparator(defaultValue, value, pOperator);
          }
          else {
            //
            // If the default and the value are both numeric then convert
            // them in a common way and then do the comparison.
            //
            if (isNumeric(defaultValue) && isNumeric(value)) {
              // The default is the left operand, so for LESS_THAN the result is true when default
              // < constant.
              addOrNullToQuery = evaluateNumericComparator(defaultValue, value, pOperator);
            }
            else {
              //
              // If we are looking for an equals and the value is not
              // numeric, we can just compare the items.  The same for
              // a not equals.
              //
              if (pOperator == QueryBuilder.EQUALS) {
                // Non-numeric values support only equals and not equals; any other operator leaves
                // the OR off.
                addOrNullToQuery = defaultValue.equals(value);
              }
              else if (pOperator == QueryBuilder.NOT_EQUALS) {
                addOrNullToQuery = !defaultValue.equals(value);
              }
            }
          }
        }
        break;
      case INCLUDES_QUERY:
        subject = pBuilder.createIncludesQuery(left, right);
        break;
      case INCLUDES_ANY_QUERY:
        subject = pBuilder.createIncludesAnyQuery(left, right);
        break;
      case INCLUDES_ALL_QUERY:
        subject = pBuilder.createIncludesAllQuery(left, right);
        break;
      case PATTERN_MATCH_QUERY:
        subject = pBuilder.createPatternMatchQuery(left, right,
            pOperator, pIgnoreCase);

        //
        // If this property has a default value, then we have to make sure
        // that it is included in pattern match queries it matches.
        //
        // If it does, we OR the results together.
        //
        if (getDerivation().getPropertyDescriptor().getDefaultValue() != null) {
          Object defaultValue = getDerivation().getPropertyDescriptor().getDefaultValue();

          //
          // If this an enumerated value, we need to map the defualt value
          // into something we can compare.
          //
          if (isEnumerated() &&
              (defaultValue instanceof Long)) {
            defaultValue = mEnumeratedValuesReverseLookupMap.get(defaultValue);
          }

          //
          // We just need to do string comparisons here.
          //
          if ((defaultValue instanceof String) &&
              (value instanceof String)) {
            String defaultValueString = (String) defaultValue;
            String valueString = (String) value;

            // Both sides are lowered so the test on the default agrees with the query's
            // case-insensitive match.
            if (pIgnoreCase) {
              defaultValueString = defaultValueString.toLowerCase();
              valueString = valueString.toLowerCase();
            }

            // Any other operator adds nothing.
            switch (pOperator) {
              case QueryBuilder.CONTAINS:
                if (defaultValueString.contains(valueString)) {
                  addOrNullToQuery = true;
                }
                break;
              case QueryBuilder.STARTS_WITH:
                if (defaultValueString.startsWith(valueString)) {
                  addOrNullToQuery = true;
                }
                break;
              case QueryBuilder.ENDS_WITH:
                if (defaultValueString.endsWith(valueString)) {
                  addOrNullToQuery = true;
                }
                break;
            }
          }
        }
        break;
      case TEXT_SEARCH_QUERY:
        subject = pBuilder.createTextSearchQuery
            (left, right, pSearchStringFormat, pMinScore);
    }

    //
    // If we have to add the where a value is null query to this
    // one, then do so.
    //
    if (addOrNullToQuery) {
      Query nullQuery = pBuilder.createIsNullQuery(qe);
      subject = pBuilder.createOrQuery(new Query[] {subject, nullQuery});
    }

    return subject;
  }

  //------------------------------------------------------------------------------------
  /**
   * This class is used to compare strings as if the strings were enumeration
   * constants.  It uses a map to resolve strings to enumeration constants.
   */
  class EnumerationComparator
      implements Comparator<String> {
    /**
     * The code map is shared with the caller, not copied. Strings missing from it sort as
     * Integer.MAX_VALUE, after every known string.
     */
    Map<String, Integer> mCodeMap = null;

    //-----------------------------------
    /**
     * Constructor
     */
    EnumerationComparator(Map<String, Integer> pCodeMap) {
      mCodeMap = pCodeMap;
    }

    //-----------------------------------
    public int compare(String pString1, String pString2) {
      Integer int1 = mCodeMap.get(pString1);
      if (int1 == null) {
        int1 = Integer.MAX_VALUE;
      }

      Integer int2 = mCodeMap.get(pString2);
      if (int2 == null) {
        int2 = Integer.MAX_VALUE;
      }

      return int1.compareTo(int2);
    }
  }


  //---------------------------------------
  // java.beans.FeatureDescriptor properties. For Internationalization getLocalizedEnumeratedValues
  // returns the keys for ResourceBundle objects, which are then
  // to look up localized strings.  When internationalization is not being used,
  // getLocalizedEnumeratedValues returns the same values as getEnumeratedValues.
  public String[] getLocalizedEnumeratedValues() {
    // Returns the same array as getEnumeratedValues, with no localization applied here.
    return getEnumeratedValues();
  }
  
  //---------------------------------------
  /**
   * This is true for a display property that shows code rather than value
   * text. It is always false for this derived property.
   */
  public boolean getUseCodeForValue() {
    return false;
  }
  
  //-------------------------------------
  public Integer[] getEnumeratedCodes() {
    // This reads the field directly and does not parse the attribute, so it returns null until
    // another enumeration getter has built the maps.
    if ((mEnumeratedValuesReverseLookupMap == null) || (mEnumeratedValuesReverseLookupMap.values() == null)) {
      return null;
    }

    // the codes are the keys of the reverse lookup map
    return mEnumeratedValuesReverseLookupMap.keySet().toArray(new Integer[mEnumeratedValuesReverseLookupMap.size()]);
  }

  //-------------------------------------
  /**
   * Compare two numeric values with the given operator.
   */
  boolean evaluateNumericComparator(Object pValue1, Object pValue2,
                                    int pComparator) {
    // Integer, Long and parsable String values compare as Long, while Float, Double and String
    // compare as Double. The Long group is tried first, so a String with an Integer, a Long or
    // another String compares as Long: "12" equals 12L. A value that fails to parse makes the
    // result false.
    boolean result = false;

    switch (pComparator) {
      case QueryBuilder.EQUALS:
        if (((pValue1 instanceof Integer) ||
             (pValue1 instanceof Long) ||
             (pValue1 instanceof String)) &&
            ((pValue2 instanceof Integer) ||
             (pValue2 instanceof Long) ||
             (pValue2 instanceof String))) {
          //
          // If we have a value that is Integer, Long, or String, move it to a common base
          // of Long, compare the values and ignore the string or null value fields.
          //
          Long longValue1 = getAsLong(pValue1);
          Long longValue2 = getAsLong(pValue2);

          if ((longValue1 != null) && (longValue2 != null)) {
            if (longValue1.equals(longValue2)) {
              result = true;
            }
          }
        }
        else if (((pValue1 instanceof Float) ||
             (pValue1 instanceof Double) ||
             (pValue1 instanceof String)) &&
            ((pValue2 instanceof Float) ||
             (pValue2 instanceof Double) ||
             (pValue2 instanceof String))) {
          //
          // If we have a value that is Float, Double or String, move it to a common base
          // of Double, compare the values and ignore the null value fields.
          //
          Double doubleValue1 = getAsDouble(pValue1);
          Double doubleValue2 = getAsDouble(pValue2);

          if ((doubleValue1 != null) && (doubleValue2 != null)) {
            if (doubleValue1.equals(doubleValue2)) {
              result = true;
            }
          }
        }
        break;
      case QueryBuilder.NOT_EQUALS:
        if (((pValue1 instanceof Integer) ||
             (pValue1 instanceof Long) ||
             (pValue1 instanceof String)) &&
            ((pValue2 instanceof Integer) ||
             (pValue2 instanceof Long) ||
             (pValue2 instanceof String))) {
          //
          // If we have a value that is Integer, Long, or String, move it to a common base
          // of Long, compare the values and ignore the string or null value fields.
          //
          Long longValue1 = getAsLong(pValue1);
          Long longValue2 = getAsLong(pValue2);

          if ((longValue1 != null) && (longValue2 != null)) {
            if (!longValue1.equals(longValue2)) {
              result = true;
            }
          }
        }
        else if (((pValue1 instanceof Float) ||
             (pValue1 instanceof Double) ||
             (pValue1 instanceof String)) &&
            ((pValue2 instanceof Float) ||
             (pValue2 instanceof Double) ||
             (pValue2 instanceof String))) {
          //
          // If we have a value that is Float, Double or String, move it to a common base
          // of Double, compare the values and ignore the null value fields.
          //
          Double doubleValue1 = getAsDouble(pValue1);
          Double doubleValue2 = getAsDouble(pValue2);

          if ((doubleValue1 != null) && (doubleValue2 != null)) {
            if (!doubleValue1.equals(doubleValue2)) {
              result = true;
            }
          }
        }
        break;
      case QueryBuilder.LESS_THAN:
        if (((pValue1 instanceof Integer) ||
             (pValue1 instanceof Long) ||
             (pValue1 instanceof String)) &&
            ((pValue2 instanceof Integer) ||
             (pValue2 instanceof Long) ||
             (pValue2 instanceof String))) {
          //
          // If we have a value that is Integer, Long, or String, move it to a common base
          // of Long, compare the values and ignore the string or null value fields.
          //
          Long longValue1 = getAsLong(pValue1);
          Long longValue2 = getAsLong(pValue2);

          if ((longValue1 != null) && (longValue2 != null)) {
            if (longValue1 < longValue2) {
              result = true;
            }
          }
        }
        else if (((pValue1 instanceof Float) ||
             (pValue1 instanceof Double) ||
             (pValue1 instanceof String)) &&
            ((pValue2 instanceof Float) ||
             (pValue2 instanceof Double) ||
             (pValue2 instanceof String))) {
          //
          // If we have a value that is Float, Double or String, move it to a common base
          // of Double, compare the values and ignore the null value fields.
          //
          Double doubleValue1 = getAsDouble(pValue1);
          Double doubleValue2 = getAsDouble(pValue2);

          if ((doubleValue1 != null) && (doubleValue2 != null)) {
            if (doubleValue1 < doubleValue2) {
              result = true;
            }
          }
        }
        break;
      case QueryBuilder.LESS_THAN_OR_EQUALS:
        if (((pValue1 instanceof Integer) ||
             (pValue1 instanceof Long) ||
             (pValue1 instanceof String)) &&
            ((pValue2 instanceof Integer) ||
             (pValue2 instanceof Long) ||
             (pValue2 instanceof String))) {
          //
          // If we have a value that is Integer, Long, or String, move it to a common base
          // of Long, compare the values and ignore the string or null value fields.
          //
          Long longValue1 = getAsLong(pValue1);
          Long longValue2 = getAsLong(pValue2);

          if ((longValue1 != null) && (longValue2 != null)) {
            if (longValue1 <= longValue2) {
              result = true;
            }
          }
        }
        else if (((pValue1 instanceof Float) ||
             (pValue1 instanceof Double) ||
             (pValue1 instanceof String)) &&
            ((pValue2 instanceof Float) ||
             (pValue2 instanceof Double) ||
             (pValue2 instanceof String))) {
          //
          // If we have a value that is Float, Double or String, move it to a common base
          // of Double, compare the values and ignore the null value fields.
          //
          Double doubleValue1 = getAsDouble(pValue1);
          Double doubleValue2 = getAsDouble(pValue2);

          if ((doubleValue1 != null) && (doubleValue2 != null)) {
            if (doubleValue1 <= doubleValue2) {
              result = true;
            }
          }
        }
        break;
      case QueryBuilder.GREATER_THAN:
        if (((pValue1 instanceof Integer) ||
             (pValue1 instanceof Long) ||
             (pValue1 instanceof String)) &&
            ((pValue2 instanceof Integer) ||
             (pValue2 instanceof Long) ||
             (pValue2 instanceof String))) {
          //
          // If we have a value that is Integer, Long, or String, move it to a common base
          // of Long, compare the values and ignore the string or null value fields.
          //
          Long longValue1 = getAsLong(pValue1);
          Long longValue2 = getAsLong(pValue2);

          if ((longValue1 != null) && (longValue2 != null)) {
            if (longValue1 > longValue2) {
              result = true;
            }
          }
        }
        else if (((pValue1 instanceof Float) ||
             (pValue1 instanceof Double) ||
             (pValue1 instanceof String)) &&
            ((pValue2 instanceof Float) ||
             (pValue2 instanceof Double) ||
             (pValue2 instanceof String))) {
          //
          // If we have a value that is Float, Double or String, move it to a common base
          // of Double, compare the values and ignore the null value fields.
          //
          Double doubleValue1 = getAsDouble(pValue1);
          Double doubleValue2 = getAsDouble(pValue2);

          if ((doubleValue1 != null) && (doubleValue2 != null)) {
            if (doubleValue1 > doubleValue2) {
              result = true;
            }
          }
        }
        break;
      case QueryBuilder.GREATER_THAN_OR_EQUALS:
        if (((pValue1 instanceof Integer) ||
             (pValue1 instanceof Long) ||
             (pValue1 instanceof String)) &&
            ((pValue2 instanceof Integer) ||
             (pValue2 instanceof Long) ||
             (pValue2 instanceof String))) {
          //
          // If we have a value that is Integer, Long, or String, move it to a common base
          // of Long, compare the values and ignore the string or null value fields.
          //
          Long longValue1 = getAsLong(pValue1);
          Long longValue2 = getAsLong(pValue2);

          if ((longValue1 != null) && (longValue2 != null)) {
            if (longValue1 >= longValue2) {
              result = true;
            }
          }
        }
        else if (((pValue1 instanceof Float) ||
             (pValue1 instanceof Double) ||
             (pValue1 instanceof String)) &&
            ((pValue2 instanceof Float) ||
             (pValue2 instanceof Double) ||
             (pValue2 instanceof String))) {
          //
          // If we have a value that is Float, Double or String, move it to a common base
          // of Double, compare the values and ignore the null value fields.
          //
          Double doubleValue1 = getAsDouble(pValue1);
          Double doubleValue2 = getAsDouble(pValue2);

          if ((doubleValue1 != null) && (doubleValue2 != null)) {
            if (doubleValue1 >= doubleValue2) {
              result = true;
            }
          }
        }
        break;
    }

    return result;
  }

  //-------------------------------------
  /**
   * Compare a date with a long-backed date value using the given operator.
   */
  boolean evaluateDateComparator(Object pValue1, Object pValue2,
                                   int pComparator) {
    boolean result = false;
    Date date1 = (Date) pValue1;
    Date date2 = null;

    // The second value must be in Long backing form. Anything else leaves date2 null and the
    // result false.
    if (pValue2 instanceof Long) {
      if (mLongBackedDate) {
        date2 = new Date(((Long) pValue2).longValue());
      }
      else if (mLongBackedTimestamp) {
        date2 = new Timestamp(((Long) pValue2).longValue());
      }
    }

    if ((date1 != null) && (date2 != null)) {
      switch (pComparator) {
        case QueryBuilder.EQUALS:
          if (date1.equals(date2)) {
            result = true;
          }
          break;
        case QueryBuilder.NOT_EQUALS:
          if (!date1.equals(date2)) {
            result = true;
          }
          break;
        case QueryBuilder.LESS_THAN:
          if (date1.before(date2)) {
            result = true;
          }
          break;
        case QueryBuilder.GREATER_THAN:
          if (date1.after(date2)) {
            result = true;
          }
          break;
        case QueryBuilder.LESS_THAN_OR_EQUALS:
          // Built from equals and before: on or before (the next case is on or after).
          if (date1.equals(date2) || date1.before(date2)) {
            result = true;
          }
          break;
        case QueryBuilder.GREATER_THAN_OR_EQUALS:
          if (date1.equals(date2) || date1.after(date2)) {
            result = true;
          }
          break;
      }
    }

    return result;
  }

  //-------------------------------------
  /**
   * see if this is numeric
   */
  Long getAsLong(Object pValue) {
    Long longValue = null;

    if (pValue instanceof Long) {
      longValue = (Long) pValue;
    }
    else if (pValue instanceof Integer) {
      longValue = new Long(((Integer) pValue).longValue());
    }
    else if (pValue instanceof String) {
      try  {
        // Only whole numbers parse: "12" gives 12L, while "12.0" or plain text gives null.
        longValue = new Long(Long.parseLong((String) pValue));
      }
      catch (NumberFormatException nfe) {
        // Not a number, don't do anything
      }
    }

    return longValue;
  }

  //-------------------------------------
  /**
   * see if this is numeric
   */
  Double getAsDouble(Object pValue) {
    Double doubleValue = null;

    if (pValue instanceof Double) {
      doubleValue = (Double) pValue;
    }
    else if (pValue instanceof Float) {
      doubleValue = new Double(((Float) pValue).doubleValue());
    }
    else if (pValue instanceof String) {
      try  {
        // "1.5" gives 1.5, and text that does not parse gives null.
        doubleValue = new Double(Double.parseDouble((String) pValue));
      }
      catch (NumberFormatException nfe) {
        // Not a number, don't do anything
      }
    }

    return doubleValue;
  }

  //-------------------------------------
  /**
   * see if this is numeric
   */
  boolean isNumeric(Object pValue) {
    boolean isNumeric = false;

    // The value counts as numeric if either parser accepts it, so "1.5" is numeric even though
    // getAsLong rejects it.
    if ((getAsLong(pValue) != null) || (getAsDouble(pValue) != null)) {
      isNumeric = true;
    }

    return isNumeric;
  }
  
}
