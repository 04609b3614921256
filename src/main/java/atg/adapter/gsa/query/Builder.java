/*
 * Builds the query trees of a SQL repository view. Each QueryBuilder call converts its arguments
 * to this package's Atoms and Clauses, rebuilding generic expressions through toAtom, and returns
 * a ComparisonQuery, CompoundQuery, IncludesItemQuery or similar node that keeps this builder.
 * Special cases are rewritten before the plain comparison is built: derived properties go through
 * createDerivedQuery and their derivation method, comparisons with a null constant become IS NULL
 * tests, and equality on a multi-valued property becomes an includes query. Compound, NOT and
 * referenced-by queries accept only Clauses, so toClause rejects queries of any other type.
 */
package atg.adapter.gsa.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.GSAView;
import atg.repository.ContextFilteringRules;
import atg.repository.Query;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.UnsupportedFeatureException;
import atg.repository.content.ContentQueryBuilder;
import atg.repository.dp.DerivationMethod;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.query.ConstantQueryExpression;
import atg.repository.query.QueryExpressionImpl;

/**
 * The QueryBuilder of a {@link GSAView}: it builds the query trees
 * ({@link Clause}s over {@link Atom}s) that {@link atg.adapter.gsa.SQLQuery}
 * turns into SQL for the view's item descriptor. Each element keeps the
 * builder that made it.
 */
public class Builder implements ContentQueryBuilder {

  /** The view this builder builds queries for. */
  protected GSAView mRepositoryView;

  /**
   * Creates a builder for the given view.
   */
  public Builder(GSAView pRepositoryView) {
    // Every element built here reaches the item descriptor and the repository through this view.
    mRepositoryView = pRepositoryView;
  }

  /** Returns the view. */
  public GSAView getRepositoryView() {
    return mRepositoryView;
  }

  /** Returns the item descriptor of the view. */
  public GSAItemDescriptor getItemDescriptor() {
    // Asked of the view on each call rather than cached, so the result is whatever the view
    // returns at that moment.
    return mRepositoryView.getGSAItemDescriptor();
  }

  /** Returns the repository of the view. */
  public GSARepository getRepository() {
    return getItemDescriptor().getGSARepository();
  }

  /** Returns the clause of a query made by a builder of this repository. */
  static Clause toClause(Query pQuery) throws RepositoryException {
    // Only this package's Clause type is accepted, so a foreign query fails here with a
    // RepositoryException rather than later with a cast error.
    if (pQuery instanceof Clause)
      return (Clause) pQuery;
    throw new RepositoryException("not a query of the SQL repository: " + pQuery);
  }

  /**
   * Returns the atom of a query expression made by a builder of this repository, or rebuilt
   * with this builder from an expression of the generic builder (as a derivation method gives).
   */
  Atom toAtom(QueryExpression pExpression) throws RepositoryException {
    if (pExpression instanceof Atom)
      return (Atom) pExpression;
    // The rebuilt expression goes through toAtom again, so it must end as an Atom or the call
    // throws.
    if (pExpression instanceof QueryExpressionImpl)
      return toAtom(((QueryExpressionImpl) pExpression).rebuild(this));
    throw new RepositoryException("not a query expression of the SQL repository: " + pExpression);
  }

  /** Returns the values of a constant (one for a Value, all for a ValueList), or null. */
  static List valuesOf(Atom pAtom) {
    // A ValueList's values are copied into a fresh list, and a null collection gives an empty one,
    // so callers can test isEmpty without a null check and change the list freely.
    if (pAtom instanceof ValueList) {
      Collection values = ((ValueList) pAtom).getValues();
      return (values == null) ? new ArrayList() : new ArrayList(values);
    }
    // For a single Value, splitting it into values is left to ParameterExpression.valuesOf.
    if (pAtom instanceof Value)
      return ParameterExpression.valuesOf(((Value) pAtom).getValue());
    // Null marks a non-constant atom such as a property expression. createIncludesAllQuery turns
    // it into an error, while the includes-item paths pass it on as is.
    return null;
  }

  /** Returns the clause that no item matches. */
  Clause createFalseQuery() {
    // There is no dedicated false clause: the negation of the query matching every item matches
    // none. It serves empty id lists, empty IN lists and null patterns.
    return CompoundQuery.negate(new UnconstrainedQuery(this));
  }

  /** Returns the comparison operator of a QueryBuilder operation code. */
  static Operator operatorFor(int pOperation) throws RepositoryException {
    // The six standard codes are the inherited QueryBuilder constants, while LIKE and NOT LIKE are
    // matched by Operator's own codes. Any other code throws.
    switch (pOperation) {
      case EQUALS: return Operator.EQ;
      case NOT_EQUALS: return Operator.NE;
      case LESS_THAN: return Operator.LT;
      case GREATER_THAN: return Operator.GT;
      case LESS_THAN_OR_EQUALS: return Operator.LE;
      case GREATER_THAN_OR_EQUALS: return Operator.GE;
      case Operator.LIKE_CODE: return Operator.LIKE;
      case Operator.NOTLIKE_CODE: return Operator.NOTLIKE;
      default:
        throw new RepositoryException("unknown comparison operator " + pOperation);
    }
  }

  public Query createUnconstrainedQuery() throws RepositoryException {
    return new UnconstrainedQuery(this);
  }

  public Query createIdMatchingQuery(String[] pIds) throws RepositoryException {
    // The null check comes before the array is sized from pIds.length.
    if (pIds == null)
      throw new RepositoryException("null list of ids");
    // Each string is parsed by the item descriptor's stringToRawId. A parse failure arrives as
    // IllegalArgumentException and is rethrown as a RepositoryException with the original as its
    // cause.
    GSAId[] ids = new GSAId[pIds.length];
    try {
      for (int i = 0; i < pIds.length; i++)
        ids[i] = getItemDescriptor().stringToRawId(pIds[i]);
    }
    catch (IllegalArgumentException exc) {
      throw new RepositoryException(exc.getMessage(), exc);
    }
    return createIdMatchingQuery(ids);
  }

  /**
   * Creates a query matching the items of the given ids.
   */
  public Query createIdMatchingQuery(GSAId[] pIds) throws RepositoryException {
    if (pIds == null)
      throw new RepositoryException("null list of ids");
    // An empty array yields the false query instead of an IN with no values.
    if (pIds.length == 0)
      return createFalseQuery();
    // one type per id column; a transient repository's item descriptor, which has no table, has one
    int columns = getItemDescriptor().getIdTypes().length;
    // With a single id column, all ids become one IN comparison on column 0; for example, ids with
    // values 7 and 9 give idColumn IN (7, 9).
    if (columns == 1) {
      List values = new ArrayList(pIds.length);
      for (int i = 0; i < pIds.length; i++)
        values.add(pIds[i].getValues()[0]);
      return new ComparisonQuery(this, PropertyExpression.createIdColumn(this, 0),
                                 new ValueList(this, values), Operator.IN);
    }
    // For composite ids, each id becomes an AND of equalities over its columns, and the ids are
    // ORed together. For example, (1,x) and (2,y) give (c0=1 AND c1=x) OR (c0=2 AND c1=y).
    Clause[] matches = new Clause[pIds.length];
    for (int i = 0; i < pIds.length; i++) {
      // Each id is expected to carry one value per id column of the item descriptor.
      Object[] values = pIds[i].getValues();
      Clause[] parts = new Clause[columns];
      for (int c = 0; c < columns; c++)
        parts[c] = new ComparisonQuery(this, PropertyExpression.createIdColumn(this, c),
                                       new Value(this, values[c]), Operator.EQ);
      matches[i] = new CompoundQuery(this, Logical.AND(), parts);
    }
    // A single id skips the OR wrapper.
    return (matches.length == 1) ? matches[0] : new CompoundQuery(this, Logical.OR(), matches);
  }

  /** the kinds of query createDerivedQuery builds */
  static final int DERIVED_COMPARISON = 0, DERIVED_PATTERN_MATCH = 1, DERIVED_INCLUDES = 2,
    DERIVED_INCLUDES_ANY = 3, DERIVED_INCLUDES_ALL = 4, DERIVED_IS_NULL = 5;

  /**
   * Builds a query on a derived property: the query that its derivation method builds on the
   * properties it is derived from, compared with a constant; where the derivation has an override
   * property, the override decides whenever it is not null.
   * @param pKind DERIVED_COMPARISON ...
   * @param pDerived the expression of the derived property
   * @param pOther the other side (a constant), or null for IS NULL
   * @param pDerivedOnLeft true if the derived property is the left (or collection) side
   * @param pOperation the comparison or pattern match operation
   * @param pIgnoreCase true for a case-insensitive pattern match
   */
  Query createDerivedQuery(int pKind, DerivedPropertyExpression pDerived, QueryExpression pOther,
                           boolean pDerivedOnLeft, int pOperation, boolean pIgnoreCase)
      throws RepositoryException {
    // Set up the derived query.
    DerivedPropertyDescriptor pd = pDerived.getPropertyDescriptor();
    QueryExpressionImpl other = null;
    // Only constants may be the other side. They are rewrapped as a generic
    // ConstantQueryExpression holding the collection of a ValueList or the single value of a
    // Value. A null pOther, which is the IS NULL case, leaves other null.
    if (pOther != null) {
      Atom atom = toAtom(pOther);
      if (!(atom instanceof Constant))
        throw new UnsupportedFeatureException("derived property " + pd.getName() + " can only be compared with constants");
      other = new ConstantQueryExpression((atom instanceof ValueList) ? ((ValueList) atom).getValues() : ((Value) atom).getValue());
    }
    // The derivation method builds the query from the property's sources with this builder, and
    // receives the side flag so it keeps the operand order.
    DerivationMethod dm = pd.getDerivation().getDerivationMethod();
    Query derived;
    switch (pKind) {
      case DERIVED_COMPARISON: derived = dm.createComparisonQuery(other, pOperation, pDerivedOnLeft, false, this, null, null); break;
      case DERIVED_PATTERN_MATCH: derived = dm.createPatternMatchQuery(other, pOperation, pIgnoreCase, pDerivedOnLeft, this, null, null); break;
      case DERIVED_INCLUDES: derived = dm.createIncludesQuery(other, pDerivedOnLeft, this, null, null); break;
      case DERIVED_INCLUDES_ANY: derived = dm.createIncludesAnyQuery(other, pDerivedOnLeft, this, null, null); break;
      case DERIVED_INCLUDES_ALL: derived = dm.createIncludesAllQuery(other, pDerivedOnLeft, this, null, null); break;
      // The default branch covers DERIVED_IS_NULL as well as any other kind value.
      default: derived = dm.createIsNullQuery(this, null, null);
    }
    // With an override property, the result is (override matches) OR (override IS NULL AND derived
    // query matches), so a non-null override alone decides.
    RepositoryPropertyDescriptor override = pd.getDerivation().getOverrideProperty();
    if (override == null)
      return derived;
    QueryExpression o = createPropertyQueryExpression(override.getName());
    Query overrideNull = createIsNullQuery(o);
    Query both = createAndQuery(new Query[] { overrideNull, derived });
    // For IS NULL only the second branch applies: the derived value is null only when the override
    // is null and the derivation also yields null.
    if (pKind == DERIVED_IS_NULL)
      return both;
    // The override expression takes the derived property's place on the same side. pOther is the
    // caller's original expression, not the rewrapped constant.
    QueryExpression left = pDerivedOnLeft ? o : pOther, right = pDerivedOnLeft ? pOther : o;
    Query byOverride;
    switch (pKind) {
      case DERIVED_COMPARISON: byOverride = createComparisonQuery(left, right, pOperation); break;
      case DERIVED_PATTERN_MATCH: byOverride = createPatternMatchQuery(left, right, pOperation, pIgnoreCase); break;
      case DERIVED_INCLUDES: byOverride = createIncludesQuery(left, right); break;
      case DERIVED_INCLUDES_ANY: byOverride = createIncludesAnyQuery(left, right); break;
      // The default branch covers DERIVED_INCLUDES_ALL, since IS NULL returned earlier.
      default: byOverride = createIncludesAllQuery(left, right);
    }
    return createOrQuery(new Query[] { byOverride, both });
  }

  public Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperation)
      throws RepositoryException {
    // A derived property on either side is handed to createDerivedQuery, with a flag telling which
    // side it was on. When both sides are derived, the left one is treated as the derived
    // property.
    if (pLeft instanceof DerivedPropertyExpression || pRight instanceof DerivedPropertyExpression)
      return (pLeft instanceof DerivedPropertyExpression)
        ? createDerivedQuery(DERIVED_COMPARISON, (DerivedPropertyExpression) pLeft, pRight, true, pOperation, false)
        : createDerivedQuery(DERIVED_COMPARISON, (DerivedPropertyExpression) pRight, pLeft, false, pOperation, false);
    Atom left = toAtom(pLeft);
    Atom right = toAtom(pRight);
    // The operator is resolved before the null test, so an unknown code throws even when comparing
    // with null.
    Operator op = operatorFor(pOperation);
    // a comparison with null is a null test
    boolean leftNull = left instanceof Value && ((Value) left).getValue() == null;
    boolean rightNull = right instanceof Value && ((Value) right).getValue() == null;
    if ((leftNull || rightNull) && !(leftNull && rightNull) && (op == Operator.EQ || op == Operator.NE)) {
      Query q = createIsNullQuery(leftNull ? right : left);
      return (op == Operator.EQ) ? q : createNotQuery(q);
    }
    // a multi-valued property equals a value when it includes it
    PropertyExpression pe = (left instanceof PropertyExpression) ? (PropertyExpression) left :
      (right instanceof PropertyExpression) ? (PropertyExpression) right : null;
    Atom other = (pe == left) ? right : left;
    // For example, a multi-valued property EQ "red" becomes an includes query on "red", and NE
    // becomes its negation. The false flag is the one createIncludesAnyQuery passes, while
    // createIncludesAllQuery passes true.
    if (pe != null && pe.isMultiValued() && other instanceof Constant &&
        (op == Operator.EQ || op == Operator.NE)) {
      Clause q = new IncludesItemQuery(this, pe, valuesOf(other), false);
      return (op == Operator.EQ) ? q : CompoundQuery.negate(q);
    }
    return new ComparisonQuery(this, left, right, op);
  }

  public Query createPatternMatchQuery(QueryExpression pString, QueryExpression pPattern,
                                       int pOperation, boolean pIgnoreCase) throws RepositoryException {
    if (pString instanceof DerivedPropertyExpression)
      return createDerivedQuery(DERIVED_PATTERN_MATCH, (DerivedPropertyExpression) pString, pPattern, true, pOperation, pIgnoreCase);
    Atom string = toAtom(pString);
    Atom pattern = toAtom(pPattern);
    // For a case-insensitive match, a copy of the property expression is wrapped in LOWER(...)
    // through its prefix and suffix, so the original expression is left untouched. A constant
    // pattern is lowercased below to match; a non-constant pattern is not.
    if (pIgnoreCase && string instanceof PropertyExpression) {
      PropertyExpression lower = ((PropertyExpression) string).copy();
      lower.setPrefix("LOWER(" + lower.getPrefix());
      lower.setSuffix(lower.getSuffix() + ")");
      string = lower;
    }
    if (pattern instanceof Value) {
      Object value = ((Value) pattern).getValue();
      // A null pattern matches nothing.
      if (value == null)
        return createFalseQuery();
      String text = String.valueOf(value);
      if (pIgnoreCase)
        text = text.toLowerCase();
      // For "ab": CONTAINS gives "%ab%", STARTS_WITH gives "ab%", and ENDS_WITH gives "%ab".
      // EQUALS returns a plain equality on the possibly lowercased text, with no wildcards.
      switch (pOperation) {
        case CONTAINS: text = "%" + text + "%"; break;
        case STARTS_WITH: text = text + "%"; break;
        case ENDS_WITH: text = "%" + text; break;
        case EQUALS: return new ComparisonQuery(this, string, new Value(this, text), Operator.EQ);
        default:
          throw new RepositoryException("unknown pattern match operation " + pOperation);
      }
      pattern = new Value(this, text);
    }
    else if (pOperation == EQUALS)
      return new ComparisonQuery(this, string, pattern, Operator.EQ);
    return new ComparisonQuery(this, string, pattern, Operator.LIKE);
  }

  public Query createIsNullQuery(QueryExpression pExpression) throws RepositoryException {
    // The operation code 0 is only a placeholder, since an IS NULL query compares nothing.
    if (pExpression instanceof DerivedPropertyExpression)
      return createDerivedQuery(DERIVED_IS_NULL, (DerivedPropertyExpression) pExpression, null, true, 0, false);
    Atom atom = toAtom(pExpression);
    // A multi-valued property is tested by negating an IncludesItemQuery built with no value list.
    if (atom instanceof PropertyExpression && ((PropertyExpression) atom).isMultiValued())
      return new IncludesItemQuery(this, (PropertyExpression) atom, null, false).negate();
    // Any other atom gets a plain IS NULL comparison against a null Value.
    return new ComparisonQuery(this, atom, new Value(this, null), Operator.IS);
  }

  public Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue)
      throws RepositoryException {
    // The collection side is checked for a derived property before the value side.
    if (pCollection instanceof DerivedPropertyExpression)
      return createDerivedQuery(DERIVED_INCLUDES, (DerivedPropertyExpression) pCollection, pValue, true, 0, false);
    if (pValue instanceof DerivedPropertyExpression)
      return createDerivedQuery(DERIVED_INCLUDES, (DerivedPropertyExpression) pValue, pCollection, false, 0, false);
    Atom collection = toAtom(pCollection);
    // When the value is itself a query, the includes query takes the whole Clause instead of a
    // list of constants.
    if (collection instanceof PropertyExpression && ((PropertyExpression) collection).isMultiValued()) {
      if (pValue instanceof Clause)
        return new IncludesItemQuery(this, (PropertyExpression) collection, (Clause) pValue);
      return new IncludesItemQuery(this, (PropertyExpression) collection, valuesOf(toAtom(pValue)), false);
    }
    Atom value = toAtom(pValue);
    // A constant collection with a property value becomes IN. For example, includes(["a","b"],
    // prop) gives prop IN ('a','b'), and an empty collection matches nothing.
    if (collection instanceof Constant && value instanceof PropertyExpression) {
      List values = valuesOf(collection);
      if (values.isEmpty())
        return createFalseQuery();
      return new ComparisonQuery(this, value, new ValueList(this, values), Operator.IN);
    }
    // Everything else reduces to equality, which createComparisonQuery may still turn into a null
    // test or an includes query.
    return createComparisonQuery(collection, value, EQUALS);
  }

  public Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues)
      throws RepositoryException {
    if (pCollection instanceof DerivedPropertyExpression)
      return createDerivedQuery(DERIVED_INCLUDES_ANY, (DerivedPropertyExpression) pCollection, pValues, true, 0, false);
    Atom collection = toAtom(pCollection);
    Atom values = toAtom(pValues);
    if (collection instanceof PropertyExpression && ((PropertyExpression) collection).isMultiValued())
      return new IncludesItemQuery(this, (PropertyExpression) collection, valuesOf(values), false);
    // For a single-valued collection, the arguments are swapped so the values become the
    // collection side. With constant values this gives property IN (values).
    return createIncludesQuery(values, collection);
  }

  public Query createIncludesAllQuery(QueryExpression pCollection, QueryExpression pValues)
      throws RepositoryException {
    if (pCollection instanceof DerivedPropertyExpression)
      return createDerivedQuery(DERIVED_INCLUDES_ALL, (DerivedPropertyExpression) pCollection, pValues, true, 0, false);
    Atom collection = toAtom(pCollection);
    Atom values = toAtom(pValues);
    if (collection instanceof PropertyExpression && ((PropertyExpression) collection).isMultiValued())
      return new IncludesItemQuery(this, (PropertyExpression) collection, valuesOf(values), true);
    // For a single-valued property, the values must be constants. An empty list matches every
    // item. Otherwise each value must equal the property: [1,2] gives prop = 1 AND prop = 2, and a
    // single value yields just its comparison through createAndQuery.
    List list = valuesOf(values);
    if (list == null)
      throw new RepositoryException("INCLUDES ALL needs constant values: " + pValues);
    if (list.isEmpty())
      return new UnconstrainedQuery(this);
    Query[] equals = new Query[list.size()];
    for (int i = 0; i < equals.length; i++)
      equals[i] = createComparisonQuery(collection, new Value(this, list.get(i)), EQUALS);
    return createAndQuery(equals);
  }

  /**
   * Returns the query of the items that the property (of another item descriptor) holds in
   * the items that the query (of that item descriptor's builder) selects.
   */
  public Query createReferencedByQuery(RepositoryPropertyDescriptor pProperty, Query pQuery)
      throws RepositoryException {
    if (pProperty == null)
      throw new RepositoryException("no property for the referenced-by query");
    // The property is looked up by name on the item descriptor of the builder that made pQuery,
    // not on this one, so it must be a table-stored property of that descriptor.
    Clause referers = toClause(pQuery);
    return new ReferencedByQuery(this, propertyOf(referers.getBuilder().getItemDescriptor(), pProperty.getName()),
                                 referers);
  }

  /** Returns the query of the items whose folder property holds one of the folder ids. */
  public Query createInFoldersQuery(String[] pFolderIds) throws RepositoryException {
    // Only item descriptors with a folder id property support this query.
    RepositoryPropertyDescriptor folder = getItemDescriptor().getFolderIdProperty();
    if (folder == null)
      throw new RepositoryException("item descriptor " + getItemDescriptor().getItemDescriptorName() +
                                    " has no folder property");
    if (pFolderIds == null)
      throw new RepositoryException("null list of folder ids");
    // The folder ids form the constant collection and the folder property the value, so a plain
    // property expression yields folderProperty IN (ids), and an empty array matches nothing.
    return createIncludesQuery(createConstantQueryExpression(pFolderIds),
                               createPropertyQueryExpression(folder.getName()));
  }

  /** A text search is a case-insensitive CONTAINS of the search string. */
  public Query createTextSearchQuery(QueryExpression pProperty, QueryExpression pSearchString,
                                     QueryExpression pSearchStringFormat, QueryExpression pMinScore)
      throws RepositoryException {
    // The search format and the minimum score are not used.
    return createPatternMatchQuery(pProperty, pSearchString, CONTAINS, true);
  }

  public Query createAndQuery(Query[] pQueries) throws RepositoryException {
    return createCompoundQuery(Logical.AND(), pQueries);
  }

  public Query createOrQuery(Query[] pQueries) throws RepositoryException {
    return createCompoundQuery(Logical.OR(), pQueries);
  }

  Query createCompoundQuery(Logical pOperator, Query[] pQueries) throws RepositoryException {
    // A null or empty array throws rather than yielding an always-true or always-false query.
    if (pQueries == null || pQueries.length == 0)
      throw new RepositoryException("no queries to join with " + pOperator);
    Clause[] clauses = new Clause[pQueries.length];
    for (int i = 0; i < pQueries.length; i++)
      clauses[i] = toClause(pQueries[i]);
    // A single query is returned without a compound wrapper.
    if (clauses.length == 1)
      return clauses[0];
    return new CompoundQuery(this, pOperator, clauses);
  }

  public Query createNotQuery(Query pQuery) throws RepositoryException {
    // Negation goes through CompoundQuery.negate, the same helper used for the false query.
    return CompoundQuery.negate(toClause(pQuery));
  }

  public QueryExpression createPropertyQueryExpression(String pPropertyName)
      throws RepositoryException {
    RepositoryPropertyDescriptor pd = getItemDescriptor().getPropertyDescriptor(pPropertyName);
    // A derived property with a derivation is routed to createDerivedQuery by the factory methods.
    // A derived descriptor without a derivation falls to propertyOf, which requires a
    // GSAPropertyDescriptor.
    if (pd instanceof DerivedPropertyDescriptor && ((DerivedPropertyDescriptor) pd).getDerivation() != null)
      return new DerivedPropertyExpression(this, (DerivedPropertyDescriptor) pd);
    // A null parent marks a property of this builder's own item descriptor.
    return new PropertyExpression(this, null, propertyOf(getItemDescriptor(), pPropertyName));
  }

  public QueryExpression createPropertyQueryExpression(QueryExpression pParent, String pPropertyName)
      throws RepositoryException {
    Atom atom = toAtom(pParent);
    if (!(atom instanceof PropertyExpression))
      throw new RepositoryException("not a property expression: " + pParent);
    PropertyExpression parent = (PropertyExpression) atom;
    GSAPropertyDescriptor pd = parent.getPropertyDescriptor();
    // For a Map-typed parent, the name is handed to MapPropertyExpression instead of being looked
    // up as a property of another descriptor.
    if (pd != null && pd.getPropertyType() != null && Map.class.isAssignableFrom(pd.getPropertyType()))
      return new MapPropertyExpression(this, parent, pPropertyName);
    // Otherwise the parent must refer to items, and the name is looked up on the referenced item
    // descriptor, giving a path such as parent.child.
    GSAItemDescriptor ref = parent.getReferencedDescriptor();
    if (ref == null)
      throw new RepositoryException("property " + parent + " of " + getItemDescriptor().getItemDescriptorName() +
                                    " does not refer to items");
    return new PropertyExpression(this, parent, propertyOf(ref, pPropertyName));
  }

  /** Returns the SQL repository property of that name of the item descriptor. */
  static GSAPropertyDescriptor propertyOf(GSAItemDescriptor pDescriptor, String pPropertyName)
      throws RepositoryException {
    RepositoryPropertyDescriptor pd = pDescriptor.getPropertyDescriptor(pPropertyName);
    if (pd == null)
      throw new RepositoryException("no property " + pPropertyName + " in item descriptor " +
                                    pDescriptor.getItemDescriptorName());
    // A property that exists but is not a GSAPropertyDescriptor raises
    // UnsupportedFeatureException, unlike the plain RepositoryException for a missing name.
    if (!(pd instanceof GSAPropertyDescriptor))
      throw new UnsupportedFeatureException("property " + pPropertyName + " of item descriptor " +
                                            pDescriptor.getItemDescriptorName() + " is not stored in a table");
    return (GSAPropertyDescriptor) pd;
  }

  public QueryExpression createConstantQueryExpression(Object pValue) throws RepositoryException {
    // Collections and object arrays (through a list view) become ValueLists, so a String[] of ids
    // can feed an IN. Anything else, null included, becomes a single Value.
    if (pValue instanceof Collection)
      return new ValueList(this, (Collection) pValue);
    if (pValue instanceof Object[])
      return new ValueList(this, Arrays.asList((Object[]) pValue));
    return new Value(this, pValue);
  }

  public QueryExpression createCountQueryExpression(QueryExpression pCollection)
      throws RepositoryException {
    Atom atom = toAtom(pCollection);
    // COUNT is built only over a multi-valued property expression.
    if (!(atom instanceof PropertyExpression) || !((PropertyExpression) atom).isMultiValued())
      throw new RepositoryException("COUNT needs a multi-valued property: " + pCollection);
    return PropertyExpression.createCount(this, (PropertyExpression) atom);
  }

  public QueryExpression createElementAtQueryExpression(QueryExpression pIndex,
                                                        QueryExpression pCollection)
      throws RepositoryException {
    // Element-at expressions are always rejected.
    throw new UnsupportedFeatureException("element-at expressions are not supported by the SQL repository");
  }

  public QueryExpression createIndexOfQueryExpression(QueryExpression pItem,
                                                      QueryExpression pCollection)
      throws RepositoryException {
    throw new UnsupportedFeatureException("index-of expressions are not supported by the SQL repository");
  }

  /**
   * Creates a query given as the whole SQL SELECT of the id columns, with one parameter
   * value for each '?'.
   */
  public Query createSqlPassthroughQuery(String pSQL, Object[] pParameters) throws RepositoryException {
    // Only the SQL text is checked; the parameters are passed on as given.
    if (pSQL == null)
      throw new RepositoryException("null SQL");
    return new SqlPassthroughQuery(this, pSQL, pParameters);
  }
  /**
   * Returns the query ANDed with the rules' condition on the item descriptor's context
   * membership property: it holds one of the rules' contexts, or none (empty, or null for a
   * single-valued property). Returns null when the item descriptor has no such property or
   * there are no rules.
   */
  @Override
  public Query addContextMembershipFilters(Query pQuery, ContextFilteringRules pRules)
      throws RepositoryException {
    // Filtering applies only when the item descriptor names a context membership property and
    // rules are given.
    RepositoryPropertyDescriptor prop = getItemDescriptor().getContextMembershipProperty();
    if (prop == null || pRules == null)
      return null;
    // The same memberships expression is shared by both branches of the filter.
    QueryExpression memberships = createPropertyQueryExpression(prop.getName());
    // The context ids are passed as an array so createConstantQueryExpression makes a ValueList of
    // them.
    Query inContexts = createIncludesAnyQuery(memberships,
      createConstantQueryExpression(pRules.getContextIds().toArray()));
    // An item belonging to no context passes: a multi-valued property whose COUNT is 0, or a
    // single-valued property that is null.
    Query shared = prop.isMultiValued()
      ? createComparisonQuery(createCountQueryExpression(memberships),
                              createConstantQueryExpression(Integer.valueOf(0)), EQUALS)
      : createIsNullQuery(memberships);
    // For example, with contexts c1 and c2 on a multi-valued property: pQuery AND (memberships
    // includes any of c1, c2 OR COUNT(memberships) = 0). pQuery must be a Clause for toClause to
    // accept it.
    return createAndQuery(new Query[] { pQuery, createOrQuery(new Query[] { inContexts, shared }) });
  }
}
