/*
 * Models a boolean combination of child clauses as it moves through query building, SQL
 * generation, translation and caching. The constructor merges each child's tables, multi-valued
 * properties, property expressions and parameter counts into this clause, so a caller can read
 * them from the root alone. isSplit passes an OR context down to every child. generate writes SQL
 * only in phase 2 and recurses into the children in array order. rebuild rebuilds the children
 * first and then wraps them in the target builder's matching AND, OR or NOT query; equals,
 * hashCode and the text form all go by the operator and the element array.
 */
package atg.adapter.gsa.query;

import java.util.Arrays;
import java.util.List;

import atg.adapter.gsa.SQLQuery;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;
import atg.repository.query.QueryDependency;

/**
 * A clause joining other clauses with AND, OR or NOT (NOT has one element).
 */
public class CompoundQuery extends Clause {

  /** The logical operator. */
  protected Logical mLogicalOperator;

  /** The elements. */
  protected Clause[] mElements;

  /**
   * Creates the clause joining the elements with the operator; it takes over their tables,
   * property expressions and parameter counts.
   */
  public CompoundQuery(Builder pBuilder, Logical pLogicalOperator, Clause[] pElements) {
    mBuilder = pBuilder;
    mLogicalOperator = pLogicalOperator;
    mElements = pElements;
    for (int i = 0; i < pElements.length; i++) {
      Clause e = pElements[i];
      mTables.addAll(e.getTables());
      mMultiProperties.addAll(e.getMultiProperties());
      for (PropertyExpression pe : e.getPropertyExpressions())
        addPropertyExpression(pe);
      // Parameter counts accumulate, so the total is the sum over all children that hold
      // parameters.
      if (e.containsParameterExpressions())
        addParameter(e.getParameterQueryExpressionCount());
    }
  }

  /** Returns the logical operator (Logical.AND(), OR() or NOT()). */
  public Logical getLogicalOperator() {
    return mLogicalOperator;
  }

  /** Returns the elements. */
  public Clause[] getElements() {
    return mElements;
  }

  @Override
  protected boolean isSplit(List pTables, boolean pInOrClause) {
    // Once any ancestor is an OR, every descendant is told it sits inside an OR.
    boolean or = pInOrClause || mLogicalOperator == Logical.OR();
    boolean split = false;
    // The loop does not stop at the first split, because elements such as IncludesItemQuery record
    // their tables in pTables when visited.
    for (int i = 0; i < mElements.length; i++) {
      if (mElements[i].isSplit(pTables, or))
        split = true;
    }
    // An OR over more than one table is split even if none of its children are, e.g. "a OR b" with
    // two tables in pTables.
    return split || (mLogicalOperator == Logical.OR() && pTables.size() > 1);
  }

  public void generate(SQLQuery pQuery, int pPhase) {
    // Phases other than 2 add nothing for this clause.
    if (pPhase != 2)
      return;
    if (mLogicalOperator == Logical.NOT()) {
      pQuery.append("(NOT ");
      // NOT wraps only element 0; any further elements are not written.
      mElements[0].generate(pQuery, pPhase);
      pQuery.append(')');
      return;
    }
    String op = " " + mLogicalOperator + " ";
    boolean and = mLogicalOperator == Logical.AND();
    pQuery.append('(');
    int written = 0;
    for (int i = 0; i < mElements.length; i++) {
      // a no-op element constrains nothing: it is left out of an AND
      if (and && mElements[i].isNoop())
        continue;
      // Counts only the written elements, so the operator goes between them and never before a
      // skipped one.
      if (written++ > 0)
        pQuery.append(op);
      mElements[i].generate(pQuery, pPhase);
    }
    // With nothing written, an AND of, say, two no-ops becomes "(1 = 1)" and an empty OR becomes
    // "(1 = 0)". OR never skips no-ops.
    if (written == 0)
      pQuery.append(and ? "1 = 1" : "1 = 0");
    pQuery.append(')');
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    QueryBuilder builder = getBuilder(pContext);
    Query[] queries = new Query[mElements.length];
    for (int i = 0; i < mElements.length; i++)
      queries[i] = (Query) mElements[i].rebuild(pContext);
    Query q;
    if (mLogicalOperator == Logical.NOT())
      q = builder.createNotQuery(queries[0]);
    else if (mLogicalOperator == Logical.OR())
      q = builder.createOrQuery(queries);
    else
      q = builder.createAndQuery(queries);
    // The rebuilt query keeps the no-op flag, so a later generate still leaves it out of an AND.
    q.setNoop(isNoop());
    return q;
  }

  @Override
  public void addQueryDependencies(QueryDependency pDep, List pList) {
    for (int i = 0; i < mElements.length; i++)
      mElements[i].addQueryDependencies(pDep, pList);
  }

  /**
   * Returns the negation of the given clause: NOT of it, or for a NOT
   * compound query its one element.
   */
  public static Clause negate(Clause pClause) {
    // Negating twice returns the inner clause itself: negate(NOT(x)) is x, not NOT(NOT(x)).
    if (pClause instanceof CompoundQuery &&
        ((CompoundQuery) pClause).getLogicalOperator() == Logical.NOT())
      return ((CompoundQuery) pClause).getElements()[0];
    return new CompoundQuery(pClause.getBuilder(), Logical.NOT(), new Clause[] { pClause });
  }

  @Override
  public boolean equals(Object pOther) {
    if (pOther == this)
      return true;
    if (!(pOther instanceof CompoundQuery))
      return false;
    CompoundQuery other = (CompoundQuery) pOther;
    return mLogicalOperator == other.mLogicalOperator && Arrays.equals(mElements, other.mElements) &&
      java.util.Objects.equals(mBuilder, other.mBuilder);
  }

  @Override
  public int hashCode() {
    // mBuilder is left out, which still gives equal clauses equal hashes.
    return mLogicalOperator.hashCode() * 31 + Arrays.hashCode(mElements);
  }

  @Override
  public String computeStringValue() {
    if (mLogicalOperator == Logical.NOT())
      return "NOT (" + mElements[0] + ")";
    StringBuilder sb = new StringBuilder("(");
    for (int i = 0; i < mElements.length; i++) {
      // Two elements joined by OR print as "(a OR b)".
      if (i > 0)
        sb.append(' ').append(mLogicalOperator).append(' ');
      sb.append(mElements[i]);
    }
    return sb.append(')').toString();
  }
}
