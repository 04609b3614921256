package atg.versionmanager;

import atg.nucleus.logging.ApplicationLogging;

/**
 * ThreadGroup to allow interception of execution exception on the replication threads
 *
 */
public class ReplicationThreadGroup extends ThreadGroup {

   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/ReplicationThreadGroup.java#3 $" +
   "$Change: 1174377 $";

   /**
    * construct a thread group
    * @param pName
    * @param pStatus
    * @param pLogger
    */
   public ReplicationThreadGroup(String pName, ReplicationStatus pStatus, ApplicationLogging pLogger) {
      super(pName);
      mStatus = pStatus;
      mLogger = pLogger;
   }

   /**
    * constructor
    * @param pParent
    * @param pName
    * @param pStatus
    * @param pLogger
    */
   public ReplicationThreadGroup(ThreadGroup pParent, String pName, ReplicationStatus pStatus, ApplicationLogging pLogger) {
      super(pParent, pName);
      mStatus = pStatus;
      mLogger = pLogger;
   }

   /**
    * override this to record uncaught exceptions and failure status in the status object
    * @param pT
    * @param pE
    */
   @Override
   public void uncaughtException(Thread pT, Throwable pE) {
      // Marks the shared status FAILED but does not add the throwable to its error set, so
      // getErrors can stay null for a run that failed this way.
      getStatus().setState(ReplicationState.FAILED);
      // super is not called, so this log replaces the default stack-trace print. Nothing is
      // reported when error logging is off.
      if(mLogger.isLoggingError()) {
         mLogger.logError(pE);
      }
   }

   /**
    * return the ReplicationStatus object
    * @return status object
    */
   public ReplicationStatus getStatus() {
      return mStatus;
   }

   /** the replication status object */
   private final ReplicationStatus mStatus;
   
   /** the application logger */
   private final ApplicationLogging mLogger;

}
