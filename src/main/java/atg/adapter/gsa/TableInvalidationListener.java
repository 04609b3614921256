package atg.adapter.gsa;

import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.RepositoryException;

/**
 * Registered by {@link Table#addTableInvalidationListeners} on the item
 * descriptors that share a table: when items of one of them change, the
 * cached items of the other item descriptor that reads the same table are
 * invalidated. GSAItemDescriptor.removeTableInvalidationListeners removes
 * them by this class.
 */
public class TableInvalidationListener implements PropertiesChangedListener {

  /** The table the two item descriptors share. */
  protected Table mTable;

  /** The item descriptor whose cache is invalidated. */
  protected GSAItemDescriptor mItemDescriptor;

  /**
   * Creates a listener that invalidates the given item descriptor's cache for
   * changes of rows of the given table.
   */
  public TableInvalidationListener(Table pTable, GSAItemDescriptor pItemDescriptor) {
    mTable = pTable;
    mItemDescriptor = pItemDescriptor;
  }

  /**
   * Invalidates the cached item (or the whole cache) of the item descriptor
   * for the changed item.
   */
  public void propertiesChanged(PropertiesChangedEvent pEvent) {
    // a new row of the other item descriptor is no cached item of this one
    if (pEvent.getType() == PropertiesChangedEvent.INSERT)
      return;
    String id = pEvent.getRepositoryId();
    if (id == null && pEvent.getItem() != null)
      id = pEvent.getItem().getRepositoryId();
    if (mItemDescriptor.isLoggingDebug())
      mItemDescriptor.logDebug("table " + mTable.getName() + " changed by " + pEvent.getItemDescriptorName()
                               + ": invalidating " + (id == null ? "the item cache" : id));
    if (id == null) {
      mItemDescriptor.invalidateItemCache();
      return;
    }
    try {
      mItemDescriptor.removeItemFromCache(id);
    }
    catch (RepositoryException e) {
      // the cached copy cannot be told apart: drop them all
      mItemDescriptor.invalidateItemCache();
    }
  }
}
