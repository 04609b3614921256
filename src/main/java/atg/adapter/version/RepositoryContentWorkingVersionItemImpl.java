package atg.adapter.version;

import atg.adapter.gsa.GSAContentItem;
import atg.adapter.gsa.GSAItem;
import atg.repository.content.ContentRepositoryItem;
import atg.versionmanager.Workspace;

import java.io.InputStream;

/**
 * A working version of a content item of a versioned repository: the content calls go to the wrapped version item.
 */
public class RepositoryContentWorkingVersionItemImpl extends RepositoryWorkingVersionItemImpl implements ContentRepositoryItem {

  /** Creates the item (see RepositoryWorkingVersionItemImpl). */
  public RepositoryContentWorkingVersionItemImpl(String pVHID, GSAItem pVersion, VersionItemDescriptor pDescriptor, Workspace pWorkspace) {
    super(pVHID, pVersion, pDescriptor, pWorkspace);
  }

  /** Creates the item (see RepositoryWorkingVersionItemImpl). */
  public RepositoryContentWorkingVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor, Workspace pWorkspace, boolean pTrueItemDescriptor) {
    super(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
  }

  /** Creates the item (see RepositoryWorkingVersionItemImpl). */
  public RepositoryContentWorkingVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor, Workspace pWorkspace, boolean pTrueItemDescriptor, boolean pAdded, boolean pDeleted) {
    super(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pAdded, pDeleted);
  }

  /** Creates the item (see RepositoryWorkingVersionItemImpl). */
  public RepositoryContentWorkingVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor, Workspace pWorkspace, boolean pTrueItemDescriptor, String pInitialDisplayName) {
    super(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
  }


  /** The content item of the wrapped version item. */
  GSAContentItem getContentVersionItem() {
    return (GSAContentItem) getVersionItem();
  }

  public String getItemPath() {
    return getContentVersionItem().getItemPath();
  }

  public InputStream getContentByKey(Object pKey) {
    return getContentVersionItem().getContentByKey(pKey);
  }

  public long getContentLength(Object pKey) {
    return getContentVersionItem().getContentLength(pKey);
  }

  public long getContentLastModified(Object pKey) {
    return getContentVersionItem().getContentLastModified(pKey);
  }
}
