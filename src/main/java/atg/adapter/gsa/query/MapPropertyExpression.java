package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.adapter.gsa.Table;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

/**
 * A property expression through a map property (key lookup): the value stored under one key
 * of the map, read by a sub select of the map's table.
 */
public class MapPropertyExpression extends PropertyExpression {

  /** The expression of the map property. */
  protected PropertyExpression mMapExpression;

  /**
   * Creates the expression of the entry with the given key of the map property expression.
   */
  public MapPropertyExpression(Builder pBuilder, PropertyExpression pMapExpression, String pKey) {
    mBuilder = pBuilder;
    mMapExpression = pMapExpression;
    mParent = pMapExpression.getParent();
    mName = pKey;
    mPropertyDescriptor = new MapPropertyDescriptor(pMapExpression.getPropertyDescriptor(), pKey);
    mScalar = true;
  }

  /** Returns the expression of the map property. */
  public PropertyExpression getMapExpression() {
    return mMapExpression;
  }

  @Override
  public Table getTable() {
    return mMapExpression.getTable();
  }

  @Override
  public boolean isMultiValued() {
    return false;
  }

  @Override
  public String getPath() {
    return mMapExpression.getPath() + "." + mName;
  }

  @Override
  public void generate(SQLQuery pQuery, int pPhase, GSAPropertyDescriptor pPropertyDescriptor, int pIndex) {
    if (pPhase != 2)
      return;
    GSAPropertyDescriptor map = mMapExpression.getPropertyDescriptor();
    Table table = map.getTable();
    String alias = pQuery.newSubQueryAlias();
    pQuery.append(getPrefix());
    pQuery.append("(SELECT " + alias + "." + map.getColumnNames()[0] + " FROM " + table.getName() +
                  " " + alias + " WHERE ");
    pQuery.append(pQuery.idJoin(alias, table, mParent));
    pQuery.append(" AND " + alias + "." + table.getMultiColumnName() + " = ");
    pQuery.addParameter(mName);
    pQuery.append(')');
    pQuery.append(getSuffix());
  }

  @Override
  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    return getBuilder(pContext).createPropertyQueryExpression(mMapExpression.rebuild(pContext), mName);
  }
}
