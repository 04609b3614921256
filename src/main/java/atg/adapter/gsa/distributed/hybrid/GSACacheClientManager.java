package atg.adapter.gsa.distributed.hybrid;

import java.util.ArrayList;
import java.util.List;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.nucleus.GenericService;

/**
 * The client of the "distributed hybrid" cache mode: the item descriptors of this program
 * that use the mode register with it, and the cache events one of them sends reach the
 * item descriptors of the same name in the other repositories (their invalidations and
 * removals are applied to their local caches without sending further events).
 */
public class GSACacheClientManager extends GenericService {

  /** the registered item descriptors */
  List<GSAItemDescriptor> mItemDescriptors = new ArrayList<GSAItemDescriptor>();

  /** Registers an item descriptor using the mode. */
  public void addItemDescriptor(GSAItemDescriptor pItemDescriptor) {
    synchronized (mItemDescriptors) {
      if (!mItemDescriptors.contains(pItemDescriptor))
        mItemDescriptors.add(pItemDescriptor);
    }
  }

  /** Forgets an item descriptor. */
  public void removeItemDescriptor(GSAItemDescriptor pItemDescriptor) {
    synchronized (mItemDescriptors) {
      mItemDescriptors.remove(pItemDescriptor);
    }
  }

  /**
   * Delivers a cache event to the registered item descriptors of the same name in the other
   * repositories.
   * @param pEvent the event
   * @param pAsynchronous true if the sender need not wait for the delivery
   */
  public void sendGSACacheEvent(GSACacheEvent pEvent, boolean pAsynchronous) {
    List<GSAItemDescriptor> targets = new ArrayList<GSAItemDescriptor>();
    synchronized (mItemDescriptors) {
      for (GSAItemDescriptor d : mItemDescriptors) {
        // the other repositories of the same item descriptor, not the sender
        if (d.getItemDescriptorName().equals(pEvent.mItemDescriptorName)
            && !String.valueOf(d.getGSARepository().getAbsoluteName()).equals(pEvent.mRepositoryName))
          targets.add(d);
      }
    }
    if (isLoggingDebug())
      logDebug("delivering " + pEvent + " to " + targets.size() + " item descriptors");
    for (GSAItemDescriptor d : targets) {
      switch (pEvent.mEventType) {
        case 1:
        case 2:
          if (pEvent.mId == null)
            d.invalidateLocalItemCache();
          else
            d.invalidateCachedItem(pEvent.mId.toString());
          break;
        default:
          break;
      }
    }
  }
}
