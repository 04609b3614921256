package atg.versionmanager;

import atg.adapter.version.RepositoryVersionContainer;
import atg.repository.Repository;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.util.Collection;

/**
 * this class captures all the state, objects and preferences needed to replicate a set of versioned
 * assets to another instance of nucleus and database(s) and is created by the code
 * starting the replication, and stored in the SnapshotReplicationThread and passed to all child threads
 * created by that thread.
 *
 */
public interface ReplicationContext {


  /**
   * One context is shared by the main replication thread and every child thread, so
   * implementations are read from several threads at once. getTableNameTranslator may return null
   * for a variant, and isLoggingDebug is called in busy paths, so it should stay cheap. A full
   * replication has both snapshots null, and a non-empty workspace set needs a from snapshot on
   * its parent line.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/ReplicationContext.java#3 $" +
  "$Change: 1174377 $";

   /**
    * gets the container audit checker for this replication context (holds the settings for what assets should
    * and should not be replicated.)
    */
   public VersionContainerIncludeChecker getVersionContainerIncludeChecker();


   /**
    * get the collection of workspaces involved in this replication. this must be non empty  
    * 
    * workspaces and snapshots cannot both be non empty in the same replication context unless one is  
    * the parent branch of the non empty workspaces.
    */
   public Collection<Workspace> getWorkspaces();

   
   /**
    * get the from snapshot for this replication. if this is a full replication, then this should be null.
    * if getWorkspaces is nonempty, then you better have a snapshot that its parent line
    * 
    * workspaces and snapshots cannot both be non empty in the same replication context unless one is  
    * the parent branch of the non empty workspaces.    
    */
   public Snapshot getFromSnapshot();


   /**
    * get the to snapshot for this replication. this can be null. if it is, check in workspaces with this parent line.
    * this is officially the new snapshot. if there are 0 workspaces and no snapshots, then this should be
    * the from line (i.e. no change)
    */
   public Snapshot getToSnapshot();


   /**
    * is this a full replication? if so, then both from and toSnapshot are null
    */
   public boolean isFull();


   /**
    * is this a reverse replication? 
    */
   public boolean isReverse();
   
  
   /**
    * get the table name translator or null if there is none for the given variant
    */
   public TableNameTranslator getTableNameTranslator(RepositoryVersionContainer pVariant);

   /**
    * get the destiation respository for the given variant.
    */
   public Repository getDestinationRepository(RepositoryVersionContainer pVariant);

   /**
    * is logging debug (optimization to check in high usage method)
    * @return the isLoggingDebug.
    */
   public boolean isLoggingDebug();
}
