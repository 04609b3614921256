package atg.versionmanager;

/**
 * This is a handle that StartReplication returns to allow the calling code to
 * check the status of the replication and cancel it
 */
public interface ReplicationController {

   /**
    * Cancelling is cooperative. Threads see the flag only between phases, so the current phase
    * keeps running and the status can still change after cancel returns.
    */
   public String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/ReplicationController.java#3 $" +
         "$Change: 1174377 $";

   /**
    * gets the ID of the replication.
    */
   public String getReplicationID();

   /**
    * attempts to cause the replication to stop as soon as possible. A call to this does nto mean
    * that it is stopped after this call returns, it sets a flag that will be checked on all threads
    * going to the next phase.
    */
   public void cancel();
   

   /**
    * gets the replication status object.
    */
   public ReplicationStatus getReplicationStatus();
}
