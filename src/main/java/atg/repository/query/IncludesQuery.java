/*
 * Tests whether the value of one expression, read from a repository item, is contained in the
 * collection-valued result of another expression read from the same item. doTest evaluates both
 * operands with getValue, then scans an Object[] by identity or equals, or calls contains on a
 * Collection or on a Map's values. equals and hashCode are built from getQueryOperation and both
 * operands, so a subclass that overrides the operation name, such as NotIncludesQuery, never
 * equals an instance of this class. Dependency collection visits the item expression before the
 * collection expression.
 */
package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class IncludesQuery
  extends QueryImpl {

  /**
   * Returned by getQueryOperation, and so feeds the string representation, equals and hashCode.
   */
  static final String IDENTIFIER = "INCLUDES";

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/IncludesQuery.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  
  QueryExpressionImpl mCollection; // the collection
  QueryExpressionImpl mItem; // the item looked for in the collection
   
  //-------------------------------------
  // property: Collection
  //-------------------------------------
  public QueryExpressionImpl getCollection() {
    return mCollection;
  }

  //-------------------------------------
  // property: Item
  //-------------------------------------
  public QueryExpressionImpl getItem() {
    return mItem;
  }

  //-------------------------------------
  // property: QueryOperation
  //-------------------------------------
  public String getQueryOperation() {
    return IDENTIFIER;
  }
  
  //-------------------------------------
  // contructors
  //-------------------------------------
  public IncludesQuery (QueryExpression pCollection,
			QueryExpression pItem) {
    // The casts throw ClassCastException for any QueryExpression that is not a
    // QueryExpressionImpl, and this constructor does not assign mBuilder.
    mCollection = (QueryExpressionImpl) pCollection;
    mItem = (QueryExpressionImpl) pItem;
  }

  public IncludesQuery (QueryBuilderImpl pBuilder,
			QueryExpressionImpl pCollection,
			QueryExpressionImpl pItem) {
    mBuilder = pBuilder;
    mCollection = pCollection;
    mItem = pItem;
  }    
  
  //-------------------------------------
  // property: QueryRepresentation
  //-------------------------------------
  // summary:
  //  return a string representation of this clause.
  //  should look like this:
  //  "(<collection> INCLUDES <item>)"
  //
  public String getQueryRepresentation () {
    // Operands are printed with their own toString, and a null operand prints as "null". If the
    // collection prints as tags and the item as red, the result is "(tags INCLUDES red)".
    StringBuffer sb=new StringBuffer("(");
    sb.append(getCollection());
    sb.append(" ").append(getQueryOperation()).append(" ");
    sb.append(getItem());
    sb.append(")");

    return sb.toString();
  }
  
  //-------------------------------------
  /**
   * Compare two IncludesQuery instances with each other
   * @return true if they are equal.
   **/
  public boolean equals (Object pObject) {
    // instanceof also accepts subclasses, so an IncludesQuery and a NotIncludesQuery with the same
    // operands are kept apart only because their operation strings differ.
    if (pObject == null ||
	! (pObject instanceof IncludesQuery)) {
      return false; // object passed is null or not of the same class
    }
    
    IncludesQuery query = (IncludesQuery) pObject;

    if((QueryUtils.nullSafeEquals(getQueryOperation(),query.getQueryOperation())) &&
       (QueryUtils.nullSafeEquals(getCollection(),query.getCollection())) &&
       (QueryUtils.nullSafeEquals(getItem(),query.getItem()))) {
      return true;
    }

    return false;
    
  }

  //-------------------------------------
  public int hashCode() {
    
    // Combines the same three values that equals compares, so equal queries get equal hashes; the
    // int multiplications wrap on overflow without error.
    int hashcode = QueryUtils.getHashCode(getQueryOperation());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getCollection());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getItem());
    
    return(hashcode);
  }
  
    
  //-------------------------------------
  //-------------------------------------
  /**
   * Tests whether the item's collection value contains its item value.
   */
  public boolean doTest(RepositoryItem pItem) {
    // Both operands are evaluated against the same item before any check, so the item value is
    // computed even when the collection turns out null.
    Object coll = mCollection.getValue(pItem);
    Object value = mItem.getValue(pItem);

    // A null collection is never treated as including anything, so the negated subclass returns
    // true in this case.
    if (coll == null) {
      return false;
    } else if (coll instanceof Object[]) {
      Object arr[] = (Object[])coll;
      for (int i=0; i<arr.length; i++) {
        // The identity test lets a null value match a null element, and equals is called only on
        // non-null elements. For [a, null] with a null value the result is true.
        if (arr[i] == value ||
            (arr[i] != null && arr[i].equals(value)))
          return true;
      }
      return false;
    } else {
      Collection co;
      if (coll instanceof Collection) {
        co = (Collection)coll;
      } else if ( coll instanceof Map ) {
        // Only the map's values are searched: for {k=v}, v is included but k is not.
        co = ((Map)coll).values();
      } else {
        // Any other type, for example a plain String, raises an exception instead of returning
        // false.
        throw new IllegalArgumentException("invalid data type for collection in includes" + coll.getClass());
      }

      // Matching follows the collection's own contains, including its handling of a null value.
      return co.contains(value);
    }
  }
  

  //-------------------------------------
  public void
    addQueryDependencies(QueryDependency pDep, List pList)
  {
    // Both operands append to the same caller-supplied list, the item's dependencies first.
    mItem.addQueryDependencies(pDep, pList);
    mCollection.addQueryDependencies(pDep, pList);
  }
  
}
