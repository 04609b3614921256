/*
 * Shows a roster whose values are maps as an admin table, with one column for each key found in
 * any inner map. getColumns gathers those keys and makes each into a column through
 * createColumnDefinitionForKey. Because shouldSortColumns returns true, the base servlet sorts
 * these columns by display name and then asks each one to render its cell in every row.
 */
package atg.service.roster;

import atg.nucleus.Nucleus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapRosterAdminServlet<T, S extends Roster<T>, K, KM, VM> extends RosterAdminServlet<T, S, K, Map<KM, VM>> {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/roster/MapRosterAdminServlet.java#1 $";

  public MapRosterAdminServlet(S pService, Nucleus pNucleus) {
    super(pService, pNucleus);
  }

  @Override
  protected List<RosterAdminServlet<T, S, K, Map<KM, VM>>.ColumnDefinition> getColumns(Map<K, Map<KM, VM>> pMap) {
    // A set makes a key shared by many rows produce only one column. A key found in just one row's
    // map still gets a column for every row.
    Set<KM> setKeys = new HashSet<KM>();
    for (Map<KM, VM> mapInner : pMap.values()) {
      setKeys.addAll(mapInner.keySet());
    }

    List<RosterAdminServlet<T, S, K, Map<KM, VM>>.ColumnDefinition> result = new ArrayList<RosterAdminServlet<T, S, K, Map<KM, VM>>.ColumnDefinition>(setKeys.size());
    for (KM keyCur : setKeys) {
      result.add(createColumnDefinitionForKey(keyCur));
    }

    return result;
  }

  protected RosterAdminServlet<T, S, K, Map<KM, VM>>.ColumnDefinition createColumnDefinitionForKey(KM pKey) {
    return new InnerMapKeyColumnDefinition(pKey.toString(), pKey);
  }

  public class InnerMapKeyColumnDefinition extends RosterAdminServlet<T, S, K, Map<KM, VM>>.ColumnDefinition {
    KM mInnerMapKey;
    public InnerMapKeyColumnDefinition(String pColumnName, KM pInnerMapKey) {
      super(pColumnName);
      mInnerMapKey = pInnerMapKey;
    }

    @Override
    public String renderColumnValue(K pKey, Map<KM, VM> pValue) {
      Object value = pValue.get(mInnerMapKey);
      // A collection value is joined with ", ", so a list of a and b shows as "a, b", and an empty
      // collection gives an empty cell.
      if (value instanceof Collection) {
        StringBuilder strbuf = new StringBuilder();

        Collection<?> coll = (Collection<?>)value;
        for (Object objCur : coll) {
          if (strbuf.length() != 0)  {
            strbuf.append(", ");
          }
          strbuf.append(objCur);
        }
        return strbuf.toString();
      }
      // A key missing from this row's map yields null, which is shown as "null".
      return "" + value;
    }
  }

  @Override
  public boolean shouldSortColumns() {
    return true;
  }

}
