/*
 * Inverts the result of PatternMatchQuery and prefixes its operation name with "NOT-". Both
 * constructors hand the container expression, the substring expression and the operation code to
 * the superclass unchanged.
 */
package atg.repository.query;

import atg.repository.RepositoryItem;

// summary:
// Negated form of PatternMatchQuery: doTest() returns
// the opposite of the superclass test.
public class NotPatternMatchQuery
  extends PatternMatchQuery
{

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/NotPatternMatchQuery.java#3 $$Change: 1174377 $";

  public final static String NOT_STR="NOT-";
  
  public String getQueryOperation() {
    // Wherever the superclass name is used, it appears with "NOT-" in front.
    return NOT_STR+super.getQueryOperation();
  }

  //-------------------------------------
  // constructors
  //-------------------------------------
  public NotPatternMatchQuery(QueryExpressionImpl pContainerString,
			   QueryExpressionImpl pSubString,
			   int pOperation)
  {
    super (pContainerString, pSubString, pOperation);
  }  

  public NotPatternMatchQuery(QueryBuilderImpl pBuilder,
			   QueryExpressionImpl pContainerString,
			   QueryExpressionImpl pSubString,
			   int pOperation) 
  {
    super(pBuilder, pContainerString, pSubString, pOperation);
  }    

  //-------------------------------------
  //-------------------------------------
  /**
   * Returns the negation of the superclass test.
   */
  public boolean doTest(RepositoryItem pItem) {
      
    // Exceptions from the superclass test propagate; only a boolean result is inverted.
    return !super.doTest(pItem);
  }
    
}
