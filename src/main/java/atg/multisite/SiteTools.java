package atg.multisite;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class provides a variety of methods used for evaluating which
 * {@code Site} a {@code RepositoryItem} belongs to. There are two main
 * methods to be familiar with, the first being getItemSites which will take in
 * a {@code RepositoryItem} and return all {@code Sites} that this item belongs
 * to. The second and more important method is evaluateSite which will be used
 * throughout the application to resolve a "single" site from the list of
 * possible sites that the item belongs to. The rules for selecting the site
 * from a list are as follows:
 * <OL>
 * <LI>If the item only belongs to one site then that site is chosen.</LI>
 * <LI>If the siteId passed in in the evaluateSite method is a siteId that also
 * belongs to this item, then the site associated with that siteId is chosen.
 * <I>(so if the item belongs to sites A,B and C and the user passes in B for
 * the siteId, then site B will be selected)</I></LI>
 * <LI>If neither one of the rules above are true then we will go through the
 * list of sharing sites for the selected site and see if there is a match
 * between that list of sharing sites and the list of sites from this item.
 * <I>(so if the user passes in B as the site id, and we know that B has a
 * sharing site of A, then we will check to see if A is an item
 * site(/membership) and if it is we will select A)</I></LI>
 * <LI>If none of the above rules are true we will go through the list of sites
 * for this item and choose the one with the highest priority
 * <I>(i.e. if site B has priority 1 and site A has priority 2 then we will
 * choose site B)</I>(in the case of a tie we will arbitrarily take the first
 * site we come across)</LI>
 * </OL>
 */
public class SiteTools
  extends GenericService
{
  //---------------------------------------------------------------------------
  // Class Variables
  //---------------------------------------------------------------------------
  
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteTools.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  /**
   * Nucleus paths that the lazy getters below resolve when no component was set for the matching
   * property.
   */
  private static final String SITE_CONTEXT_MANAGER_PATH = "/atg/multisite/SiteContextManager"; //$NON-NLS-1$
  private static final String SITE_GROUP_MANAGER_PATH = "/atg/multisite/SiteGroupManager"; //$NON-NLS-1$
  private static final String SITE_MANAGER_PATH = "/atg/multisite/SiteManager"; //$NON-NLS-1$
  
  //---------------------------------------------------------------------------
  // Bean property: SitesPropertyName
  //---------------------------------------------------------------------------
  /** the name of the property from the RepositoryItem that contains the sites for that item*/
  private String mSitesPropertyName;
  
  /**
   * @return the name of the property from the item which contains the sites for that item
   */
  public String getSitesPropertyName ()
  {
    return mSitesPropertyName;
  }
  
  /**
   * sets the name of the property from the item which contains the sites for that item
   * @param pSitesPropertyName
   */
  public void setSitesPropertyName (String pSitesPropertyName)
  {
    mSitesPropertyName = pSitesPropertyName;
  }
  
  
  //---------------------------------------------------------------------------
  // Bean property: SiteGroupManager
  //---------------------------------------------------------------------------
  /** the site group manager for evaluation */
  private SiteGroupManager mSiteGroupManager;
  
  /**
   * use to set the site group manager
   * @param pSiteGroupManager
   */
  public void setSiteGroupManager(SiteGroupManager pSiteGroupManager)
  {
    mSiteGroupManager = pSiteGroupManager;
  }

  /**
   * @return the site group manager
   */
  public SiteGroupManager getSiteGroupManager()
  {
    // An injected manager always wins. Otherwise the global component is resolved on first use and
    // cached. If resolution yields null, the field stays null and the lookup is repeated on the
    // next call.
    if(mSiteGroupManager == null)
    {
      mSiteGroupManager = (SiteGroupManager)Nucleus.getGlobalNucleus().resolveName(SITE_GROUP_MANAGER_PATH);
    }
    return mSiteGroupManager;
  }
  
  //---------------------------------------------------------------------------
  // Bean property: SiteContextManager
  //---------------------------------------------------------------------------
  /** the site context manager for getting the current site */
  private SiteContextManager mSiteContextManager;
  
  /**
   * use to set the site context manager
   * @param pSiteContextManager
   */
  public void setSiteContextManager(SiteContextManager pSiteContextManager)
  {
    mSiteContextManager = pSiteContextManager;
  }

  /**
   * @return the site context manager
   */
  public SiteContextManager getSiteContextManager()
  {
    // Same lazy fallback as getSiteGroupManager: a set value is kept, otherwise the global
    // component is resolved and cached.
    if(mSiteContextManager == null)
    {
      mSiteContextManager = (SiteContextManager)Nucleus.getGlobalNucleus().resolveName(SITE_CONTEXT_MANAGER_PATH);
    }
    return mSiteContextManager;
  }
  
  //---------------------------------------------------------------------------
  // Bean property: SiteManager
  //---------------------------------------------------------------------------
  /** the site manager for evaluation */
  private SiteManager mSiteManager;
  
  /**
   * use to set the site manager
   * @param pSiteManager
   */
  public void setSiteManager(SiteManager pSiteManager)
  {
    mSiteManager = pSiteManager;
  }

  /**
   * @return the site  manager
   */
  public SiteManager getSiteManager()
  {
    // Same lazy fallback: a set value is kept, otherwise the global component is resolved and
    // cached. A null result is retried on the next call.
    if(mSiteManager == null)
    {
      mSiteManager = (SiteManager)Nucleus.getGlobalNucleus().resolveName(SITE_MANAGER_PATH);
    }
    return mSiteManager;
  }
  
  //---------------------------------------------------------------------------
  // Bean property: ShareableTypeId
  //---------------------------------------------------------------------------
  /**
   * the shareable type id of interest
   * 
   * @see SiteGroupManager
   */
  private String mShareableTypeId = null;
  
  /**
   * @return the mShareableTypeId value
   */
  public String getShareableTypeId()
  {
    return mShareableTypeId;
  }
  
  /**
   * @param pShareableTypeId
   *          the new value for mShareableTypeId
   */
  public void setShareableTypeId(String pShareableTypeId)
  {
    mShareableTypeId = pShareableTypeId;
  }
  
  //---------------------------------------------------------------------------
  // Bean property: CurrentSiteFirst
  //---------------------------------------------------------------------------
  /**
   * select the current site first if it is in the list of item sites
   * 
   */
  private boolean mCurrentSiteFirst = true;
  
  /**
   * @return the mCurrentSiteFirst value
   */
  public boolean getCurrentSiteFirst()
  {
    return mCurrentSiteFirst;
  }
  
  /**
   * setting mCurrentSiteFirst to false will cause evaluateSite() to ignore the current site
   * @param pCurrentSiteFirst
   */
  public void setCurrentSiteFirst(boolean pCurrentSiteFirst)
  {
    mCurrentSiteFirst = pCurrentSiteFirst;
  }
  
  //---------------------------------------------------------------------------
  // Bean property: IncludeInactiveSite
  //---------------------------------------------------------------------------
  /**
   * specifies whether inactive sites should be included in the list 
   * of sites evaluated. By excluding inactive sites this may cause the
   * selected site to return null
   * 
   */
  private boolean mIncludeInactiveSites = false;
  
  /**
   * @return the mIncludeInactiveSites value
   */
  public boolean getIncludeInactiveSites()
  {
    return mIncludeInactiveSites;
  }
  
  /**
   * setting mIncludeInactiveSites to false (the default) will exclude a site from selected sites from evaluateSite() if
   * that site is not currently active.
   * @param pIncludeInactiveSites
   */
  public void setIncludeInactiveSites(boolean pIncludeInactiveSites)
  {
    mIncludeInactiveSites = pIncludeInactiveSites;
  }
  
  //---------------------------------------------------------------------------
  // Bean property: IncludeDisabledSite
  //---------------------------------------------------------------------------
  /**
   * specifies whether disabled sites should be included in the list 
   * of sites evaluated. By excluding disabled sites this may cause the
   * selected site to return null.
   * 
   */
  private boolean mIncludeDisabledSites = false;
  
  /**
   * @return the mIncludeDisabledSites value
   */
  public boolean getIncludeDisabledSites()
  {
    return mIncludeDisabledSites;
  }
  
  /**
   * setting mIncludeDisabledSites to false (the default) will exclude a site from selected sites from evaluateSite() if
   * that site is not currently enabled.
   * @param pIncludeDisabledSites
   */
  public void setIncludeDisabledSites(boolean pIncludeDisabledSites)
  {
    mIncludeDisabledSites = pIncludeDisabledSites;
  }
  
  /**
   * this method takes in all the bean configurable parameters, things like current site first, shareable type id, etc.
   * and allows you to override them in cases where they may differ from one item to another or one representation to another
   * 
   * @param pRepositoryItem
   * @param pCurrentSiteFirst
   * @param pShareableTypeId
   * @param pSiteId
   * @param pIncludeInactiveSites
   * @param pIncludeDisabledSites
   * @param pSitesPropertyName
   * @return the selected site for this repository item
   * 
   * @throws SiteContextException
   * @throws RepositoryException
   */
  public Site evaluateSite(RepositoryItem pRepositoryItem, boolean pCurrentSiteFirst, String pShareableTypeId, String pSiteId, boolean pIncludeInactiveSites, boolean pIncludeDisabledSites, String pSitesPropertyName) throws SiteContextException, RepositoryException
  {
    // The order here is: the only item site, then the current site (when pCurrentSiteFirst), then
    // the site for pSiteId, then the evaluation site's shareable sites, then the smallest priority
    // value among the item sites. The current site is checked before pSiteId. Null comes back when
    // the item has no sites or none passes the active/enabled checks.
    Set<Site> itemSites = getItemSites(pRepositoryItem, pSitesPropertyName);
    
    if(itemSites == null)
    {
      if (isLoggingDebug())
        logDebug("No item sites so returning null.");  //$NON-NLS-1$

      return null;
    }
    
    // A sole site is returned as is. The active/enabled checks used by every later branch are not
    // applied, so an inactive or disabled sole site is still selected.
    if(itemSites.size() == 1)
    {
      for(Iterator iterator=itemSites.iterator(); iterator.hasNext();)
      {
        Site s = (Site)iterator.next();
        if (isLoggingDebug())
          logDebug("selecting only site; item is a member of only one site");  //$NON-NLS-1$

        return s;
      }
    }

    Site currentSite = SiteContextManager.getCurrentSite();
    // The current site must both be an item site and pass the active/enabled checks. Otherwise the
    // supplied site id gets its turn.
    if (pCurrentSiteFirst && itemSites.contains(currentSite) && includeSite(currentSite, pIncludeInactiveSites, pIncludeDisabledSites))
    {
      if (isLoggingDebug())
        logDebug("selecting current siteId from item's site list");  //$NON-NLS-1$

      return currentSite;
    }
    
    Site providedSite = getSiteContextManager().getSite(pSiteId);
    
    // Only a non-blank pSiteId counts here. Its site must be one of the item's sites and pass the
    // active/enabled checks.
    if(!StringUtils.isBlank(pSiteId) && itemSites.contains (providedSite) && includeSite(providedSite, pIncludeInactiveSites, pIncludeDisabledSites))
    {
      if (isLoggingDebug())
        logDebug("selecting user provided siteId from item's site list");  //$NON-NLS-1$

      return providedSite;
    }
    
    // site to use when evaluating shareable sites
    Site evaluationSite = (StringUtils.isBlank(pSiteId) ? currentSite : providedSite);
    
    // With a blank pSiteId the current site's sharing group is searched, otherwise the supplied
    // site's. This holds even when that site is not an item site. A null evaluation site yields
    // null here.
    Site matchingSite = getPriorityShareableSite(evaluationSite,
                                                 itemSites, 
                                                 pShareableTypeId,
                                                 pIncludeInactiveSites,
                                                 pIncludeDisabledSites);
            
    
    // if matchingSite is null then no sites matched
    if (matchingSite == null)
    {
      if (isLoggingDebug())
        logDebug("no match found amongst sharing sites; looking for best match amongst the item sites");  //$NON-NLS-1$

      // Keeps the included item site with the smallest priority value. The first included site
      // always replaces the null start. After that, only a strictly smaller value replaces it, so
      // ties keep whichever came first in HashSet iteration order, which is not fixed. Example:
      // A=2, B=1, C unset gives B. A site with no priority wins only if no earlier pick had one.
      for (Site site : itemSites) {
        
        if(includeSite(site, pIncludeInactiveSites, pIncludeDisabledSites))
        {
          if (compareSites(matchingSite, site)) {
            matchingSite = site;
            
            if (isLoggingDebug())
              logDebug("new best match; " + matchingSite.getId());  //$NON-NLS-1$
          }
        }
      }
    }
    
    // Still null when no item site passes the active/enabled checks.
    return matchingSite;
  }

  /**
   * this method takes in all the bean configurable parameters other than a siteId
   * and allows you to override them in cases where they may differ from one item to another or one representation to another
   * 
   * @param pRepositoryItem
   * @param pSiteId
   * @return the selected site for this repository item
   * 
   * @throws SiteContextException
   * @throws RepositoryException
   */
  public Site evaluateSite(RepositoryItem pRepositoryItem, String pSiteId) throws SiteContextException, RepositoryException
  {
    return evaluateSite(pRepositoryItem, getCurrentSiteFirst(), getShareableTypeId(), pSiteId, getIncludeInactiveSites(), getIncludeDisabledSites(), getSitesPropertyName());
  }
  
  /**
   * determines the sites to which this item belongs and returns them
   * @param pRepItem - item whose sites we must determine
   * @param pSitesPropertyName - the name of the property containing the sites
   * @return the sites this item is part of
   * @throws SiteContextException
   * @throws RepositoryException
   */
  public Set<Site> getItemSites(RepositoryItem pRepItem, String pSitesPropertyName) throws SiteContextException, RepositoryException
  {
    // The per-id path fills this set. The bulk path replaces it with whatever getSites returns.
    Set<Site> itemSites = new HashSet<Site>();
    
    Collection<String> itemSiteIds = null;
    String sitesProperty = pSitesPropertyName;
    
    // A blank argument falls back to the configured property name. If that is blank too, the
    // item's context memberships supply the ids.
    if (StringUtils.isBlank(sitesProperty))
    {
      sitesProperty = getSitesPropertyName();
    }
    
    if (!StringUtils.isBlank(sitesProperty))
    {
      Object sites = pRepItem.getPropertyValue(sitesProperty);
      
      // A property value that is not a Collection leaves no ids, and the result is an empty set.
      if (sites != null && sites instanceof Collection)
      {
        itemSiteIds = (Collection)sites;
      }
      
      if (isLoggingDebug())
        logDebug("selecting sites using sitesPropertyName");  //$NON-NLS-1$

    }
    else
    {
      // Get the siteIds from the context memberships
      itemSiteIds = pRepItem.getContextMemberships();
      if(isLoggingDebug())
        logDebug("selecting sites using context membership");  //$NON-NLS-1$
    }
    
    if(itemSiteIds != null)
    {
      // The raw ids are passed through the site membership manager, and its result replaces them
      // before any site lookup.
      itemSiteIds = SiteMembershipManager.getSiteMembershipManager().getSiteIds(itemSiteIds);
      // Up to five ids are looked up one at a time, and ids with no site are dropped. Larger
      // collections go to a single bulk lookup on a copied id set.
      if(itemSiteIds.size() <= 5)
      {
        for(String siteId:itemSiteIds)
        {
          Site site = getSiteContextManager().getSite(siteId);
          if(site!=null)
          {
            itemSites.add(site);
          }
        }
      }
      else
      {
        itemSites = getSiteContextManager().getSites(new HashSet<String>(itemSiteIds));
      }
    }
    
    return itemSites;
  }
  
  /**
   * determines the sites to which this item belongs and returns them
   * @param pRepItem
   * @return the sites this item is part of
   * @throws SiteContextException
   * @throws RepositoryException 
   */
  public Set<Site> getItemSites(RepositoryItem pRepItem) throws SiteContextException, RepositoryException
  {
    return getItemSites(pRepItem, null);
  }
  
  /**
   * Returns the site having the highest priority between the evaluation site and
   * the sharing sites if the site has sharing sites and if they are in the item's
   * sites.
   * 
   * @param pEvaluationSite - the site we will be looking for sharing sites on
   * @param pSites - the sites that we will be checking for membership of sites that share - items sites (Membership)
   * @param pShareableTypeId - the shareable type of interest
   * @param pIncludeInactiveSites - whether we should include invalid sites based on date
   * @param pIncludeDisabledSites - whether we should include sites that are disabled
   * @return the highest priority sharing site that matches one of the item's sites or null if no suitable site is found
   */
  public Site getPriorityShareableSite(Site pEvaluationSite, Set<Site> pSites, String pShareableTypeId, boolean pIncludeInactiveSites, boolean pIncludeDisabledSites)
  {
    Site matchingSite = null;
    
    // An empty shareable type id returns null before any sharing lookup. evaluateSite then falls
    // back to priority over all item sites.
    if(pSites==null || pSites.isEmpty() ||  StringUtils.isEmpty(pShareableTypeId))
    {
      if(isLoggingDebug())
        logDebug("No sites or no shareable type id so leaving with null.");
      return null;
    }
    
    // Null when the evaluation site is null or has no sharing data. The matching site then stays
    // null.
    Set<Site> shareableSites = getShareableSites(pEvaluationSite, pShareableTypeId, pIncludeInactiveSites, pIncludeDisabledSites);

    // if we have shareable sites
    if (shareableSites != null)
    {
      if (isLoggingDebug())
        logDebug("looking for best match amongst the shareable sites");  //$NON-NLS-1$
      
      // if our item is part of any of our shareable sites, then the
      // shareable site is our site. We'll search for the one with the highest
      // priority between the shareable sites and the item-sites.
      matchingSite = getPriorityMatchingSite(pSites, shareableSites);
    }
    
    if(isLoggingDebug())
      logDebug("Leaving with matching site: " + matchingSite);
    return matchingSite;

  }
  
  /**
   * finds the site with highest priority amongst the two sets passed in
   * to be considered the priority site it must exist in both sets and have the highest priority amongst those sites
   * @param pSites
   * @param pValidSites
   * @return the site from the matching sites that has the highest priority or null if none exists
   */
  public Site getPriorityMatchingSite(Set<Site> pSites, Set<Site> pValidSites)
  {
    if(isLoggingDebug())
    {
      logDebug("Entered getPriorityMatchingSite()");  //$NON-NLS-1$
      logDebug("pSites:" + pSites);  //$NON-NLS-1$
      logDebug("pValidSites:" + pValidSites);  //$NON-NLS-1$
    }
    
    // A site counts only if it is in both sets. The smallest priority value wins, with the same
    // tie and unset-priority rules as compareSites. If either set is null, the result is null.
    Site prioritySite = null;
    if(pSites!=null && pValidSites!=null)
    {
      for (Site site : pSites)
      {
        if (pValidSites.contains(site))
        {
          if (compareSites(prioritySite, site))
          {
            prioritySite = site;
            
            if (isLoggingDebug())
              logDebug("new best match; " + prioritySite.getId());  //$NON-NLS-1$
          }
        }
      }
    }
    if(isLoggingDebug())
    {
      logDebug("Leaving with priority site: " + prioritySite);  //$NON-NLS-1$
    }
    return prioritySite;
  }
  
  /**
   * @param pSite
   * @param pShareableTypeId
   * @param pIncludeInactiveSites
   * @param pIncludeDisabledSites
   * @return a collection of the sites with which the passed in site shares amongst the shareable type
   */
  public Set<Site> getShareableSites(Site pSite, String pShareableTypeId, boolean pIncludeInactiveSites, boolean pIncludeDisabledSites)
  {
    if(isLoggingDebug())
    {
      logDebug("Entered getShareableSites()");  //$NON-NLS-1$
      logDebug("pSite:" + pSite);  //$NON-NLS-1$
      logDebug("pShareableTypeId:" + pShareableTypeId);  //$NON-NLS-1$
      logDebug("pIncludeInactiveSites:" + pIncludeInactiveSites);  //$NON-NLS-1$
      logDebug("pIncludeDisabledSites:" + pIncludeDisabledSites);  //$NON-NLS-1$
    }
    
    Set<Site> shareableSites = null;
    
    // No site means no sharing group. Callers get null, not an empty set.
    if(pSite == null)
    {
      if(isLoggingDebug())
        logDebug("Null site so leaving getShareableSites() with null.");  //$NON-NLS-1$
      return null;
    }
    
    // With no shareable type id the site counts as sharing only with itself. It is returned
    // without the active/enabled checks.
    if (StringUtils.isEmpty(pShareableTypeId)) 
    {
      shareableSites = new HashSet<Site>(1);
      shareableSites.add(pSite);
    }
    // get the sharing sites for the passed in site
    else
    {
      Collection<Site> sharingSites = getSiteGroupManager().getSharingSites(pSite, getSiteGroupManager().getShareableTypeById(pShareableTypeId));

      // keep only the sharing sites that pass the active/enabled checks
      if (sharingSites != null)
      {
        // The size is only a capacity hint. Filtering can leave this set smaller or empty, which
        // differs from the null returned when there is no sharing data.
        shareableSites = new HashSet<Site>(sharingSites.size());

        for (Site site : sharingSites)
        {
          if(includeSite(site, pIncludeInactiveSites, pIncludeDisabledSites))
          {
            shareableSites.add(site);
          }
        }
      }
    }
    
    if(isLoggingDebug())
    {
      logDebug("Leaving getShareableSites() with:" + shareableSites);  //$NON-NLS-1$
    }
    
    return shareableSites;
  }
  
  //---------------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  // Method: includeSite
  //---------------------------------------------------------------------------
  protected boolean includeSite(Site pSite, boolean pIncludeInactiveSite, boolean pIncludeDisabledSite)
  {
    // A site passes when it is active or inactive sites are allowed, and also enabled or disabled
    // sites are allowed. Both flags true admit every site.
    boolean includeSite = false;
    
    if(isSiteActive(pSite, pIncludeInactiveSite) && isSiteEnabled(pSite, pIncludeDisabledSite))
    {
      includeSite = true;
    }
    
    return includeSite;
  }
  
  //---------------------------------------------------------------------------
  // Method: isSiteActive
  //---------------------------------------------------------------------------
  protected boolean isSiteActive(Site pSite, boolean pIncludeInactiveSite)
  {
    return getSiteManager().isSiteActive(pSite) || pIncludeInactiveSite;
  }
  
  //---------------------------------------------------------------------------
  // Method: isSiteEnabled
  //---------------------------------------------------------------------------
  protected boolean isSiteEnabled(Site pSite, boolean pIncludeDisabledSite)
  {
    return getSiteManager().isSiteEnabled(pSite) || pIncludeDisabledSite;
  }
  
  //---------------------------------------------------------------------------
  // Method: compareSites
  //---------------------------------------------------------------------------
  /**
   * if priority of the next site is higher than that of the currently matched
   * site, return true. Otherwise return false;
   * @param pCurrentlyMatchedSite
   * @param pNextSite
   * @return true if next site is of a higher priority, else false
   */
  protected boolean compareSites(Site pCurrentlyMatchedSite, Site pNextSite) 
  {
    // A lower priority value means higher priority. Outcomes: a null current with a non-null next
    // is true; a current with no priority loses to any next that has one; a next with no priority
    // never wins. Example: current 2, next 1 gives true; 1 against 1 gives false, so ties keep the
    // earlier site.
    boolean nextSiteHigherPriority = false;
    
    if (pCurrentlyMatchedSite != null && pNextSite != null)
    {
      // The first branch handles an unset current priority. The second tests nextSitePriority for
      // null first, so its unboxing comparison only runs when both values are set.
      Integer currentlyMatchedSitePriority = retrieveSitePriority(pCurrentlyMatchedSite);
      Integer nextSitePriority = retrieveSitePriority(pNextSite);
      
      if (isLoggingDebug())
      {
        logDebug("[" + pCurrentlyMatchedSite.getId() + "=" + currentlyMatchedSitePriority + "],[" + pNextSite.getId() + "=" + nextSitePriority + "]");  //$NON-NLS-1$  //$NON-NLS-2$
      }
      // if no priority for currently matched site, then anything with
      // priority beats first-come
      if (currentlyMatchedSitePriority == null && nextSitePriority != null)
      {
        nextSiteHigherPriority = true;
      }
      // else: if priority exists and is lower..
      else if (nextSitePriority != null && nextSitePriority < currentlyMatchedSitePriority)
      {
        nextSiteHigherPriority = true;
      }
    }
    else if (pCurrentlyMatchedSite == null && pNextSite != null)
    {
      nextSiteHigherPriority = true;
      if (isLoggingDebug())
      {
        logDebug("[current site null],[" + pNextSite.getId() + "]");  //$NON-NLS-1$  //$NON-NLS-2$
      }
    }
    
    return nextSiteHigherPriority;
  }
  
  //---------------------------------------------------------------------------
  // Method: retrieveSitePriority
  //---------------------------------------------------------------------------
  /**
   * retrieve sitePriority
   * @return Integer
   */
  @SuppressWarnings("cast")
  protected Integer retrieveSitePriority(Site pSite) 
  {    
    // The property name comes from SiteManager. The value must be an Integer or null; any other
    // type makes the cast throw ClassCastException.
    Object rawPriority = pSite.getPropertyValue(getSiteManager().getSitePriorityPropertyName());
    Integer priority = null;
    
    if(rawPriority != null)
    {
      priority = (Integer)rawPriority;
    }
    
    return priority;
  }
  
}// end class
