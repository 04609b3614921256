package atg.repository.dp;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.query.PropertyQueryExpression;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The derivation method "union": the set of the values of all the expressions (the elements of
 * collection values, single values as they are; nulls left out).
 */
public class Union extends DerivationMethodImpl
{
  /** the name the method is registered under */
  public static final String DERIVATION_NAME = "union";

  /** Creates the method. */
  public Union() {
    setName(DERIVATION_NAME);
    setDisplayName("Union");
  }

  public boolean getSupportsOverrideExpression() {
    return false;
  }

  public Object derivePropertyValue(Object pBean) throws RepositoryException {
    Set result = new LinkedHashSet();
    for (Object e : getDerivation().getExpressionList())
      add(result, evaluate((Expression) e, pBean));
    return result;
  }

  /**
   * Builds the query as an OR of the query over each expression: an item's union matches when
   * one of the expressions does.
   */
  protected Query createQuery(int pQueryType, boolean pDerivedPropertyOnLeft,
                              boolean pCountDerivedProperty, QueryExpression pOther, int pOperator,
                              boolean pIgnoreCase, QueryExpression pMinScore,
                              QueryExpression pSearchStringFormat, Query pItemQuery,
                              QueryBuilder pBuilder, PropertyQueryExpression pParentProperty,
                              List pChildPropertyList)
    throws RepositoryException {
    List exps = getDerivation().getDepthFirstExpressionList();
    if (exps.size() < 2)
      return super.createQuery(pQueryType, pDerivedPropertyOnLeft, pCountDerivedProperty, pOther,
                               pOperator, pIgnoreCase, pMinScore, pSearchStringFormat, pItemQuery,
                               pBuilder, pParentProperty, pChildPropertyList);
    Query[] alternatives = new Query[exps.size()];
    for (int i = 0; i < alternatives.length; i++)
      alternatives[i] = createExpressionQuery(exps.get(i), pQueryType, pDerivedPropertyOnLeft,
                                              pCountDerivedProperty, pOther, pOperator, pIgnoreCase,
                                              pMinScore, pSearchStringFormat, pBuilder,
                                              pParentProperty, pChildPropertyList);
    return pBuilder.createOrQuery(alternatives);
  }

  /** The union is empty when each expression is: an AND of the IS NULL (or empty) query over each. */
  public Query createIsNullQuery(QueryBuilder pBuilder, PropertyQueryExpression pParentProperty,
                                 List pChildPropertyList)
    throws RepositoryException {
    List exps = getDerivation().getDepthFirstExpressionList();
    if (exps.size() < 2)
      return super.createIsNullQuery(pBuilder, pParentProperty, pChildPropertyList);
    Query[] empty = new Query[exps.size()];
    for (int i = 0; i < empty.length; i++)
      empty[i] = createIsNullQuery(exps.get(i), pBuilder, pParentProperty, pChildPropertyList);
    return pBuilder.createAndQuery(empty);
  }

  /** Returns the value of the expression for the bean. */
  protected Object evaluate(Expression pExpression, Object pBean) throws RepositoryException {
    return pExpression.evaluate(pBean);
  }

  /** Adds a value, or the elements of a collection or array value, to the set. */
  static void add(Set pSet, Object pValue) {
    if (pValue instanceof Collection)
      pSet.addAll((Collection) pValue);
    else if (pValue instanceof Object[])
      for (Object o : (Object[]) pValue)
        pSet.add(o);
    else if (pValue != null)
      pSet.add(pValue);
  }
}
