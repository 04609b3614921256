package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

/** This class contains an AND of a set of sub-queries
 */

public class AndQuery extends CompoundQuery {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/rql/AndQuery.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------

  public AndQuery (RqlQuery[] pQueries)
  {
    super (pQueries);
  }

  /**
   * Placed between sub-queries by CompoundQuery.toString, e.g. three sub-queries print as "(a AND
   * b AND c)".
   */
  protected String getOperatorName ()
  {
    return "AND";
  }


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
    // Sub-queries are built in array order before the AND is formed; an exception from any of them
    // propagates, and no AND query is made.
    return pBuilder.createAndQuery (computeQueries (pBuilder, pView, pParams));
  }


  //---------------------------------------------------------------------
}
