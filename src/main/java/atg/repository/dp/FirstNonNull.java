package atg.repository.dp;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.query.PropertyQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * The derivation method "firstNonNull" (the default one of a repository definition): the
 * value of the first expression, in order, whose value is not null. A query on the property
 * holds for an item when it holds on the first expression that is not null for that item.
 */
public class FirstNonNull extends DerivationMethodImpl
{
  /** the name the method is registered under */
  public static final String DERIVATION_NAME = "firstNonNull";

  /** Creates the method. */
  public FirstNonNull() {
    setName(DERIVATION_NAME);
    setDisplayName("First non-null");
  }

  /** Returns the value of the first expression that is not null. */
  public Object derivePropertyValue(Object pBean) throws RepositoryException {
    Expression e = getPropertyOrigin(pBean, false);
    return e == null ? null : e.evaluate(pBean);
  }

  /**
   * Builds the query as an OR over the expressions: expression i matches while every
   * expression before it is null.
   */
  protected Query createQuery(int pQueryType, boolean pDerivedPropertyOnLeft,
                              boolean pCountDerivedProperty, QueryExpression pOther, int pOperator,
                              boolean pIgnoreCase, QueryExpression pMinScore,
                              QueryExpression pSearchStringFormat, Query pItemQuery,
                              QueryBuilder pBuilder, PropertyQueryExpression pParentProperty,
                              List pChildPropertyList)
    throws RepositoryException {
    List exps = getDerivation().getDepthFirstExpressionList();
    if (exps.size() < 2 || pQueryType == TEXT_SEARCH_QUERY || pQueryType == INCLUDES_ITEM_QUERY)
      return super.createQuery(pQueryType, pDerivedPropertyOnLeft, pCountDerivedProperty, pOther,
                               pOperator, pIgnoreCase, pMinScore, pSearchStringFormat, pItemQuery,
                               pBuilder, pParentProperty, pChildPropertyList);
    List<Query> alternatives = new ArrayList<Query>();
    List<Query> nullsBefore = new ArrayList<Query>();
    for (Object o : exps) {
      if (!(o instanceof PropertyExpression))
        throw DerivedProperties.err("ERR_QUERY_NOT_SUPPORTED", getName());
      QueryExpression qe = rebuildExpression(pBuilder, ((PropertyExpression) o).toQueryExpression(pBuilder),
                                             pParentProperty, pChildPropertyList);
      QueryExpression v = pCountDerivedProperty ? pBuilder.createCountQueryExpression(qe) : qe;
      QueryExpression left = pDerivedPropertyOnLeft ? v : pOther;
      QueryExpression right = pDerivedPropertyOnLeft ? pOther : v;
      Query q;
      switch (pQueryType) {
        case COMPARISON_QUERY: q = pBuilder.createComparisonQuery(left, right, pOperator); break;
        case INCLUDES_QUERY: q = pBuilder.createIncludesQuery(left, right); break;
        case INCLUDES_ANY_QUERY: q = pBuilder.createIncludesAnyQuery(left, right); break;
        case INCLUDES_ALL_QUERY: q = pBuilder.createIncludesAllQuery(left, right); break;
        case PATTERN_MATCH_QUERY: q = pBuilder.createPatternMatchQuery(left, right, pOperator, pIgnoreCase); break;
        default: throw DerivedProperties.err("ERR_QUERY_NOT_SUPPORTED", getName());
      }
      if (nullsBefore.isEmpty())
        alternatives.add(q);
      else {
        List<Query> and = new ArrayList<Query>(nullsBefore);
        and.add(q);
        alternatives.add(pBuilder.createAndQuery(and.toArray(new Query[and.size()])));
      }
      nullsBefore.add(pBuilder.createIsNullQuery(qe));
    }
    return pBuilder.createOrQuery(alternatives.toArray(new Query[alternatives.size()]));
  }

  /** Builds "IS NULL": every expression is null. */
  public Query createIsNullQuery(QueryBuilder pBuilder, PropertyQueryExpression pParentProperty,
                                 List pChildPropertyList)
    throws RepositoryException {
    List exps = getDerivation().getDepthFirstExpressionList();
    List<Query> all = new ArrayList<Query>();
    for (Object o : exps) {
      if (!(o instanceof PropertyExpression))
        throw DerivedProperties.err("ERR_QUERY_NOT_SUPPORTED", getName());
      all.add(pBuilder.createIsNullQuery(rebuildExpression(pBuilder, ((PropertyExpression) o).toQueryExpression(pBuilder),
                                                           pParentProperty, pChildPropertyList)));
    }
    if (all.size() == 1)
      return all.get(0);
    return pBuilder.createAndQuery(all.toArray(new Query[all.size()]));
  }
}
