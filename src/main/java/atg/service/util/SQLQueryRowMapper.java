package atg.service.util;

import atg.beans.MapPropertyMapper;
import atg.beans.PropertyNotFoundException;

import java.util.Map;

/**
 * Reads the columns of a row of SQLQueryResults as properties. The row holds its columns under
 * upper-case names, so a property is looked up by its upper-case name, whatever case a page
 * uses.
 */
public class SQLQueryRowMapper extends MapPropertyMapper {

  /**
   * Returns a column's value.
   * @param pBean the row
   * @param pPropertyName the column name, in any case
   * @return the value
   * @exception PropertyNotFoundException if the row is not a map
   */
  @Override
  public Object getPropertyValue(Object pBean, String pPropertyName)
    throws PropertyNotFoundException
  {
    if (pBean instanceof Map && pPropertyName != null) {
      Map row = (Map) pBean;
      String upper = pPropertyName.toUpperCase();
      if (row.containsKey(upper))
        return row.get(upper);
    }
    return super.getPropertyValue(pBean, pPropertyName);
  }
}
