package atg.adapter.gsa;

import atg.repository.RepositoryException;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects batches of lazily loaded items of one item descriptor to load together: the items
 * handed out as stubs by one query are split into batches of the load batch size, and the
 * first item of a batch whose properties are needed loads the whole batch in one
 * LoadBatchRepository.loadBatch call. The selector registers with the repository's current
 * transaction and with the load batch expiration thread, which drops it when its timeout has
 * passed, so that the stubs are no longer held.
 */
public class LoadBatchSelector {

  /** The repository that loads the batches. */
  protected GSARepository mRepository;

  /** The item descriptor of the items. */
  protected GSAItemDescriptor mItemDescriptor;

  /** The items not loaded yet, in batches; null once expired. */
  protected List<List<GSAItem>> mBatches;

  /** The time (System.currentTimeMillis) after which the selector expires, or 0 for never. */
  protected long mExpirationTime;

  /**
   * Creates a selector of the given items and registers it.
   *
   * @param pRepository the repository that loads the batches
   * @param pItemDescriptor the item descriptor of the items
   * @param pItems the items to load lazily
   * @param pTimeout the milliseconds the selector is kept, or 0 or less for as long as the
   * transaction
   * @param pBatchSize the number of items loaded together
   */
  public LoadBatchSelector(GSARepository pRepository, GSAItemDescriptor pItemDescriptor,
                           List<GSAItem> pItems, long pTimeout, int pBatchSize) {
    mRepository = pRepository;
    mItemDescriptor = pItemDescriptor;
    int size = pBatchSize > 0 ? pBatchSize : Math.max(1, pItems.size());
    mBatches = new ArrayList<List<GSAItem>>();
    for (int i = 0; i < pItems.size(); i += size)
      mBatches.add(new ArrayList<GSAItem>(pItems.subList(i, Math.min(pItems.size(), i + size))));
    mRepository.registerBatchSelectorWithTransaction(this);
    if (pTimeout > 0) {
      mExpirationTime = System.currentTimeMillis() + pTimeout;
      mRepository.registerBatchSelectorForExpirationChecks(this);
    }
  }

  /** Returns the item descriptor of the items. */
  public GSAItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  /** Returns the time after which the selector expires, or 0 for never. */
  public long getExpirationTime() {
    return mExpirationTime;
  }

  /**
   * Loads the batch that holds the given item, if it was not loaded yet.
   *
   * @param pItem the item whose properties are needed
   * @return true if a batch was loaded
   * @throws RepositoryException if the items cannot be loaded
   */
  public boolean loadBatchFor(GSAItem pItem) throws RepositoryException {
    List<GSAItem> batch = null;
    synchronized (this) {
      if (mBatches == null)
        return false;
      for (int i = 0; i < mBatches.size() && batch == null; i++) {
        if (mBatches.get(i).contains(pItem))
          batch = mBatches.remove(i);
      }
    }
    if (batch == null)
      return false;
    LoadBatchItem[] items = new LoadBatchItem[batch.size()];
    for (int i = 0; i < items.length; i++) {
      final GSAItem item = batch.get(i);
      items[i] = item::getRepositoryId;
    }
    mRepository.loadBatch(items, mItemDescriptor.getItemDescriptorName());
    return true;
  }

  /** Returns true once the selector has expired or all its batches are loaded. */
  public synchronized boolean isDone() {
    return mBatches == null || mBatches.isEmpty();
  }

  /** Drops the batches not loaded yet. */
  public synchronized void expire() {
    mBatches = null;
  }
}
