/*
 * Holds one column's definition as a mutable bean, with defaults set in its field initialisers,
 * which CreateTableDroplet reads to build a ColumnDeclaration; it does no checking of its own.
 */
package atg.servlet.jdbcbrowser;

import java.sql.Types;

public class CreateTableColumnRequest {
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/jdbcbrowser/CreateTableColumnRequest.java#3 $$Change: 1174377 $";

    //-----------------------------
    public CreateTableColumnRequest getRequest() { return this; }

    //-----------------------------
    String name = "";
    /**
     * The default name is empty, and CreateTableDroplet skips any column whose name is null or
     * empty, so unfilled entries in a column array add nothing to the table.
     */
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    //-----------------------------
    int type = Types.VARCHAR;
    /**
     * Holds a java.sql.Types code, VARCHAR by default, which is passed together with the size to
     * ColumnDeclaration.
     */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    //-----------------------------
    int size = 40;
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }

    //-----------------------------
    boolean nullable = true;
    /**
     * Defaults to true; CreateTableDroplet calls withNull when this is true and withNotNull
     * otherwise.
     */
    public boolean getNullable() { return nullable; }
    public void setNullable(boolean nullable) { this.nullable = nullable; }

    //-----------------------------
    boolean unique = false;
    public boolean getUnique() { return unique; }
    public void setUnique(boolean unique) { this.unique = unique; }

    //-----------------------------
    boolean primaryKey = false;
    public boolean getPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    //-----------------------------
    String otherConstraints = "";
    /**
     * Passed on as additional constraints only when it is non-null and non-empty.
     */
    public String getOtherConstraints() { return otherConstraints; }
    public void setOtherConstraints(String otherConstraints) {
        this.otherConstraints = otherConstraints;
    }

}
