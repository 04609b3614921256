/*
 * Creates the in-memory query and expression objects of this package, checking that each operand
 * and sub-query was made by this implementation and rejecting invalid operator codes with
 * RepositoryException. Property expressions are resolved against the item descriptor of the view,
 * or against the descriptor given at construction, which is found lazily, so property names are
 * checked as queries are built. Composite requests such as the context membership filter are
 * assembled from the same factory methods, so they pass the same checks.
 */
package atg.repository.query;

import atg.repository.ContextFilteringRules;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

/**
 * Builds queries that test items in memory (QueryImpl.doTest). Property expressions are
 * checked against the view's item descriptor.
 */
public class QueryBuilderImpl implements QueryBuilder
{
  /**
   * Each constructor sets one of these two fields; mItemDescriptor is later filled from the view
   * when it is first needed.
   */
  RepositoryView mRepositoryView;
  RepositoryItemDescriptor mItemDescriptor;

  /** Creates a builder for the items of a view. */
  public QueryBuilderImpl(RepositoryView pRepositoryView) {
    mRepositoryView = pRepositoryView;
  }

  /** Creates a builder for the items of an item descriptor. */
  public QueryBuilderImpl(RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  /** Returns the view this builder builds queries for. */
  public RepositoryView getRepositoryView() {
    return mRepositoryView;
  }

  /** Returns the item descriptor of the queried items, or null if unknown. */
  public RepositoryItemDescriptor getItemDescriptor() {
    if (mItemDescriptor == null && mRepositoryView != null) {
      try {
        // Caches the view's descriptor; on RepositoryException null is returned and nothing is
        // cached, so a later call tries the view again.
        mItemDescriptor = mRepositoryView.getItemDescriptor();
      }
      catch (RepositoryException e) {
        return null;
      }
    }
    return mItemDescriptor;
  }

  /**
   * Turns a foreign implementation into a RepositoryException here rather than a
   * ClassCastException later; null also fails the instanceof test and is rejected.
   */
  static QueryExpressionImpl impl(QueryExpression pExpression) throws RepositoryException {
    if (pExpression instanceof QueryExpressionImpl)
      return (QueryExpressionImpl) pExpression;
    throw new RepositoryException("Query expression " + pExpression + " was not built by a QueryBuilderImpl");
  }

  static QueryImpl impl(Query pQuery) throws RepositoryException {
    if (pQuery instanceof QueryImpl)
      return (QueryImpl) pQuery;
    throw new RepositoryException("Query " + pQuery + " was not built by a QueryBuilderImpl");
  }

  /**
   * Checks every element and returns the same array; a null element is rejected by impl.
   */
  static Query[] impls(Query[] pQueries) throws RepositoryException {
    if (pQueries == null)
      throw new RepositoryException("null query array");
    for (Query q : pQueries)
      impl(q);
    return pQueries;
  }

  public Query createUnconstrainedQuery() throws RepositoryException {
    return new UnconstrainedQuery(this);
  }

  public Query createIdMatchingQuery(String[] pIds) throws RepositoryException {
    if (pIds == null)
      throw new RepositoryException("null id array");
    return new MatchIdQuery(this, pIds);
  }

  public Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight,
                                     int pComparisonOperator) throws RepositoryException {
    // Accepts any code in the closed range from EQUALS to GREATER_THAN_OR_EQUALS, relying on the
    // comparison constants lying between those two.
    if (pComparisonOperator < EQUALS || pComparisonOperator > GREATER_THAN_OR_EQUALS)
      throw new RepositoryException("Invalid comparison operator " + pComparisonOperator);
    return new ComparisonQuery(this, impl(pLeft), impl(pRight), pComparisonOperator);
  }

  public Query createPatternMatchQuery(QueryExpression pString, QueryExpression pPattern,
                                       int pOperation, boolean pIgnoreCase)
    throws RepositoryException {
    // Only the four codes that PatternMatchQuery names are accepted, so its fall-through to EQUALS
    // is reached only by the EQUALS code itself.
    if (pOperation != EQUALS && pOperation != CONTAINS && pOperation != STARTS_WITH &&
        pOperation != ENDS_WITH)
      throw new RepositoryException("Invalid pattern match operation " + pOperation);
    return new PatternMatchQuery(this, impl(pString), impl(pPattern), pOperation, pIgnoreCase);
  }

  public Query createIsNullQuery(QueryExpression pExpression) throws RepositoryException {
    return new IsNullQuery(this, impl(pExpression));
  }

  public Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue)
    throws RepositoryException {
    return new IncludesQuery(this, impl(pCollection), impl(pValue));
  }

  public Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues)
    throws RepositoryException {
    return new IncludesAnyQuery(this, impl(pCollection), impl(pValues));
  }

  public Query createIncludesAllQuery(QueryExpression pCollection, QueryExpression pValues)
    throws RepositoryException {
    return new IncludesAllQuery(this, impl(pCollection), impl(pValues));
  }

  /** Items that the property holds in an item matching the query, tested in memory. */
  public Query createReferencedByQuery(RepositoryPropertyDescriptor pProperty, Query pQuery)
    throws RepositoryException {
    // Only the property's name is kept, and the sub-query must be a QueryImpl.
    return new ReferencedByQuery(this, pProperty.getName(), impl(pQuery));
  }

  /** Tests in memory as a case-insensitive CONTAINS of the search string. */
  public Query createTextSearchQuery(QueryExpression pProperty, QueryExpression pSearchString,
                                     QueryExpression pSearchStringFormat,
                                     QueryExpression pMinScore)
    throws RepositoryException {
    // The property becomes the container string and the search string becomes the pattern.
    return new PatternMatchQuery(this, impl(pProperty), impl(pSearchString), CONTAINS, true);
  }

  public Query createAndQuery(Query[] pQueries) throws RepositoryException {
    return new AndQuery(this, impls(pQueries));
  }

  public Query createOrQuery(Query[] pQueries) throws RepositoryException {
    return new OrQuery(this, impls(pQueries));
  }

  public Query createNotQuery(Query pQuery) throws RepositoryException {
    return new NotQuery(this, impl(pQuery));
  }

  /**
   * Returns an expression for the named property; throws if the item descriptor (when known)
   * has no such property.
   */
  public QueryExpression createPropertyQueryExpression(String pPropertyName)
    throws RepositoryException {
    // Resolving here fails fast on an unknown name; when no item descriptor is known, resolve
    // returns without checking.
    PropertyQueryExpression pe =
      new PropertyQueryExpression(this, null, pPropertyName, getItemDescriptor());
    pe.resolve();
    return pe;
  }

  /**
   * Returns an expression for a property of the item a parent property expression gives.
   */
  public QueryExpression createPropertyQueryExpression(QueryExpression pParent,
                                                       String pPropertyName)
    throws RepositoryException {
    if (pParent == null)
      return createPropertyQueryExpression(pPropertyName);
    // Only a property expression can lead to an item whose properties are then read.
    if (!(pParent instanceof PropertyQueryExpression))
      throw new RepositoryException("The parent of property " + pPropertyName +
                                    " must be a property expression");
    PropertyQueryExpression parent = (PropertyQueryExpression) pParent;
    RepositoryItemDescriptor desc = null;
    RepositoryPropertyDescriptor ppd = parent.getPropertyDescriptor();
    // For address.city, the descriptor of the address property supplies the item descriptor that
    // city is checked in; an unresolved parent leaves desc null, so the child is not checked.
    if (ppd != null) {
      desc = ppd.getPropertyItemDescriptor();
      if (desc == null)
        throw new RepositoryException("Property " + ppd.getName() + " does not refer to an item");
    }
    PropertyQueryExpression pe = new PropertyQueryExpression(this, parent, pPropertyName, desc);
    pe.resolve();
    return pe;
  }

  public QueryExpression createConstantQueryExpression(Object pValue)
    throws RepositoryException {
    return new ConstantQueryExpression(this, pValue);
  }

  public QueryExpression createCountQueryExpression(QueryExpression pCollection)
    throws RepositoryException {
    // The operand must come from this implementation, as for the other composite expressions.
    return new CountQueryExpression(this, impl(pCollection));
  }

  public QueryExpression createElementAtQueryExpression(QueryExpression pIndex,
                                                        QueryExpression pCollection)
    throws RepositoryException {
    return new ElementAtQueryExpression(this, impl(pIndex), impl(pCollection));
  }

  public QueryExpression createIndexOfQueryExpression(QueryExpression pItem,
                                                      QueryExpression pCollection)
    throws RepositoryException {
    return new IndexOfQueryExpression(this, impl(pItem), impl(pCollection));
  }

  /**
   * Returns the query ANDed with the rules' condition on the item type's context membership
   * property: it includes any of the rules' contexts, or is empty. Returns null when the item
   * type has no such property or there are no rules.
   */
  @Override
  public Query addContextMembershipFilters(Query pQuery, ContextFilteringRules pRules)
    throws RepositoryException {
    RepositoryItemDescriptor desc = getItemDescriptor();
    RepositoryPropertyDescriptor prop = (desc == null) ? null : desc.getContextMembershipProperty();
    // Without a membership property or rules there is no filter, and null is returned instead of
    // pQuery.
    if (prop == null || pRules == null)
      return null;
    QueryExpression memberships = createPropertyQueryExpression(prop.getName());
    // The context ids become one Object[] constant, which IncludesAnyQuery walks element by
    // element.
    Query inContexts = createIncludesAnyQuery(memberships,
      createConstantQueryExpression(pRules.getContextIds().toArray()));
    // Items with no memberships also pass: CountQueryExpression gives 0 for a null collection,
    // which IncludesAnyQuery would reject. With contexts [a], an item in [b] is excluded, while
    // one in [a, b] or with a null membership value is kept.
    Query shared = createComparisonQuery(createCountQueryExpression(memberships),
                                         createConstantQueryExpression(Integer.valueOf(0)), EQUALS);
    // pQuery passes through impls like the generated clauses, so a null or foreign query is
    // rejected here.
    return createAndQuery(new Query[] { pQuery, createOrQuery(new Query[] { inContexts, shared }) });
  }
}
