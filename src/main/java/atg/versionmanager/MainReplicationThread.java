package atg.versionmanager;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Utils;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.deployment.manifest.DependencySorter;
import atg.nucleus.GenericService;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Drives one replication. It picks the included versioned repositories, optionally empties their
 * destinations and sorts them by dependency. It then runs each phase by handing every container to
 * an IndividualReplicationThread on an executor. Failures end up in the shared ReplicationStatus,
 * and the status is marked complete on every exit.
 */
public class MainReplicationThread extends Thread implements ReplicationController
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/MainReplicationThread.java#4 $$Change: 1179550 $";

  //======================================================================
  //
  // Class Variables
  //
  //======================================================================
 
  //----------------------------------------------------------------------
  // private members
  //----------------------------------------------------------------------
   
  // The replication context contains replication specific information
  // such as the destination database.
  private ReplicationContext mReplicationContext;
 
  // The unique identifier for the replication.
  private String mReplicationID;
  
  // ApplicationLogging to log the replication to
  private ApplicationLogging mLogger;
  
  // The version manager that runs this replication.
  private VersionManager mVersionManager;
  
  // This is the thread group that the individual replication threads
  // are assigned to.
  private ReplicationThreadGroup mThreadGroup;
  
  // The replication status object that gets updated with completeness and
  // error info.
  private ReplicationStatus mStatus;

  //======================================================================
  //
  // Constructors
  //
  //======================================================================
  
  //----------------------------------------------------------------------

  /**
   * This method creates the MainReplicationThread
   *
   * @param pReplicationContext The replication context must be provided in
   * order to perform replication.
   *
   * @param pVersionManager The version manager that runs this replication;
   * it is also used for logging.
   */
  public MainReplicationThread(ReplicationContext pReplicationContext,                       
                               VersionManager pVersionManager)
  {
    setReplicationContext(pReplicationContext);
    // The version manager also serves as the logger.
    mLogger = pVersionManager;
    setVersionManager(pVersionManager);
    UUID id = UUID.randomUUID();
    setReplicationID(id.toString());
    setName("MainReplicationThread-" + getReplicationID());
    ReplicationStatus status =  new ReplicationStatus();
    // setVersionManager must run before this line, which reads the formatter through
    // getVersionManager(). The same status object is given to the thread group, so individual
    // threads report into what getReplicationStatus() returns.
    mThreadGroup = new ReplicationThreadGroup(getVersionManager().m_formatter.format("REPLICATION_THREAD_GROUP_NAME", 
                                              getReplicationID()), status, getVersionManager());
    setReplicationStatus(status);
  }
  
  //======================================================================
  //
  // Methods
  //
  //======================================================================
  
  //----------------------------------------------------------------------
  // API
  //----------------------------------------------------------------------

  /**
   * This method returns the replication status.
   *
   * @return A replication status object containing information about
   * this replication.
   **/
  public ReplicationStatus getReplicationStatus()
  {
    return mStatus;
  }

  //----------------------------------------------------------------------

  /**
   * This method sets the replication status.
   *
   * @param pStatus The  replication status object.
   **/
  private void setReplicationStatus(ReplicationStatus pStatus)
  {
    mStatus = pStatus;
  }
   
  //----------------------------------------------------------------------  

  public ReplicationController getReplicationController()
  {
    return this;
  }
  
  //----------------------------------------------------------------------  

  private void setReplicationContext(ReplicationContext pReplicationContext)
  {
    mReplicationContext = pReplicationContext;
  }
  
  //----------------------------------------------------------------------  

  public ReplicationContext getReplicationContext()
  {
    return mReplicationContext;
  }

  //----------------------------------------------------------------------  

  /**
   * This method returns the unique identifier associated with
   * this replication.
   *
   * @return The unique identifier associated with this replication.
   */
  public String getReplicationID()
  {
    return mReplicationID;
  }

  //----------------------------------------------------------------------
  
  /**
   * This method sets the replication id.
   *
   * @param pReplicationID  The replication id.
   *
   */
  private void setReplicationID(String pReplicationID)
  {
    mReplicationID = pReplicationID;
  }

  //----------------------------------------------------------------------  
    
  /**
   * This method cancels the replication
   *
   **/
  public void cancel()
  {
    // Only a RUNNING replication becomes CANCELED; in any other state the call does nothing. run()
    // notices the change only at its next check.
    if(getReplicationStatus().getState() == ReplicationState.RUNNING)
    {
      getReplicationStatus().setState(ReplicationState.CANCELED);      
    }
  }
  
  //-------------------------------------
  protected boolean isCanceled()
  {
    return (getReplicationStatus().getState() == ReplicationState.CANCELED);
  }

  //----------------------------------------------------------------------  

  private void markComplete() {
    // Complete means finished, not successful; errors and state are kept separately.
    getReplicationStatus().setComplete(true);
  }

  //----------------------------------------------------------------------  

  /**
   * This is the main method executed by the replication thread.
   **/ 
  public void run() {
     
    try
    {          
   
      // A cancel before start still passes through the finally block, so the status is marked
      // complete.
      if(isCanceled())
      {
        if(mLogger.isLoggingDebug() || getReplicationContext().isLoggingDebug())
        {
          mLogger.logDebug("Replication cancelled. Aborting before start. ");
        } 
        getReplicationStatus().setState(ReplicationState.CANCELED);
        return;
      }                                                   
   
      final Set repositories = mVersionManager.getVersionedRepositoriesOnlySet();
      
      VersionContainerIncludeChecker includesChecker = getReplicationContext().getVersionContainerIncludeChecker();
      List toReplicate = new ArrayList();
      List toClean = new ArrayList();
      // toReplicate holds the source containers and toClean the destination repository of each.
      // Both are limited to what the context's include checker accepts.
      for (Iterator it = repositories.iterator(); it.hasNext(); ) {
        RepositoryVersionContainer container = (RepositoryVersionContainer) it.next();
        if (includesChecker.shouldInclude(container)) {
          if (!toReplicate.contains(container)) {
            toReplicate.add(container);
          }
          toClean.add(getReplicationContext().getDestinationRepository(container));
        }
      }
      
      // Only a full replication empties the destinations first, and only when at least one
      // container is included.
      if (getReplicationContext().isFull() && toClean.size() > 0) {
        if(mLogger.isLoggingDebug() || getReplicationContext().isLoggingDebug())
        {
          mLogger.logDebug("Calling deleteAll() for the following repositories '" + toClean);
        }
        
        // delete all
        Utils.deleteAllItems(toClean);
        
        if(mLogger.isLoggingDebug() || getReplicationContext().isLoggingDebug())
        {
          mLogger.logDebug("deleteAll() was successful");
        }
      
        // This is set right after the delete because the destinations have already changed. A
        // cancel below leaves them emptied.
        getReplicationStatus().setCommitted(true);
        
        if(isCanceled())
        {
          if(mLogger.isLoggingDebug() || getReplicationContext().isLoggingDebug())
          {
            mLogger.logDebug("Replication cancelled. Aborting after deleteAll(). ");
          } 
          getReplicationStatus().setState(ReplicationState.CANCELED);    
          return;
        }
      }
      
      if (getVersionManager().getBuildDBStats())
      {
        // Destination statistics are built only for an incremental replication; source statistics
        // are always built when enabled.
        if (!getReplicationContext().isFull()) {
          Utils.buildDatabaseStats(toClean);
        }
        Utils.buildDatabaseStats(toReplicate);
      }
      
      DependencySortResult sortResults = getDependencySortedContainerList(toReplicate);
      // The cast holds because the sort result's array is allocated as
      // RepositoryVersionContainer[].
      RepositoryVersionContainer[] sortedToReplicate = (RepositoryVersionContainer[])sortResults.getSortedObjects();
      
      // Convert back to a List. Since dependent repositories are sorted
      // after the repositories they depend on, the order is preserved.
      toReplicate = Arrays.asList(sortedToReplicate);
      
      ReplicationPhase[] replicationPhases =
        VersionManager.getReplicationPhases(getReplicationContext().isFull());
        
      for(int i=0; i < replicationPhases.length; i++)
      {
        // Replicate concurrently only if it is enabled and either no dependency
        // between repositories was found or the phase is phase two inserts or
        // phase one deletes. Otherwise the repositories are replicated one after
        // the other in dependency order.
        
        boolean canReplicateConcurrently = getVersionManager().isReplicateConcurrently() &&
          (!sortResults.isDependencyFound() ||
           replicationPhases[i] == ReplicationPhase.REPLICATION_PHASE_TWO_INSERTS ||
           replicationPhases[i] == ReplicationPhase.REPLICATION_PHASE_ONE_DELETES);
        
        if(mLogger.isLoggingDebug() || getReplicationContext().isLoggingDebug())
        {
          mLogger.logDebug("canReplicateConcurrently='" + canReplicateConcurrently +
                           "' getVersionManager().isReplicateConcurrently()='" + 
                           getVersionManager().isReplicateConcurrently() + 
                           "' sortResults.isDependencyFound()='" +
                           sortResults.isDependencyFound() + "' replicationPhases[i]='" + replicationPhases[i] + "'");
        }
      
        ExecutorService executorService;
        // A new executor is created for each phase. A count of zero or less means no limit on pool
        // threads.
        if(getVersionManager().getMaxReplicationThreadCount() <= 0)
        {
          // Use an unbound thread pool
          executorService = Executors.newCachedThreadPool();
        } 
        else
        {
          // Use a thread pool of the configured size.
          executorService = Executors.newFixedThreadPool(getVersionManager().getMaxReplicationThreadCount());
        } 
        
        Collection<Future> futures = new ArrayList<Future>();         
        try {
                        
        for (Iterator it = toReplicate.iterator(); it.hasNext();)
        { 
  
          // This is checked before each container. Once FAILED or CANCELED, no further container
          // in this phase is started, but those already submitted are still awaited below. Each
          // later phase stops at its first container.
          if((getReplicationStatus().getState() == ReplicationState.FAILED) ||
             (getReplicationStatus().getState() == ReplicationState.CANCELED))
          {
            // We were told to stop processing.
            if(mLogger.isLoggingDebug() || getReplicationContext().isLoggingDebug())
            {
              mLogger.logDebug("Replication was stopped because it was found in '" + getReplicationStatus().getState() + "' state.");
            }
            break;        
          }
          
          RepositoryVersionContainer container = (RepositoryVersionContainer) it.next();
          String containerName = container.toString();
          // Thread names follow IndividualReplicationThread-<replication id>-<container
          // name>-<phase>, using the absolute name for Nucleus components.
          if (container instanceof GenericService) {
            containerName = ((GenericService)container).getAbsoluteName();
          }

          IndividualReplicationThread irt =
            getVersionManager().createIndividualReplicationThread(container,
                                        getReplicationContext(),
                                        replicationPhases[i],
                                        "IndividualReplicationThread-" + getReplicationID() + "-" +
                                        containerName + "-" + replicationPhases[i],
                                        mThreadGroup);
  
          // The thread object is used only as a Runnable. Executors.callable wraps it, so its
          // run() executes on a pool thread and the future yields null. Because that run() records
          // its own errors, the futures normally complete without an exception.
          if(canReplicateConcurrently)
          {            
            // Let the executor service schedule our replication. Submit does not wait or block
            // for the task to be completed.
            Future future = executorService.submit(Executors.callable(irt));
            futures.add(future);
            
            if(mLogger.isLoggingDebug() || getReplicationContext().isLoggingDebug())
            {
              mLogger.logDebug("Concurrent Replication: Replication thread '" + irt.getName() + "' submitted for execution.");
            }
          }
          else
          {         
            // Do the submit but then perform a future.get() which forces the task to complete.
            Future future = executorService.submit(Executors.callable(irt));
            
            if(mLogger.isLoggingDebug() || getReplicationContext().isLoggingDebug())
            {
              mLogger.logDebug("Serial Replication: Replication thread '" + irt.getName() + "' running.");
            } 

            // Blocks until this container finishes, so in serial mode containers run one at a time
            // in the dependency order computed above.
            future.get();
           
            if(mLogger.isLoggingDebug() || getReplicationContext().isLoggingDebug())
            {
              mLogger.logDebug("Serial Replication: Replication thread '" + irt.getName() + "' completed.");
            } 
          } 
        }
  
        // Wait for any pending concurrent threads to complete. This ensures that the replication
        // does not return a status of complete before all the threads for the replication phases
        // are ran.
        for(Future future : futures) {
          // Waiting here keeps the next phase from starting while any container is still in this
          // one.
          future.get();
        }
        } finally {
          executorService.shutdown();
        }
            
      }      
   
     } 
     catch(Throwable t) 
     {
       // Any failure, including an exception from waiting on a future, is recorded rather than
       // thrown. The remaining containers and phases are then skipped.
       getReplicationStatus().addError(t);
     }   
     finally {             
       // Runs on every path, including the early returns after a cancel.
       markComplete();
     }
     
  }
  
  //----------------------------------------------------------------------    
  
  /**
   * This method prepares the set of repositories for replication.
   * Determines which repositories depend on which other repositories.
   * 
   *
   * @param pVersionRepositories The collection of versioned repositories. 
   * 
   * @return The sort result holding the repositories to be replicated in an
   *   order that moves dependent repositories after the repositories they depend on,
   *   and whether any such dependency was found.
   */
  DependencySortResult getDependencySortedContainerList(Collection pVersionRepositories) {

    Iterator repIter = pVersionRepositories.iterator();
    List toConsider = new ArrayList();
    boolean dependencyFound = false;
    
    // Build a list of item descriptors that we need to consider for dependency checking.
    
    while (repIter.hasNext()) {
      Repository rep = (Repository) repIter.next();
      
      // Secured repositories are unwrapped to reach the GSARepository underneath. Any other
      // repository type fails the cast below with a ClassCastException.
      if (GenericSecuredRepository.class.isAssignableFrom(rep.getClass())) {
        rep = ((GenericSecuredRepository) rep).getRepository();
      }
    
      GSARepository repository = (GSARepository) rep;
    
      for (int i=0; i < repository.getItemDescriptorNames().length; i++) {
        try {
          RepositoryItemDescriptor d = 
             repository.getItemDescriptor(repository.getItemDescriptorNames()[i]);      

          // Only root item descriptors are considered; descriptors that
          // inherit from others are skipped.
          if(d instanceof GSAItemDescriptor && 
           ((GSAItemDescriptor)d).getParentItemDescriptor() == null) {
            if(mLogger.isLoggingDebug() || getReplicationContext().isLoggingDebug())
            {
              mLogger.logDebug("Repository Dependency Sorting for Replication: adding descriptor: " +
                               d.getItemDescriptorName() + " to consider list" );
            }
            toConsider.add(d);           
          }
        }
        catch (RepositoryException e) {          
          // A descriptor that cannot be looked up is logged and left out, and the sort continues
          // with the rest.
          if (mLogger.isLoggingError()) {
            mLogger.logError("Repository Dependency Sorting for replication: " +
                                "failed for repository: " +
                                repository.getName(), e);
          }
        }
      }                
    }
    
    // Create a dependency sorter to sort the repositories amongst themselves.
    ArrayList repList = new ArrayList(unwrappedRepositories(pVersionRepositories));
    // repList holds the unwrapped repositories in input order, so an index in it is also an index
    // into pVersionRepositories, and the sorter is sized to that count. indexOf can match a
    // descriptor's getRepository() only because the list is unwrapped.
    DependencySorter sorter = new DependencySorter(pVersionRepositories.size());     
          
    // Now check the dependencies between repositories, add any dependencies 
    // between repositories to the dependency sorter.  
    for (int i=0; i < toConsider.size(); i++) {
      GSAItemDescriptor id = (GSAItemDescriptor) toConsider.get(i);
      for (int j=0; j < toConsider.size(); j++) {
        GSAItemDescriptor jd = (GSAItemDescriptor) toConsider.get(j);                    
        // We don't care about references within the same repository.
        if (i != j && !(id.getRepository().equals(jd.getRepository()))) {
          // Each ordered pair of descriptors from different repositories is visited. A mutual
          // dependency only logs a warning, once from each side. It adds no ordering edge and does
          // not set dependencyFound.
          if (id.dependsOn(jd, false, true)) {
            if (jd.dependsOn(id, false, true)) {
              if (mLogger.isLoggingWarning()) {
                mLogger.logWarning("Repository Dependency Sorting for Replication: " + 
                    id.getItemDescriptorName() +
                    " and " +
                    jd.getItemDescriptorName() + 
                    " both have references on primary tables" + 
                    " which refer to each other - order" +
                    " of replication not well defined. " +
                    "If replication fails please remove foreign keys or move " +
                    "of the referencing property to an auxiliary table.");
                                  
              }
            }
            else {            
              if(mLogger.isLoggingDebug() || getReplicationContext().isLoggingDebug())
              {
                mLogger.logDebug("Repository Dependency Sorting for Replication: repository: '" +
                      id.getRepository() + "' depends on '" + jd.getRepository() + "'");
              }
              
              // A one-way dependency records an edge as a (dependent, depended-on) index pair. It
              // also marks the result, which limits concurrent replication in later phases.
              dependencyFound = true;
              sorter.add(repList.indexOf(id.getRepository()), 
                         repList.indexOf(jd.getRepository()));            
            }
          }
        }
      }
    }
      
    ArrayList sortedReps = new ArrayList(repList);
        
    // sort.
    int[] sorted = sorter.sort();
    
    // Each index from the sorter moves its repository to the end, in sorter order. Repositories
    // the sorter does not return keep their original relative order at the front. Example: repList
    // [A, B, C] with sorted [2, 0] gives [A, B, C], then [B, C, A].
    for (int k=0; k < sorted.length; k++) {
      Object obj = repList.get(sorted[k]);
      sortedReps.remove(obj);
      sortedReps.add(obj);
    }
    
    if(mLogger.isLoggingDebug() || getReplicationContext().isLoggingDebug())
    {
      mLogger.logDebug("Repository Dependency Sorting for Replication: " +
                         "sorted repositories: '" + unwrappedRepositories(sortedReps) + "'");    
    }  
  
    // The returned array holds the unwrapped repositories, not the wrappers passed in. toArray
    // throws ArrayStoreException unless each of them is a RepositoryVersionContainer.
    return new DependencySortResult((RepositoryVersionContainer[]) sortedReps.toArray(new RepositoryVersionContainer[0]),
                                    dependencyFound);       
  }

  //----------------------------------------------------------------------    
  
  private Collection unwrappedRepositories(Collection pWrapped) {
    // Keeps input order; anything that is not a GenericSecuredRepository is added unchanged.
    Collection list = new ArrayList(pWrapped.size());
    for (Iterator it = pWrapped.iterator(); it.hasNext();) {
      Object rep = it.next();
      if (rep instanceof GenericSecuredRepository) {
        list.add(((GenericSecuredRepository)rep).getRepository());
      } else  {
        list.add(rep);
      }
    }
    return list;    
  }
    
  //----------------------------------------------------------------------  

  /**
   * This method simulates a going idle for the specified
   * time period.
   */
  private void goIdle(long pTime) {

    if((pTime != 0) && (pTime != -1)) {
      try { 
        Thread.sleep(pTime); 
      } 
      catch(InterruptedException ie) { 
       
      }
    } 
  }

  //----------------------------------------------------------------------  
  public void setVersionManager(VersionManager pVersionManager)
  {
    mVersionManager = pVersionManager;
  }
  
  //----------------------------------------------------------------------  

  public VersionManager getVersionManager()
  {
    return mVersionManager;
  }


}
