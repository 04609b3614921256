package atg.adapter.gsa.sqlimport;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.version.VersionItemDescriptor;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

/**
 * This class contains static utility methods 
 */
public class Utils {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/Utils.java#4 $$Change: 1179550 $";

  /**
   * This interval bounds how quickly a blocked put or take notices that the import has stopped, at
   * the cost of waking every millisecond.
   */
  private static int sPollingIntervalMillis = 1;
  /**
   * Convenience method that reads the input map and produces a map of
   * item descriptor name -> Map(HistoryID -> version number).
   * 
   * @param pVersionIDsInLine map of version item descriptor to its version IDs
   * @return a map of maps.
   */
  static Map<String, Map<String, Integer>> separateHistoryIDAndVersionNumber(Map pVersionIDsInLine)
  {
    Map<String, Map<String, Integer>> newMap = new HashMap<>();
    Iterator iterator = pVersionIDsInLine.keySet().iterator();
    while (iterator.hasNext())
    {
      // Keys must be VersionItemDescriptors and values Collections of GSAIds; anything else throws
      // ClassCastException.
      VersionItemDescriptor key = (VersionItemDescriptor) iterator.next();
      Collection IDs = (Collection) pVersionIDsInLine.get(key);
      Map idToVersionMap = new HashMap(IDs.size());
      Iterator iterator2 = IDs.iterator();
      while (iterator2.hasNext())
      {
        GSAId id = (GSAId) iterator2.next();
        GSAId toHistoryId = key.convertVersionIdToHistoryId(id);
        int versionNumber = key.getVersionFromGSAId(id);
        // The inner map is keyed by the history ID string. IDs that map to the same history ID
        // overwrite each other, and the last one wins.
        idToVersionMap.put(toHistoryId.toString(), new Integer(versionNumber));
      }
      // The outer map is keyed by descriptor name, so two descriptors with the same name would
      // overwrite each other.
      newMap.put(key.getItemDescriptorName(), idToVersionMap);
    }
    return newMap;
  }

  /**
   * Put object into queue, but if there's not enough space, check 
   * periodically to see that we haven't been canceled.
   * @param pStatus
   * @param pQueue
   * @param pUnit
   * @throws InterruptedException
   */
  static void putIntoQueue(ImportStatus pStatus,
                                   BlockingQueue<IndependentImportUnit> pQueue,
                                   IndependentImportUnit pUnit) 
    throws InterruptedException
  {
    // offer is used instead of put, so a full queue cannot block forever after the import stops.
    // Once the state leaves RUNNING, this returns without queuing the unit.
    while (!pQueue.offer(pUnit)) {
      if(pStatus.getState()!=ImportState.RUNNING) {
        return;
      }
      Thread.sleep(sPollingIntervalMillis);
    }    
    
  }

  /**
   * Read object from queue, but if the queue is empty, check 
   * periodically to see that we haven't been canceled.
   * @param pStatus
   * @param pQueue
   * @return the unit taken from the queue, or null if the import stopped running
   * @throws InterruptedException
   */
  static IndependentImportUnit takeFromQueue(ImportStatus pStatus,
                                             BlockingQueue<IndependentImportUnit> pQueue) 
    throws InterruptedException
  {
    IndependentImportUnit obj = null;
    // poll is used instead of take, so a consumer waiting on an empty queue still notices
    // cancellation. Null is returned only when the state is not RUNNING.
    while ((obj = pQueue.poll())==null) {
      if(pStatus.getState()!=ImportState.RUNNING) {
        return null;
      }
      Thread.sleep(sPollingIntervalMillis);
    }    
    return obj;
  }
  
  /**
   * Collects the descriptors from the whole branch of the version item descriptor
   * 
   * @param pVersionDescriptor
   */
  public static VersionItemDescriptor[] getBranchDescriptors(VersionItemDescriptor pVersionDescriptor) {
    // The HashSet drops duplicates, and the order of the resulting array is unspecified.
    Collection descs = new HashSet();
    descs.add(pVersionDescriptor);

    // Add the ancestor descriptors of the version descriptor.
    for (GSAItemDescriptor parentDescriptor= pVersionDescriptor.getParentDescriptor();
        parentDescriptor != null;
        parentDescriptor = parentDescriptor.getParentDescriptor()) 
    {
      descs.add(parentDescriptor);
    }
    // Add the descendant descriptors of the version descriptor.
    if (pVersionDescriptor.getSubTypeDescriptors() != null && pVersionDescriptor.getSubTypeDescriptors().length != 0) {
      descs.addAll(Arrays.asList(pVersionDescriptor.getSubTypeDescriptors()));
    }
    
    // Every collected ancestor and subtype must be a VersionItemDescriptor, otherwise toArray
    // throws ArrayStoreException.
    VersionItemDescriptor[] verDescs = (VersionItemDescriptor[])descs.toArray(new VersionItemDescriptor[0]);
    
    return verDescs;
  }
}
