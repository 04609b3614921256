package atg.repository;

/**
 * A named set of repository items, reachable through a membership test, a member array, a query
 * and a count, tied to one repository view.
 */
public interface RepositoryItemGroup {

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/repository/RepositoryItemGroup.java#3 $$Change: 1174377 $";
  
  String getGroupName();

  /**
   * @param pItem repository item
   * @return true if the pItem is a member of this group
   */
  boolean isGroupMember(RepositoryItem pItem);

  /**
   * get all members of this group
   * @return the members of this group
   */
  RepositoryItem[] getGroupMembers();


  /**
   *
   * @return a Query that identify all members of this group.
   * @throws RepositoryException
   */
  public Query getGroupQuery()
      throws RepositoryException;


  /**
   * @return count of members of this group
   * @throws RepositoryException -- if it cannot access the repository
   */
  public int getGroupCount()
      throws RepositoryException;

  /**
   * Return the name of the repository view which is used by this group.
   * 
   * @return the name of the repository view.
   */
  public String getRepositoryViewName();

}
