package atg.repository.rql;

import atg.core.util.StringUtils;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

/** This class matches against a list of IDs
 */

public class IdInQuery extends RqlQuery {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/rql/IdInQuery.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------

  String[] mIds;

  //---------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------

  public String[] getIds () { return mIds; }

  public IdInQuery (String[] pIds)
  {
    // The caller's array is stored as is, so later changes to it show up in both createQuery and
    // toString.
    mIds = pIds;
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
    // The IDs go to the builder as given, and pView and pParams are ignored. Unlike
    // CompositeIdInQuery, any QueryBuilder is accepted.
    return pBuilder.createIdMatchingQuery (mIds);
  }


  /**
   * Return a textual representation of this query.
   */
  public String toString ()
  {
    StringBuffer buf = new StringBuffer ();

    buf.append ("ID IN {");

    // Each ID goes through encodeToJavaString. A null mIds throws NullPointerException here, and
    // an empty array prints "ID IN {}".
    for (int i = 0; i < mIds.length; ++i) {      
      if (i > 0) buf.append (", ");
      buf.append (StringUtils.encodeToJavaString (mIds[i]));
    }
    
    buf.append ("}");

    return buf.toString ();
  }

  //---------------------------------------------------------------------
}
