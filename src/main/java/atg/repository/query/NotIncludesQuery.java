/*
 * Inverts the result of IncludesQuery and names the operation "NOT-INCLUDES". Because
 * IncludesQuery's representation, equals and hashCode read getQueryOperation, they pick up the
 * prefixed name.
 */
package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

// summary:
// Negated form of IncludesQuery: doTest() returns
// the opposite of the superclass test.
public class NotIncludesQuery
  extends IncludesQuery {

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/NotIncludesQuery.java#3 $$Change: 1174377 $";

  public final static String NOT_STR="NOT-";
  //-------------------------------------
  // property: QueryOperation
  //-------------------------------------
  public String getQueryOperation() {
    // Gives "NOT-INCLUDES", so the representation reads like "(tags NOT-INCLUDES red)".
    return NOT_STR+super.getQueryOperation();
  }

  //-------------------------------------
  // contructors
  //-------------------------------------
  public NotIncludesQuery (QueryExpression pCollection,
                       QueryExpression pItem) 
  {
    super(pCollection, pItem);
  }

  public NotIncludesQuery (QueryBuilderImpl pBuilder,
			       QueryExpressionImpl pCollection,
			       QueryExpressionImpl pItem) 
  {
    super( pBuilder, pCollection, pItem);
  }    

  //-------------------------------------
  //-------------------------------------
  /**
   * Returns the negation of the superclass test.
   */
  public boolean doTest(RepositoryItem pItem) {
    // A null collection makes the superclass return false, so this returns true. An unsupported
    // collection type still throws IllegalArgumentException instead of yielding a result.
    return !super.doTest(pItem);
  }
  
}
