/*
 * Runs one replication phase for one repository version container and reports the outcome through
 * the ReplicationStatus held by its ReplicationThreadGroup instead of by throwing. The four insert
 * and delete phases hand the work to the container's replicateData, while the two foreign key
 * phases enable or disable constraints on the destination repository given by the
 * ReplicationContext. The empty setupThread and endThread hooks bracket the work: setupThread runs
 * first inside the try, and endThread always runs in the finally.
 */
package atg.versionmanager;

import atg.adapter.gsa.GSARepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.repository.RepositoryException;
import atg.versionmanager.exceptions.VersionException;

public class IndividualReplicationThread extends Thread
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/IndividualReplicationThread.java#4 $$Change: 1179550 $";

  //======================================================================
  //
  // Class Variables
  //
  //======================================================================
 
  //----------------------------------------------------------------------
  // private members
  //----------------------------------------------------------------------
   
   // The VersionContainer that we are replicating data
   // from (Ex: versionContainer)
   private final RepositoryVersionContainer mVersionContainer;
   
  // The replication context contains replication specific information
  // such as the destination database.
  private final ReplicationContext mReplicationContext;
  
  // The replication phase
  private final ReplicationPhase mReplicationPhase;

  //======================================================================
  //
  // Constructors
  //
  //======================================================================
  
  //----------------------------------------------------------------------

  /**
   * This method creates the IndividualReplicationThread
   *
   * @param pVersionContainer The version container whose data is replicated.
   *
   * @param pReplicationContext The replication context must be provided in
   * order to perform replication.
   *
   * @param pReplicationPhase The replication phase this thread performs.
   *
   * @param pName The name of the thread.
   *
   * @param pGroup The thread group this thread belongs to.
   */
  IndividualReplicationThread(RepositoryVersionContainer pVersionContainer,
                                     ReplicationContext pReplicationContext,
                                     ReplicationPhase pReplicationPhase,
                                     String pName,
                                     ReplicationThreadGroup pGroup)
  {
    // The group passed here is what run() later casts to ReplicationThreadGroup to find the shared
    // status, so it must be the same group the caller reads results from.
    super(pGroup, pName);
    mVersionContainer = pVersionContainer;    
    mReplicationContext = pReplicationContext;
    mReplicationPhase = pReplicationPhase;
  }
  
  //======================================================================
  //
  // Methods
  //
  //======================================================================
  /**
   * This is the main method executed by the replication thread.
   **/ 
  public void run() {

    
    
    // run() reads the status from this object's own thread group, not the calling thread's, so an
    // executor worker calling run() still reports into the group given at construction. The lookup
    // sits outside the try so every catch below can record into it.
    ReplicationStatus status = ((ReplicationThreadGroup)getThreadGroup()).getStatus();
    
    
    
    try
    {
                
      // A VersionException from this hook skips the phase work, is recorded in the status, and
      // endThread still runs.
      setupThread(mVersionContainer,
                  mReplicationContext);      
 
      
      

      // Get the destination database
      GSARepository destinationRepository = 
        (GSARepository)mReplicationContext.getDestinationRepository(mVersionContainer);   
          
      // Holds the destination repository's own debug flag so it can be put back after a foreign
      // key phase.
      boolean oldDebug = false;
      switch(mReplicationPhase)
      {
        // All four data phases share one call; the phase is passed on so the container chooses
        // what to replicate.
        case REPLICATION_PHASE_ONE_DELETES:
        case REPLICATION_PHASE_TWO_DELETES:
        case REPLICATION_PHASE_ONE_INSERTS:
        case REPLICATION_PHASE_TWO_INSERTS:
          
          mVersionContainer.replicateData(mReplicationContext, mReplicationPhase, status);
          break;
        case REPLICATION_PHASE_ENABLE_FOREIGN_KEY_CONSTRAINTS:
          oldDebug = destinationRepository.isLoggingDebug();
          try
          {
            // Debug logging on the destination repository is forced on only while the context has
            // debug enabled.
            if (mReplicationContext.isLoggingDebug())
            {
              destinationRepository.setLoggingDebug(true);
            }
            destinationRepository.enableForeignKeyConstraints();
          }
          finally
          {
            // The restore uses the same condition as the switch-on, so when context debug is off
            // the repository flag is never written.
            if (mReplicationContext.isLoggingDebug())
            {
              destinationRepository.setLoggingDebug(oldDebug);
            }
          }
          break;
        case REPLICATION_PHASE_DISABLE_FOREIGN_KEY_CONSTRAINTS:
          oldDebug = destinationRepository.isLoggingDebug();
          try
          {
            if (mReplicationContext.isLoggingDebug())
            {
              destinationRepository.setLoggingDebug(true);
            }
            destinationRepository.disableForeignKeyConstraints();
          }
          finally
          {
            if (mReplicationContext.isLoggingDebug())
            {
              destinationRepository.setLoggingDebug(oldDebug);
            }
          }       
          break;
        // Any other phase does nothing and the thread ends without recording an error.
        default:                    
      }
      
    }
    catch (RepositoryException e)
    {                  
      // Errors are added to the shared status and not rethrown, so a failure in one container does
      // not stop the other threads in the group.
      status.addError(e);      
    }
    catch (VersionException e)
    {
      status.addError(e);
    }
    catch (Throwable t)
    {     
      status.addError(t);              
    }
    finally
    {
      try
      {        
        // A VersionException from endThread is dropped, so it can neither replace an error already
        // recorded nor escape run().
        endThread();
      }
      catch (VersionException e)
      {
        // Ignore 
      }
    }                                                       
    
  }

  //----------------------------------------------------------------------  

  protected void setupThread(RepositoryVersionContainer pVersionContainer,
                             ReplicationContext pReplicationContext)
    throws VersionException
  {
    
  }
  
  //----------------------------------------------------------------------  

  protected void endThread()
    throws VersionException
  {
    
  }
  

 
}
