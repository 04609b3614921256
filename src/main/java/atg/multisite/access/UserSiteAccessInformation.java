package atg.multisite.access;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A SiteAccessInformation subclass which answers questions about a user's access levels
 * (FULL, READ-ONLY or DENIED) to sites and site groups, based on the SiteAccessMap held
 * by this object.
 * 
 * @see atg.multisite.access.SiteAccessInformation for more on usage and other information
 */
public class UserSiteAccessInformation extends SiteAccessInformation
{
  /**
   * This property hold the version of this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/UserSiteAccessInformation.java#4 $$Change: 1179550 $"; //$NON-NLS-1$
    
  /**
   * Same strings as the SiteDataRetriever constants. Every comparison in this class uses
   * equalsIgnoreCase, so stored levels match regardless of case.
   */
  private static final String FULL_ACCESS = "FULL";
  private static final String READ_ONLY = "READ-ONLY";
  private static final String DENIED = "DENIED";
  
  /**
   * These four sets are only stored through the setters and returned by the getters. Nothing else
   * in this class fills or reads them, and each may be null.
   */
  private Set<String> mAllFullAccessSiteMemberships;
  private Set<String> mReadOnlyAndFullAccessSiteMemberships;
  private Set<String> mAllSiteGroupMembershipsWithFullAccessMember;
  private Set<String> mAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember;
  
  /**
   * This method will return all of the site memberships (both groups and individual) where a user has
   * FULL access
   * @return set of ids for which a user has FULL access (can be null)
   */
  public Set<String> getAllFullAccessSiteMemberships()
  {
    return mAllFullAccessSiteMemberships;
  }

  /**
   * This property will hold a set of any site or site groups that have FULL access
   * @param pAllFullAccessSiteMemberships the set to use (can be null)
   */
  public void setAllFullAccessSiteMemberships(Set<String> pAllFullAccessSiteMemberships)
  {
    mAllFullAccessSiteMemberships = pAllFullAccessSiteMemberships;
  }

  /**
   * This method will return all of the site memberships (both groups and individual) where a 
   * user has READ-ONLY or FULL access
   * @return set of ids for which a user has access (READ-ONLY or FULL)
   *         (Can be null)
   */
  public Set<String> getReadOnlyAndFullAccessSiteMemberships()
  {
    return mReadOnlyAndFullAccessSiteMemberships;
  }

  /**
   * This property will hold a set of any site memberships that are either READ-ONLY or FULL
   * @param pReadOnlyAndFullAccessSiteMemberships the set to use (can be null)
   */
  public void setReadOnlyAndFullAccessSiteMemberships(Set<String> pReadOnlyAndFullAccessSiteMemberships)
  {
    mReadOnlyAndFullAccessSiteMemberships = pReadOnlyAndFullAccessSiteMemberships;
  }

  /**
   * This method will return a set of all the site group memberships which the user has full access to
   * @return all memberships where the user has full access (can be null)
   */
  public Set<String> getAllSiteGroupMembershipsWithFullAccessMember()
  {
    return mAllSiteGroupMembershipsWithFullAccessMember;
  }

  /**
   * Sets a list of site group memberships where the user has the "FULL" member access level.
   * @param pAllSiteGroupMembershipsWithFullAccessMember the set of site group memberships in which
   *        the user has FULL member access
   */
  public void setAllSiteGroupMembershipsWithFullAccessMember(Set<String> pAllSiteGroupMembershipsWithFullAccessMember)
  {
    mAllSiteGroupMembershipsWithFullAccessMember = pAllSiteGroupMembershipsWithFullAccessMember;
  }

  /**
   * This method will return the site group memberships which the user has read only or full access to
   * @return a set of all memberships which the user has FULL or READ-ONLY access to
   *         (can be null)
   */
  public Set<String> getAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember()
  {
    return mAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember;
  }

  /**
   * Set to hold a list of all site group memberships where the user has read only or full access.
   * @param pAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember set of site group memberships where the user has member access
   */
  public void setAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember(Set<String> pAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember)
  {
    mAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember = pAllSiteGroupMembershipsWithReadOnlyAndFullAccessMember;
  }

  /**
   * Counts distinct site ids keyed in the site access map, whether they came from individual or
   * group-derived entries.
   */
  public int getSiteCount()
  {
    Set<String> totalNumberOfKeys = getSiteAccessMap().getKeys();
    return totalNumberOfKeys.size();
  }

  /**
   * Counts every group id the user was given, including groups whose item was not found when the
   * map was built.
   */
  public int getSiteGroupCount()
  {
    Map<String, String> totalNumberOfKeys = getSiteAccessMap().getSiteGroupAccessMap();
    return totalNumberOfKeys.size();
  }
      
  /**
   * This method will return a list of all site group ids which have the submitted accessLevel.
   * This method obtains the site groups from the SiteAccessMap in this object.  If there are no
   * site groups with the specified access level, this method will return an empty list.
   * @param pAccessLevel the access level to get all site group ids for
   * @return a set of site group ids where the access level is the submitted access level if no site group access
   *         levels match the submitted access level, this set will be empty.
   */
  public Set<String> getSiteGroupsByAccessLevel(String pAccessLevel)
  {
    // Create new java collection set
    Set<String> accessLevelSet = new HashSet<String>();

    Map<String, String> siteGroupMap = getSiteAccessMap().getSiteGroupAccessMap();
    for (String siteGroupId : siteGroupMap.keySet()) {
      String accessLevel = siteGroupMap.get(siteGroupId);
      // The comparison is case-insensitive. A null pAccessLevel matches no group, because
      // equalsIgnoreCase(null) is false.
      if (accessLevel.equalsIgnoreCase(pAccessLevel)) {
        accessLevelSet.add(siteGroupId);
      }
    }
    
    return accessLevelSet;
  }

  /**
   * This method will return a list of all site group ids that have FULL access.
   * This method obtains the site groups from the SiteAccessMap in this object.  If there are no
   * site groups with FULL access, this method will return an empty list.
   * @return a set of site group ids where the access level is FULL if no site group access
   *         has full access, this set will be empty.
   */
  public Set<String> getAllFullAccessSiteGroups()
  {
    return getSiteGroupsByAccessLevel(FULL_ACCESS);
  }
  
  /**
   * This method will return a list of all site group ids that have READ-ONLY access.
   * This method obtains the site groups from the SiteAccessMap in this object.  If there are no
   * site groups with READ-ONLY access, this method will return an empty list.
   * @return a set of site group ids where the access level is READ-ONLY if no site group access
   *         has READ-ONLY access, this set will be empty.
   */
  public Set<String> getAllReadOnlySiteGroups()
  {
    return getSiteGroupsByAccessLevel(READ_ONLY);
  }
  
  /**
   * This method will return a list of all site group ids that have DENIED access.
   * This method obtains the site groups from the SiteAccessMap in this object.  If there are no
   * site groups with DENIED access, this method will return an empty list.
   * @return a set of site group ids where the access level is DENIED if no site group access
   *         has DENIED access, this set will be empty.
   */
  public Set<String> getAllDeniedAccessSiteGroups()
  {
    return getSiteGroupsByAccessLevel(DENIED);
  }
  
  /**
   * This method will return all sites which have read only or full access.  These results will be obtained
   * directly from the SiteAccessMap specific to this object.
   * @return a set of all sites that are READ-ONLY or FULL access
   */
  public Set<String> getReadOnlyAndFullAccessSites()
  {
    // Union of the READ-ONLY and FULL ids, so a site holding entries at both levels appears once.
    // This works per entry: a site with one READ-ONLY entry and one DENIED entry is still included
    // here.
    Set<String> allViewableSites = new HashSet<String>();
    allViewableSites.addAll(getAllReadOnlyAccessSites());
    allViewableSites.addAll(getAllFullAccessSites());
    return allViewableSites;
  }
  
  /**
   * This method reorders a copy of the site access map by access level and returns the
   * site access entries with the requested access level.
   *  
   * If anything goes wrong while doing so, an empty set is returned.
   * @param pAccessLevel the access level to get the site access entries for
   * @return the site access entries with the submitted access level.
   */
  protected SiteAccessSet getSiteAccessSetByAccessLevel(String pAccessLevel)
  {
    // Any exception, including a missing site access map, becomes an empty set. Callers cannot
    // distinguish "no matches" from a failure.
    try {
      
      SiteAccessSet accessLevelSet = new SiteAccessSet();
  
      // Reorder a copy of the map by access level
      SiteAccessMap reorderedSites = getSiteAccessMap().duplicateAndReorderMapByAccessLevel();
  
      // In the reordered map the entries are keyed by access level
      accessLevelSet = reorderedSites.getSiteEntries(pAccessLevel);
            
      return accessLevelSet;
      
    }
    // on any failure just return an empty set
    catch (Exception e) {
      return new SiteAccessSet();
    }
  }
  
  /**
   * This method will return a list of all site ids which have the submitted accessLevel.
   * This method obtains the sites from the SiteAccessMap in this object.  If there are no
   * sites with the specified access level, this method will return an empty list.
   * @param pAccessLevel the access level to get all site ids for
   * @return a set of site ids where the access level is the submitted access level
   *         if the site access levels list does not contain the submitted access level, this
   *         set will be empty.
   */
  public Set<String> getSitesByAccessLevel(String pAccessLevel)
  {
    // Ids are deduplicated. A site given FULL by two different groups is returned once.
    return getSiteAccessSetByAccessLevel(pAccessLevel).getUniqueSiteIds();
  }
  
  /**
   * This method will return a list of all sites that have READ-ONLY access.  This is a
   * direct convenience wrapper to the getSitesByAccessLevel method in this class.
   * @return a set of site ids where the access level is READ-ONLY (if no site access
   *         has READ-ONLY access, this set will be empty).
   */
  public Set<String> getAllReadOnlyAccessSites()
  {
    return getSitesByAccessLevel(READ_ONLY);
  }
  
  /**
   * This method will return a list of all sites that have FULL access.  This is a
   * direct convenience wrapper to the getSitesByAccessLevel method in this class.
   * @return a set of site ids where the access level is FULL (if no site access
   *         has FULL access, this set will be empty).
   */
  public Set<String> getAllFullAccessSites()
  {
    return getSitesByAccessLevel(FULL_ACCESS);
  }
  
  /**
   * This method will return a list of all sites that have DENIED access.  This is a
   * direct convenience wrapper to the getSitesByAccessLevel method in this class.
   * @return a set of site ids where the access level is DENIED (if no site access
   *         has DENIED access, this set will be empty).
   */
  public Set<String> getAllDeniedAccessSites()
  {
    return getSitesByAccessLevel(DENIED);
  }
  
  /**
   * This method is an individual site lookup against the site access map. 
   * It will return the access level for the site, otherwise null will be returned.
   * This isn't a lookup of the site repository, but rather a lookup of the site map
   * in this object.
   * 
   * If there are several entries for the site, the access level of the last one
   * iterated is returned.
   * 
   * @param pSiteId the id of the site
   * @return the access level that the user has to the site, otherwise null is returned.
   */
  public String getSiteAccessLevel(String pSiteId)
  {
    // Returns null when the site has no entries. This relies on getSiteEntries returning a set,
    // never null, for an unknown id.
    String accessLevel = null;

    SiteAccessSet siteEntriesBySiteId = getSiteAccessMap().getSiteEntries(pSiteId);

    // When individual and group-derived entries disagree, the outcome depends on the iteration
    // order of the SiteAccessSet. The returned level is whatever string was stored.
    for (SiteAccess siteAccess : siteEntriesBySiteId.getSiteAccessSet()) {
      accessLevel = siteAccess.getAccessLevel();
    }

    return accessLevel;
  }
  
  /**
   * This method will take a list of site ids and run them against a list of sites which have been retrieved
   * for a particular user.  If there are any sites in the passed in set which match a site in the map for this
   * access level, it will return true, otherwise it will return false.
   * If there are no site ids in the parameter set, false will be returned.
   * 
   * @param pSiteIds the list of sites on which you want the FULL access query performed of.
   * @return true if there are any matches to full access sites in the parameter set otherwise false if
   *          nothing matches.
   */
  public boolean hasFullAccessToAnySitesIn(Set<String> pSiteIds)
  {
    return hasAccessLevelToAnySitesIn(pSiteIds, FULL_ACCESS);
  }
  
  /**
   * This method will take a list of site ids and run them against a list of sites which have been retrieved
   * for a particular user.  If there are any sites in the passed in set which match a site in the map for this
   * access level, it will return true, otherwise it will return false.
   * If there are no site ids in the parameter set, false will be returned.
   * 
   * @param pSiteIds the list of sites to query the READ-ONLY access of.
   * @return true if there are any matches to READ-ONLY access sites in the parameter set otherwise 
   *          false if nothing matches.
   */
  public boolean hasReadOnlyAccessToAnySitesIn(Set<String> pSiteIds)
  {
    return hasAccessLevelToAnySitesIn(pSiteIds, READ_ONLY);
  }
  
  /**
   * This method will take a list of site ids and run them against a list of sites which have been retrieved
   * for a particular user.  If there are any sites in the passed in set which match a site in the map for this
   * access level, it will return true, otherwise it will return false.
   * If there are no site ids in the parameter set, false will be returned.
   * 
   * @param pSiteIds the list of sites to query the DENIED access of.
   * @return true if there are any matches to DENIED access sites in the parameter set otherwise 
   *          false if nothing matches.
   */
  public boolean hasDeniedAccessToAnySitesIn(Set<String> pSiteIds)
  {
    return hasAccessLevelToAnySitesIn(pSiteIds, DENIED);
  }
  
  /**
   * This method will take a list of site ids and run them against a list of sites which have been retrieved
   * for a particular user.  If there are any sites in the passed in set which match a site in the map for this
   * access level, it will return true, otherwise it will return false.
   * If there are no site ids in the parameter set, false will be returned.
   * @param pSiteIds a list of sites to query the access level in the map of
   * @param pAccessLevel the access level to validate
   * 
   * @return true if there are any matches to a site in the lists of sites by the specified access level
   *         otherwise false.  This method will also return false if the access level is not valid
   *         or the site ids are null.
   */
  public boolean hasAccessLevelToAnySitesIn(Set<String> pSiteIds, String pAccessLevel)
  {
    boolean hasAccessLevel = false;
    
    // An unrecognised level, a null set or an empty set returns false without any lookups.
    if (isValidAccessLevel(pAccessLevel) && pSiteIds != null) {
      // The loop does not stop at the first match, so every id in pSiteIds is looked up.
      for (String siteId : pSiteIds) {
        
        // determine if the site has this access level
        String siteAccessLevel = getSiteAccessLevel(siteId);
        // Uses the single level resolved by getSiteAccessLevel. A site matching only through a
        // non-last entry does not count.
        if (siteAccessLevel != null && siteAccessLevel.equalsIgnoreCase(pAccessLevel)) {
          hasAccessLevel = true;
        }
      }
    }
    return hasAccessLevel;
  }
  
  /**
   * This convenience method will take a list of site ids and run them against a list of sites which have 
   * been retrieved for a particular user and if the user has either READ-ONLY or FULL access for any
   * of the sites, then true is returned, otherwise false is returned.  This is simply a convenience
   * wrapper for the hasReadOnlyAccessToAnySitesIn and hasFullAccessToAnySitesIn together, either of which
   * is sufficient to constitute viewability of a site.
   * @param pSiteIds a list of sites to see if there is any access to.
   * @return true if either hasReadOnlyAccessToAnySitesIn or hasFullAccessToAnySitesIn is true, 
   *         otherwise false is returned.
   */
  public boolean hasAnyViewableSitesIn(Set<String> pSiteIds)
  {
    // Short-circuits, so the READ-ONLY pass runs only when no FULL match was found.
    return (hasFullAccessToAnySitesIn(pSiteIds) || hasReadOnlyAccessToAnySitesIn(pSiteIds));
  }
  
  /**
   * This method looks up the access level of the site ID in question in the site access map,
   * and if that access level is FULL, then true is returned from this method.  Otherwise,
   * false will be returned.
   * @param pSiteId the site to look up
   * @return whether the site is FULL access or not
   */
  public boolean isFullAccessSite(String pSiteId)
  {
    boolean isFullAccess = false;
    
    if (pSiteId != null) {
      
      // determine if the site has this access level
      String accessLevel = getSiteAccessLevel(pSiteId);
      if (accessLevel != null && accessLevel.equalsIgnoreCase(FULL_ACCESS)) {
        isFullAccess = true;
      }
    }
    return isFullAccess;
  }
  
  /**
   * This method looks up the access level of the site ID in question in the site access map,
   * and if that access level is READ-ONLY, then true is returned from this method.  Otherwise,
   * false will be returned.
   * @param pSiteId the site to look up
   * @return whether the site is READ-ONLY access or not
   */
  public boolean isReadOnlyAccessSite(String pSiteId)
  {
    // check to see if access level of the site is READ-ONLY
    boolean isReadOnly = false;
    
    if (pSiteId != null) {
      
      // determine if the site has this access level
      String accessLevel = getSiteAccessLevel(pSiteId);
      if (accessLevel != null && accessLevel.equalsIgnoreCase(READ_ONLY)) {
        isReadOnly = true;
      }
    }
    return isReadOnly;
  }
  
  /**
   * This method looks up the access level of the site ID in question in the site access map,
   * and if that access level is DENIED, then true is returned from this method.  Otherwise,
   * false will be returned.
   * @param pSiteId the site to look up
   * @return whether the site is DENIED access or not
   */
  public boolean isDeniedAccessSite(String pSiteId)
  {
    // check to see if access level of the site is DENIED
    boolean isDeniedAccess = false;
    
    if (pSiteId != null) {
      
      // determine if the site has this access level
      String accessLevel = getSiteAccessLevel(pSiteId);
      if (accessLevel != null && accessLevel.equalsIgnoreCase(DENIED)) {
        isDeniedAccess = true;
      }
    }
    return isDeniedAccess;
  }
  
  /**
   * This convenience method is a wrapper check for whether a particular site ID is visible 
   * or not.  If the site has either READ-ONLY or FULL access, then it is visible.
   * @param pSiteId the site to examine for visibility
   * @return if the site has either READ-ONLY or FULL access
   */
  public boolean isSiteVisible(String pSiteId)
  {
    // This check resolves one level per site. getReadOnlyAndFullAccessSites instead considers
    // every entry, so the two can disagree for a site with mixed entries.
    return (isReadOnlyAccessSite(pSiteId) || isFullAccessSite(pSiteId));
  }
  
  /**
   * This method will query the site access map to see if all sites have either READ-ONLY or
   * FULL access to the current user.  If this is the case, true is returned from this method,
   * otherwise, false is returned.
   * @return whether all sites have either READ-ONLY or FULL access
   */
  public boolean areAllSitesVisible()
  {
    // An empty site map returns false rather than true. For example, with 3 sites, READ-ONLY {a}
    // and FULL {b, c}, the union has size 3, which equals the count, so the result is true.
    if (getSiteCount() > 0) {
      if (getReadOnlyAndFullAccessSites().size() == getSiteCount()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * This method will query the site access map to see if all sites that exist in the site
   * access map have FULL access rights.
   * @return whether there are only FULL rights for the user to all sites in the
   *         site access map.
   */
  public boolean areAllSitesFullAccess()
  {
    if (getSiteCount() > 0) {
      // A site holding a FULL entry alongside an entry at another level still counts as FULL here.
      if (getAllFullAccessSites().size() == getSiteCount()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * This method will query the site access map to see if all site groups that exist in the site
   * access map have either READ-ONLY or FULL access rights.
   * @return whether there are only READ or FULL right for the user to all site groups in the
   *         site access map.
   */
  public boolean areAllSiteGroupsVisible()
  {
    // The group map holds one level per group id, so the FULL and READ-ONLY sets never overlap and
    // their sizes can be added. For example, 4 groups with 2 FULL, 1 READ-ONLY and 1 DENIED give
    // 3, which is not 4, so the result is false.
    int totalVisibleSites = getAllFullAccessSiteGroups().size() + getAllReadOnlySiteGroups().size();
    if (getSiteGroupCount() > 0) {
      if (totalVisibleSites == getSiteGroupCount()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * This method will query the site access map to see if all site groups that exist in the site
   * access map have FULL access rights.
   * @return whether there are only FULL rights for the user to all site groups in the
   *         site access map.
   */
  public boolean areAllSiteGroupsFullAccess()
  {
    // A map with no groups returns false rather than true.
    if (getSiteGroupCount() > 0) {
      if (getAllFullAccessSiteGroups().size() == getSiteGroupCount()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * This method will simply see if the passed in parameter matches one of the valid access levels.
   * If the access level submitted is valid, then true is returned, otherwise false is returned.
   * @param pAccessLevel the access level in question.
   * @return true if the access level submitted is a part of the enumeration of the valid access levels.
   */
  public boolean isValidAccessLevel(String pAccessLevel)
  {
    boolean isValid = false;
    
    // Only the three level strings are valid, matched without regard to case. Null is invalid.
    if (pAccessLevel != null && (pAccessLevel.equalsIgnoreCase(DENIED)
        || pAccessLevel.equalsIgnoreCase(FULL_ACCESS) 
        || pAccessLevel.equalsIgnoreCase(READ_ONLY)))
    {
      isValid = true;
    }
   
    return isValid;
  }
}
