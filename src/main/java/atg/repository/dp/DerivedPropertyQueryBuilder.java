package atg.repository.dp;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;

//--------------------------------------------------------------------------
/**
 * <p>Builds queries that use derivation and translation
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/repository/dp/DerivedPropertyQueryBuilder.java#3 $
 */
 
public interface DerivedPropertyQueryBuilder 
    extends QueryBuilder {
  //---------------------------------------------------------------
  // Class globals
  // ---------------------------------------------------------------

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/dp/DerivedPropertyQueryBuilder.java#3 $$Change: 1174377 $";

  // ---------------------------------------------------------------
  // Public utility methods
  // ---------------------------------------------------------------
  
  //-------------------------------------

  Query rebuild(Query pQuery, TranslationContext pContext) 
    throws RepositoryException;

  //-------------------------------------

  ApplicationLogging getLogger();
  
  //-------------------------------------
  public QueryExpression createPropertyQueryExpression(String pPropertyName) throws RepositoryException;
}
