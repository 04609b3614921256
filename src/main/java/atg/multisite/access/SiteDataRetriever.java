package atg.multisite.access;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A utility class which can be used to pull information from the Site Repository informing clients which application
 * sites the passed in user has permission to access.
 * 
 * This class can be used to create two SiteAccessMap objects:
 * 
 * createIndividualSiteAccessMap(RepositoryItem pUser) creates one from the individual sites in the
 * siteAccessLevels property set on the user.
 * 
 * createSiteGroupAccessMap(RepositoryItem pUser) creates one from the sites of the site groups in the
 * siteGroupAccessLevels property set on the user.
 * 
 * This class extends GenericService 
 *
 * @see atg.nucleus.GenericService
 */
public class SiteDataRetriever
  extends GenericService
{

  /**
   * This property hold the version of this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/SiteDataRetriever.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  /**
   * Property names read from the user item. Both properties are cast to Map<String, String>: the
   * first maps site ids to access levels, the second maps site group ids to access levels.
   */
  public static final String SITE_ACCESS_PROPERTY_NAME = "siteAccessLevels";
  
  public static final String SITE_GROUP_ACCESS_PROPERTY_NAME = "siteGroupAccessLevels";
      
  public static final String ACCESS_LEVEL = "accessLevel";

  /**
   * Matches the default of mSiteItemName. Lookups go through getSiteItemName(), so reconfiguring
   * the item name does not change this constant.
   */
  public static final String SITE_ITEM_NAME = "touchpoint";
  
  /**
   * The site group item type is fixed. Unlike the site item name, no property overrides it.
   */
  public static final String SITE_GROUP_ITEM_NAME = "siteGroup";

  public static final String SITES_PROPERTY_NAME = "sites";
  
  public static final String DEFAULT_ACCESS_LEVEL = "defaultAccessLevel";
  
  public static final String FULL_ACCESS = "FULL";
  
  public static final String READ_ONLY = "READ-ONLY";
  
  public static final String DENIED = "DENIED";
  
  /**
   * These are resource keys passed to SiteAccessResourceManager.getResource for log and exception
   * messages. They are not message text themselves.
   */
  public static final String SITE_REPOSITORY_NULL_ID = "SITE_REPOSITORY_NULL_ID";
  
  public static final String SITE_GROUP_REPOSITORY_NULL_ID = "SITE_GROUP_REPOSITORY_NULL_ID";
  
  public static final String ERROR_RETRIEVING_SITES = "ERROR_RETRIEVING_SITES";
  
  public static final String ERROR_RETRIEVING_SITEGROUPS = "ERROR_RETRIEVING_SITEGROUPS";
  
  public static final String UNABLE_TO_FIND_SITE_GROUP_WITH_ID = "UNABLE_TO_FIND_SITE_GROUP_WITH_ID";
  
  private Repository mSiteRepository;

  /**
   * Returns the Repository holding site definitions.
   * @return mSiteRepository
   */
  public Repository getSiteRepository()
  {
    return mSiteRepository;
  }

  /**
   * Sets the Repository holding site definitions.
   * @param pSiteRepository the new value for mSiteRepository
   */
  public void setSiteRepository(Repository pSiteRepository)
  {
    mSiteRepository = pSiteRepository;
  }

  private String mSiteItemName = "touchpoint";

  /**
   * Returns the name of the items in site repository that identify a single site.
   * @return mSiteItemName
   */
  public String getSiteItemName()
  {
    return mSiteItemName;
  }

  /**
   * Sets the name of the items in site repository that identify a single site.
   * @param pSiteItemName the new value for mSiteItemName
   */
  public void setSiteItemName(String pSiteItemName)
  {
    mSiteItemName = pSiteItemName;
  }

  /**
   * Lazily filled cache for getDefaultAccessLevel. While it is blank it counts as not yet loaded,
   * so the repository schema is read again on each call until a non-blank value is stored.
   */
  public String mDefaultAccessLevel;

  /**
   * This method will take a passed in id of a siteGroup and return the item corresponding
   * to the id.  The item will either be null, if nothing matched the identifier, or it
   * will contain an item object retrieved from the SiteRepository.
   * @param pSiteGroupId The id of the site group repository item that is being requested.
   * @return an object of type RepositoryItem.  This object can be null if the requested id
   * does not exist in the repository.
   */
  public RepositoryItem lookupSiteGroup(String pSiteGroupId)
  {
    // A null id returns null without touching the repository. A RepositoryException is logged and
    // also yields null, so callers cannot tell a failed lookup from an unknown id.
    RepositoryItem siteGroup = null;

    if (pSiteGroupId != null) {
      try {
        siteGroup = getSiteRepository().getItem(pSiteGroupId, SITE_GROUP_ITEM_NAME);
      } catch (RepositoryException re) {
        if (isLoggingError()) {
          logError(re);
        }
      }
    } else if (isLoggingDebug()) {
      logDebug(SiteAccessResourceManager.getResource(SITE_GROUP_REPOSITORY_NULL_ID));
    }
   
    return siteGroup;
  }
  
  /**
   * This method will take a passed in id of a site and return the item corresponding
   * to the id.  The item will either be null, if nothing matched the identifier, or it
   * will contain an item object retrieved from the SiteRepository.
   * @param pSiteId The id of the site repository item that is being requested.
   * @return an object of type RepositoryItem.  This object can be null if the requested id
   * does not exist in the repository.
   */
  public RepositoryItem lookupSite(String pSiteId)
  {
    RepositoryItem siteGroup = null;

    if (pSiteId != null) {
      try {
        siteGroup = getSiteRepository().getItem(pSiteId, getSiteItemName());
      } catch (RepositoryException re) {
        if (isLoggingError()) {
          logError(re);
        }
      }
    } else if (isLoggingDebug()) {
      logWarning(SiteAccessResourceManager.getResource(SITE_REPOSITORY_NULL_ID));
    }
    
    return siteGroup;
  }
  
  /**
   * This method will perform a query against the configured repository containing
   * your sites.  This method will return all the sites from that repository.  In
   * the event multiple repositories are configured this method will still only
   * search this configured one.
   * @return a set of RepositoryItems which were returned via the query.
   * @throws Exception  if there is a problem with the repository
   */
  public Set<RepositoryItem> retrieveAllSitesFromSitesRepository()
    throws Exception
  {
    // The HashSet drops duplicate items, and the result has no defined order.
    Set<RepositoryItem> setOfSites = new HashSet<RepositoryItem>();

    try {
      RepositoryView sitesView = getSiteRepository().getView(getSiteItemName());
      Query allQuery = sitesView.getQueryBuilder().createUnconstrainedQuery();

      // An unconstrained query returns every item of the site item type. A null result array is
      // treated as no sites.
      RepositoryItem[] siteItems = sitesView.executeQuery(allQuery);
      if (siteItems != null) {
        for (RepositoryItem siteItem : siteItems) {
          setOfSites.add(siteItem);
        }
      }

    } catch (RepositoryException re) {
      if (isLoggingError()) {
        logError(re);

      }
      // Only the resource message reaches the caller. The underlying RepositoryException goes to
      // the error log alone.
      throw new Exception(SiteAccessResourceManager.getResource(ERROR_RETRIEVING_SITES));

    } 
    return setOfSites;
  }

  /**
   * This method will return all site groups in the configured site repository.
   * @return all site groups in the repository.
   * @throws Exception if an exception occurs performing the query
   */
  public Set<RepositoryItem> retrieveAllSiteGroupsFromSitesRepository()
    throws Exception
  {
    // The contract mirrors retrieveAllSitesFromSitesRepository, but it uses the fixed site group
    // item type.
    Set<RepositoryItem> setOfSiteGroups = new HashSet<RepositoryItem>();

    try {
      RepositoryView sitesView = getSiteRepository().getView(SITE_GROUP_ITEM_NAME);
      Query allQuery = sitesView.getQueryBuilder().createUnconstrainedQuery();

      RepositoryItem[] siteGroupItems = sitesView.executeQuery(allQuery);
      if (siteGroupItems != null) {
        for (RepositoryItem siteGroupItem : siteGroupItems) {
          setOfSiteGroups.add(siteGroupItem);
        }
      }

    } catch (RepositoryException re) {
      if (isLoggingError()) {
        logError(re);
      }
      throw new Exception(SiteAccessResourceManager.getResource(ERROR_RETRIEVING_SITEGROUPS));

    } 
    return setOfSiteGroups;
  }

  /**
   * This method will return a set of strings containing each site id in the site group.
   * @param pSiteGroup The site group item to gather the string site ids.
   * @return return set of strings representing the site ids in this site group.
   * @throws Exception declared for callers
   */
  @SuppressWarnings("unchecked")
  public Set<String> getSiteIdsFromSiteGroup(RepositoryItem pSiteGroup)
    throws Exception
  {
    // Assumes the sites property holds a Set of repository items.
    Set<RepositoryItem> sites = (Set<RepositoryItem>) pSiteGroup.getPropertyValue(SITES_PROPERTY_NAME);

    // A null property yields the immutable empty set, so callers must not add to the result. A
    // non-null property yields a new mutable HashSet of ids.
    if (sites != null) {
      HashSet<String> siteIds = new HashSet<String>(sites.size());
      for (RepositoryItem site : sites) {
        siteIds.add(site.getRepositoryId());
      }
      return siteIds;
    }

    return Collections.emptySet();
  }

  /**
   * This method checks to see if the defaultAcessLevel has already been retrieved; if it hasn't,
   * it takes the default value of the defaultAccessLevel property of the site item in the site repository.
   *
   * @return a string representing the default access level.
   */
  public String getDefaultAccessLevel()
  {
    // The cached value is reused once it is non-blank.
    if (StringUtils.isBlank(mDefaultAccessLevel)) {
      try {
        // Reads the default value declared for the property on the site item descriptor, not a
        // value stored on any site item.
        RepositoryView view = getSiteRepository().getView(getSiteItemName());
        RepositoryItemDescriptor itemDescriptor = view.getItemDescriptor();

        // Get the SiteDataRetriever.DEFAULT_ACCESS_LEVEL property descriptor from the site repository
        if (itemDescriptor != null) {
          // The cast assumes the site repository is a GSA repository.
          GSAPropertyDescriptor propertyDescriptor =
            (GSAPropertyDescriptor) itemDescriptor.getPropertyDescriptor(DEFAULT_ACCESS_LEVEL);
          // A RepositoryException leaves the cache blank, so the next call tries again.
          mDefaultAccessLevel = propertyDescriptor.getDefaultValueString();
        }
      } catch (RepositoryException re) {
        if (isLoggingError()) {
          logError(re);
        }
      }
    } 

    return mDefaultAccessLevel;

  }

  /**
   * This method will return all sites in the configured site repository, except those
   * whose repository ids are passed in.
   * @param pIdsToSkip the set of ids to exclude from the results from the query.
   * @return all sites in the repository except the skipped ones, otherwise an empty set.
   * @throws Exception declared for callers
   */
  public Set<RepositoryItem> retrieveAllSitesExceptTheFollowing(Set<String> pIdsToSkip)
    throws Exception
  {
    // Any RepositoryException is logged and an empty set is returned rather than thrown. This
    // differs from retrieveAllSitesFromSitesRepository.
    Set<RepositoryItem> setOfSites = new HashSet<RepositoryItem>();

    try {
      RepositoryView sitesView = getSiteRepository().getView(getSiteItemName());
      Query idMatchQuery =
        sitesView.getQueryBuilder().createIdMatchingQuery(pIdsToSkip.toArray(new String[pIdsToSkip.size()]));
      // Negating the id match returns every site whose id is not in pIdsToSkip. For example, sites
      // {a, b, c} with skip set {b} gives {a, c}.
      Query notQuery = sitesView.getQueryBuilder().createNotQuery(idMatchQuery);

      RepositoryItem[] siteItems = sitesView.executeQuery(notQuery);
      if (siteItems != null) {
        for (RepositoryItem siteItem : siteItems) {
          setOfSites.add(siteItem);
        }
      }

    } catch (RepositoryException re) {
      if (isLoggingError()) {
        logError(re);
      }
    } 
    return setOfSites;
  }

  /**
   * This method will return the sites in the configured site repository whose repository
   * ids are passed in.
   * @param pIdsToGet the set of ids to include in the results from the query.
   * @return all sites in the repository with the passed in identifiers, 
   * otherwise an empty set.
   * @throws Exception declared for callers
   */
  public Set<RepositoryItem> retrieveSitesWithTheFollowingIds(Set<String> pIdsToGet)
    throws Exception
  {
    Set<RepositoryItem> setOfSites = new HashSet<RepositoryItem>();

    // A null id set returns an empty set without querying. Ids with no matching item are silently
    // absent from the result.
    if (pIdsToGet != null) {
      try {
        RepositoryView sitesView = getSiteRepository().getView(getSiteItemName());
        Query idMatchQuery =
          sitesView.getQueryBuilder().createIdMatchingQuery(pIdsToGet.toArray(new String[pIdsToGet.size()]));

        RepositoryItem[] siteGroupItems = sitesView.executeQuery(idMatchQuery);
        if (siteGroupItems != null) {
          for (RepositoryItem siteItem : siteGroupItems) {
            setOfSites.add(siteItem);
          }
        }

      } catch (RepositoryException re) {
        if (isLoggingError()) {
          logError(re);
        }
      } 
    }
    return setOfSites;
  }
 
  /**
   * This method will take the site groups from the siteGroupAccessLevels property of the user
   * and adds all the sites from each of those site groups to a SiteAccessMap, along with the
   * access level of each site group.
   * @param pUser the RepositoryItem (User) item to retrieve the designated properties from
   * @return a map containing all the sites associated with the site groups of the passed in user.
   * @throws Exception declared for callers
   */
  @SuppressWarnings("unchecked")
  public SiteAccessMap createSiteGroupAccessMap(RepositoryItem pUser)
    throws Exception
  {
    // Each group id in the user's map produces one site-group entry plus one SiteAccess entry per
    // site in that group.
    SiteAccessMap siteGroupMap = new SiteAccessMap();

    if (pUser != null) {
      Map<String, String> siteGroupMapFromRepository = (Map<String, String>) pUser
        .getPropertyValue(SiteDataRetriever.SITE_GROUP_ACCESS_PROPERTY_NAME);

      if (siteGroupMapFromRepository != null) {
        for (String siteGroupId : siteGroupMapFromRepository.keySet()) {
          // Add the site group access info to the map
          siteGroupMap.addToSiteGroupMap(siteGroupId, siteGroupMapFromRepository.get(siteGroupId));

          RepositoryItem siteGroup = lookupSiteGroup(siteGroupId);

          if (siteGroup != null) {
            Set<RepositoryItem> sites = (Set<RepositoryItem>) siteGroup
              .getPropertyValue(SiteDataRetriever.SITES_PROPERTY_NAME);

            // A site reached through two groups gets addToMap called once per group. Each call
            // carries that group's id and level.
            for (RepositoryItem site : sites) {
              // Create site access object for each site in the site group
              // This will denote which site group gave the access
              SiteAccess siteAccess = new SiteAccess();
              siteAccess.setSite(site.getRepositoryId());
              siteAccess.setSiteGroup(siteGroupId);
              // The level comes from the user's group map, not from the site item.
              siteAccess.setAccessLevel(siteGroupMapFromRepository.get(siteGroupId));
              siteGroupMap.addToMap(site.getRepositoryId(), siteAccess);
            }
          } else {
            // We were unable to locate a repository item corresponding to the repository id,
            // so no sites are added for this site group and a warning is logged.
            if (isLoggingWarning()) {
              String message =
                SiteAccessResourceManager
                  .getResource(SiteDataRetriever.UNABLE_TO_FIND_SITE_GROUP_WITH_ID, siteGroupId);
              logWarning(message);
            }
          }
        }
      }
    }
    // return the constructed object
    return siteGroupMap;
  }
  
  /**
   * This method adds all pairs of site->accessLevel from the siteAccessLevels property of the
   * user to a SiteAccessMap.
   * @param pUser the RepositoryItem (User) item to retrieve the designated properties from
   * @return a map containing all the sites associated with the passed in user.
   * @throws Exception declared for callers
   */
  @SuppressWarnings("unchecked")
  public SiteAccessMap createIndividualSiteAccessMap(RepositoryItem pUser)
    throws Exception
  {
    // Individual entries carry no site group. The level string is copied as stored and is not
    // checked against the valid levels.
    SiteAccessMap siteAccessMap = new SiteAccessMap();

    if (pUser != null) {
      Map<String, String> siteMapFromRepository = (Map<String, String>) pUser
        .getPropertyValue(SiteDataRetriever.SITE_ACCESS_PROPERTY_NAME);

      if (siteMapFromRepository != null) {
        for (String siteId : siteMapFromRepository.keySet()) {
          SiteAccess siteAccess = new SiteAccess();
          siteAccess.setSite(siteId);
          siteAccess.setAccessLevel(siteMapFromRepository.get(siteId));
          siteAccessMap.addToMap(siteId, siteAccess);
        }
      }
    }
    return siteAccessMap;
  }

}
