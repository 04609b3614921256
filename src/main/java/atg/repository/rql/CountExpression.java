/*
 * Wraps another expression so the builder counts it. Each createQueryExpression form builds the
 * inner expression first, with the same view and parameters plus the cacheable flag when one is
 * given, then passes the result to createCountQueryExpression. toString renders COUNT (inner).
 */
package atg.repository.rql;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

public class CountExpression extends RqlExpression {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/rql/CountExpression.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------

  RqlExpression mExpression;

  //---------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------

  public RqlExpression getExpression () { return mExpression; }

  public CountExpression (RqlExpression pExpression)
  {
    mExpression = pExpression;
  }

  //---------------------------------------------------------------------
  // method definitions
  //---------------------------------------------------------------------

  public QueryExpression createQueryExpression 
    (QueryBuilder pBuilder, RepositoryView pView, Object[] pParams) 
       throws RepositoryException
  {
    // This three-argument form calls the inner expression's three-argument form, so no cacheable
    // flag reaches it on this path.
    return pBuilder.createCountQueryExpression (mExpression.createQueryExpression (pBuilder, pView, pParams));
  }

  /**
   * Creates an expression relative to a query expression previously
   * created, possibly specifying that it is cacheable.
   */
  public QueryExpression createQueryExpression 
    (QueryBuilder pBuilder, RepositoryView pView, Object[] pParams,
     boolean pCacheable) 
       throws RepositoryException
  {
    // ComparisonQuery calls this form, so a count on either side of a comparison receives that
    // query's cacheable setting.
    return pBuilder.createCountQueryExpression 
      (mExpression.createQueryExpression 
       (pBuilder, pView, pParams, pCacheable));
  }


  /**
   * Return a textual representation of this expression.
   */
  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();

    // A child that renders as a yields "COUNT (a)", with a space before the parenthesis.
    buf.append ("COUNT (");
    buf.append (mExpression);
    buf.append (")");

    return buf.toString ();
  }


  //---------------------------------------------------------------------
}
