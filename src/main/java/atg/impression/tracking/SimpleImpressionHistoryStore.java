package atg.impression.tracking;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * Base class for a very simple implementation of an
 * ImpressionHistoryStore.  Implementations may use
 * this to hold a list of all returned impressions
 * in the current session, or in some intermediate
 * data structure for later analysis and aggregation.
 * 
 * 
 */


public abstract class SimpleImpressionHistoryStore extends
  GenericService
  implements ImpressionHistoryStore {

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/impression/tracking/SimpleImpressionHistoryStore.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * holds the actual list of <code>ImpressionHistory</code>
   */
  List<ImpressionHistory> mImpressionHistoryList;

  /**
   * holds a map of impressions = key is the id - values are the ImpressionHistory items
   */
  Map<Long, ImpressionHistory> mImpressionIdHistoryMap;

  /**
   * The caches exist only after start. Calling store methods before doStartService throws
   * NullPointerException.
   */
  @Override
  public void doStartService() throws ServiceException {
    super.doStartService();

    // initialize the list of impressions
    initialiseCache();
  }

  /**
   * Histories are flushed first so that each one reaches flushImpressionHistory before the caches
   * are dropped. After stop, every cache method throws NullPointerException until the store is
   * restarted.
   */
  @Override
  public void doStopService() throws ServiceException {
    // Empty all of the internal caches
    // by flushing all of the impressions in the list

    flushImpressionHistories();

    // redundant
    mImpressionIdHistoryMap.clear();
    mImpressionIdHistoryMap = null;
    mImpressionHistoryList.clear();
    mImpressionHistoryList = null;

    super.doStopService();
  }


  // Now implement interface methods

  /**
   * add an implementation of ImpressionHistory to the store.
   * 
   */
  @Override
  public void addImpressionHistory(
    ImpressionHistory pImpressionHistory) {

    // A duplicate id adds a second list entry, while the map keeps only the newest one. Both
    // entries are flushed later. The impression must not be null.
    mImpressionHistoryList.add(pImpressionHistory);
    mImpressionIdHistoryMap.put(pImpressionHistory.getImpression().getId(),
                                pImpressionHistory);
  }

  /**
   * Update the clicked flags / counts associated with the cached version
   * of this impression.  The save of this record to a persitent store 
   * may only occur when the flushImpressions calls <code>flushImpressionHistory</code>
   * 
   */
  @Override
  public void updateImpressionHistory(
    ImpressionHistory pImpressionHistory) {

    // Get impressionHistory object from the store
    // Determine if object has already been clicked on

    Long impressionId = pImpressionHistory.getImpression().getId();
    // The caller normally holds the same object the map does, so its changes are already cached.
    // Only an id the map lacks is added.
    ImpressionHistory oldRecord = mImpressionIdHistoryMap.get(impressionId);

    if (oldRecord == null) {
      mImpressionHistoryList.add(pImpressionHistory);
      mImpressionIdHistoryMap.put(impressionId, pImpressionHistory);

      return;
    }

    /*
     * Its already in map, so nothing else to do...
     */
  }

  /**
   * Remove the record stored under the same impression id from the store.
   */
  @Override
  public void removeImpressionHistory(
    ImpressionHistory pImpressionHistory) {

    // Only the record the map holds for this id is removed. With duplicate ids, the other list
    // entry stays. ImpressionHistory does not override equals, so list removal is by identity.
    ImpressionHistory lookupHistory = mImpressionIdHistoryMap.remove(pImpressionHistory.getImpression().getId());

    mImpressionHistoryList.remove(lookupHistory);
  }

  @Override
  public ImpressionHistory getImpressionHistory(long pImpressionId) {

    // The long is boxed to Long for the lookup. Returns null when the id is absent.
    ImpressionHistory record = mImpressionIdHistoryMap.get(pImpressionId);

    return record;
  }

  @Override
  public List<ImpressionHistory> findMatchingImpressions(Object pObject) {
    // Integer.MAX_VALUE means no cap on the number of matches.
    return findMatchingImpressions(pObject, Integer.MAX_VALUE);
  }

  /**
   * Find the eqivalent of a MapReduce job associated with
   * the current cache.
   */
  @Override
  public List<ImpressionHistory> findMatchingImpressions(Object pObject,
                                                         int pMaxItems) {

    ImpressionHistory record;


    List<ImpressionHistory> matchList = new ArrayList<ImpressionHistory>();
    // This iterates the live list. Adding to the store during the search makes the iterator throw
    // ConcurrentModificationException.
    List<ImpressionHistory> currentList = mImpressionHistoryList;

    // pretty simple search engine...

    Iterator<ImpressionHistory> iter = currentList.iterator();

    int matchCount = 0;

    // Matches come back in insertion order. A pMaxItems of 0 or less returns an empty list.
    while (iter.hasNext() && (matchCount < pMaxItems)) {

      record = iter.next();

      // A record whose check throws is logged and skipped, and the search goes on.
      try {
        if (isMatch(pObject, record.getImpression())) {
          matchCount++;
          matchList.add(record);
        } // match
      } // try
      catch (Exception e) {
        if (isLoggingWarning()) {
          logWarning("Failed to get object for impression " + record.getImpression());
        }
      }
    }

    return matchList;

  }

  /**
   * By default, just iterate around the list - subclasses may
   * override this with their own compare - warning: this may be
   * slow!
   * 
   * The simple implementation uses the hashcode/equals method.
   * 
   */
  protected boolean isMatch(Object pObject, Impression pImpression) {

    try {
      // pObject's own equals decides the match. A null pObject throws, is caught, and matches
      // nothing.
      return pObject.equals(pImpression.getObject());
    }
    //-----------------------------------------
    // If anything goes wrong, just return false
    // eg. <code>Impression.getObject</code> throws Exception,
    // but subclasses may override this to throw a finer-grained
    // exception class.
    //-----------------------------------------
    catch (Exception e) {
      return false;
    }
  } // isMatch


  /**
   * Called by the doStopService method, this method flushes all of the 
   * current records in the cache to some other data-structure, and
   * replaces the cache with a new empty one.
   * 
   * Implementations may use the item-by-item process outlined below, or
   * adopt a mass-migration strategy of copying the contents of the current
   * list to a new home.  One advantage of the latter approach may be to 
   * assign owemrship of the list of impressions to another task list
   * for subsequent collection and processing.
   * 
   */
  @Override
  public void flushImpressionHistories() {

    // The old list is detached before the new cache is installed. Histories added while flushing
    // then land in the fresh cache and do not disturb this loop.
    List<ImpressionHistory> listToFlush = mImpressionHistoryList;

    // Create a new empty cache
    initialiseCache();

    // Each list entry is flushed once, in insertion order, including entries with duplicate ids.
    for (Iterator<ImpressionHistory> iter = listToFlush.iterator(); iter.hasNext();) {

      flushImpressionHistory(iter.next());

    }

  }

  /*
   * This method is used to "migrate" the current 
   * ImpressionHistory to another persistent store.
   * 
   * Note that this class passes in a reference to the 
   * local copy of the impressionHistory, which it then 
   * "lets go" of.
   * 
   * Subclasses must call all of the impressionHistory items
   * it is given BEFORE doStopService shuts down - the
   * best place to do this is to implement a non-blocking
   * method call using a task queue or some other technique.
   * 
   * This class expects the deriving class to take ownership
   * of the impressionHistory item - ie, to remove it from
   * use.
   * 
   */
  public abstract void flushImpressionHistory(
    ImpressionHistory pImpressionHistory);


  /**
   * Counts list entries, so duplicate ids make it larger than the number of distinct ids.
   */
  public int getSize() {
    return mImpressionHistoryList.size();
  }

  /**
   * Initialise an empty cache.  Make separate call so we can construct
   * a new empty cache to replace the current one, and use the old one
   * to flushing / serialization / migration to another place.
   */
  public void initialiseCache() {
    // New collections replace the old references instead of clearing them, so a list taken by
    // flushImpressionHistories stays intact.
    mImpressionHistoryList = new ArrayList<ImpressionHistory>();
    mImpressionIdHistoryMap = new HashMap<Long, ImpressionHistory>();
  }

  /** 
   * Create an empty <code>ImpressionHistory</code> object. The expectation
   * is that the code calling this will populate the missing properties.
   * 
   */
  @Override
  public ImpressionHistory createImpressionHistory() {
    // The impression is unset. It must be set before addImpressionHistory, which keys on its id.
    return new ImpressionHistory();
  }
}
