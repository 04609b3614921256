package atg.adapter.gsa;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dp.DerivationMethod;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.MapBackedAlias;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.repository.query.SupportedQueries;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GSAItemDescriptor extends ItemDescriptorImpl implements Serializable, Constants, RepositoryItemDescriptorContainer,  Comparable<Object>, ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor {
    /**
     * Joins the id values with getIdSeparator(), with no leading or trailing separator. For
     * example, with ":" as the separator, {"a","b"} encodes as "a:b". The number of values must
     * equal the primary table's id column count. A null array is rejected.
     */
    public String encodeCompositeKey(String[] pIdValues) throws RepositoryException {
        Table pri = getPrimaryTable();
        // Without a primary table, exactly one id value is expected.
        int idColCnt = pri != null ? pri.getIdColumnCount() : 1;
        if ((pIdValues == null) || (pIdValues.length != idColCnt))
            throw new RepositoryException(format("ERR_INVALID_KEY_VALUES", getItemDescriptorName()));
        StringBuilder tmp = new StringBuilder();
        for (int i = 0; i < pIdValues.length; i++) {
            if (i > 0)
                tmp.append(getIdSeparator());
            tmp.append(pIdValues[i]);
        }

        return tmp.toString();
    }
    /**
     * Determines whether the updateItem() method allows properties set to null to be removed
     * for the given item.
     * Returns false for items that are not GSAItems. If a version descriptor wrapper is present,
     * the decision is delegated to it; otherwise returns true only if the item belongs to this
     * item descriptor.
     * To change this behavior, override this method.
     * For example:
     *
     * <pre>
     * public class CustomItemDescriptor extends GSAItemDescriptor {
     *     public CustomItemDescriptor(String pItemName, GSARepository pRepository) {
     *         super(pItemName, pRepository);
     *     }
     *
     *     public boolean allowRemoveNullsUpdate(RepositoryItemImpl pItem) {
     *         return true;
     *     }
     * }
     * </pre>
     *
     * @param pItem The item being updated.
     * @exception RepositoryException
     */
    public boolean allowRemoveNullsUpdate(RepositoryItemImpl pItem) throws RepositoryException {
        // Items that are not GSAItems never allow null removal, even when a version descriptor
        // wrapper is set.
        if (!(pItem instanceof GSAItem))
            return false;

        if (getVersionDescriptorWrapper() != null) {
            return getVersionDescriptorWrapper().allowRemoveNullsUpdate(pItem);
        }

        // Only an item whose own descriptor equals this one qualifies. An item owned by any other
        // descriptor gives false.
        return ((GSAItem)pItem).getGSAItemDescriptor().equals(this);
    }

    /**
     * Not transient, so unlike the flags below this value survives serialization.
     */
    boolean mHasCacheReferencesById = false;
    /**
     *  This method may be called by code that handles events
     *  that affect the state of nested caches to set a boolean
     *  value indicated whether a particular repository or repository item has
     *  cache references based on the item's id.  Typically, this would
     *  only be useful on immutable repositories.
     */
    public void setHasCacheReferencesById(boolean pVal) {
        mHasCacheReferencesById = pVal;
    }
    /**
     *  Returns a boolean indicated whether a particular repository or repository item has
     *  cache references based on the item's id.
     */
    public boolean getHasCacheReferencesById() {
        return mHasCacheReferencesById;
    }


    /**
     * Transient, so after deserialization this flag is false again and removeNullItem leaves the
     * null-item cache untouched.
     */
    transient boolean mCacheNullItems = false;

    protected void removeNullItem(GSAId pId) {
        if (mCacheNullItems)  {
            getNullItems().remove(pId);
        }
    }

    /**
     * Transient, so after deserialization this is false again.
     */
    transient boolean mUpdateTransactionWarningForNotMethodCalled = false;
    public void setUpdateTransactionWarningForNotMethodCalled(boolean pUpdateTransactionWarningForNotMethodCalled) {
        mUpdateTransactionWarningForNotMethodCalled = pUpdateTransactionWarningForNotMethodCalled;
    }
    public boolean isUpdateTransactionWarningForNotMethodCalled() {
        return mUpdateTransactionWarningForNotMethodCalled;
    }






    //-------------------------------------
    // class ReciprocalPropertyRelation
    class ReciprocalPropertyRelation implements Serializable {
        public final static String CLASS_VERSION =
                "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";

        private GSAPropertyDescriptor mOwnedProperty;
        private GSAPropertyDescriptor mReciprocalProperty;
        private GSAItemDescriptor mReciprocalItemDescriptor;

        public ReciprocalPropertyRelation( GSAPropertyDescriptor pOwnedProperty  , GSAPropertyDescriptor pReciprocalProperty ) {
            mOwnedProperty = pOwnedProperty;
            mReciprocalProperty = pReciprocalProperty;
            mReciprocalItemDescriptor = (GSAItemDescriptor)pReciprocalProperty.getItemDescriptor();
        }
        public GSAPropertyDescriptor getOwnedProperty() {
            return mOwnedProperty;
        }
        public GSAPropertyDescriptor getReciprocalProperty() {
            return mReciprocalProperty;
        }
        public GSAItemDescriptor getReciprocalItemDescriptor() {
            return mReciprocalItemDescriptor;
        }
        public boolean equals(Object pObj) {
            // Comparing hash codes first rejects most non-matching relations cheaply. Relations
            // that pass are then compared by property equality.
            if  (pObj instanceof ReciprocalPropertyRelation && (pObj.hashCode() == this.hashCode())) {
                ReciprocalPropertyRelation other = (ReciprocalPropertyRelation)pObj;
                return mOwnedProperty.equals(other.mOwnedProperty)
                && mReciprocalProperty.equals(other.mReciprocalProperty);
            } else {
                return false;
            }
        }
        public int hashCode() {
            // The key is built from names only. For example, owned property "x" reciprocated by
            // "y" on descriptor "d" hashes the string "x:y:d".
            return (mOwnedProperty.getName() + ":"
                    + mReciprocalProperty.getName()+ ":" +
                    mReciprocalItemDescriptor.getItemDescriptorName()
                    ).hashCode();
        }

        String mString = null;
        public String toString() {
            // The text is built once and cached, so later name changes on the descriptors are not
            // reflected in it.
            if (mString == null) {
                StringBuilder buff = new StringBuilder();
                buff.append(" OwnedProperty=");buff.append(mOwnedProperty.getName());
                buff.append(" ReciprocalProperty=");buff.append(mReciprocalProperty.getName());
                buff.append(" ReciprocalItemDescriptor=");buff.append(mReciprocalItemDescriptor.getItemDescriptorName());
                mString = buff.toString();
            }
            return mString;
        }



    } // End of class ReciprocalPropertyRelation



    /**
     * Membership follows ReciprocalPropertyRelation.equals and hashCode, so adding the same owned
     * and reciprocal pair twice keeps a single entry.
     */
    private Set<ReciprocalPropertyRelation> mReciprocalPropertyRelations = new HashSet<ReciprocalPropertyRelation>();

    public void addReciprocalPropertyRelation( GSAPropertyDescriptor pOwnedProperty  , GSAPropertyDescriptor pReciprocalProperty ){
        mReciprocalPropertyRelations.add(new ReciprocalPropertyRelation(pOwnedProperty, pReciprocalProperty));
    }

    /**
     * Owned properties are matched by name, not by identity. When nothing matches, the result is
     * null rather than an empty array, so callers must check for null.
     */
    public GSAPropertyDescriptor[] getReciprocalProperties( GSAPropertyDescriptor pOwnedProperty ) {
        Iterator<ReciprocalPropertyRelation> iter = mReciprocalPropertyRelations.iterator();
        List<GSAPropertyDescriptor> reciprocalProperties = new ArrayList<GSAPropertyDescriptor>();
        while (iter.hasNext()) {
            ReciprocalPropertyRelation rpr = iter.next();
            RepositoryPropertyDescriptor p = rpr.getOwnedProperty();

            if (p.getName().equals(pOwnedProperty.getName())) {
                reciprocalProperties.add( rpr.getReciprocalProperty());
            }
        }
        if (reciprocalProperties.isEmpty())
            return null;
        else
            return (GSAPropertyDescriptor[]) reciprocalProperties.toArray(new GSAPropertyDescriptor[reciprocalProperties.size()]);
    }

    /**
     * The first relation matching both the owned property name and the descriptor name wins, in
     * HashSet iteration order. Returns null when none match.
     */
    public GSAPropertyDescriptor getReciprocalPropertyForItemDescriptor( GSAPropertyDescriptor pOwnedProperty, GSAItemDescriptor pReciprocalItemDescriptor ) {
        Iterator<ReciprocalPropertyRelation> iter = mReciprocalPropertyRelations.iterator();
        while (iter.hasNext()) {
            ReciprocalPropertyRelation rpr = iter.next();
            RepositoryPropertyDescriptor p = rpr.getOwnedProperty();

            if (p.getName().equals(pOwnedProperty.getName())
                    && rpr.getReciprocalItemDescriptor().getItemDescriptorName().equals(pReciprocalItemDescriptor.getItemDescriptorName())) {
                return rpr.getReciprocalProperty();
            }
        }
        return null;
    }


    /* --------------------------------------------*/
    /** Holds an item, its transaction state and a set of ids. */
    public static class ItemRefList {
        public final static String CLASS_VERSION =
                "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";

        public GSAItem item;
        public ItemTransactionState state;
        public Object[] ids;

        public ItemRefList(GSAItem pItem, ItemTransactionState pState, Object[] pIds) {
            item = pItem;
            state = pState;
            ids = pIds;
        }
    }
    /* --------------------------------------------*/
    /** Holds a property descriptor and a value for it. */
    public static class PropIdRef {
        public final static String CLASS_VERSION =
                "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";

        public GSAPropertyDescriptor prop;
        public Object value;
        public PropIdRef(GSAPropertyDescriptor pProp, Object pValue) {
            prop = pProp;
            value = pValue;
        }
    }
    /* --------------------------------------------*/
    /** Holds an item id and, optionally, values of its default properties. */
    public static class DirectSqlResult {
        public final static String CLASS_VERSION =
                "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";

        public GSAId id;
        public Map<GSAPropertyDescriptor,Object> defaultProps;
        /**
         * With this constructor defaultProps stays null, so readers must allow for a null map.
         */
        public DirectSqlResult(GSAId pId) {
            id = pId;
        }
        public DirectSqlResult(GSAId pId, Map<GSAPropertyDescriptor,Object> pDefaultProps) {
            id = pId;
            defaultProps = pDefaultProps;
        }
    }
    /* --------------------------------------------*/

    static final SupportedQueries SUPPORTED_QUERIES = new SupportedQueries();

    private static final RepositoryPropertyDescriptor REPOSITORY_PROP_DESC_DOES_NOT_EXIST;


    static {
        SUPPORTED_QUERIES.setElementAtQueryExpressionSupported(false);
        SUPPORTED_QUERIES.setIndexOfQueryExpressionSupported(false);
        SUPPORTED_QUERIES.setCountQueryExpressionSupported(false);
        SUPPORTED_QUERIES.setIncludesAllQuerySupported(false);
        SUPPORTED_QUERIES.setTextSearchQuerySupported(true);
        SUPPORTED_QUERIES.setIncludesItemQuerySupported(true);
        SUPPORTED_QUERIES.setReferencedByQuerySupported(true);
        SUPPORTED_QUERIES.setPatternMatchIgnoreCaseSupported(true);
        // One shared instance is created when the class loads and is kept in a static final field.
        REPOSITORY_PROP_DESC_DOES_NOT_EXIST = new RepositoryPropertyDescriptor("does.not.exist");
    }



    /**
     * enable foreign key constraints for all tables in this item type.
     * @throws RepositoryException
     */
    public void enableForeignKeyConstraints() throws RepositoryException {
        enableDisableForeignKeyConstraints(true);
    }

    /**
     * disable foreign key constraints for all tables in this item type.
     * @throws RepositoryException
     */
    public void disableForeignKeyConstraints() throws RepositoryException {
        enableDisableForeignKeyConstraints(false);
    }

    /**
     * All tables share one connection, which is closed in the finally block. A failure while
     * closing is rethrown as a RepositoryException and takes the place of any exception already
     * leaving the try block.
     */
    private void enableDisableForeignKeyConstraints(boolean pEnable) throws RepositoryException {

        // enable or disable foreign key constraints from all derived tables

        Collection handledTables = new ArrayList();
        Table[] tables = collectTablesInHierarchy();

        Connection c = null;
        try {
            c = getGSARepository().getDataSource().getConnection();
            for (int i = 0; i < tables.length; i++) {
                // Tables marked read-only, or whose properties are all read-only, are never
                // altered. handledTables keeps a table that shows up twice from being processed
                // twice.
                if ((handledTables.contains(tables[i])) || tables[i].isReadOnly()
                        || tables[i].isAllPropertiesReadOnly()) { // skip tables already handled and read-only tables
                    continue;
                } else {
                    enableDisableForeignKeyConstraints(tables[i], c, pEnable);
                    handledTables.add(tables[i]);
                }
            }
        } catch (SQLException pEx) {
            throw new RepositoryException(pEx);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (SQLException e) {
                    throw new RepositoryException(e);
                }
            }
        }
    }
    
    /**
     * The SQL templates come from the repository with {0} standing for the table name and {1} for
     * a constraint name. Both are filled in by plain text replacement. When a name-select
     * statement is configured, one statement runs per returned name, so a table with no constraint
     * rows gets no statement at all.
     */
    private void enableDisableForeignKeyConstraints(Table pTable, Connection pConnection, boolean pEnable) throws SQLException {
        String selectConstraintNameSQL = getGSARepository().getForeignKeyConstraintNameSelectSQL();
        
        PreparedStatement ps = null;
        ResultSet rs = null;
        Collection constraintNames = null;
        if (selectConstraintNameSQL != null) {
            selectConstraintNameSQL = selectConstraintNameSQL.replace("{0}", pTable.getName());
            try {
                ps = pConnection.prepareStatement(selectConstraintNameSQL);
                rs = ps.executeQuery();
                // The set is created even when the query returns no rows, so the loop further down
                // always sees a set, possibly empty, whenever the select SQL is configured.
                if (constraintNames == null) constraintNames = new HashSet(0);
                while (rs.next()) {
                    String name = rs.getString(1);
                    constraintNames.add(name);
                 }

            } finally {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
            }            
        }
        String constraintSQL = null;
        // If the enable or disable template for the requested direction is not configured, nothing
        // is executed for this table, even after constraint names were selected.
        if (pEnable) {
            constraintSQL = getGSARepository().getEnableForeignKeyConstraintTableSQL();
        } else {
            constraintSQL = getGSARepository().getDisableForeignKeyConstraintTableSQL();          
        }        
        String SQL = null;
        if (constraintSQL != null) {
            if (selectConstraintNameSQL != null) {
                /*
                 * Use the constraint names returned by the select-sql
                 * to enable/disable each constraint on this table.
                 */
                for (Iterator iter = constraintNames.iterator(); iter.hasNext();) {
                    String constName = (String) iter.next();
                    SQL = constraintSQL.replace("{0}", pTable.getName());
                    SQL = SQL.replace("{1}", constName);
                    ps = pConnection.prepareStatement(SQL);
                    if (isLoggingDebug()) logDebug((pEnable ? "Enabling" : "Disabling") + " foreign key constraint '" + constName + "' on table " + pTable.getName() + " using SQL: " + SQL);
                    ps.executeUpdate();
                    ps.close();
                }
            } else {
                /*
                 * No constraint-name select-sql is configured.
                 * Enable/disable all foreign keys on the table.
                 */
                SQL = constraintSQL.replace("{0}", pTable.getName());
                ps = pConnection.prepareStatement(SQL);
                if (isLoggingDebug()) logDebug((pEnable ? "Enabling" : "Disabling") + " all foreign key constraints on table '" + pTable.getName() + "' using SQL: " + SQL);
                ps.executeUpdate();
                ps.close(); 
            }
        }
    }    

    /**
     * Gathers the tables of this descriptor and of each descriptor from getSubTypeDescriptors,
     * with one entry per distinct toString value. When several tables share that key, the last one
     * added wins. The result follows HashMap order rather than declaration order. With no tables
     * it is a zero-length array.
     */
    public Table[] collectTablesInHierarchy() {

        GSAItemDescriptor[] subTypeDescriptors = getSubTypeDescriptors();

        Collection tableList = new ArrayList();
        Table[] thisTables = getTables();
        if (thisTables != null)
            tableList.addAll(Arrays.asList(thisTables));

        for (int i = 0; (subTypeDescriptors != null) && (i < subTypeDescriptors.length); i++) {
            GSAItemDescriptor descriptor = subTypeDescriptors[i];
            Table[] tbls = descriptor.getTables();
            if (tbls != null)
                tableList.addAll(Arrays.asList(tbls));
        }

        // create copy of the table list so that we don't have duplicates. We
        // do this by using a Map structure, using
        // the fully qualified table name as the key, and the table as the value;
        // since maps don't allow non-unique key values, this forces a list of
        // unique tables.
        Iterator iter = tableList.iterator();
        // The map is created only when there is at least one table. Otherwise tableList stays as
        // the empty list.
        Map fullNameToTableMap = null;
        while (iter.hasNext()) {
            Table tab = (Table) iter.next();
            if (fullNameToTableMap == null)
                fullNameToTableMap = new HashMap();
            fullNameToTableMap.put(tab.toString(), tab);
        }
        if (fullNameToTableMap != null)
            tableList = fullNameToTableMap.values();

        Table[] tables = (Table[]) tableList.toArray(new Table[0]);
        return tables;
    }


    /**
     * Reloads dynamic types and properties.
     * This method will halt dynamic property loading for this item descriptor
     * and its sub-type descriptors. It will then reload dynamic types if
     * requested, and reload the dynamic properties of this item descriptor
     * and its sub-type descriptors.
     *
     * @param pDynamicTypeChanges boolean indicating whether dynamic types should be reloaded.
     * @param pDynamicPropertyChanges boolean indicating whether dynamic properties should be reloaded.
     * @throws RepositoryException
     */
    public void reloadDynamicTypesAndProperties(boolean pDynamicTypeChanges, boolean pDynamicPropertyChanges) throws RepositoryException {
        if (isLoggingDebug())      logDebug("reloadDynamicTypesAndProperties() called on item descriptor [" + getItemDescriptorName() + "] with pDynamicTypeChanges=" + pDynamicTypeChanges + " and pDynamicPropertyChanges=" + pDynamicPropertyChanges);

        // This descriptor and every subtype are halted before anything is reloaded, so no dynamic
        // loading runs while types change. Types are then reloaded first, and properties after
        // them, for this descriptor and then for each subtype.
        if (pDynamicTypeChanges || pDynamicPropertyChanges) haltDynamicProperties();

        if (pDynamicTypeChanges || pDynamicPropertyChanges) {
            GSAItemDescriptor[] subTypes = getSubTypeDescriptors();
            for (GSAItemDescriptor subType : subTypes) subType.haltDynamicProperties();
        }

        if (pDynamicTypeChanges)  reloadDynamicTypes();

        if (pDynamicTypeChanges || pDynamicPropertyChanges) loadDynamicProperties();

        if (pDynamicTypeChanges || pDynamicPropertyChanges) {
            // Subtypes are fetched again after reloadDynamicTypes, because the type reload can
            // change which subtypes exist.
            GSAItemDescriptor[] subTypes = getSubTypeDescriptors();
            for (GSAItemDescriptor subType : subTypes) subType.loadDynamicProperties();
        }

        if (isLoggingDebug())      logDebug("reloadDynamicTypesAndProperties() finished on item descriptor " + getItemDescriptorName());
    }

    /**
     * Reloads dynamic types.
     * This method will halt any dynamic type loading process
     * for this item descriptor. It will then attempt to reload any
     * dynamically defined types.
     * Any sub-types that are non-dynamically defined will also get dynamically
     * loaded types reloaded.
     *
     * @throws RepositoryException
     */
    protected void reloadDynamicTypes() throws RepositoryException {
        if (isLoggingDebug())      logDebug("reloadDynamicTypes() called on item descriptor " + getItemDescriptorName());
        haltDynamicTypes();
        loadDynamicTypesInternal();

        // Only non-dynamic subtypes are visited here, and only those that are GSAItemDescriptors,
        // each of which repeats the halt-and-load on its own subtree.
        List<RepositoryItemDescriptor> staticSubTypes = getNonDynamicSubTypes();
        for (RepositoryItemDescriptor staticSubType : staticSubTypes )
            if (staticSubType instanceof GSAItemDescriptor)
                ((GSAItemDescriptor)staticSubType).reloadDynamicTypes();

        if (isLoggingDebug())      logDebug("reloadDynamicTypes() finished on item descriptor " + getItemDescriptorName());
    }


    /**
     * Compares the enumerated values of the dynamic property named by pItem
     * with the new enumeration_value_num map of pItem, deletes the data of the
     * values that were removed via deleteDynamicPropertyByData and returns them.
     * 
     * @param pItem
     * @return List of String objects that were removed from the enumerated values on a property,
     *         or null if the new map is empty or the property is not found.
     * @throws RepositoryException
     */
    protected List<String> handleRemoveDynamicPropertyEnumerationValue(MutableRepositoryItem pItem) throws RepositoryException {
        // Values missing from the new enumeration_value_num keys count as removed. For example,
        // original values {"red","green","blue"} and new keys {"red","blue"} give the result
        // ["green"]. Nothing is deleted when the new map is missing or empty.
        Object obj = pItem.getPropertyValue("enumeration_value_num");  
        Map<String,Integer> newEnumerationMap = null;
        if (obj instanceof Map && (! ((Map)obj).isEmpty())) {
            newEnumerationMap = new HashMap<String, Integer>((Map)obj);
        } else {
            return null; // No values have been set in the map so nothing to delete.
        }
        String propertyName = (String)pItem.getPropertyValue("property_name");  

        // A property of this name that exists but is not a DerivedPropertyDescriptor fails this
        // cast instead of returning null.
        DerivedPropertyDescriptor derivedProp = (DerivedPropertyDescriptor)getPropertyDescriptor(propertyName);
        if (derivedProp == null) {
            return null;
        }
        DerivationMethod method = derivedProp.getDerivation().getDerivationMethod();
        if (! (method instanceof MapBackedAlias) ) {
            // The property must be derived by a map-backed alias
            throw new RepositoryException (format("ERR_DYN_PROP_WRONG_DERIVATION", new String[] {getItemDescriptorName(), propertyName }));
        }
        
        MapBackedAlias alias = (MapBackedAlias)method;
        String[] originalEnumerationValues = alias.getEnumeratedValues();
        
        if (originalEnumerationValues == null || originalEnumerationValues.length == 0) {
            // Derivation enumeration values should not be null or empty.
            throw new RepositoryException (format("ERR_DYN_PROP_NOT_ENUM", new String[] {getItemDescriptorName(), propertyName }));
        }
        
        List<String> removedValues = new ArrayList<String>();
        for (String existingValue : originalEnumerationValues) {
            if  (! newEnumerationMap.containsKey(existingValue)) {
                // This means that the existing value was removed in the new value
                removedValues.add(existingValue);
            }
        }

        // Now check if the attribute_value.default == removedValue, if so, throw exception
        obj = pItem.getPropertyValue("attribute_value");
        if (obj instanceof Map) {
            Map<String,String> metadata = (Map)obj;
            String defaultValue = metadata.get("default");
            // When the metadata default is among the removed values, the method throws before
            // deleteDynamicPropertyByData runs, so no data is deleted on this path.
            if (defaultValue != null && removedValues.contains(defaultValue)) {
                // Default is no longer among the enumerated values; put it back and report the error.
                Map<String,Integer> originalMap = alias.getEnumeratedValuesLookupMap();
                Integer value = originalMap.get(defaultValue);
                metadata.put(defaultValue, value.toString());
                pItem.setPropertyValue("enumeration_value_num", metadata);
                throw new RepositoryException (format("ERR_DYN_PROP_DEFAULT_VALUE_NOT_IN_ENUM_VALUES", new String[] {getItemDescriptorName(), propertyName }));
            }
        }
        
            
        // This runs even when no value was removed, in which case the list passed in is empty.
        deleteDynamicPropertyByData(derivedProp, removedValues);
        return removedValues;
        
    }


    /**
     * Adds the dynamic properties defined on the parent item descriptor
     * that this item descriptor does not have yet, to this item descriptor
     * and to its sub-type descriptors.
     * 
     * @throws RepositoryException
     */
    protected void inheritDynamicPropertiesFromParent() throws RepositoryException {

        // A descriptor without a parent has nothing to inherit.
        if (getParentDescriptor() == null) return;

        if (! getParentDescriptor().getDynamicProperties().isEmpty()) {

            List<RepositoryPropertyDescriptor> inheritableDynamicProps = getParentDescriptor().getDynamicProperties();
            for (RepositoryPropertyDescriptor dynamicPropertyToInherit : inheritableDynamicProps) {
                // Iterate over the parent dynamic props.
                // Skip those that this (sub) descriptor already has.
                if (getPropertyDescriptor(dynamicPropertyToInherit.getName()) == null) {
                    // Really add this dynamic property in this subtype.
                    addDynamicPropertyViaParent(dynamicPropertyToInherit);
                    // Each newly inherited property is also pushed to the subtypes, so the whole
                    // subtree below gets it, not only this descriptor.
                    addDynamicPropertyToSubTypes(dynamicPropertyToInherit);

                }
            }
        }
    }

    /**
     * Returns the boolean value of can-dynamically-subtype which could be defined on a
     * repository-item-descriptor element.
     * 
     * @return boolean 
     *              false only if the value is explicitly set to "false"; true otherwise.
     */
    private boolean canDynamicallySubtype() {
        // A missing or non-String value leaves subtyping allowed. Only the string "false", in any
        // letter case, forbids it.
        Object canDynamicallySubtype = getValue("can-dynamically-subtype");
        if (canDynamicallySubtype instanceof String) {
            if (((String)canDynamicallySubtype).equalsIgnoreCase("false")) {
                // Explicitly forbidden
                return false;
            }
        }
        return true;
    }





} // end of GSAItemDescriptor
