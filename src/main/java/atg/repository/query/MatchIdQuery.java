package atg.repository.query;

import atg.repository.RepositoryItem;

/**
 * Query clause that is true when an item's repository id equals one of the given ids.
 */
public class MatchIdQuery
  extends QueryImpl
  implements MatchId
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/MatchIdQuery.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  
  String[] mIds;

  //-------------------------------------
  // property: Ids
  //-------------------------------------
  public String[] getIds()
  {
    return mIds;
  }

  //-------------------------------------
  // constructors
  //-------------------------------------
  public MatchIdQuery( String[] pIds)
  {
    // The array is kept by reference, so later changes by the caller change the query.
    mIds=pIds;
  }

  public MatchIdQuery(QueryBuilderImpl pBuilder,
		      String[] pIds )
  {
    mBuilder = pBuilder;
    mIds=pIds;
  }

  //-------------------------------------
  // property: String
  //-------------------------------------
  // summary:
  //  return a string representation of this clause.
  //  should look like this:
  //  "MATCHID[<id1>,<id2>,...]"
  //
  public String toString()
  {

    return getQueryRepresentation();
  }

  //-------------------------------------
  // property: QueryOperation
  //-------------------------------------
  public String getQueryOperation()
  {
    return "MATCHID";
  }

  //-------------------------------------
  // property: QueryRepresentation
  //-------------------------------------
public String getQueryRepresentation () {
    StringBuffer sb=new StringBuffer();
    sb.append(getQueryOperation()).append("[");

    // A null array prints as "MATCHID[]", the same as an empty one. Example: {"a", "b"} gives
    // "MATCHID[a,b]".
    if (getIds() != null) {
      int len = getIds().length;
      for(int c=0;c<len;c++) {
	sb.append(getIds()[c]);
	if(c < len-1)
	  sb.append(",");
      }
    }
    sb.append("]");

    return sb.toString();
  }

  //-------------------------------------
  /**
   * Compare two MatchIdQuery instances with each other
   * @return true if they are equal.
   **/
  public boolean equals (Object pObject) {
    if (pObject == null ||
	! (pObject instanceof MatchIdQuery)) {
      return false; // object passed is null or not of the same class
    }


    MatchIdQuery query = (MatchIdQuery) pObject;

    if((QueryUtils.nullSafeEquals(getQueryOperation(),query.getQueryOperation())) &&
       (QueryUtils.equalArrays(getIds(),query.getIds()))) {
      return true;
    }

    return false;


  }

  //-------------------------------------
  public int hashCode() {
    // The array hash comes first here, then the operation, which is the reverse of the
    // single-operand clauses. The values match what equals compares.
    int hashcode = QueryUtils.getHashCodeForArray(getIds());
    hashcode = 1500450271 * hashcode + QueryUtils.getHashCode(getQueryOperation());

    return hashcode;
  }

  //-------------------------------------
  //-------------------------------------
  /**
   * Tests whether the item's repository id is one of the ids.
   */
  public boolean doTest(RepositoryItem pItem) {
    String id = pItem.getRepositoryId();

    // An empty array matches nothing. A null array or a null id throws NullPointerException. Ids
    // are compared with exact, case-sensitive String equals.
    for(int i=0 ; i < mIds.length ; i++)
      if (mIds[i].equals(id)) {
        return true;
      }
    return false;
  }


}
