/*
 * Picks one element from a collection-valued expression using an index expression. Each
 * createQueryExpression form builds the index expression and then the collection expression,
 * forwarding the same view and parameters, plus the cacheable flag in the four-argument form. Both
 * results go to createElementAtQueryExpression, and toString gives the subscript form.
 */
package atg.repository.rql;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

public class ElementOfExpression extends RqlExpression {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/rql/ElementOfExpression.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------

  RqlExpression mExpression;
  RqlExpression mIndexExpression;

  //---------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------

  public RqlExpression getExpression () { return mExpression; }
  public RqlExpression getIndexExpression () { return mIndexExpression; }

  /**
   * The constructor takes the collection first and the index second, but the builder call takes
   * them in the opposite order.
   */
  public ElementOfExpression (RqlExpression pExpression, 
			      RqlExpression pIndexExpression)
  {
    mExpression = pExpression;
    mIndexExpression = pIndexExpression;
  }

  //---------------------------------------------------------------------
  // method definitions
  //---------------------------------------------------------------------

  public QueryExpression createQueryExpression 
    (QueryBuilder pBuilder, RepositoryView pView, Object[] pParams) 
       throws RepositoryException
  {
    // Java evaluates arguments left to right, so the index is built before the collection. A
    // failure while building the index stops before the collection is touched.
    return pBuilder.createElementAtQueryExpression 
      (mIndexExpression.createQueryExpression (pBuilder, pView, pParams),
       mExpression.createQueryExpression (pBuilder, pView, pParams));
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
    return pBuilder.createElementAtQueryExpression 
      (mIndexExpression.createQueryExpression (pBuilder, pView, 
					       pParams, pCacheable),
       mExpression.createQueryExpression (pBuilder, pView, pParams, pCacheable));
  }


  /**
   * Return a textual representation of this expression.
   */
  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();

    // A collection that renders as items and an index that renders as 2 give "items[2]".
    buf.append (mExpression);
    buf.append ('[');
    buf.append (mIndexExpression);
    buf.append (']');
    
    return buf.toString ();
  }


  //---------------------------------------------------------------------
}
