package atg.adapter.gsa;

/**
 * An item to load in a batch through LoadBatchRepository.loadBatch.
 */
public interface LoadBatchItem
{
  /**
   * Returns the repository id of the item to load.
   * @return the repository id
   */
  public String getRepositoryId();
}
