package atg.adapter.gsa;

import atg.repository.RepositoryException;

/**
 * A repository that loads a batch of items of one type at once.
 */
public interface LoadBatchRepository
{
  /**
   * Loads the given items of one item type.
   * @param pItems the items to load
   * @param pItemDescName the name of their item descriptor
   * @exception RepositoryException if the items cannot be loaded
   */
  public void loadBatch(LoadBatchItem[] pItems, String pItemDescName) throws RepositoryException;
}
