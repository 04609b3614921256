package atg.versionmanager;

import java.util.Collection;
import java.util.HashSet;

/**
 * this object captures the status of a replication
 *
 */
public class ReplicationStatus {

   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/ReplicationStatus.java#3 $" +
         "$Change: 1174377 $";


   
   /**
    * returns the current state of this replication
    */
   public synchronized ReplicationState getState() {
      return mState;
   }


   /**
    * sets the current state of this replication
    */
   public synchronized void setState(ReplicationState pSate) {
      mState = pSate;
   }


   /**
    * has the replication been committed yet. this will be set when the main replication thread has finishes all inserts,
    * deleted, and has turned on the foreign key constraints. it will have committed everything up to the last set checkpoint.
    */
   public synchronized boolean isCommitted() {
      return mCommitted;
   }


   /**
    * this is should only be set to true by the main replication thread when it has created the checkpoint after all the inserts
    * and deletes are complete and the foreign key constraints have been turned back on.
    */
   public synchronized void setCommitted(boolean pCommitted) {
      this.mCommitted = pCommitted;
   }


   /**
    * this is set to true when all the insert and delete threads have completed.
    */
   public synchronized boolean isComplete() {
      return mComplete;
   }

   
   /**
    * this needs to be set to true when all the insert and delete threads have completed.
    * @param pComplete
    */
   public synchronized void setComplete(boolean pComplete) {
      this.mComplete = pComplete;
   }

   /**
    * this returns a collection of errors that occurred during the replication process. If this returns a non null collection
    * then the replication has failed.
    */
   public synchronized Collection<Throwable> getErrors() {
      // Returns the live set, not a copy, and null until the first addError. A caller holding it
      // outside this lock can see it change.
      return mErrors;
   }
   
   /**
    * adds an error and sets status to failed
    */
   public synchronized void addError(Throwable pError) {
      // Created on the first error, so a run with no errors keeps a null collection.
      if(mErrors == null) {
         mErrors = new HashSet<>(0);
      }
      // A HashSet keeps the same Throwable instance only once.
      mErrors.add(pError);
      // Any recorded error moves the state to FAILED. A later setState call can still change it.
      mState = ReplicationState.FAILED;
   }
   
   /**
    * Every new status starts RUNNING, with committed and complete both false.
    */
   private ReplicationState mState = ReplicationState.RUNNING;
   private boolean mCommitted;
   private boolean mComplete;
   private Collection<Throwable> mErrors;


}
