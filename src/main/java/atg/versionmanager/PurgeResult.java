package atg.versionmanager;

import atg.adapter.version.RepositoryVersionContainer;

/**
 * this interface is used to determine the results of the purge action
 */
public interface PurgeResult {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/PurgeResult.java#3 $" + 
    "$Change: 1174377 $";

  /**
   * get the cutoff date for the items to be purged. 
   */
  public long getPurgeCutOff();

  
  /**
   * gets the total count of the items purged (will be added across all item descriptors
   * and all repositories)
   */
  public int getPurgeCount();


  /**
   * gets the total count of the items purged from given repository 
   */
  public int getPurgeCount(RepositoryVersionContainer pRepository);


  /**
   * gets the total count of the items purged from given itemDescriptor in given repo 
   */
  public int getPurgeCount(RepositoryVersionContainer pRepository, String pItemDescriptor);


  
  /**
   * Counts of whole workspaces and snapshots removed, kept apart from the item counts returned by
   * getPurgeCount.
   */
  public int getCountOfWorkspacesRemoved();
  public int getCountOfSnapshotsRemoved();

}
