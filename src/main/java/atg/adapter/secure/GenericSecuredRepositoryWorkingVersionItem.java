package atg.adapter.secure;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.security.AccessRight;
import atg.versionmanager.Branch;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

/**
 * SecuredMutableRepositoryItem implementation for working versions (items checked out into a
 * workspace): the version getters delegate to the wrapped item, and access is checked only
 * while the thread has version repository security enabled.
 */
public class GenericSecuredRepositoryWorkingVersionItem extends GenericSecuredMutableRepositoryItem
  implements RepositoryWorkingVersionItem
{
  /**
   * Constructor.
   * @param pRepository  owning repository
   * @param pItem        wrapped working version item.
   * @throws RepositoryException
   */
  public GenericSecuredRepositoryWorkingVersionItem(GenericSecuredRepository pRepository, MutableRepositoryItem pItem)
    throws RepositoryException
  {
    super(pRepository, pItem);
  }

    /**
     * Checks access to the named property.
     */
  public void checkPropertyAccess(String pPropertyName, AccessRight pRight)
  {
    // When version-repository security is off, the property check is skipped entirely and nothing
    // is thrown.
    if(SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      super.checkPropertyAccess(pPropertyName, pRight);
  }

    /**
     * Returns true if current clients has the specified access right.
     */
  public boolean hasAccess(AccessRight pRight) throws atg.security.SecurityException
  {
    // When security is off, every right is granted.
    if(SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      return super.hasAccess(pRight);
    else
      return true;
  }


  /** Returns true if current clients has the specified access rights for this property. */
  public boolean hasPropertyAccess(String pPropertyName, AccessRight pRight) throws atg.security.SecurityException
  {
    // When security is off, every property right is granted without consulting the policy.
    if(SecuredVersionRepositoryUtils.checkSecuredVersionRepositorySecurity())
      return super.hasPropertyAccess(pPropertyName,pRight);
    else
      return true;
  }

  /**
   * Returns true, if this RepositoryItem is mutable
   * @throws RepositoryException if flag can't be determined
   */
  public boolean isEditable()
      throws RepositoryException
  {
    // The version getters delegate straight to the wrapped item with no access check. A
    // non-version mItem fails here with ClassCastException.
    return ((RepositoryVersionItem)mItem).isEditable();
  }

  /**
   * Returns true, if this RepositoryItem is deleted
   * @throws RepositoryException if flag can't be determined
   */
  public boolean isDeleted()
      throws RepositoryException
  {
    return ((RepositoryVersionItem)mItem).isDeleted();
  }

  /**
   * Get the version number of this RepositoryItem
   * @return versionnumber
   * @throws RepositoryException if versionnumber can't be determined
   */
  public Integer getVersion()
      throws RepositoryException
  {
    return ((RepositoryVersionItem)mItem).getVersion();
  }

  /**
   * Get the version number of the predecessor of this RepositoryItem
   * @return version number of predecessor
   * @throws RepositoryException if predecessor versionnumber can't be determined
   */
  public Integer getPredecessorVersion()
      throws RepositoryException
  {
    return ((RepositoryVersionItem)mItem).getPredecessorVersion();
  }

  /**
   * Get repositoryItem of predecessor
   * @return repositoryItem of predecessor
   * @throws RepositoryException repositoryItem can't be accessed
   */
  public RepositoryVersionItem getPredecessorVersionItem()
      throws RepositoryException
  {
    // The predecessor comes back as the raw wrapped item's result, not as a secured wrapper.
    return ((RepositoryVersionItem)mItem).getPredecessorVersionItem();
  }

  /**
   * Get Workspace to which this RepositoryItem is assigned.
   * @return Workspace
   * @throws RepositoryException or VersionException if workspace can't be determined
   */
  public Workspace getWorkspace()
      throws RepositoryException, VersionException
  {
    return ((RepositoryVersionItem)mItem).getWorkspace();
  }

  /**
   * Get Branch of this RepositoryItem.
   * @return Branch
   * @throws RepositoryException or VersionException if branch can't be determined
   */
  public Branch getBranch()
      throws RepositoryException, VersionException
  {
    return ((RepositoryVersionItem)mItem).getBranch();
  }

  /**
   * True, if this RepositoryItem is the head of its branch.
   * @return true, if head
   */
  public boolean isBranchHead()
      throws RepositoryException
  {
    return ((RepositoryVersionItem)mItem).isBranchHead();
  }

  /**
   * Get checkin time of this Item in long value.
   * @return time as long, see <code>java.util.Date</code> for details.
   * @throws RepositoryException if checkin time can't be determined
   */
  public long getCheckInTime()
    throws RepositoryException
  {
    return ((RepositoryVersionItem)mItem).getCheckInTime();
  }

  /**
   * Get container of this versionItem
   * @return containing VersionItem of type RepositoryVersionItem
   */
  public RepositoryVersionContainer getContainer()
  {
    // The container is returned unwrapped, as the wrapped item supplies it.
    return ((RepositoryVersionItem)mItem).getContainer();
  }
}
