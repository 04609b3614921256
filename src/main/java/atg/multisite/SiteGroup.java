package atg.multisite;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A group of sites that share things (such as a shopping cart) of the shareable types the
 * group names. It is backed by its item in the site repository.
 */
public class SiteGroup implements RepositoryItem {

  private final RepositoryItem mItem;
  private final Set<Site> mSites;
  private final Set<String> mShareableTypeIds;

  /** Creates the group of an item, with its sites and the ids of the types it shares. */
  public SiteGroup(RepositoryItem pItem, Set<Site> pSites, Set<String> pShareableTypeIds) {
    mItem = pItem;
    mSites = Collections.unmodifiableSet(new LinkedHashSet<>(pSites));
    mShareableTypeIds = Collections.unmodifiableSet(new LinkedHashSet<>(pShareableTypeIds));
  }

  /** Returns the id of the group. */
  public String getId() { return mItem.getRepositoryId(); }

  /** Returns the sites of the group. */
  public Set<Site> getSites() { return mSites; }

  /** Returns the ids of the shareable types the group shares. */
  public Set<String> getShareableTypeIds() { return mShareableTypeIds; }

  /** Returns true if the group holds the site of the id. */
  public boolean containsSite(String pSiteId) {
    for (Site site : mSites) if (site.getId().equals(pSiteId)) return true;
    return false;
  }

  @Override
  public String getRepositoryId() { return mItem.getRepositoryId(); }

  @Override
  public Object getPropertyValue(String pPropertyName) { return mItem.getPropertyValue(pPropertyName); }

  @Override
  public Repository getRepository() { return mItem.getRepository(); }

  @Override
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException { return mItem.getItemDescriptor(); }

  @Override
  public boolean isTransient() { return mItem.isTransient(); }

  @Override
  public String getItemDisplayName() { return mItem.getItemDisplayName(); }

  @Override
  public Collection<String> getContextMemberships() throws RepositoryException { return mItem.getContextMemberships(); }

  @Override
  public boolean equals(Object pOther) {
    return pOther instanceof SiteGroup && getId().equals(((SiteGroup) pOther).getId());
  }

  @Override
  public int hashCode() { return getId().hashCode(); }

  @Override
  public String toString() { return "SiteGroup[" + getId() + "]"; }
}
