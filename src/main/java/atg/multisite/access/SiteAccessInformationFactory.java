package atg.multisite.access;

import atg.multisite.SiteMembershipManager;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryItem;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * 
 * @beaninfo <p>
 *           <strong>SiteAccessInformationFactory</strong>
 * 
 *           This is the factory for creating a SiteAccessInformation object.
 *           This class will call the SiteAccessProfileDataRetriever and
 *           SiteDataRetriever to populate objects which are needed for creating
 *           a SiteAccessInformation object.
 * 
 *           </p>
 */

@SuppressWarnings("unchecked")
public class SiteAccessInformationFactory extends GenericService implements SiteAccessFactory
{

  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/SiteAccessInformationFactory.java#4 $$Change: 1179550 $";

  /**
   * Access levels for Site Access Sets
   */
  public static final String FULL_ACCESS = "FULL";
  public static final String READ_ONLY = "READ-ONLY";
  public static final String DENIED = "DENIED";


  /* Site Attribute Names */
  public static final String ACCESS_LEVEL = "accessLevel";
  public static final String DEFAULT_ACCESS_LEVEL = "defaultAccessLevel";

  /**
   *  Internal key for the site group used as a default for any site 
   *  where no site group provided
   */ 
  public static final String DEFAULT_KEY = "most-privileged";

  /* Error Keys */
  public static final String FAILED_TO_CREATE_SITE_ACCESS_INFO = "FAILED_TO_CREATE_SITE_ACCESS_INFO";
  public static final String UNABLE_TO_FIND_SITE_SITESREP = "UNABLE_TO_FIND_SITE_SITESREP";

  /** Property for profile data retriever */
  private SiteAccessProfileDataRetriever mProfileDataRetriever;

  /**
   * @return the profileDataRetriever
   */
  public SiteAccessProfileDataRetriever getProfileDataRetriever()
  {
    return mProfileDataRetriever;
  }

  /**
   * @param pProfileDataRetriever the profileDataRetriever to set
   */
  public void setProfileDataRetriever(SiteAccessProfileDataRetriever pProfileDataRetriever)
  {
    mProfileDataRetriever = pProfileDataRetriever;
  }

  /** Property for the site data retriever */
  private SiteDataRetriever mSiteDataRetriever;

  /**
   * @return the siteDataRetriever
   */
  public SiteDataRetriever getSiteDataRetriever()
  {
    return mSiteDataRetriever;
  }

  /**
   * @param pSiteDataRetriever the siteDataRetriever to set
   */
  public void setSiteDataRetriever(SiteDataRetriever pSiteDataRetriever)
  {
    mSiteDataRetriever = pSiteDataRetriever;
  }

  /**
   * Builds the site access information for the given user over all sites.
   * 
   * @param pUserId - userId of user
   * @return - SiteAccessInformation - full access information about sites for
   *          the given user
   * @throws SiteAccessException if failed due to the backend.
   */
  @Override
  public SiteAccessInformation retrieveSiteAccessInformation(String pUserId) throws SiteAccessException
  {
    try
    {
      SiteAccessMap unprocessedData = populateSiteEntries(pUserId);
      // A fresh processor is made on every call, so unprocessed data handed to one call never
      // mixes with another user's data.
      SiteAccessProcessor processor = new GenericSiteAccessProcessor();
      processor.populateUnprocessedSiteData(unprocessedData);
      // The cast relies on the processor returning a UserSiteAccessInformation; any other type
      // throws ClassCastException, which the catch below turns into a SiteAccessException.
      UserSiteAccessInformation accessInfo = (UserSiteAccessInformation) processor.processSites();
      // Membership id sets are only filled in when multi-item-type memberships are enabled;
      // otherwise they keep whatever the processor left.
      if (SiteMembershipManager.getSiteMembershipManager().isMultiItemTypeMembershipsEnabled())
      {
        populateMembershipInfos(accessInfo);
      }
      return accessInfo;
    }
    catch (Exception e)
    {
      // failed due to backend
      if (isLoggingError())
      {
        logError(e);
      }
      // Every failure is logged and rethrown as SiteAccessException, so callers only deal with one
      // checked type. This includes a null user id and unchecked exceptions.
      throw new SiteAccessException(e);
    }

  }

  /**
   * This method creates the profile for the user with the specified
   * sites.
   * @param pUserId is the indentifier of the user for the profile
   * @param pSiteIds is the set of site ids
   * @return complete profile consisting access information for the sites.
   * @throws SiteAccessException if failed due to the backend.
   */
  public SiteAccessInformation retrieveSiteAccessInformation(String pUserId, Set<String> pSiteIds) throws SiteAccessException
  {
    try
    {
  	// Unlike the all-sites variant, this one never calls fillInMissingSiteEntries, so only the
  	// requested ids can appear in the result.
  	SiteAccessMap unprocessedData = populateSiteEntriesForSites(pUserId, pSiteIds);
  	GenericSiteAccessProcessor processor = new GenericSiteAccessProcessor();
  	processor.populateUnprocessedSiteData(unprocessedData);
      UserSiteAccessInformation accessInfo = (UserSiteAccessInformation) processor.processSites();
      if (SiteMembershipManager.getSiteMembershipManager().isMultiItemTypeMembershipsEnabled())
      {
        populateMembershipInfos(accessInfo);
      }
      return accessInfo;
    }
    catch (Exception e)
    {
      // failed due to backend
      if (isLoggingError())
      {
        logError(e);
      }
      throw new SiteAccessException(e);
    }
  }

  /**
   * This method only returns data for the sites present in the set of
   * site ids as opposed the default all-inclusive behavior of {@link #retrieveSiteAccessInformation(String)}.
   * @param pUserId is the identifier of the user.
   * @param pSiteIds identifies the subset of sites of interest.
   * @return the site access information for the specified sites.
   * @throws Exception if backend problem.
   */
  public SiteAccessMap populateSiteEntriesForSites(String pUserId, Set<String> pSiteIds) throws Exception
  {
    SiteAccessMap filteredAccessMap = new SiteAccessMap();
    // Get the sites explicitly defined for the user.
    SiteAccessMap usersExistingSiteMap = populateExplicitSiteAccessData(pUserId);
    // An empty set gives an empty map, and a null set throws NullPointerException here. A
    // requested id that is neither explicit nor in the sites repository is left out, with only a
    // warning.
    for (String currentSiteId : pSiteIds)
    {
      // First look in user's sites.
      if (usersExistingSiteMap.siteMapContainsKey(currentSiteId))
      {
        filteredAccessMap.addToMap(currentSiteId, usersExistingSiteMap.getSiteEntries(currentSiteId));
      }
      // Then look at configuration by default attribute.
      else
      {
        RepositoryItem defaultSiteItem = getSiteDataRetriever().lookupSite(currentSiteId);
        if (defaultSiteItem != null)
        {
          filteredAccessMap.addToMap(currentSiteId, createSiteAccessFromSiteRepositoryItem(defaultSiteItem));
        }
        // Site not configured
        else if (isLoggingWarning())
        {
          logWarning(SiteAccessResourceManager.getResource(UNABLE_TO_FIND_SITE_SITESREP, currentSiteId));
        }
      }
    }
    return filteredAccessMap;
  }

  /* (non-Javadoc)
   * @see atg.multisite.access.SiteAccessFactory#populateSiteEntries(java.lang.String)
   */
  @Override
  public SiteAccessMap populateSiteEntries(String pUserId) throws Exception
  {
    // Explicit data must be gathered first, because the fill-in step only adds sites whose ids are
    // not already keys.
    SiteAccessMap siteEntries = populateExplicitSiteAccessData(pUserId);
    siteEntries = fillInMissingSiteEntries(siteEntries);
    return siteEntries;
  }

  /**
   * Retrieves access information for explicitly found sites for the user.
   * @param pUserId identifies the user
   * @return the set of site access records belonging to the user.
   * @throws Exception if backend problem.
   */
  protected SiteAccessMap populateExplicitSiteAccessData(String pUserId) throws Exception
  {
    // Need to assemble all sources for site access data.
    // Section 1
    // Get any site accesses that would be contained within site groups
    Set<SiteAccessMap> combinedSiteEntries = new HashSet<SiteAccessMap>();
    // SiteAccessMap does not override equals, so both maps stay in the set even if their contents
    // match. Their merge order follows HashSet iteration order.
    combinedSiteEntries.add(processSiteGroups(pUserId));
    // section 2
    // Get any individual sites explicitly defined for the user
    combinedSiteEntries.add(processIndividualSites(pUserId));
    // Cycle through the previous two sections to assemble proper set of entries
    return mergeSiteEntries(combinedSiteEntries);
  }

  /**
   * Adds defaults for any site not contained in the currently retrieved sites. The site accesses created are
   * populated from repository item for that site. The defaults are found in attribute {@link #DEFAULT_ACCESS_LEVEL}.
   * @param pCurrentSiteEntries contains the site accesses already retrieved for the user.
   * @return the specified site access map with all sites filled in.
   */
  protected SiteAccessMap fillInMissingSiteEntries(SiteAccessMap pCurrentSiteEntries) throws Exception
  {
    // Get all sites in repository
    Set<RepositoryItem> sitesFromRepository = getSiteDataRetriever().retrieveAllSitesFromSitesRepository();
    // check each site to see if already existing in set, if not, add it.
    for (RepositoryItem siteItem : sitesFromRepository)
    {
      // A site with any explicit entry keeps only those entries. A site with none gets exactly one
      // default entry.
      if (!pCurrentSiteEntries.siteMapContainsKey(siteItem.getRepositoryId()))
      {
        SiteAccessSet unusedPlaceholder = null;
        SiteAccess siteAccessObject = createSiteAccessFromSiteRepositoryItem(siteItem);
        // Add new item to the map
        pCurrentSiteEntries.addToMap(siteItem.getRepositoryId(), siteAccessObject);
      }
    }
    return pCurrentSiteEntries;
  }

  /**
   * Returns the given access level, or the site data retriever's default access level if it is null.
   * @param pValue the access level to check
   * @return the access level to use
   */
  public String retrieveAccessLevelIfNull(String pValue)
  {
    String accessLevel = null;
    // Only null falls back to the retriever's default. Any other value is passed through without
    // checking that it is a known level.
    if (pValue == null)
      accessLevel = getSiteDataRetriever().getDefaultAccessLevel();
    else
      accessLevel = pValue;
    return accessLevel;
  }

  /**
   * Creates a site access object for the specified site.
   * @param pSiteAccessRepositoryItem represents a site repository item.
   * @return site access object populated from the site.
   */
  protected SiteAccess createSiteAccessFromSiteRepositoryItem(RepositoryItem pSiteAccessRepositoryItem) throws Exception
  {
    SiteAccess siteAccessObject = new SiteAccess();
    siteAccessObject.setSite(pSiteAccessRepositoryItem.getRepositoryId());
    // The defaultAccessLevel property is cast to String, so a non-String value throws
    // ClassCastException.
    siteAccessObject.setAccessLevel(retrieveAccessLevelIfNull((String) pSiteAccessRepositoryItem.getPropertyValue(DEFAULT_ACCESS_LEVEL)));
    // The entry is flagged as default-granted to tell it apart from grants that come from the
    // user's profile.
    siteAccessObject.setDefaultAccessGranted(true);
    return siteAccessObject;
  }

  /**
   * Looks up the user in the profile and invokes
   * {@link SiteDataRetriever#createSiteGroupAccessMap(RepositoryItem)} which is used to retrieve the assigned
   * site groups from the profile and create a site access map.
   * @param pUserId identifies the user in profile
   * @return site access data populated from site groups.
   * @throws Exception on error.
   */
  protected SiteAccessMap processSiteGroups(String pUserId) throws Exception
  {
    // for site groups
    SiteAccessMap populatedSiteAccessData = getProfileDataRetriever().retrieveUserSiteGroupsData(pUserId);
    // return this map to be added to combined data
    return populatedSiteAccessData;
  }
  
  /**
   * Looks up the user in the profile and invokes
   * {@link SiteDataRetriever#createIndividualSiteAccessMap(RepositoryItem)}
   * @param pUserId identifies the user in the profile.
   * @return site access data populated from assigned individual sites.
   * @throws Exception on error.
   */
  protected SiteAccessMap processIndividualSites(String pUserId) throws Exception
  {
    // for single sites
    SiteAccessMap populatedSiteAccessData = getProfileDataRetriever().retrieveUserSiteData(pUserId);
    // return site access map to be added to collective map
    return populatedSiteAccessData;
  }

  /**
   * This method populates the membership-related information like all site membership ids that have
   * full access, all site membership ids that have at least Readonly access.
   * 
   * For every site group in the site repository, its site group membership is added to the
   * full access list if the user has full access to one of its sites, and to the Readonly And Full
   * access list if the user has read-only or full access to one of its sites.
   * 
   * @param pUserSiteAccessInformation is the info to populate the membership info into.
   * @throws Exception
   */
  protected void populateMembershipInfos(UserSiteAccessInformation pUserSiteAccessInformation) throws Exception
  {
    SiteMembershipManager siteMembershipManager = SiteMembershipManager.getSiteMembershipManager();
    
    // Retrieve Site Membership IDs that have FULL access.
    // For sites without site group association, site id is returned.
    Set<String> fullAccessSites  = pUserSiteAccessInformation.getAllFullAccessSites();
    Set<String> fullAccessSiteMemberships = (Set) siteMembershipManager.getSiteMembershipIdsForSiteIds(fullAccessSites);
    pUserSiteAccessInformation.setAllFullAccessSiteMemberships(fullAccessSiteMemberships);
    
    // Retrieve Site Membership IDs that have READ ONLY and FULL access.
    // For sites without site group association, site id is returned.
    Set<String> readOnlyAndFullAccessSites  = pUserSiteAccessInformation.getReadOnlyAndFullAccessSites();
    Set<String> readOnlyAndFullAccessSiteMemberships = (Set) siteMembershipManager.getSiteMembershipIdsForSiteIds(readOnlyAndFullAccessSites);
    pUserSiteAccessInformation.setReadOnlyAndFullAccessSiteMemberships(readOnlyAndFullAccessSiteMemberships);

    
    // This second pass works per site group: a group counts for a user when any of its sites does.
    Set<RepositoryItem> siteGroups = getSiteDataRetriever().retrieveAllSiteGroupsFromSitesRepository();

    // Each group adds its membership at most once to each set, so the group count is an upper
    // bound on the size.
    Set<String> fullAccessSiteGroupMemberships = new HashSet<String>(siteGroups.size());
    Set<String> readOnlyAndFullAccessSiteGroupMemberships = new HashSet<String>(siteGroups.size());
    
    for (RepositoryItem siteGroup : siteGroups)
    {
      boolean hasFullAccess = false;
      boolean hasReadOnly = false; 
      Set<String> siteIds = getSiteDataRetriever().getSiteIdsFromSiteGroup(siteGroup);
      for (String siteId : siteIds)
      {
        // A FULL site sets both flags, so the rest of the group is skipped. A READ-ONLY site sets
        // only one flag, and the scan goes on looking for FULL.
        if (hasFullAccess && hasReadOnly) 
        {
          break;
        }
        String siteGroupMembership = siteMembershipManager.getSiteMembership(siteGroup);
        // A null, DENIED or unknown level adds nothing for this site.
        String access = pUserSiteAccessInformation.getSiteAccessLevel(siteId);
        // FULL counts for both sets. For example, a group with site A at READ-ONLY and site B at
        // FULL lands in both sets; with only A, it lands only in the read-only-and-full set.
        if (FULL_ACCESS.equals(access))
        {
          fullAccessSiteGroupMemberships.add(siteGroupMembership);
          readOnlyAndFullAccessSiteGroupMemberships.add(siteGroupMembership);
          hasFullAccess = true;
          hasReadOnly = true;
        }
        else if (READ_ONLY.equals(access))
        {
          readOnlyAndFullAccessSiteGroupMemberships.add(siteGroupMembership);
          hasReadOnly = true;
        }
      }
    }
    
    pUserSiteAccessInformation.setAllSiteGroupMembershipsWithFullAccessMember(fullAccessSiteGroupMemberships);
    pUserSiteAccessInformation.setAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember(readOnlyAndFullAccessSiteGroupMemberships);
  }

  /**
   * Merges site access maps into one.
   * @param pSiteAccessDataSet the site access maps to merge
   * @return the merged site access map
   * @throws Exception on error.
   */
  private SiteAccessMap mergeSiteEntries(Set<SiteAccessMap> pSiteAccessDataSet) throws Exception
  {
    SiteAccessMap mergedSiteAccessData = new SiteAccessMap();

    return mergedSiteAccessData.mergeSiteAccessMaps(pSiteAccessDataSet);

  }

  /**
   * There is no startup work; both retrievers are used as set through their properties.
   */
  @Override
  public void doStartService() throws ServiceException
  {
  }

}
