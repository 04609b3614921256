package atg.adapter.gsa.query;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLQuery;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;
import atg.repository.query.QueryDependency;

import java.util.ArrayList;
import java.util.List;

/**
 * A ComparisonQuery is a boolean combination of two Atoms and an Operator, e.g.,
 * <i>x.y = 2</i>.
 *
 * @see Operator
 * @see Atom
  */
public class ComparisonQuery
  extends Clause
{
  /**
   * The class version string.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/query/ComparisonQuery.java#3 $$Change: 1174377 $";

  /**
   * The comparison operator of the comparison query.
   */
  protected Operator mOperator;

  /**
   * The property that only occurs in a ComparisonQuery.
   */
  protected GSAPropertyDescriptor mPropertyDescriptor;

  public GSAPropertyDescriptor getPropertyDescriptor () {
    return (mPropertyDescriptor);
  }

  /**
   * The property expression that must be explicitly created
   * and retained. 
   */
  protected PropertyExpression mPropertyExpression;

  public PropertyExpression getPropertyExpression () {
    return (mPropertyExpression);
  }

  /**
   * The arguments of the comparison query.
   */
  protected Atom mLeft;

  public Atom getLeft () {
    return (mLeft);
  }

  protected Atom mRight;

  public Atom getRight () {
    return (mRight);
  }

  /**
   * Constructs an instance of a ComparisonQuery given an Operator and the two Atoms
   * it operates on.
   *
   * @param pBuilder the parent query builder.
   * @param pLeft the left side of the comparison.
   * @param pRight the right side of the comparison.
   * @param pOperator the comparison operator.
   */
  protected ComparisonQuery (Builder pBuilder, Atom pLeft, Atom pRight, Operator pOperator) {
    this.mBuilder = pBuilder;
    this.mLeft = pLeft;
    this.mRight = pRight;
    this.mOperator = pOperator;

    // Find the property expression, if any
    if (mLeft instanceof PropertyExpression) {
      PropertyExpression pe = (PropertyExpression)mLeft;
      mPropertyDescriptor = pe.getPropertyDescriptor ();
      mPropertyExpression = pe;
    } else if (mRight instanceof PropertyExpression) {
      PropertyExpression pe = (PropertyExpression)mRight;
      mPropertyDescriptor = pe.getPropertyDescriptor ();
      mPropertyExpression = pe;
    }
    // At most one parameter is counted, even when both sides are parameter expressions.
    if (mLeft instanceof ParameterExpression) {
      addParameter ();
    }
    else if (mRight instanceof ParameterExpression) {
      addParameter ();
    }
    // A reversed property expression marks the constant on either side as reversed too.
    if ((mPropertyExpression != null) && (mPropertyExpression.isReversed ())) {
      if (mLeft instanceof Constant) {
        ((Constant)mLeft).setReversed (true);
      }
      if (mRight instanceof Constant) {
        ((Constant)mRight).setReversed (true);
      }
    }
    // Null tables are skipped by addTable.
    addTable (mLeft.getTable ());
    addTable (mRight.getTable ());
    // Only atoms that are property expressions are recorded. Anything else is ignored.
    addPropertyExpression (mLeft);
    addPropertyExpression (mRight);
  }

  /**
   * Return true if multiple SQL statements are required.
   */
  protected boolean isSplit (List pTables, boolean pInOrClause) {
    // Only contributes its tables to the list. A single comparison never asks for a split on its
    // own.
    addSplitTable (pTables, mLeft.getTable ());
    addSplitTable (pTables, mRight.getTable ());
    return (false);
  }

  /**
   * Default constructor to support subclassing.
   */
  protected ComparisonQuery () {}

  /**
   * Generate this query into the supplied SQL query.
   */
  public void generate (SQLQuery pQuery, int pPhase) {
    // phase 2 generates the WHERE clause
    if (pPhase == 2) {
      // A multi-column property is compared column by column. NE joins the columns with OR,
      // because the values differ if any column differs. Other operators join them with AND. For
      // example, two columns with = produce ((l0 = r0) AND (l1 = r1)).
      int colCnt = 1;
      if (mPropertyExpression != null) {
        colCnt = mPropertyExpression.getColumnCount();
      }
      if (colCnt == 1) {
        pQuery.append ('(');
        mLeft.generate (pQuery, pPhase, mPropertyDescriptor);
        pQuery.space();
        mOperator.generate (pQuery, pPhase, mPropertyDescriptor);
        pQuery.space();
        mRight.generate (pQuery, pPhase, mPropertyDescriptor);
        pQuery.append (')');
      } else {
        pQuery.append ('(');
        for(int i=0; i<colCnt; i++) {
          if(i>0) {
            if(mOperator.equals(Operator.NE)) {
              pQuery.append(" OR ");
            } else {
                pQuery.append(" AND ");
            }
            // The counter is stepped back before each column after the first, so every column's
            // piece refers to the same parameter position.
            if(mRight instanceof ParameterExpression) {
              pQuery.decrementParameterCounter();
            }
          }
          pQuery.append('(');
          mLeft.generate (pQuery, pPhase, mPropertyDescriptor, i);
          pQuery.space();
          mOperator.generate (pQuery, pPhase, mPropertyDescriptor);
          pQuery.space();
          mRight.generate (pQuery, pPhase, mPropertyDescriptor, i);
          pQuery.append(')');
        }
        pQuery.append(')');
      }
    } else {
      // Phases other than 2 emit the three parts back to back, with no parentheses or spaces.
      mLeft.generate (pQuery, pPhase, mPropertyDescriptor);
      mOperator.generate (pQuery, pPhase, mPropertyDescriptor);
      mRight.generate (pQuery, pPhase, mPropertyDescriptor);
    }
  }

  public QueryExpression rebuild (TranslationContext pContext)
      throws RepositoryException
  {
    // an IN on the id column (an id match) rebuilt for a builder that tests items in memory is
    // the id match it was made from
    if (mOperator == Operator.IN && mLeft instanceof PropertyExpression && ((PropertyExpression) mLeft).isIdColumn ()
        && !(getBuilder (pContext) instanceof Builder) && mRight instanceof ValueList)
    {
      List<String> ids = new ArrayList<String> ();
      for (Object id : ((ValueList) mRight).getValues ())
        ids.add (String.valueOf (id));
      Query q = getBuilder (pContext).createIdMatchingQuery (ids.toArray (new String[ids.size ()]));
      q.setNoop (isNoop ());
      return q;
    }
    QueryExpression left = mLeft.rebuild (pContext);
    // IS and ISNOT become a null test on the left side only, and the right side is never rebuilt.
    if (mOperator == atg.adapter.gsa.query.Operator.IS
        || mOperator == atg.adapter.gsa.query.Operator.ISNOT)
    {
      Query q = this.getBuilder (pContext).createIsNullQuery (left);
      if (mOperator == atg.adapter.gsa.query.Operator.ISNOT)
      {
        q = this.getBuilder (pContext).createNotQuery (q);
      }
      // Every rebuilt form carries over this clause's noop flag.
      q.setNoop (isNoop ()); // set the noop flag
      return q;
    }
    // a LIKE (or an EQ on LOWER(...)) rebuilt for a builder other than the SQL repository's (one
    // that tests items in memory) is the pattern match it was made from: the pattern's % marks
    // the operation and LOWER( the ignored case
    boolean lower = mLeft.getPrefix ().startsWith ("LOWER(");
    if ((mOperator == Operator.LIKE || mOperator == Operator.NOTLIKE || (mOperator == Operator.EQ && lower))
        && !(getBuilder (pContext) instanceof Builder)
        && mRight instanceof Value && ((Value) mRight).getValue () instanceof String)
    {
      String text = (String) ((Value) mRight).getValue ();
      boolean like = mOperator != Operator.EQ;
      boolean before = like && text.startsWith ("%");
      boolean after = like && text.length () > 1 && text.endsWith ("%");
      int op = before ? (after ? QueryBuilder.CONTAINS : QueryBuilder.ENDS_WITH)
        : (after ? QueryBuilder.STARTS_WITH : QueryBuilder.EQUALS);
      QueryBuilder builder = getBuilder (pContext);
      Query q = builder.createPatternMatchQuery
        (left, builder.createConstantQueryExpression (text.substring (before ? 1 : 0, text.length () - (after ? 1 : 0))),
         op, lower);
      if (mOperator == Operator.NOTLIKE)
        q = builder.createNotQuery (q);
      q.setNoop (isNoop ());
      return q;
    }
    QueryExpression right = mRight.rebuild (pContext);
    if (mOperator == atg.adapter.gsa.query.Operator.IN) {
      // The includes query takes the value side first and the property side second.
      Query includesQuery =
        this.getBuilder (pContext).createIncludesQuery (right, left);
      includesQuery.setNoop (isNoop ()); // set the noop flag
      return includesQuery;
    }
    int op = mOperator.getConstant ();
    Query comparisonQuery =
      this.getBuilder (pContext). createComparisonQuery (left, right, op);
    comparisonQuery.setNoop (isNoop ()); // set the noop flag
    return comparisonQuery;
  }


  /**
   * Built from the same four fields that equals compares, which keeps hashCode consistent with
   * equals.
   */
  public int computeHashCode () {
    int hashCode = mBuilder.hashCode ();
    hashCode = (hashCode * 31) + mLeft.hashCode ();
    hashCode = (hashCode * 31) + mRight.hashCode ();
    return (hashCode ^ mOperator.hashCode ());
  }

  /**
   * The property descriptor, parameter count and filter flags play no part in equality.
   */
  public boolean equals (Object pOther) {
    if (pOther == this) {
      return (true);
    }
    if (pOther instanceof ComparisonQuery) {
ComparisonQuery other = (ComparisonQuery)(pOther);
      return (mBuilder.equals (other.getBuilder()) &&
              mLeft.equals (other.mLeft) &&
              mOperator.equals (other.mOperator) &&
              mRight.equals (other.mRight));
    }
    else {
      return (false);
    }
  }

  public int hashCode () {
    return (computeHashCode());
  }

  /**
   * Return the string representation of this node for debugging.
   *
   * @return a String.
   */
  public String computeStringValue () {
    StringBuffer sb = new StringBuffer ();
    sb.append (mLeft);
    sb.append (' ');
    sb.append (mOperator);
    sb.append (' ');
    sb.append (mRight);
    String result = sb.toString ();
    // The result is cached through setStringValue as well as returned.
    this.setStringValue (result);
    return (result);
  }

  public void addQueryDependencies (QueryDependency pDep, List pList) {
    mLeft.addQueryDependencies (pDep, pList);
    mRight.addQueryDependencies (pDep, pList);
  }

  /**
   * Return the negation of this clause.
   *
   * @return a Query.
   */
  public Query negate () {
    // Builds a new query with the same atoms. The constructor runs again, so tables, parameters
    // and property expressions are recomputed for it.
    Operator negation = mOperator.negate ();
    return (new ComparisonQuery (mBuilder, mLeft, mRight, negation));
  }
}
