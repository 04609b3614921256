package atg.adapter.gsa;

import atg.core.jdbc.ResultSetGetter;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SecureLoggingContext;
import atg.repository.SecureLoggingFormatter;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A property of an item descriptor of the SQL repository: its table, columns, SQL data types,
 * conversion between database (raw) and property (real) values, and the settings of the
 * definition file.
 * <p>
 * The data types of the definition file (data-type, component-data-type) are numbered by their
 * index in {@link #DATA_TYPE_NAMES}; {@link #DATA_TYPE_CLASSES} gives the Java type of a value and
 * {@link #DATA_TYPE_JDBC} the JDBC type of its column (for the multi-valued types: the type of
 * the index or key column of their table). A boolean is stored as the number 0 or 1.
 */
public class GSAPropertyDescriptor extends RepositoryPropertyDescriptor implements Cloneable, Comparable {

  //-------------------------------------
  // data types

  /** The names of the data types, indexed by data type code. */
  public static String[] DATA_TYPE_NAMES = {
    "string", "big string", "date", "enumerated", "binary", "boolean", "int", "short",
    "byte", "float", "double", "big decimal", "long", "timestamp", "array", "set", "list",
    "map"
  };

  /** The Java types of the values of each data type. */
  public static Class[] DATA_TYPE_CLASSES = {
    String.class, String.class, Date.class, String.class, byte[].class, Boolean.class,
    Integer.class, Short.class, Byte.class, Float.class, Double.class, BigDecimal.class,
    Long.class, Timestamp.class, Object[].class, Set.class, List.class, Map.class
  };

  /** The JDBC types of the columns of each data type. */
  public static int[] DATA_TYPE_JDBC = {
    Types.VARCHAR, Types.LONGVARCHAR, Types.DATE, Types.INTEGER, Types.LONGVARBINARY,
    Types.NUMERIC, Types.INTEGER, Types.SMALLINT, Types.TINYINT, Types.FLOAT, Types.DOUBLE,
    Types.DECIMAL, Types.BIGINT, Types.TIMESTAMP, Types.INTEGER, Types.VARCHAR,
    Types.INTEGER, Types.VARCHAR
  };

  /** Data type codes used in the code. */
  public static final int STRING = 0, BIG_STRING = 1, DATE = 2, ENUMERATED = 3, BINARY = 4,
    BOOLEAN = 5, INT = 6, SHORT = 7, BYTE = 8, FLOAT = 9, DOUBLE = 10, BIG_DECIMAL = 11,
    LONG = 12, TIMESTAMP = 13, ARRAY = 14, SET = 15, LIST = 16, MAP = 17;

  /**
   * Returns the code of the named data type, or -1 if the name is unknown.
   */
  public static int getDataTypeByName(String pName) {
    if (pName == null)
      return -1;
    String name = pName.trim();
    for (int i = 0; i < DATA_TYPE_NAMES.length; i++) {
      if (DATA_TYPE_NAMES[i].equalsIgnoreCase(name))
        return i;
    }
    return -1;
  }

  /**
   * Returns the code of the data type whose values are of the given class, or -1.
   */
  public static int getDataTypeByClass(Class pClass) {
    if (pClass == null)
      return -1;
    if (pClass == Integer.TYPE) return INT;
    if (pClass == Long.TYPE) return LONG;
    if (pClass == Short.TYPE) return SHORT;
    if (pClass == Byte.TYPE) return BYTE;
    if (pClass == Float.TYPE) return FLOAT;
    if (pClass == Double.TYPE) return DOUBLE;
    if (pClass == Boolean.TYPE) return BOOLEAN;
    if (Timestamp.class.isAssignableFrom(pClass)) return TIMESTAMP;
    if (Date.class.isAssignableFrom(pClass)) return DATE;
    if (pClass == byte[].class) return BINARY;
    if (pClass.isArray()) return ARRAY;
    if (Set.class.isAssignableFrom(pClass)) return SET;
    if (List.class.isAssignableFrom(pClass)) return LIST;
    if (Map.class.isAssignableFrom(pClass)) return MAP;
    for (int i = 0; i < DATA_TYPE_CLASSES.length; i++) {
      if (i != BIG_STRING && i != ENUMERATED && DATA_TYPE_CLASSES[i] == pClass)
        return i;
    }
    return -1;
  }

  /** Returns the name of the data type, or null for an unknown code. */
  public static String getDataTypeName(int pDataType) {
    return (pDataType < 0 || pDataType >= DATA_TYPE_NAMES.length) ? null : DATA_TYPE_NAMES[pDataType];
  }

  /** Returns the Java type of values of the data type (String for an unknown code). */
  public static Class getDataTypeClass(int pDataType) {
    return (pDataType < 0 || pDataType >= DATA_TYPE_CLASSES.length) ? String.class : DATA_TYPE_CLASSES[pDataType];
  }

  /** Returns true for the data types whose values are collections, arrays or maps. */
  public static boolean isMultiValuedDataType(int pDataType) {
    return pDataType == ARRAY || pDataType == SET || pDataType == LIST || pDataType == MAP;
  }

  /** The class of the raw (database) value of a column of the data type. */
  static Class getRawClass(int pDataType) {
    switch (pDataType) {
      case BOOLEAN: return Integer.class;
      case DATE: return java.sql.Date.class;
      case ENUMERATED: return Integer.class;
      case BIG_STRING: return Clob.class;
      case ARRAY: case LIST: return Integer.class;
      case SET: case MAP: return String.class;
      default: return getDataTypeClass(pDataType);
    }
  }

  //-------------------------------------
  // properties

  /** The inherited property. */
  protected boolean mInherited;

  /** The defaultProperty property. */
  protected boolean mDefaultProperty;

  /** The JDBC types of the columns, from the database metadata or the data types. */
  protected int[] mJDBCTypes;

  /** True once the JDBC types were read from the database. */
  protected boolean mJDBCTypesKnown;

  /** The properties of the same group. */
  protected GSAPropertyDescriptor[] mGroupProperties;

  /** The table of the property, or null for a transient property. */
  protected Table mTable;

  /** The column names. */
  protected String[] mColumnNames;

  /** The data type codes, one per column (the first one for a multi-valued property). */
  protected int[] mDataTypes;

  /** The data type code of the elements of a multi-valued property, or -1. */
  protected int mComponentDataType = -1;

  /** For each column, the index of the id column of the table it is, or null. */
  protected int[] mIdPartIndices;

  /** The result set getters of the columns (computed). */
  protected transient ResultSetGetter[] mResultSetGetters;

  /** The group the property is loaded with. */
  protected String mGroup;

  /** The loading strategy (default, lazy, eager), or null. */
  protected String mLoadingStrategy;

  /** True if the property keeps the ids of the items it refers to in the cache. */
  protected boolean mCacheReferencesById;

  /** The default value as given in the definition file. */
  protected String mDefaultValueString;

  /** The many-to-one properties of a map keyed by the referenced items. */
  protected GSAPropertyDescriptor mManyToOneIdProperty;
  protected GSAPropertyDescriptor mManyToOneMultiProperty;

  /** Whether null values of a collection are dropped / allowed. */
  protected boolean mRemoveNullValues;
  protected Boolean mAllowNullValues;

  /** True if the repository writes the property although users may not. */
  protected boolean mInternallyWritable;

  /** Creates a property descriptor. */
  public GSAPropertyDescriptor() {
    super();
  }

  /** Creates a named property descriptor. */
  public GSAPropertyDescriptor(String pName) {
    super(pName);
  }

  /** Returns true if the JDBC types were read from the database. */
  public boolean isJDBCTypesKnown() {
    return mJDBCTypesKnown;
  }

  /** Returns the JDBC types of the columns. */
  public int[] getJDBCTypes() {
    if (mJDBCTypes == null) {
      int[] types = getDataTypes();
      if (types == null)
        return null;
      int[] jdbc = new int[types.length];
      for (int i = 0; i < types.length; i++) {
        int t = (isMultiValuedDataType(types[i]) && mComponentDataType >= 0) ? mComponentDataType : types[i];
        jdbc[i] = (t >= 0 && t < DATA_TYPE_JDBC.length) ? DATA_TYPE_JDBC[t] : Types.VARCHAR;
      }
      return jdbc;
    }
    return mJDBCTypes;
  }

  /** Sets the JDBC types of the columns (read from the database metadata). */
  public void setJDBCTypes(int[] pJDBCTypes) {
    mJDBCTypes = pJDBCTypes;
    mJDBCTypesKnown = (pJDBCTypes != null);
  }

  /** Returns the data type of the elements of a multi-valued property, or -1. */
  public int getComponentDataType() {
    return mComponentDataType;
  }

  /** Sets the data type of the elements of a multi-valued property. */
  public void setComponentDataType(int pComponentDataType) {
    mComponentDataType = pComponentDataType;
    mResultSetGetters = null;
  }

  /** Sets whether the property is copied from a super-type. */
  public void setInherited(boolean pInherited) {
    mInherited = pInherited;
  }

  /** Returns true if the property is copied from a super-type. */
  public boolean isInherited() {
    return mInherited;
  }

  /** Sets the table of the property. */
  public void setTable(Table pTable) {
    mTable = pTable;
  }

  /** Returns the table of the property, or null. */
  public Table getTable() {
    return mTable;
  }

  /** Returns true if the property keeps the ids of the items it refers to in the cache. */
  public boolean getCacheReferencesById() {
    return mCacheReferencesById;
  }

  /** Sets whether the property keeps the ids of the items it refers to in the cache. */
  public void setCacheReferencesById(boolean pCacheReferencesById) {
    mCacheReferencesById = pCacheReferencesById;
  }

  /**
   * Returns the data types, one per column. A property that refers to items takes the types of
   * the id columns of the item type it refers to.
   */
  public int[] getDataTypes() {
    if (mDataTypes == null) {
      RepositoryItemDescriptor desc = getPropertyItemDescriptor();
      if (desc instanceof GSAItemDescriptor) {
        GSAPropertyDescriptor id = ((GSAItemDescriptor) desc).getIdProperty();
        if (id != null && id != this && id.getDataTypes() != null)
          return id.getDataTypes();
      }
      if (getPropertyType() != null) {
        int t = getDataTypeByClass(getPropertyType());
        if (t >= 0)
          return new int[] { t };
      }
    }
    return mDataTypes;
  }

  /** Sets the data types, one per column. */
  public void setDataTypes(int[] pDataTypes) {
    mDataTypes = pDataTypes;
    mResultSetGetters = null;
  }

  /** Returns the column names. */
  public String[] getColumnNames() {
    if (mColumnNames == null && mTable != null && getName() != null)
      return new String[] { getName() };
    return mColumnNames;
  }

  /** Sets the column names. */
  public void setColumnNames(String[] pColumnNames) {
    mColumnNames = pColumnNames;
  }

  /** Returns the number of columns. */
  public int getColumnCount() {
    String[] cols = getColumnNames();
    return (cols == null) ? 0 : cols.length;
  }

  /** Returns, for each column, the index of the id column of the table it is (-1 if none), or null if no column is an id column. */
  public int[] getIdPartIndices() {
    return mIdPartIndices;
  }

  /** Sets the id part indices. */
  public void setIdPartIndices(int[] pIdPartIndices) {
    mIdPartIndices = pIdPartIndices;
  }

  /**
   * Computes the id part indices from the id columns of the table: null unless one of the
   * columns of this (non id) property is an id column.
   */
  public void computeIdPartIndices() {
    mIdPartIndices = null;
    if (mTable == null || isIdProperty() || mTable.getIdColumnNames() == null)
      return;
    String[] cols = getColumnNames();
    if (cols == null)
      return;
    String[] ids = mTable.getIdColumnNames();
    int[] parts = null;
    for (int i = 0; i < cols.length; i++) {
      for (int j = 0; j < ids.length; j++) {
        if (cols[i].equalsIgnoreCase(ids[j])) {
          if (parts == null) {
            parts = new int[cols.length];
            java.util.Arrays.fill(parts, -1);
          }
          parts[i] = j;
        }
      }
    }
    // the id property of the table holds all id columns: it is not an id part
    if (parts != null && mTable.isPrimaryTable() && ids.length == cols.length && ids.length == 1)
      parts = null;
    mIdPartIndices = parts;
  }

  /** The item descriptor of the items this property refers to (directly or as elements). */
  GSAItemDescriptor getReferencedItemDescriptor() {
    RepositoryItemDescriptor desc = getPropertyItemDescriptor();
    if (desc == null)
      desc = getComponentItemDescriptor();
    return (desc instanceof GSAItemDescriptor) ? (GSAItemDescriptor) desc : null;
  }

  /** The data type of one column value (the element type of a multi-valued property). */
  int getColumnDataType(int pIndex) {
    int[] types = getDataTypes();
    int t = (types == null || types.length == 0) ? STRING : types[Math.min(pIndex, types.length - 1)];
    if (isMultiValuedDataType(t))
      t = (mComponentDataType >= 0) ? mComponentDataType : STRING;
    return t;
  }

  /**
   * Returns the getters that read the columns of the property from a result set: the id
   * getters of the referenced item type for a reference, else one getter by data type.
   */
  public ResultSetGetter[] getResultSetGetters() {
    if (mResultSetGetters == null) {
      GSAItemDescriptor ref = getReferencedItemDescriptor();
      ResultSetGetter[] getters;
      if (ref != null && ref.getIdGetters() != null) {
        getters = ref.getIdGetters();
      }
      else {
        int count = Math.max(1, getColumnCount());
        getters = new ResultSetGetter[count];
        for (int i = 0; i < count; i++)
          getters[i] = ResultSetGetter.getGetter(getRawClass(getColumnDataType(i)));
      }
      mResultSetGetters = getters;
    }
    return mResultSetGetters;
  }

  /**
   * Converts a property value (one element of a multi-valued property) to the value stored in
   * the database: an item becomes its id (an array of values for a multi-column id), a boolean
   * 0 or 1, a date a java.sql.Date or Timestamp.
   */
  public Object realToRaw(Object pValue) {
    if (pValue == null || pValue == GSAItem.NULL_OBJECT)
      return null;
    GSAItemDescriptor ref = getReferencedItemDescriptor();
    if (ref != null || pValue instanceof RepositoryItem) {
      Object id = pValue;
      if (pValue instanceof GSAItem)
        id = ((GSAItem) pValue).getRawRepositoryId();
      else if (pValue instanceof RepositoryItem)
        id = ((RepositoryItem) pValue).getRepositoryId();
      if (id instanceof String && ref != null && ref.getIdTypes() != null && ref.getIdTypes().length > 1)
        id = ref.generateGSAId(id);
      if (id instanceof GSAId) {
        Object[] values = ((GSAId) id).getValues();
        return (values.length == 1) ? values[0] : values;
      }
      if (id instanceof String && ref != null && ref.getIdTypes() != null && ref.getIdTypes().length == 1)
        return convertNumber(id, getDataTypeByClass(ref.getIdTypes()[0]));
      return id;
    }
    int type = getColumnDataType(0);
    switch (type) {
      case BOOLEAN:
        if (pValue instanceof Boolean)
          return Integer.valueOf(((Boolean) pValue).booleanValue() ? 1 : 0);
        if (pValue instanceof String)
          return Integer.valueOf(Boolean.valueOf(((String) pValue).trim()).booleanValue() ? 1 : 0);
        return pValue;
      case DATE:
        if (pValue instanceof Date && !(pValue instanceof java.sql.Date))
          return new java.sql.Date(((Date) pValue).getTime());
        return pValue;
      case TIMESTAMP:
        if (pValue instanceof Date && !(pValue instanceof Timestamp))
          return new Timestamp(((Date) pValue).getTime());
        return pValue;
      default:
        return convertNumber(pValue, type);
    }
  }

  /** Converts a number or numeric string to the class of the data type. */
  static Object convertNumber(Object pValue, int pType) {
    if (pValue == null)
      return null;
    try {
      if (pValue instanceof Number || (pValue instanceof String && pType != STRING && pType != BIG_STRING)) {
        String s = pValue.toString().trim();
        Number n = (pValue instanceof Number) ? (Number) pValue : null;
        switch (pType) {
          case INT: return (n != null) ? Integer.valueOf(n.intValue()) : Integer.valueOf(s);
          case LONG: return (n != null) ? Long.valueOf(n.longValue()) : Long.valueOf(s);
          case SHORT: return (n != null) ? Short.valueOf(n.shortValue()) : Short.valueOf(s);
          case BYTE: return (n != null) ? Byte.valueOf(n.byteValue()) : Byte.valueOf(s);
          case FLOAT: return (n != null) ? Float.valueOf(n.floatValue()) : Float.valueOf(s);
          case DOUBLE: return (n != null) ? Double.valueOf(n.doubleValue()) : Double.valueOf(s);
          case BIG_DECIMAL: return (n instanceof BigDecimal) ? n : new BigDecimal(s);
          default: return pValue;
        }
      }
    }
    catch (NumberFormatException exc) {
      // not a number of that type: left as is
    }
    return pValue;
  }

  /**
   * Converts a value read from the database (one element of a multi-valued property) to the
   * property value: the id of a referenced item becomes the item, a number a boolean, and so on.
   */
  public Object rawToReal(Object pValue) {
    if (pValue == null)
      return null;
    GSAItemDescriptor ref = getReferencedItemDescriptor();
    if (ref != null) {
      if (pValue instanceof RepositoryItem)
        return pValue;
      GSAId id = (pValue instanceof GSAId) ? (GSAId) pValue : ref.generateGSAId(pValue);
      try {
        return ref.getItem(id, false);
      }
      catch (RepositoryException exc) {
        throw new IllegalStateException("could not load item " + id + " for property " + getName(), exc);
      }
    }
    int type = getColumnDataType(0);
    switch (type) {
      case BOOLEAN:
        if (pValue instanceof Number)
          return Boolean.valueOf(((Number) pValue).intValue() != 0);
        if (pValue instanceof String) {
          String s = ((String) pValue).trim();
          return Boolean.valueOf(s.equals("1") || s.equalsIgnoreCase("true"));
        }
        return pValue;
      case BIG_STRING:
      case STRING:
        if (pValue instanceof Clob) {
          try {
            Clob clob = (Clob) pValue;
            return clob.getSubString(1, (int) clob.length());
          }
          catch (SQLException exc) {
            throw new IllegalStateException("could not read the text of property " + getName(), exc);
          }
        }
        return pValue;
      case TIMESTAMP:
        if (pValue instanceof Date && !(pValue instanceof Timestamp))
          return new Timestamp(((Date) pValue).getTime());
        return pValue;
      default:
        return convertNumber(pValue, type);
    }
  }

  /**
   * Converts the raw ids of referenced items, read for one item, to the items (null for ids
   * that do not resolve); values of a property that refers to no item are converted one by one.
   */
  public Object[] rawToReal(Object[] pValues, GSAItem pItem) {
    if (pValues == null)
      return null;
    Object[] result = new Object[pValues.length];
    for (int i = 0; i < pValues.length; i++)
      result[i] = rawToReal(pValues[i]);
    return result;
  }

  /** Returns the id of the item referred to by the value, as a GSAId. */
  public GSAId toGSAId(Object pValue) {
    if (pValue == null)
      return null;
    if (pValue instanceof GSAId)
      return (GSAId) pValue;
    GSAItemDescriptor ref = getReferencedItemDescriptor();
    if (pValue instanceof GSAItem)
      return ((GSAItem) pValue).getRawRepositoryId();
    Object id = (pValue instanceof RepositoryItem) ? ((RepositoryItem) pValue).getRepositoryId() : pValue;
    if (ref != null)
      return ref.generateGSAId(id);
    return new SingleValueGSAId(id);
  }

  /** Sets whether this is a default property of its item type. */
  public void setDefaultProperty(boolean pDefaultProperty) {
    mDefaultProperty = pDefaultProperty;
  }

  /** Returns true if this is a default property of its item type. */
  public boolean isDefaultProperty() {
    return mDefaultProperty;
  }

  /** Returns the properties of the same group. */
  public GSAPropertyDescriptor[] getGroupProperties() {
    return mGroupProperties;
  }

  /** Sets the properties of the same group. */
  public void setGroupProperties(GSAPropertyDescriptor[] pGroupProperties) {
    mGroupProperties = pGroupProperties;
  }

  /** Returns the loading strategy (default, lazy, eager), or null. */
  public String getLoadingStrategy() {
    return mLoadingStrategy;
  }

  /** Sets the loading strategy. */
  public void setLoadingStrategy(String pLoadingStrategy) {
    mLoadingStrategy = pLoadingStrategy;
  }

  /** Returns the group the property is loaded with, or null. */
  public String getGroup() {
    return mGroup;
  }

  /** Sets the group the property is loaded with. */
  public void setGroup(String pGroup) {
    mGroup = pGroup;
  }

  /**
   * Returns the default value; a collection default can not be changed through the value
   * returned.
   */
  public Object getUnmodifiableDefaultValue() {
    Object value = getDefaultValue();
    if (value instanceof List)
      return Collections.unmodifiableList((List) value);
    if (value instanceof Set)
      return Collections.unmodifiableSet((Set) value);
    if (value instanceof Map)
      return Collections.unmodifiableMap((Map) value);
    return value;
  }

  /** Sets the default value from the text of the definition file. */
  @Override
  public void setDefaultValueString(String pDefaultValue) {
    mDefaultValueString = pDefaultValue;
    if (pDefaultValue == null) {
      setDefaultValue(null);
      return;
    }
    Class t = getPropertyType();
    if (t != null && Date.class.isAssignableFrom(t)) {
      try {
        Date d = atg.core.util.DateDoodads.stringDate(pDefaultValue);
        setDefaultValue(Timestamp.class.isAssignableFrom(t) ? new Timestamp(d.getTime()) : d);
      }
      catch (IllegalArgumentException exc) {
        setDefaultValue(null);
      }
      return;
    }
    if (t != null && (t.isArray() || java.util.Collection.class.isAssignableFrom(t) || Map.class.isAssignableFrom(t)))
      return;
    super.setDefaultValueString(pDefaultValue);
  }

  /** Returns the default value as given in the definition file, or null. */
  public String getDefaultValueString() {
    return mDefaultValueString;
  }

  /** Returns the many-to-one id property of a map keyed by referenced items, or null. */
  public GSAPropertyDescriptor getManyToOneIdProperty() {
    return mManyToOneIdProperty;
  }

  /** Sets the many-to-one id property. */
  public void setManyToOneIdProperty(GSAPropertyDescriptor pProperty) {
    mManyToOneIdProperty = pProperty;
  }

  /** Returns the many-to-one multi property, or null. */
  public GSAPropertyDescriptor getManyToOneMultiProperty() {
    return mManyToOneMultiProperty;
  }

  /** Sets the many-to-one multi property. */
  public void setManyToOneMultiProperty(GSAPropertyDescriptor pProperty) {
    mManyToOneMultiProperty = pProperty;
  }

  /** Returns true if null values of a collection are dropped. */
  public boolean getRemoveNullValues() {
    return mRemoveNullValues;
  }

  /** Sets whether null values of a collection are dropped. */
  public void setRemoveNullValues(boolean pRemoveNullValues) {
    mRemoveNullValues = pRemoveNullValues;
  }

  /** Returns true if a collection may hold null values (by default as the repository says). */
  public boolean getAllowNullValues() {
    if (mAllowNullValues != null)
      return mAllowNullValues.booleanValue();
    RepositoryItemDescriptor desc = getItemDescriptor();
    if (desc instanceof GSAItemDescriptor && ((GSAItemDescriptor) desc).getGSARepository() != null)
      return ((GSAItemDescriptor) desc).getGSARepository().isAllowNullValues();
    return true;
  }

  /** Sets whether a collection may hold null values. */
  public void setAllowNullValues(boolean pAllowNullValues) {
    mAllowNullValues = Boolean.valueOf(pAllowNullValues);
  }

  /** Returns true if the repository writes the property although users may not. */
  public boolean isInternallyWritable() {
    return mInternallyWritable || isWritable();
  }

  /** Sets whether the repository writes the property although users may not. */
  public void setInternallyWritable(boolean pInternallyWritable) {
    mInternallyWritable = pInternallyWritable;
  }

  /**
   * Brings the property up to date once its item type is complete: reads its attributes
   * (group, loadingStrategy, cacheReferencesById, removeNullValues, allowNullValues,
   * internallyWritable, and secureLogging with secureLoggingFormatterClass and
   * secureLoggingFormat), finds its id columns and forgets the computed getters.
   */
  public void updatePropertyDescriptor() {
    Object v;
    if ((v = getValue("group")) != null && mGroup == null)
      mGroup = v.toString();
    if ((v = getValue("loadingStrategy")) != null)
      mLoadingStrategy = v.toString();
    if ((v = getValue("cacheReferencesById")) != null)
      mCacheReferencesById = Boolean.valueOf(v.toString().trim()).booleanValue();
    if ((v = getValue("removeNullValues")) != null)
      mRemoveNullValues = Boolean.valueOf(v.toString().trim()).booleanValue();
    if ((v = getValue("allowNullValues")) != null)
      mAllowNullValues = Boolean.valueOf(v.toString().trim());
    if ((v = getValue("internallyWritable")) != null)
      mInternallyWritable = Boolean.valueOf(v.toString().trim()).booleanValue();
    if ((v = getValue(Constants.ATTR_SECURELOGGING)) != null && v.toString().trim().equalsIgnoreCase("true")) {
      setSecureLogging(true);
      SecureLoggingFormatter formatter = SecureLoggingContext.getDefaultSecureLoggingFormatter();
      if ((v = getValue(Constants.ATTR_SECURELOGGING_FORMATTER_CLASS)) != null) {
        try {
          formatter = (SecureLoggingFormatter) Class.forName(v.toString().trim()).getDeclaredConstructor().newInstance();
        }
        catch (Exception exc) {
          RepositoryItemDescriptor desc = getItemDescriptor();
          if (desc instanceof GSAItemDescriptor && ((GSAItemDescriptor) desc).isLoggingWarning())
            ((GSAItemDescriptor) desc).logWarning("invalid secureLoggingFormatterClass " + v + " for property " +
                                                  desc.getItemDescriptorName() + "." + getName());
        }
      }
      if ((v = getValue(Constants.ATTR_SECURELOGGING_FORMAT)) != null)
        formatter.setSecureLoggingFormat(v.toString());
      setSecureLoggingFormatter(formatter);
    }
    computeIdPartIndices();
    mResultSetGetters = null;
  }

  /** Returns a copy of this property descriptor (for a subtype that inherits it). */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Orders property descriptors by name (GSAItemDescriptor keys TreeMaps of
   * property values by descriptor).
   */
  public int compareTo(Object pOther) {
    return String.valueOf(getName()).compareTo(String.valueOf(((RepositoryPropertyDescriptor) pOther).getName()));
  }
}
