/*
 * Computes the zero-based position of one expression's value within another expression's
 * collection-valued result on a given item, or -1 when the value is absent or no iterator is
 * available. getValue walks the iterator from QueryUtils.getCollectionIterator and compares
 * elements by identity, then equals. Constructors and rebuild take the item before the collection,
 * which is the reverse of IncludesQuery's order. The representation, equals and hashCode are all
 * built from the operation name and the two operands.
 */
package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Iterator;
import java.util.List;

public class IndexOfQueryExpression
  extends QueryExpressionImpl
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/IndexOfQueryExpression.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  // member variables
  //-------------------------------------
  
  QueryExpressionImpl mItem;		//the item in the Set
  QueryExpressionImpl mCollection;	//the set/list/array
  
  //-------------------------------------
  // property: Item
  //-------------------------------------
  public QueryExpression getItem()
  {
    return mItem;
  }
  
  //-------------------------------------
  // property: Collection
  //-------------------------------------
  public QueryExpression getCollection()
  {
    return mCollection;
  }
  
  //-------------------------------------
  // property: Operation
  //-------------------------------------
  public String getQueryOperation()
  {
    // The operation name is the prefix of the representation and takes part in equals and
    // hashCode.
    return "indexOf";
  }
  
  //-------------------------------------
  // constructors
  //-------------------------------------
  public IndexOfQueryExpression( QueryExpression pItem,
                                 QueryExpression pCollection )
  {
    // The item comes first and the collection second. The casts fail for arguments that are not
    // QueryExpressionImpl, and mBuilder is left unassigned.
    mItem=(QueryExpressionImpl)pItem;
    mCollection=(QueryExpressionImpl)pCollection;
  }
  
  public IndexOfQueryExpression(QueryBuilderImpl pBuilder,
                               QueryExpressionImpl pItem,
                         	       QueryExpressionImpl pCollection )
  {
    mBuilder = pBuilder;
    mItem=pItem;
    mCollection=pCollection;
  }    
  
  //-------------------------------------
  // property: String
  //-------------------------------------
  // summary:
  //  return a string representation of this clause.
  //  should look like this:
  //  "indexOf[<collection>; item=<item>]"
  //
  public String toString()
  {
    
    // Printing this expression inside a parent query yields the same text. With a collection
    // printing as tags and an item as red, it gives "indexOf[tags; item=red]".
    return getQueryRepresentation();
  }
  
  //-------------------------------------
public String getQueryRepresentation () {
    return(getQueryOperation() +
	  "[" + getCollection() + "; item=" + getItem() + "]");
  }
  
  //-------------------------------------
  /**
   * Compare two IndexOfQueryExpression instances with each other
   * @return true if they are equal.
   **/
  public boolean equals (Object pObject) {
    // instanceof admits subclasses; the fields are then compared one by one.
    if (pObject == null ||
	! (pObject instanceof IndexOfQueryExpression)) {
      return false; // object passed is null or not of the same class
    }
    
    IndexOfQueryExpression query = (IndexOfQueryExpression) pObject;

    if((QueryUtils.nullSafeEquals(getQueryOperation(),query.getQueryOperation())) &&
       (QueryUtils.nullSafeEquals(getCollection(),query.getCollection())) &&
       (QueryUtils.nullSafeEquals(getItem(),query.getItem()))) {
       
      return true;
    }

    return false;
    
  }

  //-------------------------------------
  public int hashCode() {
    // Hashes the operation, then the collection, then the item, matching the fields equals
    // compares. Overflow wraps.
    int hashcode = QueryUtils.getHashCode(getQueryOperation());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getCollection()); 
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getItem());

    return hashcode;
  }
  
  
  //-------------------------------------
  Object
    getValue(RepositoryItem pItem)
  {
    // Both operands are read from the same item.
    Object c = mCollection.getValue(pItem);
    Object e = mItem.getValue(pItem);
    Iterator ci = QueryUtils.getCollectionIterator(c);

    // When QueryUtils yields no iterator, the result is -1, the same value as not found.
    if ( ci == null ) {
      return new Integer(-1);
    }

    int count = 0;
    while ( ci.hasNext() ) {
      Object ae = ci.next();
      // Identity is checked first so that null finds a null element. The first match wins:
      // searching a in [a, b, a] returns 0.
      if ( ae == e ||
	   ( ae != null &&
	     ae.equals(e)
	     ) ) {
	return new Integer(count);
      }
      // Incremented only after a miss, so count is the index of the element currently being
      // tested.
      count++;
    }
    // An exhausted or empty iteration returns -1.
    return new Integer(-1);
  }

  //-------------------------------------
  public void
    addQueryDependencies(QueryDependency pDep, List pList)
  {
    // Appends the item's dependencies, then the collection's, to the shared list.
    mItem.addQueryDependencies(pDep, pList);
    mCollection.addQueryDependencies(pDep, pList);
  }

  //-------------------------------------
  /**
   * make a new QueryExpresion using another QueryBuilder
   */
  public QueryExpression
    rebuild(QueryBuilder pBuilder) throws RepositoryException
  {
    // Rebuilds the operands with the other builder and passes them in item-then-collection order.
    return pBuilder.createIndexOfQueryExpression(mItem.rebuild(pBuilder),
                                                 mCollection.rebuild(pBuilder));
  }
  
}
