/*
 * Turns one binary comparison between two RQL expressions into a builder query and renders it back
 * as text. createQuery first builds query expressions for both sides, passing along the cacheable
 * flag. It then picks the builder call from the operator code: ordered comparisons go to
 * createComparisonQuery, the three INCLUDES forms go to their own builder calls, and the string
 * operators go to createPatternMatchQuery with a case flag. Before that switch, EQUAL against a
 * null constant is rewritten into an is-null test. getParameterExpressions lets callers find
 * parameters on either side.
 */
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.List;

/** This class relates two expressions
 */
public class ComparisonQuery extends RqlQuery {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/rql/ComparisonQuery.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------
  // constants definitions
  //---------------------------------------------------------------------

  public static final int EQUAL      = 1;
  /**
   * Codes EQUAL through GREATER_THAN_OR_EQUAL become createComparisonQuery calls with the matching
   * QueryBuilder operator. Both createQuery and toString switch on these values, so a new code
   * needs a case in each.
   */
  public static final int NOT_EQUAL  = 2;
  public static final int LESS_THAN  = 3;
  public static final int GREATER_THAN    = 4;
  public static final int LESS_THAN_OR_EQUAL    = 5;
  public static final int GREATER_THAN_OR_EQUAL = 6;

  /**
   * The INCLUDES codes map to createIncludesQuery, createIncludesAnyQuery and
   * createIncludesAllQuery, with the left expression passed first.
   */
  public static final int INCLUDES      = 7;
  public static final int INCLUDES_ANY  = 8;
  public static final int INCLUDES_ALL  = 9;

  /**
   * Each IGNORECASE code reuses the QueryBuilder pattern of its plain twin and passes true as the
   * last argument. EQUALS (13) is a pattern match written "EQUALS", unlike EQUAL (1), which is an
   * ordinary comparison written "=".
   */
  public static final int STARTS_WITH = 10;
  public static final int ENDS_WITH = 11;
  public static final int CONTAINS = 12;
  public static final int EQUALS = 13;
  public static final int STARTS_WITH_IGNORECASE = 14;
  public static final int ENDS_WITH_IGNORECASE = 15;
  public static final int CONTAINS_IGNORECASE = 16;
  public static final int EQUALS_IGNORECASE = 17;

  //---------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------

  RqlExpression mLeft;
  RqlExpression mRight;
  /**
   * Holds one of the codes above; the constructor accepts any int without checking.
   */
  int mOperator;

  //---------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------

  public RqlExpression getLeft ()     { return mLeft; }
  public RqlExpression getRight ()    { return mRight; }
  public int getOperator ()    { return mOperator; }

  /**
   * Stores both sides and the code as given. A code outside 1 to 17 makes createQuery return null.
   */
  public ComparisonQuery (RqlExpression pLeft, 
			  RqlExpression pRight, 
			  int pOperator)
  {
    mLeft = pLeft;
    mRight = pRight;
    mOperator = pOperator;
  }

  //---------------------------------------------------------------------
  // method definitions
  //---------------------------------------------------------------------

  /** 
   * Creates a query to be run by the given Repository, 
   * using parameter values if any.
   *
   * @param pBuilder  A QueryBuilder (Repository or some variation)
   * which can perform the appropriate kind of query.
   *
   * @param pParams the parameter values, may be null
   * 
   * @exception RepositoryException when an error occurs in creating a
   * query
   */
  public Query createQuery (QueryBuilder pBuilder, 
			    RepositoryView pView,
			    Object[] pParams) 
       throws RepositoryException
  {
    // Both sides are built before any operator check, so a side that fails to build throws
    // RepositoryException even when the null rewrite below would not use it. mCacheable, which
    // comes from the superclass, is handed to each side.
    QueryExpression left = mLeft.createQueryExpression 
      (pBuilder, pView, pParams, mCacheable);
    QueryExpression right = mRight.createQueryExpression 
      (pBuilder, pView, pParams, mCacheable);

    // Only EQUAL gets null handling; NOT_EQUAL and the rest pass a null constant through as an
    // ordinary value.
    if (mOperator == EQUAL) {

      // A side counts as null only when it is a ConstantExpression whose value is null.
      boolean leftIsNull = mLeft instanceof ConstantExpression && 
	((ConstantExpression) mLeft).getValue () == null;
      boolean rightIsNull = mRight instanceof ConstantExpression && 
	((ConstantExpression) mRight).getValue () == null;

      if (leftIsNull && rightIsNull) {
	// null = null is always true, expressed as 1 = 1
	return pBuilder.createComparisonQuery 
	  (pBuilder.createConstantQueryExpression (new Integer (1)), 
	   pBuilder.createConstantQueryExpression (new Integer (1)),
	   QueryBuilder.EQUALS);
      } else if (leftIsNull) {
	// For example, null = price becomes an is-null test on the price side, so it does not matter
	// which side holds the constant.
	return pBuilder.createIsNullQuery (right);
      } else if (rightIsNull) {
	return pBuilder.createIsNullQuery (left);
      }

    }


    switch (mOperator) {
	
    case EQUAL:
      return pBuilder.createComparisonQuery 
	(left, right, QueryBuilder.EQUALS);

    case NOT_EQUAL:
      return pBuilder.createComparisonQuery 
	(left, right, QueryBuilder.NOT_EQUALS);

    case LESS_THAN:
      return pBuilder.createComparisonQuery 
	(left, right, QueryBuilder.LESS_THAN);

    case GREATER_THAN:
      return pBuilder.createComparisonQuery 
	(left, right, QueryBuilder.GREATER_THAN);

    case LESS_THAN_OR_EQUAL:
      return pBuilder.createComparisonQuery 
	(left, right, QueryBuilder.LESS_THAN_OR_EQUALS);

    case GREATER_THAN_OR_EQUAL:
      return pBuilder.createComparisonQuery 
	(left, right, QueryBuilder.GREATER_THAN_OR_EQUALS);

    case INCLUDES:
      return pBuilder.createIncludesQuery (left, right);

    case INCLUDES_ANY:
      return pBuilder.createIncludesAnyQuery (left, right);

    case INCLUDES_ALL:
      return pBuilder.createIncludesAllQuery (left, right);

    case STARTS_WITH:
      return pBuilder.createPatternMatchQuery 
	(left, right, QueryBuilder.STARTS_WITH, false);

    case ENDS_WITH:
      return pBuilder.createPatternMatchQuery 
	(left, right, QueryBuilder.ENDS_WITH, false);

    case CONTAINS:
      return pBuilder.createPatternMatchQuery 
	(left, right, QueryBuilder.CONTAINS, false);

    case STARTS_WITH_IGNORECASE:
      return pBuilder.createPatternMatchQuery 
	(left, right, QueryBuilder.STARTS_WITH, true);

    case ENDS_WITH_IGNORECASE:
      return pBuilder.createPatternMatchQuery 
	(left, right, QueryBuilder.ENDS_WITH, true);

    case CONTAINS_IGNORECASE:
      return pBuilder.createPatternMatchQuery 
	(left, right, QueryBuilder.CONTAINS, true);

    case EQUALS:
      return pBuilder.createPatternMatchQuery 
	(left, right, QueryBuilder.EQUALS, false);

    case EQUALS_IGNORECASE:
      return pBuilder.createPatternMatchQuery 
	(left, right, QueryBuilder.EQUALS, true);
    }
    
    // Reached only when mOperator matches no case, for example 0 or 18.
    return null;
  }


  /**
   * Return a textual representation of this query.
   */
  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();

    // Output is left, space, symbol, space, right. So GREATER_THAN_OR_EQUAL between a and b reads
    // "a >= b", while an unknown code adds no symbol and leaves two spaces.
    buf.append (mLeft);
    buf.append (" ");

    switch (mOperator) {
	
    case EQUAL:
      buf.append ("=");
      break;

    case NOT_EQUAL:
      buf.append ("!=");
      break;

    case LESS_THAN:
      buf.append ("<");
      break;

    case GREATER_THAN:
      buf.append (">");
      break;

    case LESS_THAN_OR_EQUAL:
      buf.append ("<=");
      break;

    case GREATER_THAN_OR_EQUAL:
      buf.append (">=");
      break;

    case INCLUDES:
      buf.append ("INCLUDES");
      break;

    case INCLUDES_ANY:
      buf.append ("INCLUDES ANY");
      break;

    case INCLUDES_ALL:
      buf.append ("INCLUDES ALL");
      break;

    case STARTS_WITH:
      buf.append ("STARTS WITH");
      break;

    case ENDS_WITH:
      buf.append ("ENDS WITH");
      break;

    case CONTAINS:
      buf.append ("CONTAINS");
      break;

    case EQUALS:
      buf.append ("EQUALS");
      break;

    case STARTS_WITH_IGNORECASE:
      buf.append ("STARTS WITH IGNORECASE");
      break;

    case ENDS_WITH_IGNORECASE:
      buf.append ("ENDS WITH IGNORECASE");
      break;

    case CONTAINS_IGNORECASE:
      buf.append ("CONTAINS IGNORECASE");
      break;

    case EQUALS_IGNORECASE:
      buf.append ("EQUALS IGNORECASE");
      break;
    }

    buf.append (" ");
    buf.append (mRight);

    return buf.toString ();
  }


  /**
   * Each side is checked with findParameterExpression and any non-null result is kept, left before
   * right. The list therefore holds zero, one or two entries.
   */
  public List getParameterExpressions ()
  {
    List params = new ArrayList (2);
    ParameterExpression left = findParameterExpression (mLeft);
    ParameterExpression right = findParameterExpression (mRight);

    if (left != null) params.add (left);
    if (right != null) params.add (right);

    return params;
  }

  //---------------------------------------------------------------------
}
