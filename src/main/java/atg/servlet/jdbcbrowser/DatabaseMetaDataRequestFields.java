/*
 * Decides, for each request, whether one metadata form field applies to the chosen metadata
 * operation, and renders the "display" open parameter only when it does. service reads the
 * "operation" and "fieldName" request parameters and passes them to shouldDisplay, a fixed table
 * that lists, for each field name, the operations that use that field.
 */
package atg.servlet.jdbcbrowser;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

public class DatabaseMetaDataRequestFields extends DynamoServlet {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/jdbcbrowser/DatabaseMetaDataRequestFields.java#3 $$Change: 1174377 $";

    public DatabaseMetaDataRequestFields() {
        super();
    }

    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {
        String operation = pRequest.getParameter("operation");
        String fieldName = pRequest.getParameter("fieldName");

        // If either parameter is absent, nothing is rendered and no error is written.
        if ((operation == null) || (fieldName == null)) {
            return;
        }

        boolean display = shouldDisplay(operation, fieldName);

        if (display) {
            pRequest.serviceParameter("display", pRequest, pResponse);
        }
    }

    /**
     * Matching is exact and case-sensitive. For example, field "procedure" with operation "tables"
     * gives false, and field "table" with operation "crossReference" gives true. Field names not
     * listed fall through to false. Operations "schemas", "catalogs", "tableTypes" and "typeInfo"
     * appear in no list, so no field is shown for them.
     */
    boolean shouldDisplay(String pOperation, String pFieldName) {
        // These are the operations whose DatabaseMetaData call in
        // DatabaseMetaDataTableDroplet.getResultSet takes a catalog and a schema argument, so both
        // fields share one list.
        if ((pFieldName.equals("catalog")) || (pFieldName.equals("schema"))) {
            return ((pOperation.equals("procedures")) || (pOperation.equals("procedureColumns"))
                    || (pOperation.equals("tables")) || (pOperation.equals("columns"))
                    || (pOperation.equals("columnPrivileges"))
                    || (pOperation.equals("tablePrivileges"))
                    || (pOperation.equals("bestRowIdentifier"))
                    || (pOperation.equals("versionColumns"))
                    || (pOperation.equals("primaryKeys"))
                    || (pOperation.equals("importedKeys"))
                    || (pOperation.equals("exportedKeys"))
                    || (pOperation.equals("crossReference"))
                    || (pOperation.equals("indexInfo")));
        }
        if (pFieldName.equals("procedure")) {
            return ((pOperation.equals("procedures")) || (pOperation.equals("procedureColumns")));
        }
        if (pFieldName.equals("column")) {
            return ((pOperation.equals("procedureColumns")) || (pOperation.equals("columns")) || (pOperation
                    .equals("columnPrivileges")));
        }
        if (pFieldName.equals("table")) {
            return ((pOperation.equals("tables")) || (pOperation.equals("columns"))
                    || (pOperation.equals("columnPrivileges"))
                    || (pOperation.equals("tablePrivileges"))
                    || (pOperation.equals("bestRowIdentifier"))
                    || (pOperation.equals("versionColumns"))
                    || (pOperation.equals("primaryKeys"))
                    || (pOperation.equals("importedKeys"))
                    || (pOperation.equals("exportedKeys"))
                    || (pOperation.equals("crossReference")) || (pOperation
                    .equals("indexInfo")));
        }
        // Only crossReference takes a second table, so the foreign fields are shown for that
        // operation alone.
        if ((pFieldName.equals("foreignCatalog")) || (pFieldName.equals("foreignSchema"))
                || (pFieldName.equals("foreignTable"))) {
            return (pOperation.equals("crossReference"));
        }

        return false;
    }
}
