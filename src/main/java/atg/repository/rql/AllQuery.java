package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

/** This class matches ALL items. */

public class AllQuery extends RqlQuery {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/rql/AllQuery.java#3 $$Change: 1174377 $";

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
    // No constraint is built and pView and pParams are ignored, so every call gives an
    // unconstrained query that matches every item.
    return pBuilder.createUnconstrainedQuery ();
  }


  /**
   * Return a textual representation of this query.
   */
  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();

    // The bare keyword with no operands, so toString always gives the same text.
    buf.append ("ALL");

    return buf.toString ();
  }

  //---------------------------------------------------------------------
}
