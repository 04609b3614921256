package atg.multisite.access;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a generic implementation of the SiteAccessProcessor. This implementation caters for three
 * (3) different system settings in the ATG BCC:
 *
 * 1) Individual sites may have a separate access level assigned to them.  Example: site id 'atg' has an access level of READ-ONLY.
 * 2) Site groups can have a collection of sites assigned to them
 * 3) Sites that have individual access explicitly assigned to them overrule any access set for a site group the site is part of.
 *
 */
public class GenericSiteAccessProcessor implements SiteAccessProcessor, Cloneable {

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/GenericSiteAccessProcessor.java#4 $$Change: 1179550 $";

  /** Constant for the access level FULL_ACCESS */
  public static final String FULL_ACCESS = "FULL";

  /** Constant for the access level READ_ONLY */
  public static final String READ_ONLY = "READ-ONLY";

  /** Constant for the access level  DENIED */
  public static final String DENIED = "DENIED";

  /** Constant used in the resolution of conflicting sites access rights, that requests the most restrictive conflict resolution strategy */
  public static final String MOST_RESTRICTIVE_ACCESS = "most-restrictive";

  /** Constant used in the resolution of conflicting sites access rights, that requests the most privileged conflict resolution strategy */
  public static final String MOST_PRIVILEGED_ACCESS = "most-privileged";

  /** Sites automatically assigned the default access level */
  private SiteAccessSet mSitesWithDefaultAccessLevel = new SiteAccessSet();

  /**
   * Getter method for the sites that have the access level set as default
   *
   * @return the Set of SiteAccess entries - The set undergoes a NULL check
   */
  public SiteAccessSet getSitesWithDefaultAccessLevel() {
    // The fallback set is new and not stored in the field, so anything added to it is lost.
    if (mSitesWithDefaultAccessLevel != null) {
      return mSitesWithDefaultAccessLevel;
    }
    return new SiteAccessSet();
  }

  /** Sites that have individual access level set explicitly */
  private Map<String, SiteAccess> mExplicitlySetIndividualSites = new HashMap<String, SiteAccess>();

  /**
   * Getter method for the sites that have explicitly set their access levels, as opposed to being assigned access by default.
   *
   * @return collection of Sites that have individually set sites access
   */
  public Map<String, SiteAccess> getExplicitlySetIndividualSites() {
    // The fallback map is new and not stored in the field, so entries put into it are lost.
    if (mExplicitlySetIndividualSites != null) {
      return mExplicitlySetIndividualSites;
    }
    return new HashMap<String, SiteAccess>();
  }

  /** Representation of the sites information received from the dataprovider */
  private SiteAccessMap mUnprocessedSites = new SiteAccessMap();

  /**
   * Getter method for the collection of sites that have not yet been processed
   *
   * @return collection of unprocessed sites information
   */
  public SiteAccessMap getUnprocessedSites() {
    return mUnprocessedSites;
  }

  /**
   * Setter method for the unprocessed sites data property
   *
   * @param pUnprocessedSites
   */
  public void setUnprocessedSites(SiteAccessMap pUnprocessedSites) {
    // A null argument is ignored and the current map is kept.
    if (pUnprocessedSites != null) {
      mUnprocessedSites = pUnprocessedSites;
    }
  }

  /** Site Group information */
  private SiteAccessMap mExpicitlySetSiteGroupEntries = new SiteAccessMap();

  /**
   * Getter method for the expicitly set site group collection
   *
   * @return Collection of SiteAccessSet items
   */
  public SiteAccessMap getExpicitlySetSiteGroupEntries() {
    // The fallback map is new and not stored in the field, so entries added to it are lost.
    if (mExpicitlySetSiteGroupEntries != null) {
      return mExpicitlySetSiteGroupEntries;
    }
    return new SiteAccessMap();
  }

  /**
   * Persists the underlying representation of the sites information received from
   * the dataprovider and performs the categorization of such sites into three   (3)
   * separate groups:
   *
   *       a) Sites that have required a site group
   *       b) Sites that have explicitly set access levels
   *       c) Sites that have been granted default access
   *
   * @param pUnprocessedSiteData collection of sites that have not yet been processed in any way.
   * This collection is persisted in the data property and a categorisation of its entries results.
   *
   * @throws Exception GeneralisedEception thrown
   */
  @Override
  public void populateUnprocessedSiteData(SiteAccessMap pUnprocessedSiteData) throws Exception {
    // pUnprocessedSiteData must not be null, since parsing reads its keys. Parsing adds to the
    // categorised collections without clearing them, so a second call on the same instance mixes
    // the two inputs. copy() gives a processor that starts empty.
    mUnprocessedSites = pUnprocessedSiteData;
    parseSiteDataByType(mUnprocessedSites);
  }

  /**
   * Process the sites information and grant the appropriate access level to the user
   *
   * @return a SiteAccessInformation objecthat represents the processed site information
   *
   * @throws Exception GeneralisedEception thrown
   */
  @Override
  public SiteAccessInformation processSites() throws Exception {
    // Create access from individual sites
    SiteAccessMap siteAccessMap = createSiteAccessMapFromIndividualEntries();

    // Carry over the site group access map of the unprocessed sites data
    siteAccessMap.setSiteGroupAccessMap(mUnprocessedSites.getSiteGroupAccessMap());

    // Merge in the site group entries
    siteAccessMap = mergeSiteGroupEntriesIntoMap(siteAccessMap);

    // Merge the sites that dont have explicit access assigned, i.e. default ones
    siteAccessMap = mergeMissingSites(siteAccessMap);

    // Precedence comes from the order of the steps above: individual entries, then site groups,
    // then defaults. Each later step handles only sites the map does not already hold.
    return createSiteAccessInformation(siteAccessMap);

  }

  /**
   * Adds the explicitly defined sites and their access levels into a SiteAccessMap object
   *
   * @return SiteAccessMap object representative of explicitly defined sites and their access levels
   *
   * @throws Exception GeneralisedEception thrown
   */
  protected SiteAccessMap createSiteAccessMapFromIndividualEntries() throws Exception {
    SiteAccessMap individualSiteMap = new SiteAccessMap();
    // Each explicitly set entry is keyed by the same site key it had in the unprocessed data.
    for (String siteId : mExplicitlySetIndividualSites.keySet()) {
      individualSiteMap.addToMap(siteId, mExplicitlySetIndividualSites.get(siteId));
    }
    return individualSiteMap;
  }

  /**
   * Add site access information to the access Map. Conflict resolution strategies are applied if required.
   * Access levels defined for a single site, override those defined at the site group level.
   *
   * @param pCurrentSiteMap Access map object to resolve the site group entries against
   *
   * @return SiteAccessMap Map containing all sites which the user has access to
   *
   * @throws Exception GeneralisedEception thrown
   */
  protected SiteAccessMap mergeSiteGroupEntriesIntoMap(SiteAccessMap pCurrentSiteMap)
      throws Exception {

    // Keys are the site keys under which group entries were found in the unprocessed data.
    for (String siteId : mExpicitlySetSiteGroupEntries.getKeys()) {

      SiteAccessSet siteGroupEntries = mExpicitlySetSiteGroupEntries.getSiteEntries(siteId);

      // If individual sites access is set, explicit access defined for a site
      // needs to supersede site groups access level for that same site
      if (pCurrentSiteMap.siteMapContainsKey(siteId)) {
        // The lookup is non-null only while every key in pCurrentSiteMap comes from
        // mExplicitlySetIndividualSites, as in processSites.
        SiteAccess existingIndividualEntry = mExplicitlySetIndividualSites.get(siteId);
        String accessLevel = existingIndividualEntry.getAccessLevel();

        // Only group entries whose level matches the individual one, ignoring case, are added.
        // Conflicting group levels for the site are dropped.
        for (SiteAccess siteAccessEntry : siteGroupEntries.getSiteAccessSet()) {
          if (accessLevel.equalsIgnoreCase(siteAccessEntry.getAccessLevel())) {
            pCurrentSiteMap.addToMap(siteId, siteAccessEntry);
          }
        }
        // Conflict resolution is skipped because the individual level has already decided the
        // result.
        continue;
      }

      // A site with group entries only keeps the entries of its most privileged level. Example:
      // READ-ONLY from one group and DENIED from another gives the READ-ONLY entries.
      pCurrentSiteMap.addToMap(siteId, resolveSiteGroupConflicts(siteGroupEntries));

    }
    return pCurrentSiteMap;
  }

  /**
   * Merges into the site access map any sites that have not had any site access information set, hence are Sites that were
   * automatically assigned the default access level.
   *
   * @param pExistingSiteAccessMap access map object to resolve missing sites entries against
   *
   * @return SiteAccessMap Map containing complete access level information for all sites known to the user
   *
   * @throws Exception GeneralisedEception thrown
   */
  protected SiteAccessMap mergeMissingSites(SiteAccessMap pExistingSiteAccessMap) throws Exception {
    // Assign default access level to all sites that do not have been set yet
    for (SiteAccess defaultSiteAccessItem : mSitesWithDefaultAccessLevel.getSiteAccessSet()) {
      // Defaults apply only to sites with neither an individual nor a group entry.
      if (!pExistingSiteAccessMap.siteMapContainsKey(defaultSiteAccessItem.getSite())) {
        pExistingSiteAccessMap.addToMap(defaultSiteAccessItem.getSite(), defaultSiteAccessItem);
      }
    }
    return pExistingSiteAccessMap;
  }

  /**
   * Takes a representation of a set of sites at the site group level, to resolve any conflicting access levels assigned to any
   * of the sites within that group.
   *
   * Takes each individual site within the set and adds it into a SiteAccessMap, mapped by the access level,
   * and resolves the conflicts identified on that representation.
   *
   * @param pSiteEntries Set representation of site entries which may have conflicting access levels
   *
   * @return the set of siteAccess items, with access levels resolved as per conflict resolution method.
   *
   * @throws Exception GeneralisedEception thrown
   */
  protected SiteAccessSet resolveSiteGroupConflicts(SiteAccessSet pSiteEntries) throws Exception {
    // This map is keyed by access level, not site id, so entries with the same level share one
    // set.
    SiteAccessMap accessLevelMap = new SiteAccessMap();

    for (SiteAccess siteEntry : pSiteEntries.getSiteAccessSet()) {
      String siteAccess = siteEntry.getAccessLevel();
      accessLevelMap.addToMap(siteAccess, siteEntry);
    }

    // An empty pSiteEntries leaves no level to pick, so resolveConflicts throws.
    return resolveConflicts(accessLevelMap);
  }

  /**
   * Builds the site access information object from the processed site access map
   *
   * @param pSiteAccessMap the processed site access map
   *
   * @return the UserSiteAccessInformation object with the complete processed site access information
   *
   * @throws Exception GeneralisedEception thrown
   */
  private UserSiteAccessInformation createSiteAccessInformation(SiteAccessMap pSiteAccessMap)
      throws Exception {
    UserSiteAccessInformation siteAccessInformation = new UserSiteAccessInformation();
    siteAccessInformation.setSiteAccessMap(pSiteAccessMap);

    siteAccessInformation.setUnprocessedSites(getUnprocessedSites());

    return siteAccessInformation;
  }

  /**
   * Resolves the conflicting sites sets, based on the access level order.
   *
   * @param pEntriesMappedByAccessLevel map representation of site access entries mapped by access level
   *
   * @return the set of siteAccess items, with access levels resolved as per conflict resolution method.
   *
   * @throws Exception thrown when none of the known access levels is present in the map
   */
  protected SiteAccessSet resolveConflicts(SiteAccessMap pEntriesMappedByAccessLevel)
      throws Exception {

    // The order is fixed with the most privileged level first. No resolution type is consulted
    // here.
    List<String> accessLevelPriority = retrieveAccessLevelOrder();

    // The first access level in priority order that has entries wins
    for (String priority : accessLevelPriority) {

      // Exact key matching works because SiteAccess stores levels in upper case, like these
      // constants.
      if (pEntriesMappedByAccessLevel.siteMapContainsKey(priority)) {

        SiteAccessSet winningSiteAccessPrioritySet = pEntriesMappedByAccessLevel
            .getSiteEntries(priority);
        return winningSiteAccessPrioritySet;
      }
    }

    // Reached when the map holds none of the three levels, for example when it is empty.
    throw new Exception("There was a problem with map entries");
  }

  /**
   * Returns the order of access levels used when resolving sites conflicts.
   *
   * @return the access level order, i.e. FULL > READ-ONLY > DENIED
   */
  private List<String> retrieveAccessLevelOrder() {
    List<String> accessLevelOrder = new ArrayList<String>();
    // The list index sets the priority. Index 0 wins in resolveConflicts.
    accessLevelOrder.add(0, FULL_ACCESS);
    accessLevelOrder.add(1, READ_ONLY);
    accessLevelOrder.add(2, DENIED);

    return accessLevelOrder;
  }

  /**
   * Categorises the site data items received by data provider into one of three groups. Namely: 1) Site group ones, 2) Individually
   * set sites, and 3) Sites configured for default access level
   *
   * @param pUnprocessedSites the site access entries retrieved
   * @throws Exception GeneralisedEception thrown
   */
  private void parseSiteDataByType(SiteAccessMap pUnprocessedSites) throws Exception {

    // Each entry goes into exactly one category. Group membership is checked first, so a group
    // entry that is also flagged default counts as a group entry.
    for (String siteKey : pUnprocessedSites.getKeys()) {

      SiteAccessSet siteEntries = pUnprocessedSites.getSiteEntries(siteKey);
      for (SiteAccess siteAccessEntry : siteEntries.getSiteAccessSet()) {

        if (siteAccessEntry.isSiteGroupMember()) {
          mExpicitlySetSiteGroupEntries.addToMap(siteKey, siteAccessEntry);

        } else if (siteAccessEntry.isDefaultAccessGranted()) {
          mSitesWithDefaultAccessLevel.add(siteAccessEntry);

        } else {
          // put replaces any earlier entry, so if a key holds several individual entries, only the
          // last one iterated is kept.
          mExplicitlySetIndividualSites.put(siteKey, siteAccessEntry);

        }
      }
    }
  }

  /**
   * Provides a clone of the class
   *
   * @return a generic site access processor
   */
  public SiteAccessProcessor copy() throws Exception {
    // super.clone() is shallow and would share the collections. clearDataProperties gives the copy
    // its own empty ones. Implementing Cloneable keeps clone() from throwing.
    GenericSiteAccessProcessor copyOfProcessor = (GenericSiteAccessProcessor) super.clone();
    copyOfProcessor.clearDataProperties();
    return copyOfProcessor;
  }

  /**
   * Clears all the collections containers associated with data properties
   */
  private void clearDataProperties() {
    mExpicitlySetSiteGroupEntries = new SiteAccessMap();
    mExplicitlySetIndividualSites = new HashMap<String, SiteAccess>();
    mSitesWithDefaultAccessLevel = new SiteAccessSet();
    mUnprocessedSites = new SiteAccessMap();
  }

  /**
   * check that the given resolution type is a valid
   *
   * @param pResolutionType String representing the conflict resolution strategy used to resolve conflicting sites sets.
   *
   * @return true false the boolean value  regarding whether the type is valid
   */
  protected boolean isValidResolutionType(String pResolutionType) {
    // Null is invalid. Matching ignores case, so "Most-Privileged" passes.
    boolean validResolutionType = false;
    if ((pResolutionType != null) && (pResolutionType.equalsIgnoreCase(MOST_PRIVILEGED_ACCESS)
        || pResolutionType.equalsIgnoreCase(MOST_RESTRICTIVE_ACCESS))) {
      validResolutionType = true;
    }
    return validResolutionType;
  }
}
