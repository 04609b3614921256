package atg.multisite;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the site groups of the site repository: which groups hold a site, and which sites
 * share a shareable type with a site (the sites of the groups that hold it and share the type).
 * The shareable types are named by id in the configured list.
 */
public class SiteGroupManager extends GenericService {

  private SiteManager mSiteManager;
  private SiteContextManager mSiteContextManager;
  private String mShareableTypesPropertyName = "shareableTypes";
  private String[] mShareableTypeIds = new String[0];

  /** Returns the site manager whose repository holds the groups. */
  public SiteManager getSiteManager() { return mSiteManager == null ? SiteManager.getSiteManager() : mSiteManager; }
  /** Sets the site manager whose repository holds the groups. */
  public void setSiteManager(SiteManager pSiteManager) { mSiteManager = pSiteManager; }

  /** Returns the site context manager that gives the sites. */
  public SiteContextManager getSiteContextManager() { return mSiteContextManager; }
  /** Sets the site context manager that gives the sites. */
  public void setSiteContextManager(SiteContextManager pManager) { mSiteContextManager = pManager; }

  /** Returns the group property that lists the ids of the types it shares. */
  public String getShareableTypesPropertyName() { return mShareableTypesPropertyName; }
  /** Sets the group property that lists the ids of the types it shares. */
  public void setShareableTypesPropertyName(String pName) { mShareableTypesPropertyName = pName; }

  /** Returns the ids of the known shareable types. */
  public String[] getShareableTypeIds() { return mShareableTypeIds; }
  /** Sets the ids of the known shareable types. */
  public void setShareableTypeIds(String[] pIds) { mShareableTypeIds = pIds == null ? new String[0] : pIds; }

  /** Returns the shareable type of the id if it is known, else null. */
  public String getShareableTypeById(String pShareableTypeId) {
    return Arrays.asList(mShareableTypeIds).contains(pShareableTypeId) ? pShareableTypeId : null;
  }

  /** Returns all the site groups. */
  public Collection<SiteGroup> getSiteGroups() throws RepositoryException, SiteContextException {
    SiteManager manager = getSiteManager();
    List<SiteGroup> groups = new ArrayList<>();
    if (manager == null || manager.getSiteRepository() == null) return groups;
    Repository repository = manager.getSiteRepository();
    RepositoryView view = repository.getView(manager.getSiteGroupItemDescriptorName());
    RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
    if (items != null) for (RepositoryItem item : items) groups.add(toSiteGroup(item));
    return groups;
  }

  /** Returns the group of the id, or null. */
  public SiteGroup getSiteGroupById(String pId) throws SiteContextException {
    SiteManager manager = getSiteManager();
    if (pId == null || manager == null || manager.getSiteRepository() == null) return null;
    try {
      RepositoryItem item = manager.getSiteRepository().getItem(pId, manager.getSiteGroupItemDescriptorName());
      return item == null ? null : toSiteGroup(item);
    }
    catch (RepositoryException e) {
      throw new SiteContextException("Can't read site group with id: " + pId, e);
    }
  }

  /** Returns the groups that hold the site of the id. */
  public Collection<SiteGroup> getSiteGroupsBySite(String pSiteId) throws RepositoryException, SiteContextException {
    List<SiteGroup> result = new ArrayList<>();
    for (SiteGroup group : getSiteGroups()) if (group.containsSite(pSiteId)) result.add(group);
    return result;
  }

  /**
   * Returns the sites that share the type with the site, the site among them; null if no
   * group holds the site and shares the type.
   */
  public Collection<Site> getSharingSites(Site pSite, String pShareableType) {
    if (pSite == null || pShareableType == null) return null;
    Set<Site> result = null;
    try {
      for (SiteGroup group : getSiteGroupsBySite(pSite.getId())) {
        if (!group.getShareableTypeIds().contains(pShareableType)) continue;
        if (result == null) result = new LinkedHashSet<>();
        result.addAll(group.getSites());
      }
    }
    catch (RepositoryException | SiteContextException e) {
      if (isLoggingError()) logError(e);
      return null;
    }
    return result;
  }

  /** Returns the ids of the sites. */
  public Collection<String> getSiteIdCollection(Collection<Site> pSites) {
    List<String> ids = new ArrayList<>();
    if (pSites != null) for (Site site : pSites) ids.add(site.getId());
    return ids;
  }

  private SiteGroup toSiteGroup(RepositoryItem pItem) throws SiteContextException {
    SiteManager manager = getSiteManager();
    Set<Site> sites = new LinkedHashSet<>();
    Object value = pItem.getPropertyValue(manager.getSiteGroupSitesPropertyName());
    if (value instanceof Collection) {
      for (Object o : (Collection) value) {
        if (!(o instanceof RepositoryItem)) continue;
        String id = ((RepositoryItem) o).getRepositoryId();
        Site site = mSiteContextManager == null ? null : mSiteContextManager.getSite(id);
        if (site != null) sites.add(site);
      }
    }
    Set<String> types = new LinkedHashSet<>();
    Object typeValue = mShareableTypesPropertyName == null ? null : pItem.getPropertyValue(mShareableTypesPropertyName);
    if (typeValue instanceof Collection) for (Object o : (Collection) typeValue) types.add(String.valueOf(o));
    return new SiteGroup(pItem, sites, types);
  }
}
