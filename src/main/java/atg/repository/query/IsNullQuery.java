/*
 * A query condition that holds when a single expression evaluates to null for a repository item.
 * equals and hashCode use the operation name and the property expression, so NotIsNullQuery, which
 * prefixes that name, never equals an instance of this class. Dependency collection is delegated
 * to the property expression.
 */
package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.List;

public class IsNullQuery
  extends QueryImpl {

  /**
   * Returned by getQueryOperation, and so part of the representation, equals and hashCode.
   */
  static final String IDENTIFIER = "ISNULL";

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/IsNullQuery.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  
  QueryExpressionImpl mProperty;
  
  //-------------------------------------
  // property: Property
  //-------------------------------------
  public QueryExpressionImpl getProperty() {
    return mProperty;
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
  public IsNullQuery (QueryExpression pProperty) {
    // The cast fails for any expression that is not a QueryExpressionImpl, and mBuilder is not set
    // here.
    mProperty = (QueryExpressionImpl) pProperty;
  }

  public IsNullQuery (QueryBuilderImpl pBuilder,
			QueryExpressionImpl pProperty) {
    mBuilder = pBuilder;
    mProperty = pProperty;
  }    
  
  //-------------------------------------
  // property: QueryRepresentation
  //-------------------------------------
  public String toString(){
    return getQueryRepresentation();
  }

  public String getQueryRepresentation () {
    // A property printing as color gives "(ISNULL color)".
    StringBuffer sb=new StringBuffer("(");
    sb.append(getQueryOperation()).append(" ");
    sb.append(getProperty());
    sb.append(")");
    
    return sb.toString();
  }
  
  //-------------------------------------
  /**
   * Compare two IsNullQuery instances with each other
   * @return true if they equal.
   **/
  public boolean equals (Object pObject) {
    // instanceof accepts subclasses; the differing operation strings keep negated and plain forms
    // unequal.
    if (pObject == null ||
	! (pObject instanceof IsNullQuery)) {
      return false; // object passed is null or not of the same class
    }
    
    IsNullQuery query = (IsNullQuery) pObject;

    if((QueryUtils.nullSafeEquals(getQueryOperation(),query.getQueryOperation())) && 
       (QueryUtils.nullSafeEquals(getProperty(),query.getProperty()))) {
      return true;
    }

    return false;
    
  }

  //-------------------------------------
  public int hashCode() {
    int hashcode = QueryUtils.getHashCode(getQueryOperation());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getProperty());
    
    return hashcode;
  }
  
  //-------------------------------------
  //-------------------------------------
  /**
   * Tests whether the item's property value is null.
   */
  public boolean doTest(RepositoryItem pItem) {
    // Only a null result counts; an empty string or an empty collection is non-null and yields
    // false.
    return (mProperty.getValue(pItem) == null);
  }
    
      
  //-------------------------------------
  public void
    addQueryDependencies(QueryDependency pDep, List pList)
  {
    // The property expression is the only source of dependencies.
    mProperty.addQueryDependencies(pDep, pList);
  }
  

}
