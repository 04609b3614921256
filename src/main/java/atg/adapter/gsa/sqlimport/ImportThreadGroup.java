package atg.adapter.gsa.sqlimport;

import atg.nucleus.logging.ApplicationLogging;

/** This class is the ThreadGroup for the threads used in the import operation.
 * This class extends ThreadGroup so that it has the
 * ability to notify the ImportStatus of fatal errors that occur during the 
 * import operation.
 * 
 *
 */
public class ImportThreadGroup
extends ThreadGroup
{
  //-------------------------------------
  // member variables
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportThreadGroup.java#3 $$Change: 1174377 $";
  
  private final ApplicationLogging  mLogger;
  private final ImportStatus mStatus;
  
  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * This creates the ImportThreadGroup with all the components of the constructor for ThreadGroup.
   * @param pName the name of the ThreadGroup.
   * @param pStatus the ImportStatus.
   */
  public ImportThreadGroup(String pName, ImportStatus pStatus, ApplicationLogging pLogger)
  {
    // Every thread created in this group reports its fatal errors to pStatus.
    super(pName);
    mStatus = pStatus;
    mLogger = pLogger;
  }

  /**
   * This creates the ImportThreadGroup with all the components of the constructor for ThreadGroup.
   * @param pParent the parent ThreadGroup.
   * @param pName the name of the ThreadGroup.
   * @param pStatus the ImportStatus.
   */
  public ImportThreadGroup(ThreadGroup pParent, String pName, ImportStatus pStatus, ApplicationLogging pLogger)
  {
    super(pParent, pName);
    mStatus = pStatus;
    mLogger = pLogger;
  }
  
  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * This method adds a fatal error to the ImportStatus when one occurs.
   */
  @Override
  public void uncaughtException(Thread pT, Throwable pException)
  {
    getStatus().addError(pException);
    getStatus().setState(ImportState.FAILED);
  }

  /** This returns the ImportStatus.
   * @return mStatus
   */
  public ImportStatus getStatus()
  {
    return mStatus;
  }  
}
