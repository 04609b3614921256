package atg.adapter.gsa;

import atg.core.jdbc.ResultSetGetter;
import atg.repository.PropertiesChangedListener;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.SecureLoggingContext;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * One SQL table of an item descriptor (primary, auxiliary or multi-valued): loads and stores
 * its properties' columns for one item with SQLSelect / SQLInsert / SQLUpdate / SQLDelete, and
 * writes its DDL. A multi table holds one row per element of a list, array or set property;
 * the rows of a list or array carry the element's index in the multi column. Map properties
 * are held by {@link MapTable}.
 */
public class Table extends java.beans.FeatureDescriptor implements Serializable, Cloneable, Comparable {

  /** The type of the primary table of an item descriptor. */
  static final int TYPE_PRIMARY = 0;

  /** The type of an auxiliary table: one row per item, beside the primary row. */
  static final int TYPE_AUXILIARY = 1;

  /** The type of a multi table: several rows per item, one per element. */
  static final int TYPE_MULTI = 2;

  /** The names of the types, by type. */
  static final String[] TYPE_NAMES = {"primary", "auxiliary", "multi"};

  /** The item descriptors that read a table of this name. */
  protected Set mItemDescriptors;

  /** The item descriptor the table belongs to. */
  protected GSAItemDescriptor mItemDescriptor;

  /** True if the table is copied from the parent item descriptor. */
  protected boolean mInherited;

  /** The table name. */
  protected String mName;

  /** The id column names. */
  protected String[] mIdColumnNames = new String[0];

  /** The properties stored in this table. */
  protected GSAPropertyDescriptor[] mProperties = new GSAPropertyDescriptor[0];

  /** The extension called for each row inserted in a multi table, or null. */
  protected TableSQLInsertExtension mTableSQLInsertExtension;

  /** The type: TYPE_PRIMARY, TYPE_AUXILIARY or TYPE_MULTI. */
  protected int mType = TYPE_AUXILIARY;

  /** The index column of a list or array table, the key column of a map table, or null. */
  protected String mMultiColumnName;

  /** True if the repository never writes this table. */
  protected boolean mReadOnly;

  /** True if the rows of this table are kept when an item is removed. */
  protected boolean mReadOnlyForDeletes;

  /** Creates a table; the definition parser sets its name, type and columns. */
  public Table() {
  }

  //-------------------------------------
  // properties

  /** Returns the properties stored in this table. */
  public GSAPropertyDescriptor[] getPropertyDescriptors() {
    return mProperties;
  }

  /** Returns the table name. */
  @Override
  public String getName() {
    return mName;
  }

  /** Sets the table name. */
  @Override
  public void setName(String pName) {
    mName = pName;
    super.setName(pName);
  }

  /** Sets the item descriptors that read a table of this name. */
  public void setItemDescriptors(Set pItemDescriptors) {
    mItemDescriptors = pItemDescriptors;
  }

  /** Returns the id column names. */
  public String[] getIdColumnNames() {
    return mIdColumnNames;
  }

  /** Sets the id column names. */
  public void setIdColumnNames(String[] pIdColumnNames) {
    mIdColumnNames = pIdColumnNames == null ? new String[0] : pIdColumnNames;
  }

  /** Sets the item descriptor the table belongs to. */
  public void setItemDescriptor(GSAItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  /** Returns the item descriptor the table belongs to. */
  public GSAItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  /** Sets whether the table is copied from the parent item descriptor. */
  public void setInherited(boolean pInherited) {
    mInherited = pInherited;
  }

  /** Returns true if the table is copied from the parent item descriptor. */
  public boolean isInherited() {
    return mInherited;
  }

  /** Sets the type by its name in the definition: "primary", "auxiliary" or "multi". */
  public void setType(String pType) {
    for (int i = 0; i < TYPE_NAMES.length; i++)
      if (TYPE_NAMES[i].equalsIgnoreCase(pType))
        mType = i;
  }

  /** Returns the type's name in the definition: "primary", "auxiliary" or "multi". */
  public String getType() {
    return TYPE_NAMES[mType];
  }

  /** Sets the multi column name (index of a list or array table, key of a map table). */
  public void setMultiColumnName(String pMultiColumnName) {
    mMultiColumnName = pMultiColumnName;
  }

  /** Returns the multi column name, or null. */
  public String getMultiColumnName() {
    return mMultiColumnName;
  }

  /** Sets whether the repository never writes this table. */
  public void setReadOnly(boolean pReadOnly) {
    mReadOnly = pReadOnly;
  }

  /** Returns true if the repository never writes this table. */
  public boolean isReadOnly() {
    return mReadOnly;
  }

  /** Sets whether the rows of this table are kept when an item is removed. */
  public void setReadOnlyForDeletes(boolean pReadOnlyForDeletes) {
    mReadOnlyForDeletes = pReadOnlyForDeletes;
  }

  /** Returns true if the rows of this table are kept when an item is removed. */
  public boolean isReadOnlyForDeletes() {
    return mReadOnlyForDeletes;
  }

  /** Adds a property stored in this table. */
  public void addPropertyDescriptor(GSAPropertyDescriptor pProperty) {
    GSAPropertyDescriptor[] pds = new GSAPropertyDescriptor[mProperties.length + 1];
    System.arraycopy(mProperties, 0, pds, 0, mProperties.length);
    pds[mProperties.length] = pProperty;
    mProperties = pds;
  }

  /** Returns the property of the given name stored in this table, or null. */
  public GSAPropertyDescriptor getPropertyDescriptor(String pName) {
    for (int i = 0; i < mProperties.length; i++)
      if (mProperties[i].getName() != null && mProperties[i].getName().equals(pName))
        return mProperties[i];
    return null;
  }

  /**
   * Returns the id property of this table: the property marked as the id, or else the one
   * whose columns are the id columns; null if there is none.
   */
  public GSAPropertyDescriptor getIdProperty() {
    for (int i = 0; i < mProperties.length; i++)
      if (mProperties[i].isIdProperty())
        return mProperties[i];
    for (int i = 0; i < mProperties.length; i++) {
      String[] cols = mProperties[i].getColumnNames();
      if (cols != null && cols.length == mIdColumnNames.length && cols.length > 0) {
        boolean same = true;
        for (int j = 0; j < cols.length && same; j++)
          same = cols[j].equalsIgnoreCase(mIdColumnNames[j]);
        if (same)
          return mProperties[i];
      }
    }
    return null;
  }

  /** Returns the number of id columns. */
  public int getIdColumnCount() {
    return mIdColumnNames.length;
  }

  /** Returns true if this is the primary table of its item descriptor. */
  public boolean isPrimaryTable() {
    return mType == TYPE_PRIMARY;
  }

  /** Returns true if this is an auxiliary table (one row per item beside the primary row). */
  public boolean isAuxiliaryTable() {
    return mType == TYPE_AUXILIARY;
  }

  /** Returns true if this table holds multi-valued properties, several rows per item. */
  public boolean isMultiTable() {
    return mType == TYPE_MULTI;
  }

  /** Returns true if none of the properties of this table (the id aside) is writable. */
  public boolean isAllPropertiesReadOnly() {
    for (int i = 0; i < mProperties.length; i++)
      if (!mProperties[i].isIdProperty() && mProperties[i].isWritable())
        return false;
    return true;
  }

  /** Returns true if the repository of the table is versioned. */
  public boolean isVersioned() {
    return mItemDescriptor != null && mItemDescriptor.getGSARepository() != null
      && mItemDescriptor.getGSARepository().getVersionRepositoryWrapper() != null;
  }

  /**
   * Returns the asset version column among the id columns of a versioned table, or null.
   */
  public String getAssetVersionColumnName() {
    if (!isVersioned())
      return null;
    String name = mItemDescriptor.getGSARepository().getVersionRepositoryWrapper().getAssetVersionColumnName();
    for (int i = 0; i < mIdColumnNames.length; i++)
      if (mIdColumnNames[i].equalsIgnoreCase(name))
        return mIdColumnNames[i];
    return null;
  }

  /** Returns the id column names without the version columns of a versioned table. */
  public String[] getIdColumnNamesNoVersion() {
    if (!isVersioned())
      return mIdColumnNames;
    String first = mItemDescriptor.getGSARepository().getVersionRepositoryWrapper().getAssetVersionColumnName();
    String second = mItemDescriptor.getGSARepository().getVersionRepositoryWrapper().getSecondAssetVersionColumnName();
    List<String> names = new ArrayList<String>(mIdColumnNames.length);
    for (int i = 0; i < mIdColumnNames.length; i++)
      if (!mIdColumnNames[i].equalsIgnoreCase(first) && !mIdColumnNames[i].equalsIgnoreCase(second))
        names.add(mIdColumnNames[i]);
    return names.toArray(new String[names.size()]);
  }

  /**
   * Returns all the columns of the table: the id columns, the multi column, then the columns
   * of the properties, each once.
   */
  public String[] getColumnNames() {
    List<String> names = new ArrayList<String>();
    for (int i = 0; i < mIdColumnNames.length; i++)
      addColumnName(names, mIdColumnNames[i]);
    if (mMultiColumnName != null)
      addColumnName(names, mMultiColumnName);
    for (int i = 0; i < mProperties.length; i++) {
      String[] cols = mProperties[i].getColumnNames();
      if (cols != null)
        for (int j = 0; j < cols.length; j++)
          addColumnName(names, cols[j]);
    }
    return names.toArray(new String[names.size()]);
  }

  private static void addColumnName(List<String> pNames, String pName) {
    for (String n : pNames)
      if (n.equalsIgnoreCase(pName))
        return;
    pNames.add(pName);
  }

  /**
   * Returns true if one of the properties has a column of the given data type name (as
   * GSAPropertyDescriptor names them, e.g. "long").
   */
  public boolean hasColumnWithDatabaseType(String pTypeName) {
    for (int i = 0; i < mProperties.length; i++) {
      int[] types = mProperties[i].getDataTypes();
      if (types != null)
        for (int j = 0; j < types.length; j++)
          if (pTypeName.equalsIgnoreCase(GSAPropertyDescriptor.getDataTypeName(types[j])))
            return true;
    }
    return false;
  }

  /**
   * Returns the tables of the same name and the same id columns in the other item
   * descriptors that read this table, or null if there are none.
   */
  public List<Table> getTablesWithSameNameAndId() {
    if (mItemDescriptors == null)
      return null;
    List<Table> answer = null;
    for (Object o : mItemDescriptors) {
      GSAItemDescriptor d = (GSAItemDescriptor) o;
      if (d == mItemDescriptor)
        continue;
      Table[] tables = d.getTables();
      for (int i = 0; i < tables.length; i++) {
        Table t = tables[i];
        if (t != this && mName.equalsIgnoreCase(t.getName())
            && java.util.Arrays.equals(lower(mIdColumnNames), lower(t.getIdColumnNames()))) {
          if (answer == null)
            answer = new ArrayList<Table>();
          answer.add(t);
        }
      }
    }
    return answer;
  }

  private static String[] lower(String[] pNames) {
    String[] l = new String[pNames.length];
    for (int i = 0; i < l.length; i++)
      l[i] = pNames[i].toLowerCase();
    return l;
  }

  //-------------------------------------
  // loading

  /**
   * Loads the values of the given properties of an item from this table.
   *
   * @param pItem the item
   * @param pProperties the properties to load, mapped to null; the values are put in it
   * @param pConnection the database connection
   * @param pResolveReferences true to turn the ids of referenced items into the items
   * @return the number of rows found
   * @throws SQLException if the database fails
   */
  int loadProperties(GSAItem pItem, Map pProperties, Connection pConnection, boolean pResolveReferences)
      throws SQLException {
    if (pProperties == null || pProperties.isEmpty())
      return 0;
    if (isMultiTable())
      return loadMultiProperties(pItem, pProperties, pConnection, pResolveReferences);
    if (isLoggingDebug())
      debug("loadProperties(" + getName() + ", " + pItem + ")", 2);
    List<GSAPropertyDescriptor> props = new ArrayList<GSAPropertyDescriptor>();
    SQLSelect select = new SQLSelect(this);
    for (Iterator i = pProperties.keySet().iterator(); i.hasNext();) {
      GSAPropertyDescriptor pd = (GSAPropertyDescriptor) i.next();
      String[] cols = pd.getColumnNames();
      if (cols == null || cols.length == 0)
        continue;
      for (int j = 0; j < cols.length; j++)
        select.addColumn(cols[j]);
      props.add(pd);
    }
    // a property with no columns leaves the select empty: the row is still counted
    if (props.isEmpty())
      select.addColumn(mIdColumnNames[0]);
    appendIdCondition(select, pItem.getRawRepositoryId());
    ResultSet results = null;
    int count = 0;
    try {
      results = select.executeQuery(pConnection);
      while (results.next()) {
        count++;
        if (count > 1)
          break;
        int col = 1;
        for (GSAPropertyDescriptor pd : props) {
          Object[] raw = new Object[pd.getColumnNames().length];
          ResultSetGetter[] getters = pd.getResultSetGetters();
          for (int j = 0; j < raw.length; j++)
            raw[j] = getter(getters, j).getObject(results, col++);
          pProperties.put(pd, toReal(pd, raw, pItem, pResolveReferences));
        }
      }
    }
    finally {
      close(results, select);
    }
    return count;
  }

  /**
   * Turns the raw column values of one property into its value: the id of a referenced
   * item (or the item, if pResolve is set), or the converted column value.
   */
  Object toReal(GSAPropertyDescriptor pProperty, Object[] pRaw, GSAItem pItem, boolean pResolve) {
    RepositoryItemDescriptor ref = pProperty.getPropertyItemDescriptor();
    if (ref instanceof GSAItemDescriptor) {
      GSAId id = ((GSAItemDescriptor) ref).generateGSAId(pRaw, true);
      if (id == null)
        return null;
      return pResolve ? pProperty.rawToReal(id) : id;
    }
    if (ref != null)
      return pResolve ? pProperty.rawToReal(pRaw[0]) : pRaw[0];
    return pProperty.rawToReal(pRaw.length == 1 ? pRaw[0] : (Object) pRaw);
  }

  /**
   * Loads list, array and set properties: one query per property, the rows in the order of
   * the multi column.
   */
  int loadMultiProperties(GSAItem pItem, Map pProperties, Connection pConnection, boolean pResolveReferences)
      throws SQLException {
    GSARepository repository = mItemDescriptor.getGSARepository();
    boolean skipNulls = repository != null && repository.isSkipNullProperties();
    int count = 0;
    SQLSelect select = null;
    ResultSet results = null;
    try {
      for (Iterator iter = pProperties.keySet().iterator(); iter.hasNext();) {
        GSAPropertyDescriptor pd = (GSAPropertyDescriptor) iter.next();
        if (isLoggingDebug())
          debug("loadMulti(" + pd.getName() + ")", 2);
        select = new SQLSelect(this);
        int first = 1;
        if (mMultiColumnName != null) {
          select.addColumn(mMultiColumnName);
          first = 2;
        }
        String[] cols = pd.getColumnNames();
        for (int i = 0; i < cols.length; i++)
          select.addColumn(cols[i]);
        appendIdCondition(select, pItem.getRawRepositoryId());
        if (mMultiColumnName != null)
          select.append(" ORDER BY ").append(mMultiColumnName);
        ResultSetGetter[] getters = pd.getResultSetGetters();
        RepositoryItemDescriptor component = pd.getComponentItemDescriptor();
        List elements = null;
        results = select.executeQuery(pConnection);
        while (results.next()) {
          Object value;
          if (component instanceof GSAItemDescriptor) {
            Object[] vals = new Object[cols.length];
            for (int i = 0; i < vals.length; i++)
              vals[i] = getter(getters, i).getObject(results, first + i);
            value = ((GSAItemDescriptor) component).generateGSAId(vals, true);
          }
          else if (component != null)
            value = getter(getters, 0).getObject(results, first);
          else
            value = pd.rawToReal(getter(getters, 0).getObject(results, first));
          if (elements == null)
            elements = new ArrayList();
          elements.add(value);
        }
        close(results, select);
        results = null;
        select = null;
        if (component != null && elements != null && pResolveReferences) {
          Object[] values = pd.rawToReal(elements.toArray(), pItem);
          if (values == null)
            return 0;
          elements = new ArrayList(values.length);
          for (int i = 0; i < values.length; i++) {
            if (values[i] == null
                && (skipNulls || pd.getRemoveNullValues() || !pd.getAllowNullValues())) {
              debug("skipping null return value in property " + pd.getName(), 7);
              continue;
            }
            elements.add(values[i]);
          }
        }
        pProperties.put(pd, toContainer(pd, elements));
        count = elements == null ? 0 : elements.size();
      }
    }
    finally {
      close(results, select);
    }
    return count;
  }

  /**
   * Puts the elements into the kind of container the property holds: a set, an array or a
   * list; null stays null.
   */
  Object toContainer(GSAPropertyDescriptor pProperty, List pElements) {
    if (pElements == null)
      return null;
    Class type = pProperty.getPropertyType();
    if (type != null && Set.class.isAssignableFrom(type))
      return new LinkedHashSet(pElements);
    if (type != null && type.isArray()) {
      Object array = Array.newInstance(type.getComponentType(), pElements.size());
      for (int i = 0; i < pElements.size(); i++) {
        Object e = pElements.get(i);
        if (e != null || !type.getComponentType().isPrimitive())
          Array.set(array, i, e);
      }
      return array;
    }
    return pElements;
  }

  /** Returns the getter of the column at the given index, reading an Object where none is given. */
  static ResultSetGetter getter(ResultSetGetter[] pGetters, int pIndex) {
    if (pGetters != null && pIndex < pGetters.length && pGetters[pIndex] != null)
      return pGetters[pIndex];
    return ResultSetGetter.getGetter(Object.class);
  }

  /** Appends "idcol1=? AND idcol2=? ..." with the values of the id to the statement. */
  void appendIdCondition(SQLStatement pStatement, GSAId pId) {
    Object[] values = pId.getValues();
    if (values.length != mIdColumnNames.length)
      throw new IllegalArgumentException(format("ERR_TABLE_KEY_UNMATCHED", getName()));
    pStatement.setIdValue(pId);
  }

  //-------------------------------------
  // storing

  /**
   * Inserts the row of an item (primary or auxiliary table) or the rows of its multi-valued
   * properties (multi table).
   *
   * @param pItemId the item's id
   * @param pValues the properties mapped to their values; may be null for a primary row that
   * holds only the id
   * @param pConnection the database connection
   * @return the number of rows inserted
   * @throws SQLException if the database fails
   */
  public int insert(GSAId pItemId, Map pValues, Connection pConnection) throws SQLException {
    if (isLoggingDebug()) {
      debug("insertTable(" + toString(), 2);
      debug("insertTableValues=" + SecureLoggingContext.printPropertyMap(pValues), 7);
    }
    if (isMultiTable()) {
      if (pValues == null)
        return 0;
      int rows = 0;
      for (Iterator i = pValues.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry) i.next();
        rows += insertRows(pItemId, (GSAPropertyDescriptor) e.getKey(), e.getValue(), pConnection);
      }
      return rows;
    }
    if ((pValues == null || pValues.isEmpty()) && !isPrimaryTable())
      return 0;
    if (getIdColumnCount() != pItemId.getValueCount())
      throw new SQLException(format("ERR_TABLE_KEY_UNMATCHED", getName()));
    SQLInsert insert = new SQLInsert(this);
    Object[] idValues = pItemId.getValues();
    for (int i = 0; i < mIdColumnNames.length; i++)
      insert.addColumnValue(mIdColumnNames[i], idValues[i]);
    if (pValues != null) {
      for (Iterator i = pValues.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry) i.next();
        GSAPropertyDescriptor pd = (GSAPropertyDescriptor) e.getKey();
        if (isIdColumns(pd, insert.getColumns()))
          continue;
        insert.addColumnValue(pd, nullValue(e.getValue()));
      }
    }
    try {
      return insert.executeUpdate(pConnection);
    }
    finally {
      close(null, insert);
    }
  }

  /** True if the property's columns are already among the given columns (an id part). */
  private static boolean isIdColumns(GSAPropertyDescriptor pProperty, List<String> pColumns) {
    String[] cols = pProperty.getColumnNames();
    if (cols == null || cols.length == 0)
      return true;
    for (int i = 0; i < cols.length; i++) {
      boolean found = false;
      for (String c : pColumns)
        found |= c.equalsIgnoreCase(cols[i]);
      if (!found)
        return false;
    }
    return true;
  }

  /** Turns the repository's null marker into null. */
  static Object nullValue(Object pValue) {
    return pValue == GSAItem.NULL_OBJECT ? null : pValue;
  }

  /**
   * Inserts one row per element of a list, array or set value; the rows of a list or array
   * get the element's index in the multi column.
   */
  protected int insertRows(GSAId pItemId, GSAPropertyDescriptor pProperty, Object pValue,
                           Connection pConnection) throws SQLException {
    List elements = toElements(nullValue(pValue));
    if (elements == null || elements.isEmpty())
      return 0;
    if (getIdColumnCount() != pItemId.getValueCount())
      throw new SQLException(format("ERR_TABLE_KEY_UNMATCHED", getName()));
    SQLInsert insert = new SQLInsert(this);
    Object[] idValues = pItemId.getValues();
    int currCol;
    for (currCol = 0; currCol < getIdColumnCount(); currCol++)
      insert.addColumnValue(mIdColumnNames[currCol], idValues[currCol]);
    boolean indexed = mMultiColumnName != null;
    if (indexed)
      insert.addColumnValue(mMultiColumnName, null);
    int valueCol = indexed ? currCol + 1 : currCol;
    int columns = pProperty.getColumnNames().length;
    insert.addColumnValue(pProperty, null);
    if (mTableSQLInsertExtension != null)
      mTableSQLInsertExtension.addColumns(insert, pProperty);
    try {
      insert.prepare(pConnection);
      int rowsAffected = 0;
      for (int index = 0; index < elements.size(); index++) {
        Object value = elements.get(index);
        if (indexed)
          insert.setParameter(currCol, Integer.valueOf(index));
        for (int c = 0; c < columns; c++)
          insert.setParameter(valueCol + c, columns == 1 ? new SQLParameter(pProperty, value)
                                                         : new SQLParameter(pProperty, value, c));
        if (mTableSQLInsertExtension != null) {
          if (mTableSQLInsertExtension.addParameters(pItemId, pProperty, insert, value, null) == TableSQLInsertExtension.SKIP_SQL)
            continue;
          if (mTableSQLInsertExtension.execute(insert, pConnection) == TableSQLInsertExtension.SKIP_SQL)
            continue;
        }
        rowsAffected += insert.executeUpdate();
      }
      return rowsAffected;
    }
    finally {
      close(null, insert);
    }
  }

  /** Returns the elements of a collection or array value in order, or null. */
  static List toElements(Object pValue) {
    if (pValue == null)
      return null;
    if (pValue instanceof Collection)
      return new ArrayList((Collection) pValue);
    if (pValue.getClass().isArray()) {
      int n = Array.getLength(pValue);
      List l = new ArrayList(n);
      for (int i = 0; i < n; i++)
        l.add(Array.get(pValue, i));
      return l;
    }
    List l = new ArrayList(1);
    l.add(pValue);
    return l;
  }

  /**
   * Updates the row of an item (primary or auxiliary table) with the given values; an
   * auxiliary row that is not there yet is inserted. The rows of a multi-valued property are
   * deleted and inserted again.
   *
   * @return the number of rows written
   */
  public int update(GSAId pItemId, Map pValues, Connection pConnection) throws SQLException {
    return update(pItemId, null, -1, pValues, pConnection);
  }

  /**
   * Updates the row of an item; with a version property, only where the version column still
   * holds pIndex (the version the item was read with), so that a concurrent update is seen as
   * no row updated.
   *
   * @param pItemId the item's id
   * @param pProperty the version property, or null
   * @param pIndex the expected version, when pProperty is given
   * @param pValues the properties mapped to their new values
   * @param pConnection the database connection
   * @return the number of rows updated
   */
  public int update(GSAId pItemId, GSAPropertyDescriptor pProperty, int pIndex, Map pValues,
                    Connection pConnection) throws SQLException {
    if (isLoggingDebug()) {
      debug("updateTable(" + toString(), 2);
      debug("updateTableValues=" + SecureLoggingContext.printPropertyMap(pValues), 7);
    }
    if (pValues == null || pValues.isEmpty())
      return 0;
    if (isMultiTable())
      return deleteRows(pItemId, pConnection) + insert(pItemId, pValues, pConnection);
    SQLUpdate update = new SQLUpdate(this);
    for (Iterator i = pValues.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      GSAPropertyDescriptor pd = (GSAPropertyDescriptor) e.getKey();
      // the row's id columns keep the item's id, as at insert
      if (pd.isIdProperty() || isIdColumns(pd, Arrays.asList(mIdColumnNames)))
        continue;
      update.addColumnValue(pd, nullValue(e.getValue()));
    }
    if (update.getColumns().isEmpty())
      return 0;
    appendIdCondition(update, pItemId);
    if (pProperty != null) {
      update.append(" AND ").append(pProperty.getColumnNames()[0]).append('=');
      update.addParameter(Integer.valueOf(pIndex));
    }
    int rows;
    try {
      rows = update.executeUpdate(pConnection);
    }
    finally {
      close(null, update);
    }
    if (rows == 0 && isAuxiliaryTable())
      rows = insert(pItemId, pValues, pConnection);
    return rows;
  }

  /**
   * Deletes the rows of an item, unless the item's cached value of a multi-valued property
   * shows that there are none.
   */
  protected int delete(GSAItem pItem, ItemTransactionState pState, Connection pConnection) throws SQLException {
    if (isMultiTable() && mProperties.length == 1 && pState != null) {
      Object value = pItem.getCachedPropertyValue(pState, mProperties[0]);
      if (value == GSAItem.NULL_OBJECT)
        return 0;
      if (value != null) {
        List elements = toElements(value);
        if (elements == null || elements.isEmpty())
          return 0;
      }
    }
    return delete(pItem.getRawRepositoryId(), pConnection);
  }

  /** Deletes the rows of an item from this table. */
  public int delete(GSAId pItemId, Connection pConnection) throws SQLException {
    return deleteRows(pItemId, pConnection);
  }

  private int deleteRows(GSAId pItemId, Connection pConnection) throws SQLException {
    if (isLoggingDebug())
      debug("deleteTable(" + getName() + ", " + pItemId + ")", 2);
    SQLDelete delete = new SQLDelete(this);
    delete.setIdValue(pItemId);
    try {
      return delete.executeUpdate(pConnection);
    }
    finally {
      close(null, delete);
    }
  }

  //-------------------------------------
  // schema

  /**
   * Reads the JDBC types of the columns of the table's properties from the database (or from
   * the repository's schema info cache) and gives them to the properties.
   */
  public void loadColumnInfo(Connection pConnection) throws SQLException {
    if (mProperties.length == 0)
      return;
    GSARepository repository = mItemDescriptor == null ? null : mItemDescriptor.getGSARepository();
    Properties cache = repository == null ? null : repository.getSchemaInfoCache();
    Map<String, Integer> columnTypes = null;
    for (int i = 0; i < mProperties.length; i++) {
      GSAPropertyDescriptor pd = mProperties[i];
      String[] cols = pd.getColumnNames();
      if (cols == null || cols.length == 0)
        continue;
      String cached = cache == null ? null : cache.getProperty(getName() + "." + pd.getName());
      if (cached != null) {
        String[] parts = cached.split(",");
        if (parts.length == cols.length) {
          int[] types = new int[parts.length];
          for (int j = 0; j < parts.length; j++)
            types[j] = Integer.parseInt(parts[j].trim());
          pd.setJDBCTypes(types);
          continue;
        }
      }
      if (columnTypes == null)
        columnTypes = readColumnTypes(pConnection);
      if (columnTypes.isEmpty())
        return;
      int[] types = new int[cols.length];
      boolean known = true;
      for (int j = 0; j < cols.length; j++) {
        Integer t = columnTypes.get(cols[j].toLowerCase());
        if (t == null)
          known = false;
        else
          types[j] = t.intValue();
      }
      if (known)
        pd.setJDBCTypes(types);
      else if (isLoggingDebug())
        debug("loadColumnInfo: columns of " + pd.getName() + " not found in " + getName(), 2);
    }
  }

  /** Reads the JDBC types of the columns of this table, by lower-case column name. */
  private Map<String, Integer> readColumnTypes(Connection pConnection) throws SQLException {
    Map<String, Integer> types = new HashMap<String, Integer>();
    DatabaseMetaData md = pConnection.getMetaData();
    String[] names = {getName(), getName().toUpperCase(), getName().toLowerCase()};
    for (int n = 0; n < names.length && types.isEmpty(); n++) {
      ResultSet rs = md.getColumns(null, null, names[n], null);
      try {
        // '_' in the name is a pattern character: keep the columns of this very table
        while (rs.next())
          if (getName().equalsIgnoreCase(rs.getString("TABLE_NAME")))
            types.put(rs.getString("COLUMN_NAME").toLowerCase(), Integer.valueOf(rs.getInt("DATA_TYPE")));
      }
      finally {
        rs.close();
      }
    }
    return types;
  }

  /**
   * Checks that the table exists with all its columns, by selecting them with a condition
   * that no row meets.
   * @return true if the select works
   */
  boolean check(Connection pConnection) {
    if (isLoggingDebug())
      debug("check(" + getName() + ")", 2);
    SQLSelect select = null;
    ResultSet results = null;
    try {
      select = new SQLSelect(this);
      String[] cols = getColumnNames();
      for (int i = 0; i < cols.length; i++)
        select.addColumn(cols[i]);
      select.append("1 = 2");
      results = select.executeQuery(pConnection);
    }
    catch (SQLException sqle) {
      if (isLoggingDebug())
        debug("check(" + getName() + "): " + sqle, 2);
      return false;
    }
    finally {
      close(results, select);
    }
    return true;
  }

  /**
   * Returns the CREATE TABLE statement of this table (and the index of an auxiliary or multi
   * table), or "" if the table was already written in this pass.
   */
  public String generateSQL(OutputSQLContext pSQLContext, DatabaseTableInfo pDTI) {
    if (pSQLContext != null && !pSQLContext.addTable(getName()))
      return "";
    TableColumns columns = new TableColumns(this, pDTI);
    if (mMultiColumnName != null && !columns.contains(mMultiColumnName)) {
      // the index of a list or array is an int, the key of a map a string
      int type = this instanceof MapTable ? GSAPropertyDescriptor.STRING : GSAPropertyDescriptor.INT;
      columns.add(new ColumnDefinitionNode(mMultiColumnName, type, true, false, columns,
                                           columns.getDefaultStringLength(), null, false));
      columns.addPrimaryKey(mMultiColumnName);
    }
    for (int i = 0; i < mProperties.length; i++) {
      GSAPropertyDescriptor pd = mProperties[i];
      String[] cols = pd.getColumnNames();
      int[] types = pd.getDataTypes();
      if (cols == null)
        continue;
      for (int j = 0; j < cols.length; j++) {
        if (columns.contains(cols[j]))
          continue;
        int type = types != null && j < types.length ? types[j] : DatabaseTableInfo.DEFAULT_ID_COLUMN_TYPE;
        // the column of a multi-valued property holds one element
        if (GSAPropertyDescriptor.isMultiValuedDataType(type))
          type = pd.getComponentDataType() >= 0 ? pd.getComponentDataType() : DatabaseTableInfo.DEFAULT_ID_COLUMN_TYPE;
        String referenced = null;
        GSAItemDescriptor ref = pd.getReferencedItemDescriptor();
        if (ref != null) {
          Table refTable = ref.getPrimaryTable();
          if (refTable != null && j < refTable.getIdColumnCount()) {
            GSAPropertyDescriptor refId = refTable.getIdProperty();
            if (refId != null && refId.getDataTypes() != null && j < refId.getDataTypes().length)
              type = refId.getDataTypes()[j];
            if (cols.length == 1)
              referenced = refTable.getName() + "(" + refTable.getIdColumnNames()[j] + ")";
          }
        }
        boolean required = pd.isRequired() || (isMultiTable() && mMultiColumnName == null);
        columns.add(new ColumnDefinitionNode(cols[j], type, required, false, columns,
                                             columns.stringLength(pd), referenced, referenced != null));
        // the rows of a set are told apart by their value
        if (isMultiTable() && mMultiColumnName == null)
          columns.addPrimaryKey(cols[j]);
      }
    }
    String sql = columns.generateSQL();
    if (pSQLContext != null && pSQLContext.getOut() == null && isLoggingDebug())
      debug("generateSQL: " + sql, 7);
    return sql;
  }

  /**
   * Returns the DROP TABLE statement of this table, or "" if it was already written in this
   * pass.
   */
  public String generateDropCommand(OutputSQLContext pSQLContext, DatabaseTableInfo pDTI) {
    if (pSQLContext != null && !pSQLContext.addTable(getName()))
      return "";
    return "DROP TABLE " + getName() + pDTI.getSeparator() + "\n\n";
  }

  /**
   * Registers a listener on each other item descriptor that reads a table of this name, so
   * that a change made through it invalidates the cached items of this item descriptor.
   */
  public void addTableInvalidationListeners() {
    if (mItemDescriptors == null || mItemDescriptor == null)
      return;
    for (Object o : mItemDescriptors) {
      GSAItemDescriptor other = (GSAItemDescriptor) o;
      if (other == mItemDescriptor || other.areInstances(mItemDescriptor) || mItemDescriptor.areInstances(other))
        continue;
      List<PropertiesChangedListener> listeners = other.getPropertiesChangedListeners();
      boolean present = false;
      if (listeners != null)
        for (PropertiesChangedListener l : listeners)
          present |= l instanceof TableInvalidationListener
            && ((TableInvalidationListener) l).mItemDescriptor == mItemDescriptor;
      if (!present)
        other.addPropertiesChangedListener(new TableInvalidationListener(this, mItemDescriptor));
    }
  }

  //-------------------------------------
  // helpers

  /** Returns true if debug logging is on for the item descriptor. */
  public boolean isLoggingDebug() {
    return mItemDescriptor != null && mItemDescriptor.isLoggingDebug();
  }

  /** Logs a debug message through the item descriptor. */
  public void debug(String pMessage, int pLevel) {
    if (mItemDescriptor != null)
      mItemDescriptor.debug(pMessage, pLevel);
  }

  /** Closes the result set and the statement, logging failures. */
  protected void close(ResultSet pResults, SQLStatement pStatement) {
    mItemDescriptor.close(pResults);
    mItemDescriptor.close(pStatement);
  }

  /** Formats a message of the repository's bundle. */
  protected String format(String pKey, Object pArg) {
    return GSARepository.format(pKey, pArg);
  }

  /**
   * Returns a copy of this table (for a subtype that inherits it) without its properties: the
   * subtype adds its copies of them.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    Table t = (Table) super.clone();
    t.mProperties = new GSAPropertyDescriptor[0];
    return t;
  }

  @Override
  public String toString() {
    return "Table(" + getName() + ", " + getType() + ")";
  }

  /**
   * Orders tables by name (GSAItemDescriptor groups the properties to load
   * per table in a TreeMap).
   */
  public int compareTo(Object pOther) {
    return String.valueOf(getName()).compareTo(String.valueOf(((Table) pOther).getName()));
  }
}
