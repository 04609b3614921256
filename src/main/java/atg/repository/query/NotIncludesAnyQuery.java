/*
 * Inverts the result of IncludesAnyQuery and puts "NOT-" in front of its operation name. Both
 * constructors pass their operands to the superclass unchanged, and anything that reads
 * getQueryOperation sees the prefixed name.
 */
package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

// summary:
// Negated form of IncludesAnyQuery: doTest() returns
// the opposite of the superclass test.
public class NotIncludesAnyQuery
  extends IncludesAnyQuery {

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/NotIncludesAnyQuery.java#3 $$Change: 1174377 $";

  public final static String NOT_STR="NOT-";
  //-------------------------------------
  // property: QueryOperation
  //-------------------------------------
  public String getQueryOperation() {
    // If the superclass name is X, this returns "NOT-X".
    return NOT_STR+super.getQueryOperation();
  }

  //-------------------------------------
  // contructors
  //-------------------------------------
  public NotIncludesAnyQuery (QueryExpression pCollection1,
                       QueryExpression pCollection2) 
  {
    super(pCollection1, pCollection2);
  }

  public NotIncludesAnyQuery (QueryBuilderImpl pBuilder,
			       QueryExpressionImpl pCollection1,
			       QueryExpressionImpl pCollection2) 
  {
    super( pBuilder, pCollection1, pCollection2);
  }    

  //-------------------------------------
  //-------------------------------------
  /**
   * Returns the negation of the superclass test.
   */
  public boolean doTest(RepositoryItem pItem) {
    // Any exception thrown by the superclass test propagates unchanged rather than being negated.
    return !super.doTest(pItem);
  }
}
