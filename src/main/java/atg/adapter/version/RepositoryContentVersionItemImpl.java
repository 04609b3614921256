package atg.adapter.version;

import atg.adapter.gsa.GSAContentItem;
import atg.adapter.gsa.GSAItem;
import atg.repository.content.ContentRepositoryItem;
import atg.versionmanager.DevelopmentLine;

import java.io.InputStream;

/**
 * A version of a content item of a versioned repository: the content calls go to the wrapped version item.
 */
public class RepositoryContentVersionItemImpl extends RepositoryVersionItemImpl implements ContentRepositoryItem {

  /** Creates the item (see RepositoryVersionItemImpl). */
  public RepositoryContentVersionItemImpl(String pVHID, GSAItem pVersion, VersionItemDescriptor pDescriptor, DevelopmentLine pLine) {
    super(pVHID, pVersion, pDescriptor, pLine);
  }

  /** Creates the item (see RepositoryVersionItemImpl). */
  public RepositoryContentVersionItemImpl(String pRawGSAID, VersionItemDescriptor pDescriptor, DevelopmentLine pLine, boolean pTrueItemDescriptor) {
    super(pRawGSAID, pDescriptor, pLine, pTrueItemDescriptor);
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
