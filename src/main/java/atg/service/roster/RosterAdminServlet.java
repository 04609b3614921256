package atg.service.roster;

import atg.core.util.ResourceUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class displays the contents of a Roster.  It contains a main table that displays the first column, which is the name,
 * and one further column for each ColumnDefinition returned by getColumns.
 */
public class RosterAdminServlet<T, S extends Roster<T>, K, V> extends ServiceAdminServlet<S> {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/roster/RosterAdminServlet.java#1 $";

  /**
   * The preferred name of a column for the keys of the domain.
   */
  public static final String NAME_RESOURCE_KEY = "RosterAdminServlet.nameColumnName";

  /**
   * The preferred name of a column for the values.
   */
  public static final String VALUE_RESOURCE_KEY = "RosterAdminServlet.valueColumnName";

  /**
   * The preferred header name for the servlet.
   */
  public static final String HEADER_RESOURCE_KEY = "RosterAdminServlet.headerName";


  /**
   * Reference to the resources from the relevant ResourceBundle.
   */
  static final ResourceBundle sResources =
    ResourceUtils.getBundle("atg.service.roster.Resources");

  /**
   * The name of the column for the key of the domain.
   */
  static final String NAME_COLUMN_NAME = sResources.getString(NAME_RESOURCE_KEY);

  /**
   * The name of the column for the values in the roster.
   */
  static final String VALUE_COLUMN_NAME = sResources.getString(VALUE_RESOURCE_KEY);

  /**
   * The name of the header for the node.
   */
  static final String HEADER_NAME = sResources.getString(HEADER_RESOURCE_KEY);


  public RosterAdminServlet(S pService, Nucleus pNucleus) {
    super(pService, pNucleus);
  }

  @Override
  protected void printAdmin(HttpServletRequest pRequest,
      HttpServletResponse pResponse,
      ServletOutputStream pOut)
  throws ServletException, IOException {
    pOut.println("<h2>" + getAdminHeaderName() + "</h2>");
    pOut.println("<table>");
    try {
      Map<K, V> mapTable = getTableMap();

      List<ColumnDefinition> columns = getColumns(mapTable);

      // Sorts in place, so getColumns must return a mutable list. String.compareTo is
      // case-sensitive, so "Zeta" sorts before "alpha".
      if (shouldSortColumns()) {
        Collections.sort(columns, new Comparator<ColumnDefinition>() {
          public boolean equals(ColumnDefinition pOne, ColumnDefinition pTwo) {
            return pOne.equals(pTwo);
          }
          @Override
          public int compare(ColumnDefinition pOne, ColumnDefinition pTwo) {
            return pOne.getDisplayName().compareTo(pTwo.getDisplayName());
          }
        });
      }

      pOut.println("<tr>");
      pOut.println("<th>" + getNameColumnName() + "</th>");
      for (ColumnDefinition columnCur : columns) {
        pOut.println("<th>" + columnCur.getDisplayName() + "</th>");
      }
      pOut.println("</tr>");

      // Rows follow getKeyIterator's order, which by default is the map's keySet order. Override
      // that method to order the rows.
      Iterator<K> iterKeys = getKeyIterator(mapTable);

      int rowCount = 0;
      while (iterKeys.hasNext()) {
        K keyCur = iterKeys.next();
        // The value is looked up again for each key. A key returned by an overridden iterator but
        // missing from the map gets a null value.
        V val = mapTable.get(keyCur);
        // rowCount is post-incremented, so the first row is "even" (0), the second "odd" (1), and
        // so on.
        pOut.print("<tr class=\"" + ((rowCount++ % 2 == 0) ? "even" : "odd") + "\">");
        pOut.println("<td>" + renderNameColumnValue(keyCur, val) + "</td>");
        for (ColumnDefinition columnCur : columns) {
          pOut.println("<td>" + columnCur.renderColumnValue(keyCur, val) + "</td>");
        }
        pOut.println("</tr>");
      }
      pOut.println("</table>");
    } catch (RosterException e) {
      // The roster failure becomes a ServletException with the cause kept.
      throw new ServletException(e);
    }
  }

  protected Map<K,V> getTableMap() throws RosterException {
    // The raw cast makes this an unchecked conversion of a Map keyed by String names. Subclasses
    // whose K or V differ from the roster's String and T must override this method.
    return ((Roster) getService()).getItems();
  }

  protected String getNameColumnName() {
    return NAME_COLUMN_NAME;
  }

  /**
   * By default there is one value column. Overrides must return a mutable list when
   * shouldSortColumns is true.
   */
  protected List<ColumnDefinition> getColumns(Map<K,V> pMap) {
    List<ColumnDefinition> listDefs = new ArrayList<ColumnDefinition>();
    listDefs.add(new ColumnDefinitionImpl(VALUE_COLUMN_NAME));
    return listDefs;
  }

  protected String getColumnDisplayName(String pColumnName, int pIndex) {
    return pColumnName;
  }

  protected String renderNameColumnValue(K pKey, V pValue) {
    return pKey + "";
  }

  protected String renderColumnValue(K pKey, V pValue, String pColumnName, int pIndex) {
    if (VALUE_COLUMN_NAME.equals(pColumnName)) {
      return pValue + "";
    }

    return "?";
  }

  protected Iterator<K> getKeyIterator(Map<K,V> pMap) {
    return pMap.keySet().iterator();
  }

  protected String getAdminHeaderName() {
    return HEADER_NAME;
  }

  /**
   * False keeps the columns in the order getColumns returned them.
   */
  protected boolean shouldSortColumns() {
    return false;
  }

  /**
   * Inner class, so every column is tied to one servlet instance. renderColumnValue returns the
   * text for one cell.
   */
  public abstract class ColumnDefinition {
    String mDisplayName;
    public ColumnDefinition(String pDisplayName) { mDisplayName = pDisplayName; }
    public String getDisplayName() { return mDisplayName; }
    public abstract String renderColumnValue(K pKey, V pValue);
  }

  public class ColumnDefinitionImpl extends ColumnDefinition {
    public ColumnDefinitionImpl(String pColumnName) {
      super(pColumnName);
    }

    @Override
    public String renderColumnValue(K pKey, V pValue) {
      // A null value renders as "null".
      return pValue + "";
    }
  }
}
