package atg.adapter.gsa.warming;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects, during a data source switch, the items that each repository had cached, and loads
 * them again into the caches (warmCaches) once the switch is done.
 */
public class CacheWarmingService extends GenericService {

  String[] mExcludeRepositoryList;
  Map<String, CacheWarmingRepositoryInfo> mWarmingInfos = new LinkedHashMap<>();

  /** Sets the Nucleus paths of repositories whose caches are not warmed. */
  public void setExcludeRepositoryList(String[] pList) { mExcludeRepositoryList = pList; }
  /** @return the Nucleus paths of repositories whose caches are not warmed */
  public String[] getExcludeRepositoryList() { return mExcludeRepositoryList; }

  /**
   * @param pRepositoryPath a repository's Nucleus path
   * @return true if that repository's caches are not warmed
   */
  public boolean isInExcludeRepositoryList(String pRepositoryPath) {
    if (mExcludeRepositoryList == null)
      return false;
    for (String path : mExcludeRepositoryList)
      if (path.equals(pRepositoryPath))
        return true;
    return false;
  }

  /**
   * Records the items of a repository to warm, replacing what was recorded for it before.
   * @param pInfo the items to warm
   */
  public synchronized void updateWarmingInfo(CacheWarmingRepositoryInfo pInfo) {
    if (pInfo != null && !isInExcludeRepositoryList(pInfo.getRepositoryPath()))
      mWarmingInfos.put(pInfo.getRepositoryPath(), pInfo);
  }

  /** @return the recorded items to warm per repository path */
  public synchronized Map<String, CacheWarmingRepositoryInfo> getWarmingInfos() {
    return new LinkedHashMap<>(mWarmingInfos);
  }

  /**
   * Loads every recorded item through its repository, which puts it in the cache, and forgets
   * the records.
   * @return the number of items loaded
   */
  public int warmCaches() {
    Map<String, CacheWarmingRepositoryInfo> infos;
    synchronized (this) {
      infos = new LinkedHashMap<>(mWarmingInfos);
      mWarmingInfos.clear();
    }
    int count = 0;
    for (CacheWarmingRepositoryInfo info : infos.values()) {
      Object rep = resolveName(info.getRepositoryPath());
      if (!(rep instanceof Repository)) {
        if (isLoggingWarning())
          logWarning("no repository at " + info.getRepositoryPath());
        continue;
      }
      for (Map.Entry<String, String[]> e : info.getItemDescriptorToIds().entrySet()) {
        try {
          for (Object item : ((Repository) rep).getItems(e.getValue(), e.getKey()))
            if (item != null)
              count++;
        }
        catch (RepositoryException re) {
          if (isLoggingError())
            logError("could not warm " + e.getKey() + " of " + info.getRepositoryPath(), re);
        }
      }
    }
    return count;
  }
}
