package atg.impression.tracking;

import java.util.List;

/**
 *
 * This interface defines the API required in order to keep track
 * of ImpressionHistory objects created as a result of inserting
 * impressions into a customers browsing session.   
 * 
 * A simple implementation  uses a data structure held in memory.
 * More complex implementations may make use of Map-Reduce or similar
 * functionality in order to examine or modify a large set of
 * impressionHistory items when necessary.
 * 
 * 
 */


public interface ImpressionHistoryStore {
  //-------------------------------------
  /**
   * Class version string
   **/
  String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/impression/tracking/ImpressionHistoryStore.java#3 $$Change: 1174377 $";

  //-------------------------------------

  void addImpressionHistory(ImpressionHistory pImpressionHistory);

  /**
   * The simple store removes by the impression id, not by object identity.
   */
  void removeImpressionHistory(ImpressionHistory pImpressionHistory);

  void updateImpressionHistory(ImpressionHistory pImpressionHistory);

  /**
   * Returns null when no history has this id. Callers in this package then skip the impression and
   * carry on.
   */
  ImpressionHistory getImpressionHistory(long pImpressionId);

  List<ImpressionHistory> findMatchingImpressions(Object pObject);

  /**
   * pMaxItems caps the number of matches returned. Zero or less gives an empty list in the simple
   * store.
   */
  List<ImpressionHistory> findMatchingImpressions(Object pObject,
                                                        int pMaxItems);

  void flushImpressionHistories();
  
  /**
   * The result is empty. The caller sets the impression and timestamp before addImpressionHistory.
   */
  ImpressionHistory createImpressionHistory();

}
