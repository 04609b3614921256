package atg.adapter.gsa;

import atg.core.jdbc.ResultSetGetter;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.SecureLoggingContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table holding map-valued properties, one row per map key.
 */

public class MapTable
  extends Table
{
  //---------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/MapTable.java#4 $$Change: 1179550 $";

  //---------------------------------------
  // helpers:

  /**
   * @return false if there are no property descriptors, true if there is more
   * than one property.
   **/
  boolean getHasMultipleProperties()
  {
    // Both a null descriptor array and a single descriptor count as one map per table; only two or
    // more select the multi-map insert and update paths.
    if (getPropertyDescriptors() == null) {
      return false;
    } else {
      return (getPropertyDescriptors().length > 1);
    }
  }

  //---------------------------------------
  // select-related methods:

  /**
   * Loads the Maps from the database. Note that these maps' values may be
   * repository Ids for non-primitive values (e.g. repository items).
   *
   * @param pItem the GSAItem
   * @param pProperties properties to load values for
   * @param pConnection the database connection
   * @param pResolveReferences whether to convert referenced ids into their
   * real values.
   * @return count of items
   * @throws SQLException if an error occurred while interacting with the
   * database
   **/
  @Override
  int loadProperties (GSAItem pItem, Map pProperties, Connection pConnection,
    boolean pResolveReferences)
      throws SQLException
  {
    // Null values are dropped when the repository skips null properties, or when the property
    // removes null values or does not allow them. This filter runs only for properties with a
    // component item descriptor.
    GSARepository repository =
      getItemDescriptor().getGSARepository();
    boolean skipNulls = repository.isSkipNullProperties();
    SQLSelect select = null;
    ResultSet results = null;
    int count = 0;

    // Select the maps.
    try {
      Iterator iter = pProperties.keySet().iterator();
      while (iter.hasNext()) {
        GSAPropertyDescriptor pd = (GSAPropertyDescriptor)iter.next();
        if (isLoggingDebug() && (pd != null)) {
          debug("loadMap(" + pd.getName() + ")", 2);
        }
        select = new SQLSelect (this);
        // Column 1 of each row is the map key, so value columns start at index 2 below.
        select.addColumn (getMultiColumnName());
        String [] colNames = pd.getColumnNames();
        for (int i = 0; i < colNames.length; i++) {
          select.addColumn (colNames[i]);
        }
        for (int i=0; i < getIdColumnCount(); i++) {
          if (i > 0) {
            select.append (" AND ");
          }
          select.append(getIdColumnNames()[i]).append('=');
          select.addParameter (pItem.getRawRepositoryId().getValues()[i]);
        }

        // The map is created only when a row arrives. A property with no rows is therefore stored
        // as null, not as an empty map.
        Map map = null;
        ResultSetGetter [] valueGetters = pd.getResultSetGetters ();
        RepositoryItemDescriptor pdItemDesc = pd.getComponentItemDescriptor();
        // Keys are always read as Strings, whatever the key column type.
        ResultSetGetter keyGetter =
          ResultSetGetter.getGetter (String.class);
        results = select.executeQuery (pConnection);
        while (results.next()) {
          Object key = keyGetter.getObject (results, 1);
          // The value will either be a string or, in the case of a complex
          // property, a list of object values for each
          Object value;
          if (pdItemDesc != null) {
            // A complex property. Convert the list of values to repository ID
            if (pdItemDesc instanceof GSAItemDescriptor) {
              Object [] vals = new Object[valueGetters.length];
              for (int i = 0; i < valueGetters.length; i++) {
                // A composite id takes one value column per getter. With two getters, the values
                // come from columns 2 and 3.
                vals[i] = valueGetters[i].getObject (results, i+2);
              }
              value = ((GSAItemDescriptor)pdItemDesc).
                        generateGSAId(vals, true);
            } else {
              // The complex property is a primitive (can happen for e.g. maps
              // for set properties) so value is the real underlying GSA ID.
              value = valueGetters[0].getObject (results, 2);
            }
          } else {
            // An Enumerated or simple type property. The column value is the
            // raw value for the column.
            value = valueGetters[0].getObject (results, 2);
            value = pd.rawToReal (value);
          }
          if (map == null) {
            map = new HashMap(11); // note note: we should examine value to
            // select a size here. But we only know the value at the end.
          }
          map.put (key, value);
        }
        close (results, select);
        results = null;
        select = null;
        if ((pdItemDesc != null) && (map != null)) {
          // convert the map of repository IDs to Objects:
          Map prelimMap = map;
          List entryList = new ArrayList();
          entryList.addAll(prelimMap.entrySet());
          // Raw ids are resolved in one batch. Results pair with entries by position, so entryList
          // fixes one order for both loops.
          if (pResolveReferences) {
            Object[] rawIds = new Object[entryList.size()];
            for (int i = 0; i < entryList.size(); i++) {
              rawIds[i] = ((Map.Entry)entryList.get(i)).getValue();
            }
            Object[] values = pd.rawToReal(rawIds, pItem);
            if (values == null) {
              // A null batch result returns 0 at once. Properties not yet visited keep whatever
              // pProperties held.
              return(0);
            }
            Map convertedMap = new HashMap();
            for (int i = 0; i < values.length; i++) {
              convertedMap.put(((Map.Entry)entryList.get(i)).getKey(),
                               values[i]);
            }
            prelimMap = convertedMap;
          }
          // copy the entries, dropping null values unless they are allowed
          Map itemMap = new HashMap(prelimMap.size());
          Iterator i = prelimMap.entrySet().iterator();
          while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            Object value = entry.getValue();
            if (value == null) {
              if (skipNulls || pd.getRemoveNullValues() || ! pd.getAllowNullValues()) {
                debug("skipping null return value in property " + pd.getName(), 7);
              } else {
                itemMap.put(entry.getKey(), value);
              }
            } else {
              itemMap.put(entry.getKey(), value);
            }
          }
          map = itemMap;
        }

        // set the map on the property
        pProperties.put (pd, map);
        // This is overwritten on each pass, so the returned count is the size of the last
        // property's map.
        count = (map == null) ? 0 : map.size();
      }
    }
    finally {
      // This closes the statement left open if a query or conversion throws mid-loop.
      close(results, select);
    }
    return count;
  } // loadProperties()


  /**
   * Insert the map entries.
   **/
  @Override
  public int insert (GSAId pItemId, Map pValues, Connection pConnection)
    throws SQLException
  {
    if (isLoggingDebug()) {
      debug("insertTable(" + toString(), 2);
      debug("insertTableValues=" +
            SecureLoggingContext.printPropertyMap(pValues), 7);
    }
    if ((pValues == null)||(pValues.size() == 0)) return 0;
    if (getHasMultipleProperties()) {
      return insertMultipleMaps(pItemId, pValues, pConnection);
    }
    // With a single property, only the first entry of pValues is written.
    Map.Entry entry = (Map.Entry)pValues.entrySet().iterator().next();
    Object rawValue = entry.getValue();
    // if there is no entry, continue.
    if (rawValue == GSAItem.NULL_OBJECT || rawValue == null) {
      return 0;
    }
    GSAPropertyDescriptor pd = (GSAPropertyDescriptor)entry.getKey();

    // first delete existing rows with the keys of the new map when the
    // property has a writable many-to-one id property.
    if (pd.getManyToOneIdProperty() != null &&
        pd.getManyToOneIdProperty().isWritable()) {
      // Rows already holding any of the new keys are removed first, so each key ends up with one
      // row after the insert.
      delete(pItemId, pd, ((Map)rawValue).keySet(), pConnection);
    }
    return insertRows(pItemId, pd, (Map)rawValue, pConnection);
  } // insert()

  public int
    insertMultipleMaps (GSAId pItemId, Map pValues, Connection pConnection)
      throws SQLException
  {
    if (isLoggingDebug()) {
      debug("insertTable(" + toString(), 2);
      debug("insertTableValues=" +
            SecureLoggingContext.printPropertyMap(pValues), 7);
    }
    if ((pValues == null)||(pValues.size() == 0)) return 0;
    return insertRowsMultipleMaps(pItemId, pValues, pConnection);
  }

  protected int insertRows (GSAId pItemId, GSAPropertyDescriptor pProperty,
    Map pValues, Connection pConnection)
      throws SQLException
  {
    if ((pValues == null)||(pValues.size() == 0)) return 0;

    SQLInsert insert = new SQLInsert (this);

    // add the key columns and paramaters
    if (getIdColumnCount() != pItemId.getValueCount()) {
      // Every id column must get exactly one value of the item id, or the bound parameters would
      // shift.
      throw new SQLException(format("ERR_TABLE_KEY_UNMATCHED", getName()));
    }
    String [] idColNames = getIdColumnNames();
    int currCol;
    for (currCol=0; currCol < getIdColumnCount(); currCol++) {
      insert.addColumnValue(idColNames[currCol], pItemId.getValues()[currCol]);
    }
    // Parameter layout is the id columns at 0..n-1, bound once, then the key at n and the value at
    // n+1. For example, one id column puts the key at 1 and the value at 2.
    insert.addColumnValue(getMultiColumnName(), null);
    insert.addColumnValue(pProperty, null);
    if (mTableSQLInsertExtension != null) {
      mTableSQLInsertExtension.addColumns(insert, pProperty);
    }

    try {
      insert.prepare(pConnection);
      int rowsAffected = 0;
      // iterate over values adding them:
      Iterator i = pValues.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry e = (Map.Entry)i.next();
        Object key = e.getKey();
        Object value = e.getValue();
        // the key can be anything; the value is converted to its raw form
        value = pProperty.realToRaw(value);
        insert.setParameter(currCol, key);
        insert.setParameter(currCol+1, value);
        if (mTableSQLInsertExtension != null) {
          // An extension result of SKIP_SQL skips this row without counting it.
          if (mTableSQLInsertExtension.addParameters(pItemId, pProperty,
                insert, value, null) == TableSQLInsertExtension.SKIP_SQL) {
            continue;
          }
          if (mTableSQLInsertExtension.execute(insert,
                pConnection) == TableSQLInsertExtension.SKIP_SQL) {
            continue;
          }
        }
        rowsAffected += insert.executeUpdate();
      }
      return rowsAffected;
    }
    finally {
      close(null, insert);
    }
  }


  protected int insertRowsMultipleMaps (GSAId pItemId, Map pValues,
      Connection pConnection)
    throws SQLException
  {
    if ((pValues == null)||(pValues.size() == 0)) return 0;

    SQLInsert insert = new SQLInsert (this);

    // add the key columns and paramaters
    if (getIdColumnCount() != pItemId.getValueCount()) {
      throw new SQLException(format("ERR_TABLE_KEY_UNMATCHED", getName()));
    }
    String [] idColNames = getIdColumnNames();
    int currCol;
    for (currCol=0; currCol < getIdColumnCount(); currCol++) {
      insert.addColumnValue(idColNames[currCol], pItemId.getValues()[currCol]);
    }
    insert.addColumnValue(getMultiColumnName(), null);

    // want all properties in a single map added as a single statement, which
    // can potentially have multiple insertions within the per-row loop
    for (Iterator i = pValues.keySet().iterator(); i.hasNext();) {
      GSAPropertyDescriptor pd = (GSAPropertyDescriptor)i.next();
      insert.addColumnValue(pd, null);
    }

    try {
      insert.prepare(pConnection);
      // Rows are written for the union of keys across all properties. A property lacking a key
      // gets realToRaw(null) in that row.
      Set keys = extractInnerKeySet(pValues);
      int rowsAffected = 0;
      for (Iterator keyIt = keys.iterator(); keyIt.hasNext();) {
        String key = (String)keyIt.next();

        int loopCol = currCol;
        // The key goes right after the id columns, and each property's value follows in the
        // iteration order of pValues. Column registration above used that same order.
        insert.setParameter(loopCol, key);
        for (Iterator pdIt = pValues.keySet().iterator();pdIt.hasNext();) {
          GSAPropertyDescriptor pd =
            (GSAPropertyDescriptor)pdIt.next();
          Map map = (Map)pValues.get(pd);
          Object param = null;
          if (map != null) {
            param = map.get(key);
          }
          param = pd.realToRaw(param);
          insert.setParameter(++loopCol, param);
        }
        rowsAffected += insert.executeUpdate();
      }
      return rowsAffected;
    }
    finally {
      close(null, insert);
    }
  }


  protected int updateRowsMultipleMaps (GSAId pItemId, Map pValues,
      Connection pConnection)
    throws SQLException
  {
    if ((pValues == null)||(pValues.size() == 0)) return 0;

    SQLUpdate update = new SQLUpdate (this);

    // add the key columns and paramaters
    if (getIdColumnCount() != pItemId.getValueCount()) {
      throw new SQLException(format("ERR_TABLE_KEY_UNMATCHED", getName()));
    }
    String [] idColNames = getIdColumnNames();
    // SET values come first, then the id conditions, then the key condition. With 2 properties and
    // 1 id column, values are at 0 and 1, the id at 2 and the key at 3.
    int currCol = 0;

    // want all properties in a single map added as a single statement, which
    // can potentially have multiple insertions within the per-row loop
    for (Iterator i = pValues.keySet().iterator(); i.hasNext();) {
      GSAPropertyDescriptor pd = (GSAPropertyDescriptor)i.next();
      update.addColumnValue(pd, null);
    }

    for (int i = 0;i < getIdColumnCount(); i++) {
      if (i > 0) {
        update.append(" AND ");
      }
      update.append(idColNames[i]).append('=');
      update.addParameter(pItemId.getValues()[i]);
    }
    update.append(" AND ");
    update.append(getMultiColumnName()).append('=');
    // This bound value never reaches the database; every row overwrites it with the map key at the
    // last parameter index.
    update.addParameter("TO.BE.REPLACED");

    try {
      update.prepare(pConnection);
      Set keys = extractInnerKeySet(pValues);
      int rowsAffected = 0;
      for (Iterator keyIt = keys.iterator(); keyIt.hasNext();) {
        String key = (String)keyIt.next();

        int loopCol = currCol;
        for (Iterator pdIt = pValues.keySet().iterator();
              pdIt.hasNext();) {
          GSAPropertyDescriptor pd =
            (GSAPropertyDescriptor)pdIt.next();
          Map map = (Map)pValues.get(pd);
          Object param = null;
          if (map != null) {
            param = map.get(key);
          }
          param = pd.realToRaw(param);
          update.setParameter(loopCol++, param);
        }
        // This skips past the id parameters, which stay bound from prepare, so the key lands on
        // the final parameter.
        loopCol += getIdColumnCount();
        update.setParameter(loopCol++, key);
        int result = update.executeUpdate();
        if (result == 0) {
          // A key with no existing row is inserted. Only properties whose map holds that key are
          // passed, so the other columns are left out of the insert.
          result = insertRowsMultipleMaps(pItemId,
              getMapOfMapsWithInnerKey(pValues, key), pConnection);
        }
        rowsAffected += result;
      }
      return rowsAffected;
    }
    finally {
      close(null, update);
    }
  }

  /**
   * Properties whose map is null or lacks pKey are omitted from the result.
   */
  private Map getMapOfMapsWithInnerKey(Map pValues, Object pKey) {
    // builds a map of property to a single-entry map holding only the value
    // for pKey, used to insert a row the update did not find

    Map map = new HashMap();
    for (Iterator i = pValues.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry)i.next();
      if (entry.getValue() != null) {
        Map innerMap = (Map)entry.getValue();
        if (innerMap.containsKey(pKey)) {
          Map newInnerMap = new HashMap();
          newInnerMap.put(pKey, innerMap.get(pKey));
          map.put(entry.getKey(), newInnerMap);
        }
      }
    }
    return map;
  }


  /**
   * Update the map entries. Not efficient!  This performs a separate insert
   * for every value in the map, and a separate delete for every element it
   * should not contain.
   **/
  @Override
  public int update (GSAId pItemId, Map pValues, Connection pConnection)
    throws SQLException
  {
    if ((pValues == null)||(pValues.size() == 0)) return 0;
    if (getHasMultipleProperties()) {
      return updateRowsMultipleMaps(pItemId, pValues, pConnection);
    }

    Map.Entry entry = (Map.Entry)pValues.entrySet().iterator().next();
    GSAPropertyDescriptor pd = (GSAPropertyDescriptor)entry.getKey();
    Object value = entry.getValue();
    // Only a ChangeAwareMap allows an incremental write. Any other map value deletes every row of
    // the item and reinserts the whole map.
    if (value instanceof ChangeAwareMap) {
      // determine which key/value pairs can be deleted by determining which
      // item entries are no longer present.
      // NOTE: this is only to be done if there is a 'reverself-link' from
      // the value items to the key items.
      ChangeAwareMap cas = (ChangeAwareMap)value;
      Set removes = cas.getRemovedKeys();
      Map adds = cas.getAdds();
      // When the many-to-one id property is writable, added keys are deleted too. Re-added keys
      // then replace their old rows instead of duplicating them.
      if (pd.getManyToOneIdProperty() != null &&
          pd.getManyToOneIdProperty().isWritable() && (adds != null)) {
        // delete all keys from map that has just been added:
        // this enhancement makes it slightly more complicated.  Walk the
        // add list and add all keys to be removed:
        if (removes == null) removes = adds.keySet();
        else removes.addAll(adds.keySet());
      }
      int rowsAffected = delete(pItemId, pd, removes, pConnection);
      rowsAffected += insertRows(pItemId, pd, adds, pConnection);
      return rowsAffected;
    } else {
      return delete(pItemId, pConnection) + insert(pItemId, pValues, pConnection);
    }
  } // update()

  // Delete all the set entries for the specified values
  int delete (GSAId pItemId, GSAPropertyDescriptor pProperty,
              Set pValues, Connection pConnection)
      throws SQLException
  {
    if ((pValues == null)||(pValues.size() == 0)) return 0;
    // the IN list is split into chunks of at most maxSqlInClauseSize
    // parameters, joined with OR.
    int paramCount = 0;
    // This default applies only when no repository is reachable from the item descriptor.
    int maxSqlInClauseSize = 999;
    if (getItemDescriptor()!=null&&getItemDescriptor().getRepository()!=null)
      maxSqlInClauseSize = ((GSARepository)getItemDescriptor().
        getRepository()).getMaxSqlInClauseSize();
    SQLDelete delete = new SQLDelete (this);
    delete.setIdValue(pItemId);
    // The outer parentheses keep the OR-joined chunks under a single AND. For example, 2500 keys
    // with a limit of 999 yield IN lists of 999, 999 and 502.
    delete.append(" AND (");
    delete.append(getMultiColumnName());
    delete.append(" IN (");
    Iterator i = pValues.iterator();
    boolean needComma = false;
    while (i.hasNext()) {
      if(paramCount>=maxSqlInClauseSize){
        delete.append (')');
        delete.append(" OR ");
        delete.append(getMultiColumnName());
        delete.append(" IN (");
        needComma = false;
        paramCount = 0;
      }
      if (needComma) {
        delete.append (',');
      }
      needComma = true;
      // MULTI_PROPERTY supplies the JDBC type for the key parameters.
      SQLParameter param = new SQLParameter (MULTI_PROPERTY, i.next());
      delete.addParameter (param);
      paramCount++;
    }
    delete.append (')');
    delete.append (')');
    return delete.executeUpdate (pConnection);
  }

  GSAPropertyDescriptor getPropertyDescriptor () {
    // This assumes at least one property descriptor.
    return getPropertyDescriptors()[0];
  }

  @Override
  protected int delete (GSAItem pItem, ItemTransactionState pState, Connection pConnection) throws SQLException
  {
    GSAPropertyDescriptor pd = getPropertyDescriptor();
    Object value = pItem.getCachedPropertyValue(pState, pd);
    // The DELETE is skipped only when the cached value shows no stored rows. An uncached (null)
    // value always issues the delete.
    if (value != null) {
      if (value == GSAItem.NULL_OBJECT) {
        return 0;
      }
      // check whether the cached value is a change-aware map or a plain map
      if (value instanceof ChangeAwareMap) {
        // change-aware map
        ChangeAwareMap mapValue = (ChangeAwareMap)value;
        // For a change-aware map, stored rows correspond to its base map, not to its pending
        // changes.
        Map baseValue = mapValue.getBaseMap();
        if (baseValue == null || baseValue.size() == 0) {
          return 0;
        }
      } else {
        // plain map
        Map map = (Map)value;
        if (map.size() == 0) {
          return 0;
        }
      }
    }
    GSAId id = pItem.getRawRepositoryId();
    return delete (id, pConnection);
  } // delete (GSAItem, ItemTransactionState, Connection)


  // check exist table in DB
  @Override
  boolean check(Connection pConnection) {
    if (isLoggingDebug()) {
      debug("check(" + getName() + ")", 2);
    }

    SQLSelect select = null;
    ResultSet results = null;

    // Select the maps
    try {
      select = new SQLSelect (this);
      for (int i = 0; i < getIdColumnCount(); i++) {
        select.addColumn(getIdColumnNames()[i]);
      }
      // add multi column name and properties
      select.addColumn(getMultiColumnName());
      for (int i = 0; i<mProperties.length; i++) {
        for (int j = 0; j<mProperties[i].getColumnCount(); j++) {
          select.addColumn(mProperties[i].getColumnNames()[j]);
        }
      }
      // add where condition to avoid execute on large tables
      select.append("1 = 2");
      results = select.executeQuery (pConnection);
    } catch (SQLException sqle) {
      // Any SQL failure, including a missing column, reports the table as absent.
      return false;
    } finally {
      close(results, select);
    }
    return true;
  } // check(Connection)

  /**
   * Callers cast each key to String, so inner maps must use String keys. Null inner maps
   * contribute nothing.
   */
  private Set extractInnerKeySet(Map pMap) {
    Set ret = new HashSet();
    for (Iterator i = pMap.values().iterator(); i.hasNext();) {
      Map map = (Map)i.next();
      if (map != null) {
        ret.addAll(map.keySet());
      }
    }
    return ret;
  }

  // predefined GSAPropertyDescriptor used for generate SQLParameter of
  // correct type
  static final GSAPropertyDescriptor MULTI_PROPERTY =
    new GSAPropertyDescriptor();
  static {
    int jdbcType = GSAPropertyDescriptor.DATA_TYPE_JDBC[GSAPropertyDescriptor.MAP];
    MULTI_PROPERTY.setJDBCTypes (new int[] {jdbcType});
    MULTI_PROPERTY.setIdProperty(false);
  }
}
