package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAFolder;
import atg.repository.content.ContentRepositoryFolder;
import atg.versionmanager.DevelopmentLine;

/**
 * A version of a content folder of a versioned repository: the content calls go to the wrapped version item.
 */
public class RepositoryFolderVersionItemImpl extends RepositoryContentVersionItemImpl implements ContentRepositoryFolder {

  /** Creates the item (see RepositoryVersionItemImpl). */
  public RepositoryFolderVersionItemImpl(String pVHID, GSAItem pVersion, VersionItemDescriptor pDescriptor, DevelopmentLine pLine) {
    super(pVHID, pVersion, pDescriptor, pLine);
  }

  /** Creates the item (see RepositoryVersionItemImpl). */
  public RepositoryFolderVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor, DevelopmentLine pLine, boolean pTrueItemDescriptor) {
    super(pRawGSAID, pDescriptor, pLine, pTrueItemDescriptor);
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
