package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.deployment.manifest.DependencySorter;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.ReplicationContext;
import atg.versionmanager.ReplicationPhase;
import atg.versionmanager.ReplicationState;
import atg.versionmanager.ReplicationStatus;
import atg.versionmanager.exceptions.VersionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import javax.transaction.Synchronization;

/**
 * Versioned repository over a wrapped GSA repository. It replicates top-level descriptors in
 * dependency order and mirrors dynamic property and type settings into the wrapped repository.
 */
public class VersionRepository
  extends GSARepository
  implements RepositoryVersionContainer {

  /**
   * Formats a localized message.
   *
   * @param pMsgKey the key of the localized message.
   *
   * @param pArg1 the first argument to be inserted into the message
   *
   * @param pArg2 the second argument to be inserted into the message
   *
   * @param pArg3 the third argument to be inserted into the message
   *
   * @param pLocale Locale to be used in formatting.
   *
   * @return a localized message
   **/

  public static String formatMsg(String pMsgKey, Object pArg1, 
                                 Object pArg2, Object pArg3, Locale pLocale) {

    Object[] args = new Object[3];
    args[0] = pArg1;
    args[1] = pArg2;
    args[2] = pArg3;
    return formatMsg(pMsgKey, args, pLocale);
  }  

  /**
   * Formats a localized message.
   *
   * @param pMsgKey the key of the localized message.
   *
   * @param pArg1 the first argument to be inserted into the message
   *
   * @param pArg2 the second argument to be inserted into the message
   *
   * @param pArg3 the third argument to be inserted into the message
   *
   * @param pArg4 the fourth argument to be inserted into the message
   *
   * @return a localized message
   **/
  public static String formatMsg(String pMsgKey, Object pArg1, 
                            Object pArg2, Object pArg3, Object pArg4) {

    Object[] args = new Object[4];
    args[0] = pArg1;
    args[1] = pArg2;
    args[2] = pArg3;
    args[3] = pArg4;
    return formatMsg(pMsgKey, args);
  }
  
  /**
   * Formats a localized message.
   *
   * @param pMsgKey the key of the localized message.
   *
   * @param pArg1 the first argument to be inserted into the message
   *
   * @param pArg2 the second argument to be inserted into the message
   *
   * @param pArg3 the third argument to be inserted into the message
   *
   * @param pArg4 the fourth argument to be inserted into the message
   *
   * @param pLocale Locale to be used in formatting.
   *
   * @return a localized message
   **/
  public static String formatMsg(String pMsgKey, Object pArg1, 
                            Object pArg2, Object pArg3, Object pArg4,
                            Locale pLocale) {
    Object[] args = new Object[4];
    args[0] = pArg1;
    args[1] = pArg2;
    args[2] = pArg3;
    args[3] = pArg4;
    return formatMsg(pMsgKey, args, pLocale);
  }
  
  public void addWrapperListeners() throws RepositoryException {
    // Removing first means repeated calls never register the same descriptor twice on a wrapped
    // descriptor.
    removeWrapperListeners();
    VersionItemDescriptor[] vids = getVersionDescriptors();
    for(int i=0; i<vids.length; i++) {
      //only register listeners on the top level descriptors of the hierarchy
      if(vids[i].getParentDescriptor() == null){
        GSAItemDescriptor wid = vids[i].getWrappedDescriptor();
        wid.addPropertiesChangedListener(vids[i]);
      }
    }
  }
  
  public void removeWrapperListeners() throws RepositoryException {
    VersionItemDescriptor[] vids = getVersionDescriptors();
    for(int i=0; i<vids.length; i++) {
      if(vids[i].getParentDescriptor() == null){
        GSAItemDescriptor wid = vids[i].getWrappedDescriptor();
        java.util.List l = wid.getPropertiesChangedListeners();
        // Removal is done only when the listener is actually registered. A null listener list is
        // skipped.
        if (l!=null && l.contains(vids[i])) {
          wid.removePropertiesChangedListener(vids[i]);
        }
      }
    }
  }

  //---------------------------------
  // REPOSITORY LOCKING
  //---------------------------------
  
  /**
   * Clears the locksHandedOut on completion of a transaction and frees up 
   * the locks that were previously checked out
   **/
  class CheckOutLockReleaserSynchronization
    implements Synchronization {

    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";
  
   /**
    * Calls releaseCheckOutLocks for the batch of locks previously obtained in 
    * this transaction.
    **/
    @Override
    public void afterCompletion(int pStatus) {
      //This batch of locks needs to be released on transaction completion,
      //commit or rollback
      try {
        //pass false so no collection is created here
        Collection c = getLocksHandedOut(false);

        if (c!=null) {
          if (isLoggingDebug())
            logDebug("CheckOutLockReleaserSynchronization.afterCompletion(): " +
                    "Releasing checkout locks in afterCompletion(). " +
                    "Lock Keys : " + c);

          // Released on both commit and rollback, since afterCompletion is not given the outcome
          // as a branch here.
          releaseCheckOutLocks(c);
          // Cleared after release so the same keys are not released again for this collection.
          c.clear();
        }
      } 
      catch(Throwable exp) {
        // Every Throwable is logged and swallowed, so a release failure never propagates out of
        // transaction completion.
        if (isLoggingError())
          logError(exp);
      }
    }
     @Override
     public void beforeCompletion() {}
   }

  //---------------------------------------------------------------
  // Replication-related methods
  //---------------------------------------------------------------

  /**
   * This method replicates the data of all top level version item
   * descriptors in one transaction.
   *
   * @param pReplicationContext a ReplicationContext instance
   * which contains information about the replication.
   *
   * @param pReplicationPhase A ReplicationPhase instance which tells
   * which replication phase to do.
   * 
   * @param pStatus A ReplicationStatus instance which contains statistics
   * and status information about the replication.
   *
   * @exception RepositoryException  if there was an error replicating data
   * to the database.
   *
   */
  @Override
  public void replicateData(ReplicationContext pReplicationContext, 
                            ReplicationPhase pReplicationPhase, 
                            ReplicationStatus pStatus) 
    throws RepositoryException {

    // For phases other than first inserts, this unsorted list is the one used.
    VersionItemDescriptor[] vids = getVersionDescriptors();
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    
    try {
      td.begin(getTransactionManager(), 3);
      // Stored per thread, so other code running in this replication on the same thread can reach
      // the same demarcation.
      setReplicationTransactionDemarcation(td);    // save for later use
      //sort the descriptors only when we are on first replication inserts
      if (pReplicationPhase == ReplicationPhase.REPLICATION_PHASE_ONE_INSERTS)
        vids = getReplicationDependencySortedItemDescriptors(pReplicationContext);
    
      // The null check guards against an empty result from the sort. A zero-length array simply
      // skips the loop.
      for(int i=0; vids!=null && i<vids.length; i++) { 
        VersionItemDescriptor vid = vids[i];
        //only replicate top level item descriptors
        if(vid.getParentItemDescriptor() == null) {
          // Logged when either the repository or the replication context has debug enabled.
          if(isLoggingDebug() || pReplicationContext.isLoggingDebug()) 
            logReplicationDebug("Replicating in '" + 
                                pReplicationPhase.toString() + 
                                "' for '" + vid.getItemDescriptorName() + 
                                "' item descriptor.");

          vid.replicateData(pReplicationContext, pReplicationPhase, pStatus);
          
          //Don't do any more item descriptors if replication error;
          //the transaction is rolled back
          boolean wasCanceled = (pStatus.getState() == ReplicationState.CANCELED);
          boolean failed = (pStatus.getState() == ReplicationState.FAILED);
          if(wasCanceled || failed) {
            if(isLoggingDebug() || pReplicationContext.isLoggingDebug()) 
              logReplicationDebug("Replication aborted. wasCanceled='" + 
                                  wasCanceled + "' failed='" + failed + "'"); 
            // Returning from inside the try leaves success false. The finally block therefore ends
            // the demarcation with true, which the comment above ties to rolling back everything
            // replicated so far.
            return;
          }
        }
      }
      
      // since we got here no errors
      success = true;
    } catch (TransactionDemarcationException tde) {
      if (isLoggingError())
        logError(tde);
      throw new RepositoryException(tde);
    } finally {
      try {
        // Every exit goes through here, including the early return and a thrown
        // RepositoryException from a descriptor. Only a completed loop passes false.
        td.end(!success); 
        // The commit flag and log depend on the per-thread operation count, which this method
        // neither resets nor increments. If no operations were counted, a successful pass leaves
        // the status untouched.
        if(success && (getReplicationCurrentOperationCount() > 0)) {
          // commit point
          if(!pStatus.isCommitted()) 
            pStatus.setCommitted(true);
          if(isLoggingDebug() || pReplicationContext.isLoggingDebug()) 
            logReplicationDebug(" Committed last " + 
                                getReplicationCurrentOperationCount() + 
                                " rows.");
        }
      } catch (TransactionDemarcationException tde) {
        throw new RepositoryException(tde);
      }
    }
  }

  /**
   * This method will determine the order in which the item descriptors will be processed 
   * 
   * The order is taken from the dependencies of the top level item descriptors
   * on each other's primary tables.
   * 
   * @param pReplicationContext The replication context
   * 
   * @return list of root Item descriptors in sorted order
   * @throws RepositoryException 
   */
  VersionItemDescriptor[] getReplicationDependencySortedItemDescriptors(ReplicationContext pReplicationContext) throws RepositoryException
  {
    
    List toConsider = new ArrayList();

    VersionItemDescriptor[] vids = getVersionDescriptors();
    
    //Create the list of top level decriptors    
    for(int i=0; i<vids.length; i++) 
    {
      VersionItemDescriptor vd = vids[i];
      if(vd.getParentItemDescriptor() == null) 
      {
        if(isLoggingDebug() || pReplicationContext.isLoggingDebug())          
          logDebug("Item Descriptor Dependency Sorting: adding descriptor: " + vd.getItemDescriptorName() + " to consider list");
        
        toConsider.add(vd);     
      }
    }
    // sort the item descriptors by their index in the consider list
    DependencySorter ds = new DependencySorter(toConsider.size());
    for (int i = 0; i < toConsider.size(); ++i) {
      GSAItemDescriptor id = (GSAItemDescriptor) toConsider.get(i);      
      
      //loop through the list of descriptors to see if they are dependent on 
      //one another 
      for (int j = 0; j< toConsider.size(); ++j) {
        // A descriptor is never compared with itself, so it cannot be recorded as its own
        // dependency.
        if (i == j) continue;
        GSAItemDescriptor jd = (GSAItemDescriptor)toConsider.get(j);
    
        //check for dependencies on primary tables only!
        if (id.dependsOn(jd,false,true)) {          
          
          //check for dependencies on primary tables only!                    
          if (jd.dependsOn(id,false,true)) 
          {
            // A mutual dependency is only logged, never recorded. Replication still goes on with
            // an undefined order between the two.
            if (isLoggingWarning())
            {
              logWarning("Item Descriptor Dependency Sorting: " + 
                           id.getItemDescriptorName() + 
                           " and " +
                           jd.getItemDescriptorName() +
                           " both have references on primary tables " +
                           "which refer to each other - order " +
                           "of replication not well defined. " +
                           "If replication fails, please remove " +
                           "foreign keys or move one of the " +
                           "referencing property to an " +
                           "auxiliary table.");
            }    
          } else {
            //Only one depends on the other, so record the order
            if (isLoggingDebug() || pReplicationContext.isLoggingDebug()) 
              logDebug("Item Descriptor Dependency Sorting: '" + id + 
                                    "' depends on '" + jd + "'");            
            // Records that descriptor i depends on descriptor j, using positions in toConsider. A
            // pair that refers in both directions gets no edge at all, so that pair's order is
            // whatever the sorter and the original list produce.
            ds.add(i, j);
          }
        }
      }
    }
    // The sort output only moves descriptors to the end, in sorted order. Any descriptor not
    // listed in it keeps its original relative place at the front. Example: with toConsider
    // [A,B,C] and index_array [2,0], removing and appending C gives [A,B,C], then A gives [B,C,A].
    ArrayList a = new ArrayList(toConsider);
    int[] index_array = ds.sort();    
    for (int i = 0; i < index_array.length; ++i) {
      Object obj = toConsider.get(index_array[i]);      
      a.remove(obj);
      a.add(obj);
    }

    if (isLoggingDebug() || pReplicationContext.isLoggingDebug())
      logDebug("Item Descriptor Dependency Sorting: sorted item " +
               "descriptors: '" + a + "'");
    
    return (VersionItemDescriptor[])a.toArray(new VersionItemDescriptor[0]);  
    }

  /**
   * This method logs a debugging sql message.
   */
  public void logReplicationDebug(String pMsg) {
    // The thread name separates output from replications running at the same time.
    logDebug("SQLReplication-" + Thread.currentThread().getName() + ": " +
             pMsg);
  }
  
  /**
   * This thread local holds the count of operations done in the
   * current replication transaction of this thread.
   */
  static ThreadLocal sReplicationCurrentOperationCount =
    new ThreadLocal() {
        
        public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";
        
        @Override
        protected synchronized Object initialValue() {
          // Starting each thread at 0 means the cast in getReplicationCurrentOperationCount never
          // sees null on a fresh thread.
          return 0;
        }
      };

  /**
   * Sets the ReplicationCurrentOperationCount to <code>pCount</code>
   */
  public static void setReplicationCurrentOperationCount(int pCount) {
    sReplicationCurrentOperationCount.set(new Integer(pCount));
  }
  
  public static int getReplicationCurrentOperationCount() {
    return ((Integer)sReplicationCurrentOperationCount.get()).intValue();
  }
  
  /**
   * Increments or decrements the ReplicationCurrentOperationCount
   * by <code>pCount</code>
   */
  public static void updateReplicationCurrentOperationCount(int pCount) {
    // pCount may be negative to decrement. The count is per thread, so no locking is needed, and
    // int overflow wraps silently.
    setReplicationCurrentOperationCount(getReplicationCurrentOperationCount() + pCount);
  }
  
  
  /**
   * This thread local is used to save our TransactionDemarcation
   * object.
   */
  static ThreadLocal sReplicationTransactionDemarcation =
    new ThreadLocal() {
      // no initialValue() override - default is to return null.
    };


  /**
   * Sets the ReplicationTransactionDemarcation
   */
  public static void setReplicationTransactionDemarcation(TransactionDemarcation pTd) {
    sReplicationTransactionDemarcation.set(pTd);
  }
  
  public static TransactionDemarcation getReplicationTransactionDemarcation() {
    // Returns null on a thread that never called setReplicationTransactionDemarcation.
    return (TransactionDemarcation) sReplicationTransactionDemarcation.get();
  }


  
  //---------------------------------------------------------------
  // START Framework Mangers 
  // Want to make sure that properties in wrapped  repositorys are 
  // loaded alos in versionmanager mode.
  //---------------------------------------------------------------
  @Override
  public void loadDynamicProperties(boolean pUsePreloaded) throws RepositoryException {
    // The wrapped repository follows the same load and halt calls, always after this repository.
    super.loadDynamicProperties(pUsePreloaded);
    
    if(getWrappedRepository() != null) {
      getWrappedRepository().loadDynamicProperties(pUsePreloaded);
    }
  }

  @Override
  public void haltDynamicProperties() throws RepositoryException {
    super.haltDynamicProperties();
    
    if(getWrappedRepository() != null) {
      getWrappedRepository().haltDynamicProperties();
    }
  }



  //---------------------------------
  //DYNAMIC FRAMEWORK MANAGER
  //---------------------------------  
  
  /**
   * Calls the super implementation first and returns false if it does.
   * Otherwise checks the version items of the current development line:
   * the name is invalid if another dynamic property item of the same
   * item descriptor and repository has it. Throws if the item descriptor
   * was rejected by the super check and is no dynamic type in the line.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected boolean isValidDynamicPropertyName(GSARepository pRepository, MutableRepositoryItem pItem)
    throws RepositoryException
  {
    //first make sure we are of the correct type
    boolean isValidParentDescriptorName = true;
    // If super returns false, the whole check ends with false. If super throws, the descriptor
    // name is only marked invalid for now. The loop below may still accept it as a dynamic type in
    // the current line.
    try{
      if(!super.isValidDynamicPropertyName(pRepository, pItem))
        return false; //if not a valid rep / desc name return immediately false;
    }catch(RepositoryException re){
      isValidParentDescriptorName = false;
    }
    
    //get the name of the item descriptor the property belongs to
    String parentDescriptorName =(String) pItem.getPropertyValue("item_descriptor");

    //compare items by their history id
    String itemID = pItem.getRepositoryId();
    // Items that are not GSAItem keep their plain repository id. That id is then compared as-is
    // against the line's item ids.
    if(pItem instanceof GSAItem)
    {
      GSAId rawId = ((GSAItem) pItem).getRawRepositoryId();
      itemID = ((VersionItemDescriptor)getDynamicTypeItemDescriptor()).convertVersionIdToHistoryId(rawId).toString();
    }

    // property_name and item_descriptor must be set on pItem. Both values are dereferenced with
    // equals inside the loop.
    String newPropertyName = (String) pItem.getPropertyValue("property_name");
    boolean isValidPropertyName = true;    
        
    TransactionDemarcation td = new TransactionDemarcation();   
    try{
      td.begin(getTransactionManager(), 3);
      
      //for each of the dynamic property items check their names against our new item

      for (Iterator versionItemsIterator = getVersionItemsInLine(getCurrentDevelopmentLine());
           versionItemsIterator.hasNext();) {
        // Skip anything that is not a version item.
        Object next = versionItemsIterator.next();
        if (!(next instanceof RepositoryVersionItem))
          continue;
        RepositoryVersionItem nextItem = (RepositoryVersionItem)next;

        //compare against the dynamic types now.
        if((!isValidParentDescriptorName) &&
           (nextItem.getItemDescriptor() != null) &&
           (nextItem.getItemDescriptor().equals(getDynamicTypeItemDescriptor())) && 
           //use getProperty since nextItem could be the base RepositoryItemImpl
           (parentDescriptorName.equals(nextItem.getPropertyValue("type_name")))) {           
          // Once a matching dynamic type is found, the flag stays true for the rest of the loop.
          isValidParentDescriptorName = true;
        }

        //If this is the exact same item that we are working with, skip over and continue
        if(itemID.equals(nextItem.getRepositoryId()))
          continue;

        //Check to see if this matches the item that we are working with
        if ((nextItem.getItemDescriptor() != null) &&
            nextItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_prop")) {
          //compare property_name and item_descriptor properties
          if(newPropertyName.equals(nextItem.getPropertyValue("property_name")) &&
             parentDescriptorName.equals(nextItem.getPropertyValue("item_descriptor"))) {     
             // make sure we are inserting into a DM that the name matches
            if(pRepository.getRepositoryName().equals(nextItem.getPropertyValue("repository")))
              isValidPropertyName = false;
          }       
        }
      }
    }catch(TransactionDemarcationException tde){
      if (isLoggingError()) logError(tde);
      throw new RepositoryException(tde);      
    }
    finally{
      try{      
        // The lookup only reads, so the demarcation is always ended with false, whether or not the
        // loop finished.
        td.end(false); 
      }catch (TransactionDemarcationException tde) {
        throw new RepositoryException(tde);
      }
    }
    
     // This is checked after the transaction has ended. An unresolved descriptor name throws even
     // when no duplicate property name was found.
     if(!isValidParentDescriptorName){
      throw new RepositoryException("Bad item_type property value : " + parentDescriptorName);
    }
    
    return isValidPropertyName;
  }
  
  /**
   * Returns the backing maps of the super implementation if there are any.
   * Otherwise uses the dynamic property backing maps of the named item
   * descriptor, or of the root item descriptor of a dynamic type with that
   * name in the current development line.
   * 
   * @param pRepository the originator repository (dynamic property manager)
   * @param pItem the das_gsa propety item whose types contain the name item_descriptor
   */
  @Override
  @SuppressWarnings("unchecked")
  protected List<RepositoryPropertyDescriptor> getBackingMaps(GSARepository pRepository, RepositoryItem pItem)
    throws RepositoryException {
    
    //give the parent classes a chance to find their property first
    List<RepositoryPropertyDescriptor> backingMaps = super.getBackingMaps(pRepository, pItem);
    // The development line is searched only when the super implementation finds no backing maps.
    if(backingMaps == null){      
      String itemID = pItem.getRepositoryId();
      if(pItem instanceof GSAItem)
      {
        GSAId rawId = ((GSAItem) pItem).getRawRepositoryId();
        itemID = ((VersionItemDescriptor) getDynamicTypeItemDescriptor()).convertVersionIdToHistoryId(rawId).toString();
      }
      String parentDescriptorName = (String) pItem.getPropertyValue("item_descriptor");
  
      //Defualt to using the descriptor they specified
      GSAItemDescriptor parentOrRootItemDescriptor = (GSAItemDescriptor) pRepository.getItemDescriptor(parentDescriptorName);
            
      TransactionDemarcation td = new TransactionDemarcation();   
      try{
        td.begin(getTransactionManager(), 3);   
          //Check the dynamic types in the current development line for one
          //whose name is the item descriptor that the definition
          //of the dynamic property was saved with.
        
          //for each of the dyanmic type items check their names against our new item
          for (Iterator versionItemsIterator = getVersionItemsInLine(getCurrentDevelopmentLine());
               versionItemsIterator.hasNext();) {
            // Skip anything that is not a version item.
            Object next = versionItemsIterator.next();
            if (!(next instanceof RepositoryVersionItem))
              continue;
            RepositoryVersionItem nextItem = (RepositoryVersionItem)next;

            //check to see if this one is a dynamic type with the name we look for
            if((nextItem.getItemDescriptor() != null) &&
               (nextItem.getItemDescriptor().equals(getDynamicTypeItemDescriptor())) && 
               //use getPropertyValue since nextItemDesc could be the base RepositoryItemImpl
               (nextItem.getPropertyValue("type_name").equals(parentDescriptorName))) {           

              //now use the root item descriptor instead
              String rootItemName = (String) nextItem.getPropertyValue("root_item_descriptor");
              // If several dynamic types in the line share the name, the last one iterated wins.
              parentOrRootItemDescriptor = (VersionItemDescriptor) pRepository.getItemDescriptor(rootItemName);

            }
          }
      }catch(TransactionDemarcationException tde){
        if (isLoggingError()) logError(tde);
        throw new RepositoryException(tde);      
      }
      finally{
        try{      
          td.end(false); 
        }catch (TransactionDemarcationException tde) {
          throw new RepositoryException(tde);
        }
      } 
      if(parentOrRootItemDescriptor != null && parentOrRootItemDescriptor.getDynamicPropertyBackingMaps() != null){
        // Copied into a new list, so changes by the caller do not reach the descriptor's own list.
        // Returns null when no descriptor or backing maps were found.
        backingMaps = new ArrayList<RepositoryPropertyDescriptor>(parentOrRootItemDescriptor.getDynamicPropertyBackingMaps());
      }
    }
    
    return backingMaps;
  }
  
  //---------------------------------------------------------------
  // START Versioned Dynamic Types Helpers 
  //---------------------------------------------------------------
  
  /**
   * This is used from the types version descriptor wrapper to get the associated ids for the root
   * item descriptor name
   * @param pItemDescriptor The root items wrapper
   * @return The list of associated ids
   * @throws RepositoryException If there is a error gettion the wrapper items from the backing das_gsa_dm.
   */
  @SuppressWarnings("unchecked")
  protected List<GSAId> getAssociatedAssetIDsForDynamicType(VersionItemDescriptor pItemDescriptor, List<String> pExcludeAssets) throws RepositoryException {
    List<GSAId> assetIds = new ArrayList<GSAId>();
    TransactionDemarcation td = new TransactionDemarcation();
    try
    {
      td.begin(getTransactionManager(), 3);
      List versionItemIDs;
      //take the version ids in the main branch
      versionItemIDs = pItemDescriptor.getVersionIDsInLine(getVersionManager().getMainBranch(), true, true);

      for (Iterator iter = versionItemIDs.iterator(); iter.hasNext();) {
        GSAId nextID = (GSAId)iter.next();
        // The returned list holds history ids, not the version ids that were read. pExcludeAssets
        // is not consulted here.
        GSAId id = pItemDescriptor.convertVersionIdToHistoryId(nextID);
        assetIds.add(id);
      }
    }catch(TransactionDemarcationException tde)
    {
      if (isLoggingError()) logError(tde);
      throw new RepositoryException(tde);
    }catch(VersionException ve)
    {
      if (isLoggingError()) logError(ve);
      throw new RepositoryException(ve);
    }    
    finally{
      try{      
        // Read-only lookup, so the demarcation is always ended with false.
        td.end(false); 
      }catch (TransactionDemarcationException tde) {
        throw new RepositoryException(tde);
      }
    }                
    return assetIds;
  }

  /**
   * Needed to make sure that these properties are set in the wrapped for
   * for correct versionmanager behavior
   */
  @Override
  public void setDynamicPropertiesEnabled(boolean pEnabled){
    // Settings are copied to the wrapped repository when one is already present. If it is set
    // later, it does not receive this value from here.
    super.setDynamicPropertiesEnabled(pEnabled);
    if(getWrappedRepository() != null)
    {
      GSARepository therep = getWrappedRepository();
      therep.setDynamicPropertiesEnabled(pEnabled);
    }
  }

  /**
   * Needed to make sure that these properties are set in the wrapped for
   * for correct versionmanager behavior
   */
  @Override
  public void setDynamicTypesEnabled(boolean pEnabled){
    super.setDynamicTypesEnabled(pEnabled);
    if(getWrappedRepository() != null)
    {
      GSARepository therep = getWrappedRepository();
      therep.setDynamicTypesEnabled(pEnabled);
    }
  }

  /**
   * Needed to make sure that these properties are set in the wrapped for
   * for correct versionmanager behavior
   */
  @Override
  public void setDynamicPropertyRepositoryName(String pDynamicPropertyRepositoryName){
    super.setDynamicPropertyRepositoryName(pDynamicPropertyRepositoryName);
    if(getWrappedRepository() != null)
    {
      GSARepository therep = getWrappedRepository();
      therep.setDynamicPropertyRepositoryName(pDynamicPropertyRepositoryName);
    }
  }

  /**
   * Needed to make sure that these properties are set in the wrapped for
   * for correct versionmanager behavior
   */
  @Override
  public void setDynamicTypeRepositoryName(String pDynamicTypeRepositoryName){
    super.setDynamicTypeRepositoryName(pDynamicTypeRepositoryName);
    if(getWrappedRepository() != null)
    {
      GSARepository therep = getWrappedRepository();
      therep.setDynamicTypeRepositoryName(pDynamicTypeRepositoryName);
    }
  }

  /**
   * Implementation of the abstract GSARepository.canUpdateDynamicType so this check is repository
   *  specific. Returns true if the old type is no item descriptor of the given repository
   *  and that repository is a VersionRepository.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected boolean canUpdateDynamicType(GSARepository pRepository, RepositoryChangedItem pItem)  
    throws RepositoryException {    
    boolean allowChanges = false;

    //Check to see if the old type name is no existing item descriptor.
    if(pRepository.getItemDescriptor((String) pItem.getOldPropertyValue((RepositoryPropertyDescriptor) pItem.getItemDescriptor().getPropertyDescriptor("type_name"))) == null ){
      if(pRepository instanceof VersionRepository) allowChanges = true;
    }
    return allowChanges;  
  }  

  /**
   * Determines if a change to a dynamic property can occur. The change is
   * not allowed if the old item descriptor already has a property with the old name.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected boolean canUpdateDynamicProperty(GSARepository pRepository, MutableRepositoryItem pItem, String pOldItemDescriptorName, String pOldPropertyName)  
    throws RepositoryException {	

	boolean allowChanges = true;
	  
    GSAItemDescriptor oldItemDescriptor = (GSAItemDescriptor)pRepository.getItemDescriptor(pOldItemDescriptorName);
    // An unknown old item descriptor, or one without the old property, leaves the change allowed.
    if(oldItemDescriptor != null && oldItemDescriptor.getPropertyDescriptor(pOldPropertyName) != null) 
    	allowChanges = false;

    if(allowChanges){
    	allowChanges = true;
    }
      
    return allowChanges;	    
  } 

}
