package atg.versionmanager;

import atg.adapter.version.RepositoryVersionContainer;

/**
 * this interface is used to determine the results of the remove branch action
 */
public interface RemoveBranchResult {

  /**
   * When wasDryRun is true nothing was removed. Every count then reports what a real run would
   * remove, so check the flag before treating the counts as work done.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/RemoveBranchResult.java#3 $" + 
    "$Change: 1174377 $";

  /**
   * @return true if this was a dry run.
   */
  public boolean wasDryRun();

  /**
   * @return the requested branch name.
   */
  public String getBranchName();


  /**
   * @return the requested branch id.
   */
  public String getBranchId();


  /**
   * gets the total count of the items removed. if dry run, this is the number of items
   * that would be removed
   */
  public int getRemoveBranchCount();


  /**
   * gets the total count of the items removed from given repository. if dry run, this is the number of items
   * that would be removed
   */
  public int getRemoveBranchCount(RepositoryVersionContainer pRepository);


  /**
   * gets the total count of the items removed from given itemDescriptor in given repo. if dry run, this is the number of items
   * that would be removed
   */
  public int getRemoveBranchCount(RepositoryVersionContainer pRepository, String pItemDescriptor);

}
