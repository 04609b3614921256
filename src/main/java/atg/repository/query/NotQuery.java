package atg.repository.query;

import atg.repository.Query;
import atg.repository.RepositoryItem;

import java.util.List;

//-------------------------------------
public class NotQuery
  extends QueryImpl
{
  /**
   * Query clause that inverts the result of one nested query.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/NotQuery.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  QueryImpl mElement;

  //-------------------------------------
  // property: Element
  //-------------------------------------
  public Query getElement()
  {
    return mElement;
  }
  
  //-------------------------------------
  // property: QueryOperation
  //-------------------------------------
  public String getQueryOperation()
  {
    return "NOT";
  }
  
  //-------------------------------------
  // contructors
  //-------------------------------------
  public NotQuery(Query pElement)
  {
    // The cast throws ClassCastException for Query types that do not extend QueryImpl. This
    // constructor leaves the builder unset.
    mElement=(QueryImpl)pElement;
  }

  public NotQuery(QueryBuilderImpl pBuilder, 
		  QueryImpl pElement)
  {
    mBuilder = pBuilder;
    mElement = pElement;
  }    

  //-------------------------------------
  // property: String
  //-------------------------------------
  // summary:
  //  return a string representation of this clause.
  //  should look like this:
  //  "(NOT <element>)"
  //
  public String toString () 
  {    
    return getQueryRepresentation();
  }

public String getQueryRepresentation () {
    StringBuffer sb=new StringBuffer("(");
    sb.append(getQueryOperation()).append(" ");
    // Uses the element's own string form. A null element prints as "null".
    sb.append(mElement).append(")");

    return sb.toString();
  }
  
  //-------------------------------------
  /**
   * Compare two NotQuery instances with each other
   * @return true if they are equal.
   **/
  public boolean equals (Object pObject) {
    if (pObject == null ||
	! (pObject instanceof NotQuery)) {
      return false; // object passed is null or not of the same class
    }
    
    NotQuery query = (NotQuery) pObject;

    if((QueryUtils.nullSafeEquals(getQueryOperation(),query.getQueryOperation())) &&
       (QueryUtils.nullSafeEquals(getElement(),query.getElement()))) {
       
      return true;
    }

    return false;
    
  }

  //-------------------------------------
  public int hashCode() {
    
    int hashcode = QueryUtils.getHashCode(getQueryOperation());
    // Hashes the operation and the element, the same values equals compares.
    hashcode = hashcode * 1500450271 + QueryUtils.getHashCode(getElement());

    return hashcode;
  }
  
  //-------------------------------------
  //-------------------------------------
  /**
   * Returns the negation of the element's test.
   */
  public boolean doTest(RepositoryItem pItem) {
    // A NotQuery around an IsNullQuery tests like a NotIsNullQuery but is never equal to one,
    // because the class and operation differ.
    return ! mElement.doTest(pItem);
  }
      
  //-------------------------------------
  public void
    addQueryDependencies(QueryDependency pDep, List pList)
  {
    // Negation does not change what the result depends on, so the element's dependencies are
    // passed through unchanged.
    mElement.addQueryDependencies(pDep, pList);
  }

}
