package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

// summary:
// Negated form of IsNullQuery: doTest() returns
// the opposite of the superclass test.
public class NotIsNullQuery
  extends IsNullQuery {

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/NotIsNullQuery.java#3 $$Change: 1174377 $";

  public final static String NOT_STR="NOT-";
  //-------------------------------------
  // property: QueryOperation
  //-------------------------------------
  public String getQueryOperation() {
    // Gives "NOT-ISNULL", so the text reads "(NOT-ISNULL <property>)" and equals never matches an
    // IsNullQuery.
    return NOT_STR+super.getQueryOperation();
  }

  //-------------------------------------
  // contructors
  //-------------------------------------
  public NotIsNullQuery (QueryExpression pProperty) 
  {
    super(pProperty);
  }

  public NotIsNullQuery (QueryBuilderImpl pBuilder,
			       QueryExpressionImpl pProperty) 
  {
    super( pBuilder, pProperty);
  }    

  //-------------------------------------
  //-------------------------------------
  /**
   * Returns the negation of the superclass test.
   */
  public boolean doTest(RepositoryItem pItem) {
    // True for any non-null value, including empty strings and empty collections.
    return !super.doTest(pItem);
  }
  
  
}
