package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAFolder;
import atg.repository.content.ContentRepositoryFolder;
import atg.versionmanager.Workspace;

/**
 * A working version of a content folder of a versioned repository: the content calls go to the wrapped version item.
 */
public class RepositoryFolderWorkingVersionItemImpl extends RepositoryContentWorkingVersionItemImpl implements ContentRepositoryFolder {

  /** Creates the item (see RepositoryWorkingVersionItemImpl). */
  public RepositoryFolderWorkingVersionItemImpl(String pVHID, GSAItem pVersion, VersionItemDescriptor pDescriptor, Workspace pWorkspace) {
    super(pVHID, pVersion, pDescriptor, pWorkspace);
  }

  /** Creates the item (see RepositoryWorkingVersionItemImpl). */
  public RepositoryFolderWorkingVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor, Workspace pWorkspace, boolean pTrueItemDescriptor) {
    super(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
  }

  /** Creates the item (see RepositoryWorkingVersionItemImpl). */
  public RepositoryFolderWorkingVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor, Workspace pWorkspace, boolean pTrueItemDescriptor, boolean pAdded, boolean pDeleted) {
    super(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pAdded, pDeleted);
  }

  /** Creates the item (see RepositoryWorkingVersionItemImpl). */
  public RepositoryFolderWorkingVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor, Workspace pWorkspace, boolean pTrueItemDescriptor, String pInitialDisplayName) {
    super(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
  }


  /** The folder of the wrapped version item. */
  GSAFolder getContentVersionItem() {
    return (GSAFolder) getVersionItem();
  }

  public String getFolderId() {
    return getContentVersionItem().getFolderId();
  }

  public String[] getChildFolderPaths() {
    return getContentVersionItem().getChildFolderPaths();
  }

  public String[] getChildContentPaths() {
    return getContentVersionItem().getChildContentPaths();
  }
}
