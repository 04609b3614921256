package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.adapter.gsa.Table;
import atg.repository.Query;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

/**
 * A clause true for the items that a property holds in the items (of another item descriptor)
 * that a sub query selects. It is written as a sub select of the property's table:
 * <code>item.id IN (SELECT r.ref FROM table r WHERE r.ref IS NOT NULL AND r.id IN (...))</code>.
 */
public class ReferencedByQuery extends Clause {

  /** The property of the referring items. */
  protected GSAPropertyDescriptor mProperty;

  /** The query of the referring items. */
  protected Clause mReferers;

  /**
   * Creates the clause "referenced by the property of an item that the query selects".
   */
  public ReferencedByQuery(Builder pBuilder, GSAPropertyDescriptor pProperty, Clause pReferers) {
    mBuilder = pBuilder;
    mProperty = pProperty;
    mReferers = pReferers;
    if (pReferers.containsParameterExpressions())
      addParameter(pReferers.getParameterQueryExpressionCount());
  }

  public void generate(SQLQuery pQuery, int pPhase) {
    if (pPhase != 2)
      return;
    Table table = mProperty.getTable();
    String alias = pQuery.newSubQueryAlias();
    String[] columns = mProperty.getColumnNames();
    StringBuilder refs = new StringBuilder();
    for (int i = 0; i < columns.length; i++)
      refs.append(i > 0 ? ", " : "").append(alias + "." + columns[i]);
    pQuery.append(pQuery.getIdColumns(pQuery.getTableAlias(null, null), getBuilder().getItemDescriptor().getPrimaryTable()));
    pQuery.append(" IN (SELECT " + refs + " FROM " + table.getName() + " " + alias);
    pQuery.append(" WHERE " + alias + "." + columns[0] + " IS NOT NULL AND ");
    pQuery.append(pQuery.getIdColumns(alias, table) + " IN (");
    pQuery.appendSubSelect(mReferers.getBuilder().getItemDescriptor(), mReferers);
    pQuery.append("))");
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    Query q = getBuilder(pContext).createReferencedByQuery(mProperty, mReferers);
    q.setNoop(isNoop());
    return q;
  }

  @Override
  public boolean equals(Object pOther) {
    if (!(pOther instanceof ReferencedByQuery))
      return false;
    ReferencedByQuery other = (ReferencedByQuery) pOther;
    return mProperty == other.mProperty && mReferers.equals(other.mReferers) &&
      java.util.Objects.equals(mBuilder, other.mBuilder);
  }

  @Override
  public int hashCode() {
    return mReferers.hashCode() * 31 + String.valueOf(mProperty.getName()).hashCode();
  }

  @Override
  public String computeStringValue() {
    return "REFERENCED BY " + mReferers.getBuilder().getItemDescriptor().getItemDescriptorName() + "." +
      mProperty.getName() + " (" + mReferers + ")";
  }
}
