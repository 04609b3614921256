package atg.repository;

/**
 * Filters repository items based upon the rules specified by the
 * ContextFilteringRules input parameter. 
 *
 */
public class RepositoryItemContextFilter {
  
  //---------------------------------------------------------------------------
  // STATIC
  //---------------------------------------------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/RepositoryItemContextFilter.java#3 $$Change: 1174377 $";

 /**
  * This method filters out the items that fail the rules specified by the
  * input context filter parameter ContextFilteringRules. Null rules or
  * a null or empty item array return the items unchanged.
  * 
  * @param pItems The input array of repository items to be filtered.
  * @param pFilteringRules The context filter rules used to perform the 
  *                        filtering.
 **/
 public static RepositoryItem[] filter (RepositoryItem [] pItems,
                                        ContextFilteringRules pFilteringRules) 
   throws RepositoryException {  
   // Null rules mean no filtering, and the same array object is returned.
   if (pFilteringRules == null) return pItems;
   // Null or empty input is returned as given, so the rules only ever see a non-empty array.
   if (pItems == null || pItems.length == 0) return pItems;
   return pFilteringRules.filter (pItems);   
 }
}
