package atg.adapter.version;

import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * A version of a repository asset that is checked out into a workspace and may be changed.
 * Its changes are announced through the item descriptor's properties changed events, so it is
 * a RepositoryChangedItem.
 */
public interface RepositoryWorkingVersionItem extends RepositoryVersionItem, RepositoryChangedItem {

  /**
   * Return the value the property had before the pending change; an item that keeps no
   * pending changes answers its current value.
   */
  public default Object getOldPropertyValue(RepositoryPropertyDescriptor pPd) {
    return getPropertyValue(pPd.getName());
  }
}
