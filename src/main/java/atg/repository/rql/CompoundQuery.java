/*
 * Base class for queries that join an array of sub-queries under one operator. Subclasses name the
 * operator for toString and decide how the builder combines the Query array that computeQueries
 * produces. Setting the cacheable flag, building queries, rendering text and gathering parameters
 * each walk the sub-queries in array order.
 */
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.List;

/** This class contains a list of sub-queries
 */

public abstract class CompoundQuery extends RqlQuery {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/rql/CompoundQuery.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------

  RqlQuery[] mQueries;

  //---------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------

  public RqlQuery[] getQueries () { return mQueries; }

  /**
   * Sets whether this query and its sub-queries can be cached.
   * @param pCacheable true if expressions can be cached
   */
  public void setCacheable(boolean pCacheable) {

    super.setCacheable(pCacheable);
    
    // Pushes the same flag down to every child, so one call on the root sets the whole tree; a
    // null array is skipped.
    if(mQueries != null)
      for(int i = 0; i < mQueries.length; i++)
        mQueries[i].setCacheable(pCacheable);

  }

  public CompoundQuery (RqlQuery[] pQueries)
  {
    mQueries = pQueries;
  }

  //---------------------------------------------------------------------
  // method definitions
  //---------------------------------------------------------------------

  abstract protected String getOperatorName ();

  protected Query[] computeQueries (QueryBuilder pBuilder, 
				    RepositoryView pView,
				    Object[] pParams) 
       throws RepositoryException
  {
    // The result lines up index for index with mQueries, and a null array gives an empty result
    // instead of an error. If one child throws RepositoryException, the loop stops and the
    // exception propagates.
    Query[] ret = new Query[mQueries == null ? 0 : mQueries.length];

    if (mQueries != null) {

      for (int i = 0; i < mQueries.length; ++i) {
	ret[i] = mQueries[i].createQuery 
	  (pBuilder, pView, pParams);
      }

    }

    return ret;
  }


  /**
   * Return a textual representation of this query.
   */
  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();

    buf.append ("(");

    // The operator appears only between children, so a, b and c under AND read "(a AND b AND c)";
    // a null or empty array gives "()".
    for (int i = 0; mQueries != null && i < mQueries.length; ++i) {

      if (i > 0) {
	buf.append (" ");
	buf.append (getOperatorName ());
	buf.append (" ");
      }

      buf.append (mQueries[i]);
    }

    buf.append (")");

    return buf.toString ();
  }


  /**
   * Joins each child's parameter list in child order; duplicates across children are kept.
   */
  public List getParameterExpressions ()
  {
    List params = new java.util.ArrayList ();


    if ( mQueries != null) {
      for (int i = 0; i < mQueries.length; ++i) {
	params.addAll (mQueries[i].getParameterExpressions ());
      }
    }

    return  params;
  }


  //---------------------------------------------------------------------
}
