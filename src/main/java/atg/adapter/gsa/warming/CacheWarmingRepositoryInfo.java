package atg.adapter.gsa.warming;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The item ids of one repository, per item descriptor, whose cache entries are loaded again after
 * a data source switch.
 */
public class CacheWarmingRepositoryInfo {

  String mRepositoryPath;
  Map<String, String[]> mItemDescriptorToIds = new LinkedHashMap<>();

  /**
   * @param pRepositoryPath the Nucleus path of the repository
   */
  public CacheWarmingRepositoryInfo(String pRepositoryPath) {
    mRepositoryPath = pRepositoryPath;
  }

  /** @return the Nucleus path of the repository */
  public String getRepositoryPath() { return mRepositoryPath; }

  /**
   * Adds ids of an item descriptor to warm.
   * @param pItemDescriptorName the item descriptor name
   * @param pIds the ids
   */
  public void addRepositoryItemIds(String pItemDescriptorName, String[] pIds) {
    if (pIds == null || pIds.length == 0)
      return;
    String[] old = mItemDescriptorToIds.get(pItemDescriptorName);
    if (old == null)
      mItemDescriptorToIds.put(pItemDescriptorName, pIds.clone());
    else {
      String[] both = new String[old.length + pIds.length];
      System.arraycopy(old, 0, both, 0, old.length);
      System.arraycopy(pIds, 0, both, old.length, pIds.length);
      mItemDescriptorToIds.put(pItemDescriptorName, both);
    }
  }

  /** @return the ids to warm per item descriptor name */
  public Map<String, String[]> getItemDescriptorToIds() { return mItemDescriptorToIds; }
}
