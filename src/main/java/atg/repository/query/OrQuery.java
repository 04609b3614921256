/*
 * Combines an array of subqueries with OR. doTest checks the elements in array order and stops at
 * the first match. The representation joins the elements with " OR ". equals compares the arrays
 * with QueryUtils.equalArrays, and hashCode hashes the array before the operation name. doTest and
 * addQueryDependencies cast each element to QueryImpl.
 */
package atg.repository.query;

import atg.repository.Query;
import atg.repository.RepositoryItem;

import java.util.List;

//-------------------------------------
public class OrQuery
  extends QueryImpl
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/OrQuery.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  // member variables
  //-------------------------------------

  Query[] mElements;
  
  //-------------------------------------
  // property: Elements
  //-------------------------------------
  public Query[] getElements()
  {
    return mElements;
  }
  
  //-------------------------------------
  // property: QueryOperation
  //-------------------------------------
  public String getQueryOperation()
  {
    return "OR";
  }
  
  //-------------------------------------
  // contructors
  //-------------------------------------
  public OrQuery(Query[] pElements)
  {
    // The array reference is kept as passed, so later writes to the caller's array change this
    // query.
    mElements=pElements;
  }

  public OrQuery(QueryBuilderImpl pBuilder, 
		 Query[] pElements)
  {
    mBuilder = pBuilder;
    mElements = pElements;
  }    

  //-------------------------------------
  // property: String
  //-------------------------------------
  // summary:
  //  return a string representation of this clause.
  //  should look like this:
  //  "(<element0> OR <element1> OR ...)"
  //
  public String toString()
  {

    return getQueryRepresentation();
  }

public String getQueryRepresentation () {
    StringBuffer sb=new StringBuffer("(");
    // A null element array prints as "()".
    int len=0;
    if(mElements !=null)
      len=mElements.length;
    // The separator goes only between elements: a, b, c gives "(a OR b OR c)", and a single
    // element a gives "(a)".
    for(int c=0;c<len;c++) {
      sb.append(mElements[c]);
      if(c < len-1)
	sb.append(" ").append(getQueryOperation()).append(" ");
    }
    sb.append(")");
    return sb.toString();
  }
  
  //-------------------------------------
  /**
   * Compare two OrQuery instances with each other
   * @return true if they are equal.
   **/
  public boolean equals (Object pObject) {
    // instanceof admits subclasses; the operation strings and the element arrays must then match.
    if (pObject == null ||
	! (pObject instanceof OrQuery)) {
      return false; // object passed is null or not of the same class
    }
    
    OrQuery query = (OrQuery) pObject;

    if((QueryUtils.nullSafeEquals(getQueryOperation(),query.getQueryOperation())) &&
       (QueryUtils.equalArrays(getElements(),query.getElements()))) {
       
      return true;
    }

    return false;
    
  }

  //-------------------------------------
  public int hashCode() {
    // The hash covers the elements first, then the operation name, the same values that equals
    // compares.
    int hashcode = QueryUtils.getHashCodeForArray(getElements());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getQueryOperation());

    return hashcode;
  }  
  
  //-------------------------------------
  //-------------------------------------
  /**
   * Returns true if any element matches the item.
   */
  public boolean doTest(RepositoryItem pItem) {
    // Evaluation short-circuits, so later elements are not tested once one matches, and an empty
    // array gives false. Unlike getQueryRepresentation, this loop needs a non-null array.
    for (int i = 0; i < mElements.length; i++) {
      // An element that is not a QueryImpl causes a ClassCastException.
      if ( ((QueryImpl)mElements[i]).doTest(pItem) )
	return true;
    }
    return false;
  }
    
  //-------------------------------------
  public void
    addQueryDependencies(QueryDependency pDep, List pList)
  {
    // Each element appends to the same list in array order.
    for (int i = 0; i < mElements.length; i++) {
      ((QueryImpl)mElements[i]).addQueryDependencies(pDep, pList);
    }
  }

}
