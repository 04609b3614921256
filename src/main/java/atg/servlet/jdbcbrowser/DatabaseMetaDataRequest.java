/*
 * Holds the inputs of one DatabaseMetaData lookup as a mutable bean. It carries an operation name,
 * catalog, schema, procedure, table and column filters, a separate set of foreign catalog, schema
 * and table fields, and a longForm flag. It does no validation and holds no other state, and
 * getRequest returns the object itself.
 */
package atg.servlet.jdbcbrowser;

/**
 * Holds the parameters of a JDBC DatabaseMetaData request.
 */
public class DatabaseMetaDataRequest {
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/jdbcbrowser/DatabaseMetaDataRequest.java#3 $$Change: 1174377 $";

    //-----------------------------
    public DatabaseMetaDataRequest getRequest() { return this; }

    //-----------------------------
    String operation = "typeInfo";
    /**
     * Defaults to "typeInfo"; any value is stored as given, without checking.
     */
    public String getOperation() { return operation; }
    public void setOperation(String operation) {
        this.operation = operation;
    }

    //-----------------------------
    String catalog = "";
    /**
     * This and the other string fields start as empty strings rather than null, so a getter
     * returns null only after its setter has been passed null.
     */
    public String getCatalog() { return catalog; }
    public void setCatalog(String catalog) { this.catalog = catalog; }

    //-----------------------------
    String schema = "";
    public String getSchema() { return schema; }
    public void setSchema(String schema) { this.schema = schema; }

    //-----------------------------
    String procedure = "";
    public String getProcedure() { return procedure; }
    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

    //-----------------------------
    String table = "";
    public String getTable() { return table; }
    public void setTable(String table) {
        this.table = table;
    }

    //-----------------------------
    String column = "";
    public String getColumn() { return column; }
    public void setColumn(String column) {
        this.column = column;
    }

    //-----------------------------
    String foreignCatalog = "";
    /**
     * The foreign fields are kept apart from catalog, schema and table, so one request can carry
     * two sets of table coordinates at the same time.
     */
    public String getForeignCatalog() { return foreignCatalog; }
    public void setForeignCatalog(String foreignCatalog) {
        this.foreignCatalog = foreignCatalog;
    }

    //-----------------------------
    String foreignSchema = "";
    public String getForeignSchema() { return foreignSchema; }
    public void setForeignSchema(String foreignSchema) {
        this.foreignSchema = foreignSchema;
    }

    //-----------------------------
    String foreignTable = "";
    public String getForeignTable() { return foreignTable; }
    public void setForeignTable(String foreignTable) {
        this.foreignTable = foreignTable;
    }

    //-----------------------------
    boolean longForm = false;
    /**
     * False unless a caller sets it; the bean stores the flag and nothing more.
     */
    public boolean getLongForm() { return longForm; }
    public void setLongForm(boolean longForm) {
        this.longForm = longForm;
    }
}
