package atg.multisite;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

/**
 * A snapshot entry for an item of a repository other than the site repository. Its values are
 * not copied: it reads them from the item in its own repository each time.
 */
public class ExternalSnapshotItem extends SnapshotItem {

  private final transient RepositorySiteStorageAdapter mAdapter;

  /** Creates the entry of an item of another repository. */
  public ExternalSnapshotItem(String pId, RepositoryItemDescriptor pItemDescriptor, Repository pRepository,
                              RepositorySiteStorageAdapter pAdapter) {
    super(pId, null, null, pItemDescriptor, pRepository);
    mAdapter = pAdapter;
  }

  /** Returns the item in its repository, or null. */
  public RepositoryItem getExternalItem() {
    Repository repository = getRepository();
    if (repository == null) return null;
    try {
      RepositoryItemDescriptor desc = getItemDescriptor();
      return desc == null ? repository.getItem(getRepositoryId())
        : repository.getItem(getRepositoryId(), desc.getItemDescriptorName());
    }
    catch (RepositoryException e) {
      if (mAdapter != null && mAdapter.isLoggingError()) mAdapter.logError(e);
      return null;
    }
  }

  @Override
  public Object getPropertyValue(String pPropertyName) {
    RepositoryItem item = getExternalItem();
    return item == null ? null : item.getPropertyValue(pPropertyName);
  }

  @Override
  public String getItemDisplayName() {
    RepositoryItem item = getExternalItem();
    return item == null ? getRepositoryId() : item.getItemDisplayName();
  }
}
