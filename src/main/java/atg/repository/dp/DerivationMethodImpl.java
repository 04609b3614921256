/*
 * Base class for derivation methods. It links a method to its Derivation and its derived property
 * descriptor; whichever of the two is set, each getter falls back to the other. Values and query
 * targets come from the derivation's first expression. The value's origin is the override property
 * when it holds a value, else the first expression with a non-null value. Every public query
 * builder except referenced-by and IS NULL calls createQuery with a type constant, filling unused
 * arguments with null, false or 0. createQuery flattens the expressions depth first and hands the
 * first one to createExpressionQuery, which re-roots it under any parent property, appends child
 * steps and picks the QueryBuilder call by type.
 */
package atg.repository.dp;

import atg.beans.SerializableFeatureDescriptor;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.query.PropertyQueryExpression;
import atg.repository.query.QueryExpressionImpl;

import java.beans.FeatureDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of derivation methods. Every query on the derived property goes through one template,
 * createQuery(type, ...), with the query types below; a subclass that can be queried
 * overrides it. By default the derived property cannot be set, and its value comes from the
 * first expression of the derivation.
 */
public abstract class DerivationMethodImpl extends SerializableFeatureDescriptor
  implements DerivationMethod
{
  /** query types of createQuery */
  public static final int COMPARISON_QUERY = 1;
  /**
   * createExpressionQuery switches on these codes. INCLUDES_ITEM_QUERY is handled earlier in
   * createQuery, and any code the switch does not list ends in ERR_QUERY_NOT_SUPPORTED.
   */
  public static final int INCLUDES_QUERY = 2;
  public static final int INCLUDES_ANY_QUERY = 3;
  public static final int INCLUDES_ALL_QUERY = 4;
  public static final int INCLUDES_ITEM_QUERY = 5;
  public static final int PATTERN_MATCH_QUERY = 6;
  public static final int TEXT_SEARCH_QUERY = 7;

  /**
   * Either link may be null: getPropertyDescriptor and getDerivation each fall back to the other
   * object, so setting one of them is enough.
   */
  DerivedPropertyDescriptor mPropertyDescriptor;
  Derivation mDerivation;

  public FeatureDescriptor getFeatureDescriptor() {
    // The method is its own feature descriptor, so getName() in the error messages below returns
    // the name a subclass constructor passed to setName, such as "alias".
    return this;
  }

  public void setPropertyDescriptor(DerivedPropertyDescriptor pPropertyDescriptor) {
    mPropertyDescriptor = pPropertyDescriptor;
  }

  public DerivedPropertyDescriptor getPropertyDescriptor() {
    // A descriptor set directly on the method wins; only when neither it nor a derivation is
    // present is the result null.
    if (mPropertyDescriptor == null && mDerivation != null)
      return mDerivation.getPropertyDescriptor();
    return mPropertyDescriptor;
  }

  /** Sets the derivation this method belongs to. */
  public void setDerivation(Derivation pDerivation) {
    mDerivation = pDerivation;
  }

  /** Returns the derivation this method belongs to. */
  public Derivation getDerivation() {
    // Mirrors getPropertyDescriptor. Most methods below call getDerivation() with no null check,
    // so one of the two links must be set before deriving, finding an origin or querying.
    if (mDerivation == null && mPropertyDescriptor != null)
      return mPropertyDescriptor.getDerivation();
    return mDerivation;
  }

  /**
   * Returns expressions, besides the derivation's, that the value depends on (none here).
   */
  public List getOtherUnderlyingExpressions() {
    // Returns null rather than an empty list, so a caller must check for null before iterating.
    return null;
  }

  /** Returns true if the method needs no expressions (false: it needs at least one). */
  public boolean getAllowNoExpressions() {
    return false;
  }

  public List validate() {
    // A fresh mutable list on each call, so subclasses such as Alias can add their own errors to
    // the result of super.validate().
    return new ArrayList();
  }

  public boolean isWritable() {
    return false;
  }

  public boolean isQueryable() {
    // Derivation.isQueryable defers to this, so a subclass that cannot build queries overrides it
    // to return false.
    return true;
  }

  public boolean getSupportsOverrideExpression() {
    return true;
  }

  public Object derivePropertyValue(RepositoryItemImpl pItem) throws RepositoryException {
    // Items are handled as plain beans, so a subclass that overrides only the Object form covers
    // both cases.
    return derivePropertyValue((Object) pItem);
  }

  /** Returns the value of the first expression for the bean. */
  public Object derivePropertyValue(Object pBean) throws RepositoryException {
    List exps = getDerivation().getExpressionList();
    // With no expressions the result is null instead of an index error.
    if (exps.isEmpty())
      return null;
    // Only the first expression is evaluated. Later expressions matter only to subclasses that
    // override this method.
    return ((Expression) exps.get(0)).evaluate(pBean);
  }

  /** Throws: the base method cannot be set. */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    // Forwards to the Object form, so Alias, which overrides only setPropertyValue(Object,
    // Object), also handles items.
    setPropertyValue((Object) pItem, pValue);
  }

  /** Throws: the base method cannot be set. */
  public void setPropertyValue(Object pBean, Object pValue) {
    // Thrown as an unchecked IllegalArgumentException because the interface's setters declare no
    // checked exception.
    throw new IllegalArgumentException(DerivedProperties.format("ERR_SET_NOT_WRITABLE", String.valueOf(getPropertyDescriptor())));
  }

  public Expression getPropertyOrigin(RepositoryItemImpl pItem) throws RepositoryException {
    // The single-argument forms always consider the override property.
    return getPropertyOrigin((Object) pItem, true);
  }

  public Expression getPropertyOrigin(Object pBean) throws RepositoryException {
    return getPropertyOrigin(pBean, true);
  }

  public Expression getPropertyOrigin(RepositoryItemImpl pItem, boolean pConsiderOverrideProperty)
    throws RepositoryException {
    return getPropertyOrigin((Object) pItem, pConsiderOverrideProperty);
  }

  /**
   * Returns the override property when it holds a value (and is to be considered), else the
   * first expression that gives a value.
   */
  public Expression getPropertyOrigin(Object pBean, boolean pConsiderOverrideProperty)
    throws RepositoryException {
    Derivation d = getDerivation();
    RepositoryPropertyDescriptor op = d.getOverrideProperty();
    // The override is looked at only when the caller asks and one is configured. It is read
    // through a new PropertyExpression built from its item descriptor and name.
    if (pConsiderOverrideProperty && op != null) {
      PropertyExpression ope = new PropertyExpression(op.getItemDescriptor(), op.getName());
      // A non-null override wins even when an expression also has a value.
      if (ope.evaluate(pBean) != null)
        return ope;
    }
    // Otherwise expressions are tried in order. For expressions [a, b] where a evaluates to null
    // and b to 5, b is returned. If every candidate is null, the result is null.
    for (Object e : d.getExpressionList())
      if (((Expression) e).evaluate(pBean) != null)
        return (Expression) e;
    return null;
  }

  /**
   * Wraps a Map or Set value so that changes to it are written to the override property; other
   * values are returned as they are.
   */
  protected Object wrap(Object pBean, Object pValue) {
    // Values that are already wrapped pass through unchanged, so calling wrap again does not nest
    // wrappers. Map is tested before Set, so a value that is both becomes a DerivedMap.
    if (pValue instanceof Map && !(pValue instanceof DerivedMap))
      return new DerivedMap(pBean, getPropertyDescriptor(), (Map) pValue);
    if (pValue instanceof Set && !(pValue instanceof DerivedSet))
      return new DerivedSet(pBean, getPropertyDescriptor(), (Set) pValue);
    return pValue;
  }

  /**
   * Rebuilds a query expression for a derived property reached through a parent property:
   * the expression's path is put after the parent's. Without a parent it is returned as is.
   */
  protected QueryExpression rebuildExpression(QueryBuilder pBuilder, QueryExpression pExpression,
                                              PropertyQueryExpression pParentProperty,
                                              List pChildPropertyList)
    throws RepositoryException {
    QueryExpression e = pExpression;
    // Only a property expression has a path to re-root. Other expressions keep their form but
    // still receive the child steps below.
    if (pParentProperty != null && pExpression instanceof PropertyQueryExpression) {
      // The representation is split on dots and each step is chained onto the parent. For parent
      // owner and representation address.city, the result is owner.address.city.
      String path = ((PropertyQueryExpression) pExpression).getQueryRepresentation();
      e = pParentProperty;
      for (String step : path.split("\\."))
        e = pBuilder.createPropertyQueryExpression(e, step);
    }
    // Child steps are appended in list order through String.valueOf, so children [id] extend the
    // example to owner.address.city.id. This happens with or without a parent.
    if (pChildPropertyList != null)
      for (Object child : pChildPropertyList)
        e = pBuilder.createPropertyQueryExpression(e, String.valueOf(child));
    return e;
  }

  /** Returns a query true when the expression is null or, for a collection, empty. */
  protected Query createIsEmptyQuery(QueryBuilder pBuilder, QueryExpression pExpression)
    throws RepositoryException {
    RepositoryPropertyDescriptor pd = null;
    if (pExpression instanceof PropertyQueryExpression)
      pd = ((PropertyQueryExpression) pExpression).getPropertyDescriptor();
    Query isNull = pBuilder.createIsNullQuery(pExpression);
    // Single-valued properties, and expressions with no descriptor, get a plain IS NULL.
    if (pd == null || !pd.isMultiValued())
      return isNull;
    // For a multi-valued property, a count equal to 0 also counts as empty and is OR'd with IS
    // NULL.
    Query empty = pBuilder.createComparisonQuery(pBuilder.createCountQueryExpression(pExpression),
                                                 pBuilder.createConstantQueryExpression(Integer.valueOf(0)),
                                                 QueryBuilder.EQUALS);
    return pBuilder.createOrQuery(new Query[] { isNull, empty });
  }

  /**
   * Builds a query of a type (COMPARISON_QUERY ...) on the derived property. The base method
   * builds it on the first expression of the derivation.
   */
  protected Query createQuery(int pQueryType, boolean pDerivedPropertyOnLeft,
                              boolean pCountDerivedProperty, QueryExpression pOther, int pOperator,
                              boolean pIgnoreCase, QueryExpression pMinScore,
                              QueryExpression pSearchStringFormat, Query pItemQuery,
                              QueryBuilder pBuilder, PropertyQueryExpression pParentProperty,
                              List pChildPropertyList)
    throws RepositoryException {
    // Expressions that name derived properties are replaced by their underlying expressions first,
    // because a query must run against stored properties. The flattening throws past depth 32.
    List exps = getDerivation().getDepthFirstExpressionList();
    // INCLUDES ITEM has no second operand. The item query is matched against the first
    // expression's collection after re-rooting.
    if (pQueryType == INCLUDES_ITEM_QUERY && !exps.isEmpty() && exps.get(0) instanceof PropertyExpression) {
      QueryExpression qe = ((PropertyExpression) exps.get(0)).toQueryExpression(pBuilder);
      qe = rebuildExpression(pBuilder, qe, pParentProperty, pChildPropertyList);
      return pBuilder.createIncludesQuery(qe, pItemQuery);
    }
    // An empty list passes null, which createExpressionQuery rejects with ERR_QUERY_NOT_SUPPORTED.
    // So does an INCLUDES ITEM request whose first expression is not a property expression.
    return createExpressionQuery(exps.isEmpty() ? null : exps.get(0), pQueryType, pDerivedPropertyOnLeft,
                                 pCountDerivedProperty, pOther, pOperator, pIgnoreCase, pMinScore,
                                 pSearchStringFormat, pBuilder, pParentProperty, pChildPropertyList);
  }

  /**
   * Builds a query of a type (COMPARISON_QUERY ...) on one expression of the derivation, which
   * must be a property expression.
   */
  protected Query createExpressionQuery(Object pExpression, int pQueryType, boolean pDerivedPropertyOnLeft,
                                        boolean pCountDerivedProperty, QueryExpression pOther, int pOperator,
                                        boolean pIgnoreCase, QueryExpression pMinScore,
                                        QueryExpression pSearchStringFormat, QueryBuilder pBuilder,
                                        PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException {
    if (!(pExpression instanceof PropertyExpression))
      throw DerivedProperties.err("ERR_QUERY_NOT_SUPPORTED", getName());
    QueryExpression qe = ((PropertyExpression) pExpression).toQueryExpression(pBuilder);
    qe = rebuildExpression(pBuilder, qe, pParentProperty, pChildPropertyList);
    // Counting wraps the already re-rooted path, so the comparison runs on the number of values
    // of, for example, owner.tags.
    if (pCountDerivedProperty)
      qe = pBuilder.createCountQueryExpression(qe);
    // Operand order follows the side the derived property appeared on. This matters for asymmetric
    // operators such as less-than or includes.
    QueryExpression left = pDerivedPropertyOnLeft ? qe : pOther;
    QueryExpression right = pDerivedPropertyOnLeft ? pOther : qe;
    switch (pQueryType) {
      case COMPARISON_QUERY: return pBuilder.createComparisonQuery(left, right, pOperator);
      case INCLUDES_QUERY: return pBuilder.createIncludesQuery(left, right);
      case INCLUDES_ANY_QUERY: return pBuilder.createIncludesAnyQuery(left, right);
      case INCLUDES_ALL_QUERY: return pBuilder.createIncludesAllQuery(left, right);
      case PATTERN_MATCH_QUERY: return pBuilder.createPatternMatchQuery(left, right, pOperator, pIgnoreCase);
      // Text search ignores the side flag: the property always comes first, then the pattern, the
      // format and the minimum score.
      case TEXT_SEARCH_QUERY: return pBuilder.createTextSearchQuery(qe, pOther, pSearchStringFormat, pMinScore);
    }
    // Reached by INCLUDES_ITEM_QUERY and by any code the switch does not list.
    throw DerivedProperties.err("ERR_QUERY_NOT_SUPPORTED", getName());
  }

  public Query createComparisonQuery(QueryExpressionImpl pOtherExpression, int pOperator,
                                     boolean pDerivedPropertyOnLeft, boolean pCountDerivedProperty,
                                     QueryBuilder pBuilder, PropertyQueryExpression pParentProperty,
                                     List pChildPropertyList)
    throws RepositoryException {
    // The template's arguments that do not apply are passed as false, null or 0. The other public
    // builders follow the same pattern.
    return createQuery(COMPARISON_QUERY, pDerivedPropertyOnLeft, pCountDerivedProperty,
                       pOtherExpression, pOperator, false, null, null, null, pBuilder,
                       pParentProperty, pChildPropertyList);
  }

  public Query createIncludesQuery(QueryExpressionImpl pCollectionExpression,
                                   boolean pDerivedPropertyOnLeft, QueryBuilder pBuilder,
                                   PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException {
    return createQuery(INCLUDES_QUERY, pDerivedPropertyOnLeft, false, pCollectionExpression, 0,
                       false, null, null, null, pBuilder, pParentProperty, pChildPropertyList);
  }

  public Query createIncludesAnyQuery(QueryExpressionImpl pOtherExpression,
                                      boolean pDerivedPropertyOnLeft, QueryBuilder pBuilder,
                                      PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException {
    return createQuery(INCLUDES_ANY_QUERY, pDerivedPropertyOnLeft, false, pOtherExpression, 0,
                       false, null, null, null, pBuilder, pParentProperty, pChildPropertyList);
  }

  public Query createIncludesAllQuery(QueryExpressionImpl pOtherExpression,
                                      boolean pDerivedPropertyOnLeft, QueryBuilder pBuilder,
                                      PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException {
    return createQuery(INCLUDES_ALL_QUERY, pDerivedPropertyOnLeft, false, pOtherExpression, 0,
                       false, null, null, null, pBuilder, pParentProperty, pChildPropertyList);
  }

  public Query createIncludesItemQuery(Query pQuery, QueryBuilder pBuilder,
                                       PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException {
    // The derived property is taken as the left side, and the item query travels in the pItemQuery
    // slot.
    return createQuery(INCLUDES_ITEM_QUERY, true, false, null, 0, false, null, null, pQuery,
                       pBuilder, pParentProperty, pChildPropertyList);
  }

  /** Builds the referenced-by query on the property of the first expression. */
  public Query createReferencedByQuery(Query pQuery, QueryBuilder pBuilder,
                                       RepositoryPropertyDescriptor pProperty)
    throws RepositoryException {
    // Unlike createQuery, there is no re-rooting under parent or child steps. The query is built
    // on the first flattened expression's property descriptor.
    List exps = getDerivation().getDepthFirstExpressionList();
    if (exps.isEmpty() || !(exps.get(0) instanceof PropertyExpression))
      throw DerivedProperties.err("ERR_QUERY_NOT_SUPPORTED", getName());
    PropertyExpression pe = (PropertyExpression) exps.get(0);
    pe.resolve();
    return pBuilder.createReferencedByQuery(pe.getPropertyDescriptor(), pQuery);
  }

  public Query createPatternMatchQuery(QueryExpressionImpl pOtherExpression, int pMatchingOperation,
                                       boolean pIgnoreCase, boolean pDerivedPropertyOnLeft,
                                       QueryBuilder pBuilder, PropertyQueryExpression pParentProperty,
                                       List pChildPropertyList)
    throws RepositoryException {
    return createQuery(PATTERN_MATCH_QUERY, pDerivedPropertyOnLeft, false, pOtherExpression,
                       pMatchingOperation, pIgnoreCase, null, null, null, pBuilder,
                       pParentProperty, pChildPropertyList);
  }

  public Query createTextSearchQuery(QueryExpressionImpl pPattern, QueryExpressionImpl pFormat,
                                     QueryExpressionImpl pMinScore, QueryBuilder pBuilder,
                                     PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException {
    // The pattern goes in the pOther slot, and the format and minimum score in their own slots.
    // createExpressionQuery then passes them to createTextSearchQuery by position.
    return createQuery(TEXT_SEARCH_QUERY, true, false, pPattern, 0, false, pMinScore, pFormat,
                       null, pBuilder, pParentProperty, pChildPropertyList);
  }

  /** Builds "IS NULL" (or empty) on the first expression. */
  public Query createIsNullQuery(QueryBuilder pBuilder, PropertyQueryExpression pParentProperty,
                                 List pChildPropertyList)
    throws RepositoryException {
    List exps = getDerivation().getDepthFirstExpressionList();
    // Uses the same first-expression rule as createQuery. An empty list passes null, which the
    // overload below rejects.
    return createIsNullQuery(exps.isEmpty() ? null : exps.get(0), pBuilder, pParentProperty, pChildPropertyList);
  }

  /** Builds "IS NULL" (or empty) on one expression of the derivation, which must be a property expression. */
  protected Query createIsNullQuery(Object pExpression, QueryBuilder pBuilder,
                                    PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException {
    if (!(pExpression instanceof PropertyExpression))
      throw DerivedProperties.err("ERR_QUERY_NOT_SUPPORTED", getName());
    QueryExpression qe = ((PropertyExpression) pExpression).toQueryExpression(pBuilder);
    qe = rebuildExpression(pBuilder, qe, pParentProperty, pChildPropertyList);
    // A multi-valued target also matches when it holds zero values, not only when it is null.
    return createIsEmptyQuery(pBuilder, qe);
  }
}
