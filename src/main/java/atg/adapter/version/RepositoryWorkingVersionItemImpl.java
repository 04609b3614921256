package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.versionmanager.Workspace;

/**
 * A version of an asset checked out into a workspace: property values are set on its version row.
 */
public class RepositoryWorkingVersionItemImpl
  extends RepositoryVersionItemImpl
  implements RepositoryWorkingVersionItem
{
  Boolean mAdded;
  Boolean mDeletedFlag;
  String mInitialDisplayName;

  public RepositoryWorkingVersionItemImpl(String pVHID, GSAItem pVersion, VersionItemDescriptor pDescriptor,
                                          Workspace pWorkspace)
  {
    super(pVHID, pVersion, pDescriptor, pWorkspace);
  }

  public RepositoryWorkingVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor,
                                          Workspace pWorkspace, boolean pTrueItemDescriptor)
  {
    super(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
  }

  /**
   * Creates the working version of a raw id whose added and deleted states are known.
   */
  public RepositoryWorkingVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor,
                                          Workspace pWorkspace, boolean pTrueItemDescriptor,
                                          boolean pAdded, boolean pDeleted)
  {
    super(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
    mAdded = Boolean.valueOf(pAdded);
    mDeletedFlag = Boolean.valueOf(pDeleted);
  }

  /**
   * Creates the working version of a raw id with the display name it had when it was checked out.
   */
  public RepositoryWorkingVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor,
                                          Workspace pWorkspace, boolean pTrueItemDescriptor,
                                          String pInitialDisplayName)
  {
    super(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
    mInitialDisplayName = pInitialDisplayName;
  }

  /** Returns the workspace the version is checked out into. */
  public Workspace getWorkingWorkspace() { return (Workspace) getDevelopmentLine(); }

  /** Returns true when the version adds its asset, i.e. it has no predecessor. */
  public boolean isAdded() throws atg.repository.RepositoryException
  {
    return mAdded != null ? mAdded.booleanValue() : getPredecessorVersion() == null;
  }

  public boolean isDeleted() throws atg.repository.RepositoryException
  {
    return mDeletedFlag != null ? mDeletedFlag.booleanValue() : super.isDeleted();
  }

  /** Returns the display name the version had when it was checked out, or null. */
  public String getInitialDisplayName() { return mInitialDisplayName; }

  public void setPropertyValue(String pPropertyName, Object pPropertyValue)
  {
    getVersionItem().setPropertyValue(pPropertyName, pPropertyValue);
  }
}
