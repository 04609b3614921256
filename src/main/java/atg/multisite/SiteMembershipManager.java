package atg.multisite;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Utils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds and parses site membership strings.
 * <p>
 * When multi-item type memberships are disabled, a site membership is just the
 * site ID. When they are enabled, a siteConfiguration item is still represented
 * by its plain ID, while any other item (such as a site group) is represented
 * by its item descriptor prefix, the delimiter and its repository ID.
 */
public class SiteMembershipManager extends GenericService {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteMembershipManager.java#2 $$Change: 1180345 $";
  
  /**
   * Every instance starts with this same static map as its prefix map. Changes made through the
   * map returned by getPrefixToItemDescriptorNameMap therefore reach all instances that kept the
   * default.
   */
  protected final static Map<String,String> DEFAULT_PREFIX_TO_ITEM_DESCRIPTOR_NAME_MAP = new HashMap<String,String>();
  static {
    DEFAULT_PREFIX_TO_ITEM_DESCRIPTOR_NAME_MAP.put("sg", "siteGroup");
  }
  protected final static String DEFAULT_DELIMITER = ":";

  private static final String DEFAULT_SITE_MEMBERSHIP_MANAGER_PATH =
    "/atg/multisite/SiteMembershipManager";
  private static final String DEFAULT_SITE_ITEM_DESCRIPTOR_NAME = "siteConfiguration";
  private static final String DEFAULT_SITEGROUP_ITEM_DESCRIPTOR_NAME = "siteGroup";

  protected static SiteMembershipManager mSiteMembershipManager = null;
  
  /**
   * Gets a reference to the SiteMembershipManager component.
   * If no instance has been registered yet, the component at
   * DEFAULT_SITE_MEMBERSHIP_MANAGER_PATH is resolved through the global
   * Nucleus, which registers it from its constructor.
   * 
   * @return Instance of the SiteMembershipManager component, or null
   */
  public static SiteMembershipManager getSiteMembershipManager() {
    // Resolving the path makes Nucleus construct the component, and its constructor sets
    // mSiteMembershipManager. Without a global Nucleus the result stays null.
    if (mSiteMembershipManager == null &&
        Nucleus.getGlobalNucleus() != null) {
      Nucleus.getGlobalNucleus().resolveName(DEFAULT_SITE_MEMBERSHIP_MANAGER_PATH);
    }
    return mSiteMembershipManager;
  }
  
  /**
   * Only the first instance constructed becomes the shared instance returned by
   * getSiteMembershipManager; later instances never replace it.
   */
  public SiteMembershipManager() {
    if (mSiteMembershipManager == null) {
      mSiteMembershipManager = this;
    }
  }

  private SiteTools mSiteTools;
  /**
   * Reference to the site tools object.
   * @param pSiteTools The site tools object.
   */
  public void setSiteTools(SiteTools pSiteTools) {
    mSiteTools = pSiteTools;
  }
  /**
   * Reference to the site tools object.
   * @return The site tools object
   */
  public SiteTools getSiteTools() {
    return mSiteTools;
  }

  /**
   * This property is a map of the type-specific prefixes for "sites-in-sites"
   * item types. The default settings are:
   * <ul>
   * <li>sg=siteGroup</li>
   * </ul>
   * Default value: sg=siteGroup
   * 
   * @param pPrefixToItemDescriptorNameMap Mapping of type-specific prefixes for 
   *          "sites-in-sites" item types.
   */
  private Map<String,String> mPrefixToItemDescriptorNameMap = 
    DEFAULT_PREFIX_TO_ITEM_DESCRIPTOR_NAME_MAP;
  /**
   * The reverse map used by getPrefix is built only in doStartService. A map set after the service
   * has started is used for parsing prefixes, but not for building them until the service starts
   * again.
   */
  public void setPrefixToItemDescriptorNameMap(
    Map<String,String> pPrefixToItemDescriptorNameMap) {
    mPrefixToItemDescriptorNameMap = pPrefixToItemDescriptorNameMap;
  }
  public Map<String,String> getPrefixToItemDescriptorNameMap() {
    return mPrefixToItemDescriptorNameMap;
  }

  /**
   * This map is derived from the prefix map in doStartService and is null before that, so
   * getPrefix must not be called before the service has started.
   */
  private Map<String,String> mItemDescriptorNameToPrefixMap;
  protected void setItemDescriptorNameToPrefixMap(
    Map<String,String> pItemDescriptorNameToPrefixMap) {
    mItemDescriptorNameToPrefixMap = pItemDescriptorNameToPrefixMap;
  }
  protected Map<String,String> getItemDescriptorNameToPrefixMap() {
    return mItemDescriptorNameToPrefixMap;
  }

  /**
   * The delimiter between the prefix and the repository ID in a site
   * membership string.
   * Default value: ":"
   * 
   * @param pDelimiter The delimiter value.
   */
  private String mDelimiter = DEFAULT_DELIMITER;
  /**
   * The same delimiter both builds and parses memberships. A membership stored with another
   * delimiter is not split, so it is read as a plain siteConfiguration ID.
   */
  public void setDelimiter(String pDelimiter) {
    mDelimiter = pDelimiter;
  }
  public String getDelimiter() {
    return mDelimiter;
  }

  /**
   * Enables or disables multi-item site membership for sites. To use this
   * API, the value of this property should be set to true.
   * Default Value: false
   * 
   * @param pMultiItemTypeMembershipsEnabled If true, all multi-item site
   *    memberships are enabled.
   */
  private boolean mMultiItemTypeMembershipsEnabled;
  public void setMultiItemTypeMembershipsEnabled(boolean pMultiItemTypeMembershipsEnabled) {
    mMultiItemTypeMembershipsEnabled = pMultiItemTypeMembershipsEnabled;
  }
  public boolean isMultiItemTypeMembershipsEnabled() {
    return mMultiItemTypeMembershipsEnabled;
  }

  /**
   * Returns the site memberships for the passed in site context. If
   * multi-item site membership is enabled, returns the site and its site
   * group memberships.
   *
   * Note: This method returns an empty collection if the site context is
   * null or, with multi-item membership enabled, the site has no item
   * descriptor.
   * 
   * @param pSiteContext The site context to check.
   * 
   * @return A collection object of the site membership(s). If multi-item 
   *    membership is disabled, the return value is always one membership.
   *    
   * @throws SiteContextException When there was a problem getting the site 
   *    membership from the repository.
   */
  public Collection<String> getSiteMemberships(
    SiteContext pSiteContext) throws SiteContextException {
    if (pSiteContext == null) {
      return Collections.emptySet();
    }
    try {
      Site site = pSiteContext.getSite();
      String site_id = site.getId();
      ArrayList<String> siteMemberships = new ArrayList<String>();
      if (isMultiItemTypeMembershipsEnabled()) {
        RepositoryItemDescriptor desc = site.getItemDescriptor();
        // An empty result here means the site has no item descriptor, even though the site context
        // is non-null.
        if (desc == null) return Collections.emptySet();
        String itemDescriptorName = desc.getItemDescriptorName();

        Collection<SiteGroup> siteGroups = 
          getSiteTools().getSiteGroupManager().getSiteGroupsBySite(site_id);

        Set<String> groupMemberships = getSiteMembershipIdsForGroups(siteGroups);

        // note: groupMemberships will never be null
        // so don't worry about checking that condition

        String siteMembership = 
          getSiteMembership(itemDescriptorName, site_id);
        siteMemberships.add(siteMembership);

        siteMemberships.addAll(groupMemberships);
      }
      else {
        siteMemberships.add(site_id);
      }
      return siteMemberships;
    }
    catch (RepositoryException e) {
      throw new SiteContextException(e);
    }
  }

  /**
   * Site groups are always prefixed, even siteConfiguration-like types. An item descriptor with no
   * configured prefix makes getPrefix throw.
   */
  protected Set<String> getSiteMembershipIdsForGroups(
    Collection<SiteGroup> pSiteGroups)
    throws RepositoryException, SiteContextException {

    if (pSiteGroups == null || pSiteGroups.isEmpty()) {
      return Collections.emptySet();
    }
    // convert to id set
    HashSet<String> memberships = new HashSet<String>();
    for (SiteGroup siteGroup : pSiteGroups) {
      String itemDescriptorName = siteGroup.getItemDescriptor().getItemDescriptorName();
      String id = siteGroup.getId();
      String abbreviation = getPrefix(itemDescriptorName);
      memberships.add(abbreviation + getDelimiter() + id);
    }
    return memberships;
  }
  
  /**
   * Only siteConfiguration items keep their bare ID. Any other type gets prefix + delimiter + ID,
   * and a type with no prefix throws.
   */
  protected Set<String> getSiteMembershipIdsForSites(
    Collection<RepositoryItem> pSites)
    throws RepositoryException, SiteContextException {

    if (pSites == null || pSites.isEmpty()) {
      return Collections.emptySet();
    }
    // convert to id set
    HashSet<String> memberships = new HashSet<String>();
    for (RepositoryItem site : pSites) {
      String itemDescriptorName = site.getItemDescriptor().getItemDescriptorName();
      String id = site.getRepositoryId();
      if (DEFAULT_SITE_ITEM_DESCRIPTOR_NAME.equals(itemDescriptorName)) {
        memberships.add(id);
      }
      else {
        String abbreviation = getPrefix(itemDescriptorName);
        memberships.add(abbreviation + getDelimiter() + id);
      }
    }
    return memberships;
  }
  
  public Collection<String> getSiteMembershipIdsForSiteIds(
    Collection<String> pSiteIds)
    throws RepositoryException, SiteContextException {

    // When membership is disabled or the input is empty, the same collection instance (or null) is
    // returned, not a copy.
    if (!isMultiItemTypeMembershipsEnabled() || isEmpty(pSiteIds)) {
      return pSiteIds;
    }
    Collection<RepositoryItem> sites = new HashSet<RepositoryItem>(pSiteIds.size());
    for (String siteId : pSiteIds) {
      RepositoryItem site = getSiteTools().getSiteManager().getSite(siteId);
      // IDs with no matching site are dropped without an error, so the result can be smaller than
      // the input.
      if (site != null) {
        sites.add(site);
      }
    }
    return getSiteMembershipIdsForSites(sites);
  }

  public Collection<String> getSiteMembershipIdsForGroupIds(
    Collection<String> pSiteGroupIds)
    throws RepositoryException, SiteContextException {

    if (!isMultiItemTypeMembershipsEnabled() || isEmpty(pSiteGroupIds)) {
      return pSiteGroupIds;
    }
    Set<SiteGroup> siteGroups = new HashSet<SiteGroup>(pSiteGroupIds.size());
    for (String siteGroupId : pSiteGroupIds) {
      SiteGroup siteGroup = getSiteTools().getSiteGroupManager().getSiteGroupById(siteGroupId);
      // Unknown group IDs are dropped without an error.
      if (siteGroup != null) {
        siteGroups.add(siteGroup);
      }
    }
    return getSiteMembershipIdsForGroups(siteGroups);
  }
  
  /**
   * Checks if the site is in the site memberships. If multi-item site 
   * membership is enabled, the contains function is executed against site 
   * and site group memberships for the site.
   * 
   * Note: If the site memberships are null or empty, the function returns
   * false.
   * 
   * @param pSite The site to check.
   * @param pSiteMemberships The site memberships to search.
   * 
   * @return True if the site or one of its site groups is in the site
   * memberships, otherwise false.
   * 
   * @throws SiteContextException When there is an error getting the site 
   * membership.
   */
  public boolean isSiteInSiteMemberships(Site pSite, 
      Collection<String> pSiteMemberships) throws SiteContextException {
    try {
      boolean result = false;
      if (isEmpty(pSiteMemberships)) {
        result = false;
      }
      else {
        String itemDescriptorName = pSite.getItemDescriptor().getItemDescriptorName();
        String id = pSite.getId();
        // With multi-item membership enabled, both the site's own membership and its group
        // memberships are checked. Otherwise only the raw site ID is looked for.
        if (isMultiItemTypeMembershipsEnabled()) {
          result = isSiteInSiteMemberships(itemDescriptorName, id, pSiteMemberships);
        }
        else {
          result = pSiteMemberships.contains(id);
        }
      }
      return result;
    }
    catch (RepositoryException e) {
      throw new SiteContextException(e);
    }
  }

  boolean isEmpty(Collection<String> pSiteMemberships) {
    if (pSiteMemberships == null || pSiteMemberships.isEmpty()) {
      return true;
    }
    return false;
  }

  protected boolean isSiteInSiteMemberships(
      String pItemDescriptorName, String pSiteId, 
      Collection<String> pSiteMemberships) 
    throws RepositoryException, SiteContextException {
    String siteMembership = getSiteMembership(pItemDescriptorName, pSiteId);
    // The site's own membership is tested first. The site group lookup in the repository only
    // happens when it is not found.
    boolean result = pSiteMemberships.contains(siteMembership);
    if (!result) {
      Collection<SiteGroup> siteGroups = 
        getSiteTools().getSiteGroupManager().getSiteGroupsBySite(pSiteId);
      Set<String> groupMemberships = getSiteMembershipIdsForGroups(siteGroups);
      // The result is true if any group membership of the site appears in pSiteMemberships.
      result = !Collections.disjoint(groupMemberships, pSiteMemberships);
    }
    return result;
  }

  String getSiteMembership(String pItemDescriptorName, String pSiteId)
    throws SiteContextException {
    String siteMembership;
    // Only the exact name siteConfiguration maps to the bare ID. Any other type, subtypes
    // included, is prefixed; for example siteGroup "g1" becomes "sg:g1".
    if (DEFAULT_SITE_ITEM_DESCRIPTOR_NAME.equals(pItemDescriptorName)) {
      siteMembership = pSiteId;
    }
    else {
      String prefix = getPrefix(pItemDescriptorName);
      siteMembership = prefix + getDelimiter() + pSiteId;
    }
    return siteMembership;
  }

  protected String getPrefix(String pItemDescriptorName) throws SiteContextException {
    return getPrefix(pItemDescriptorName,true);
  }
  
  protected String getPrefix(
    String pItemDescriptorName, boolean pExceptionIfPrefixNotFound) throws SiteContextException {
    String prefix = getItemDescriptorNameToPrefixMap().get(pItemDescriptorName);
    // When the flag is false, a missing prefix yields null instead of an exception. Callers must
    // check for that.
    if (prefix == null && pExceptionIfPrefixNotFound) {
      throw new SiteContextException (
        "No prefix setting for item descriptor: " + pItemDescriptorName);
    }
    return prefix;
  }
  
  protected String getItemDescriptorName(String pPrefix) throws SiteContextException {
    String itemDescriptorName = getPrefixToItemDescriptorNameMap().get(pPrefix);
    if (itemDescriptorName == null) {
      throw new SiteContextException (
        "No prefix setting for prefix: " + pPrefix);
    }
    return itemDescriptorName;
  }

  /**
   * Returns the IDs that make up a site membership for a given 
   * item descriptor type. That is, this method parses the IDs (in case of 
   * a multi-item type site membership) or returns the site memberships as
   * the ID set.
   * 
   * Note: If multi-item site membership is disabled or the site memberships
   * are null or empty, the site memberships are returned as they are.
   * 
   * @param pItemDescriptorName Item descriptor for which to determine the 
   *          site membership ID(s), such as site or site group.
   * @param pSiteMemberships Multi-item site membership.
   * 
   * @return The requested IDs, or an empty set if the item descriptor name
   *         is null.
   *         
   * @throws SiteContextException When there is an error reading the delimiter 
   *          or the prefix.
   */
  public Collection<String> getIds(
    String pItemDescriptorName, Collection<String> pSiteMemberships) 
    throws SiteContextException {
    return getIds(pItemDescriptorName, pSiteMemberships, false);
  }

  public Collection<String> getIds(String pItemDescriptorName, 
      Collection<String> pSiteMemberships, boolean pIncludeSubTypes) 
    throws SiteContextException {
    // When membership is disabled or the input is empty, the input is returned unchanged,
    // including null.
    if (!isMultiItemTypeMembershipsEnabled() || isEmpty(pSiteMemberships)) {
      return pSiteMemberships;
    }
    if (pItemDescriptorName == null) {
      return Collections.emptySet();
    }

    // register the parent item type
    Collection<String> ids = 
      getIdsInternal(pItemDescriptorName, pSiteMemberships, !pIncludeSubTypes);

    if (pIncludeSubTypes) {
      //register any sub types
      GSARepository siteRepository = 
          (GSARepository)getSiteTools().getSiteManager().getSiteRepository();
      String[] itemDescriptorNames = 
          Utils.getSubTypeItemDescriptorNames(siteRepository, pItemDescriptorName);
      if (itemDescriptorNames != null) {
        for (String itemDescriptorName : itemDescriptorNames) {
          // addAll relies on getIdsInternal returning a modifiable HashSet.
          ids.addAll(getIdsInternal(itemDescriptorName, pSiteMemberships, !pIncludeSubTypes));
        }
      }
    }
    return ids;
  }
  
  /**
   * Returns the repository item represented by a single site membership.
   * A membership without the delimiter is looked up as a siteConfiguration
   * item; otherwise its prefix selects the item descriptor.
   * 
   * @param pSiteMembership Multi-item site membership to return RepositoryItem for.
   * 
   * @return The requested repository item, or null if multi-item site
   *         membership is disabled or pSiteMembership is null.
   *         
   * @throws SiteContextException When there is an error reading the prefix
   *          or loading the item.
   */
  public RepositoryItem getRepositoryItem(String pSiteMembership) 
    throws SiteContextException {
    if (!isMultiItemTypeMembershipsEnabled() || pSiteMembership == null) {
      return null;
    }
    // Only the first delimiter splits the string. With the default ":", "sg:g1" gives prefix "sg"
    // and ID "g1".
    int delimiterIndex = pSiteMembership.indexOf(getDelimiter());
    String id = null;
    String itemDescriptorName = null;
    if (delimiterIndex < 0) {
      id = pSiteMembership;
      itemDescriptorName = DEFAULT_SITE_ITEM_DESCRIPTOR_NAME;
    }
    else {
      String prefix = pSiteMembership.substring(0,delimiterIndex);
      // The ID starts one character after the delimiter's index, so this parse assumes a
      // single-character delimiter.
      id = pSiteMembership.substring(delimiterIndex + 1);
      // An unknown prefix throws here, before any repository access.
      itemDescriptorName = getItemDescriptorName(prefix);
    }
    GSARepository siteRepository = 
      (GSARepository)getSiteTools().getSiteManager().getSiteRepository();
    RepositoryItem item = null;
    try {
      item = siteRepository.getItem(id, itemDescriptorName);
    }
    catch (RepositoryException e) {
      throw new SiteContextException(e);
    }
    return item;
  }

  public Collection<RepositoryItem> getRepositoryItems(String pItemDescriptorName, 
      Collection<String> pSiteMemberships) throws SiteContextException {
    return getRepositoryItems(pItemDescriptorName, pSiteMemberships, false);
  }

  /**
   * Returns the repository items for the site memberships within
   * pSiteMemberships that match the passed-in item descriptor.
   * 
   * @param pItemDescriptorName Name of item descriptor to get repository items for.
   * @param pSiteMemberships Multi-item site membership.
   * @param pIncludeSubTypes If true, memberships of subtypes of the item
   *          descriptor are included as well.
   *          
   * @return The matching repository items, or an empty set if multi-item
   *          site membership is disabled or no IDs match.
   * 
   * @throws SiteContextException When there is an error parsing the site
   *          memberships or loading the items.
   */
  public Collection<RepositoryItem> getRepositoryItems(String pItemDescriptorName, 
      Collection<String> pSiteMemberships, boolean pIncludeSubTypes) throws SiteContextException {
    // Unlike getIds, this method returns an empty set, not the input, when membership is disabled.
    if (!isMultiItemTypeMembershipsEnabled()) {
      return Collections.emptySet();
    }
    Collection<String> ids = getIds(pItemDescriptorName, pSiteMemberships, pIncludeSubTypes);
    if (ids == null || ids.isEmpty()) {
      return Collections.emptySet();
    }
    GSARepository siteRepository = 
      (GSARepository)getSiteTools().getSiteManager().getSiteRepository();
    Collection<RepositoryItem> items = new HashSet<RepositoryItem>(ids.size());
    try {
      for (String id : ids) {
        // Every ID is loaded as pItemDescriptorName, including IDs gathered from subtypes.
        RepositoryItem item = siteRepository.getItem(id, pItemDescriptorName);
        items.add(item);
      }
      return items;
    }
    catch (RepositoryException e) {
      throw new SiteContextException(e);
    }
  }

  /**
   * Returns the repository IDs of the site memberships that belong to the
   * given item descriptor. For siteConfiguration these are the memberships
   * without a delimiter; for other types they are the memberships carrying
   * the type's prefix.
   * 
   * @param pItemDescriptorName Name of item descriptor to get repository IDs for.
   * @param pSiteMemberships Multi-item site membership.
   * @param pExceptionIfPrefixNotFound If true, a missing prefix for the item
   *          descriptor raises an exception; otherwise no IDs are returned.
   *          
   * @return The matching repository IDs.
   * 
   * @throws SiteContextException When no prefix is configured and
   *          pExceptionIfPrefixNotFound is true.
   */
  protected Collection<String> getIdsInternal(String pItemDescriptorName, 
      Collection<String> pSiteMemberships, boolean pExceptionIfPrefixNotFound) 
      throws SiteContextException {
    Collection<String> ids = new HashSet<String>();
    // siteConfiguration memberships are recognised by the absence of the delimiter, because they
    // carry no prefix.
    if (DEFAULT_SITE_ITEM_DESCRIPTOR_NAME.equals(pItemDescriptorName)) {
      for (String siteMembership : pSiteMemberships) {
        if (!siteMembership.contains(getDelimiter())) {
          ids.add(siteMembership);
        }
      }
    }
    else {
      String prefix = getPrefix(pItemDescriptorName,pExceptionIfPrefixNotFound);
      if (prefix != null) {
        // With prefix sg and delimiter ":", the search string is "sg:" and its length 3 is cut
        // off, so "sg:g1" yields "g1".
        String prefixAndDelimiter = prefix + getDelimiter();
        int length = prefixAndDelimiter.length();
        for (String siteMembership : pSiteMemberships) {
          int index = siteMembership.indexOf(prefixAndDelimiter);
          if (index == 0) {
            ids.add(siteMembership.substring(length));
          }
        }
      }
    }
    return ids;
  }

  private String[] getSubTypeItemDescriptorNames(String pItemDescriptorName) {
    GSARepository siteRepository = 
        (GSARepository)getSiteTools().getSiteManager().getSiteRepository();
    String[] itemDescriptorNames = null;
    try {
      GSAItemDescriptor itemDesc = 
          (GSAItemDescriptor) siteRepository.getItemDescriptor(pItemDescriptorName);
      Set<GSAItemDescriptor> allSubTypes = itemDesc.getAllChildDescriptors();
      if (!allSubTypes.isEmpty()) {
        GSAItemDescriptor[] itemDescs = allSubTypes.toArray(new GSAItemDescriptor[0]);
        itemDescriptorNames = new String[itemDescs.length];
        for (int i=0; i < itemDescs.length; i++) {
          itemDescriptorNames[i] = itemDescs[i].getItemDescriptorName();
        }
      }
    }
    catch (RepositoryException e) {
      // the exception is not propagated; no subtype names are returned
    }
    return itemDescriptorNames;
  }

  /**
   * Returns the individual IDs of all siteConfiguration items in the session's 
   * site membership. Site group memberships are expanded to the IDs of their
   * sites. If multi-item site membership is not enabled, the input 
   * collection pSiteMemberships is returned as is.
   * 
   * @param pSiteMemberships The current session's multi-item site membership.
   * 
   * @return The requested IDs.
   * 
   * @throws SiteContextException When there is an error using the delimiter to
   *          parse pSiteMemberships.
   */
  public Collection<String> getSiteIds(
    Collection<String> pSiteMemberships) throws SiteContextException {
    // Memberships without a delimiter are taken as site IDs as they are. Prefixed ones are
    // resolved through their item descriptor, and an unknown prefix throws.
    if (!isMultiItemTypeMembershipsEnabled() || isEmpty(pSiteMemberships)) {
      return pSiteMemberships;
    }
    Set<String> ids = new HashSet<String>();
    for (String siteMembership : pSiteMemberships) {
      int delimiterIndex = siteMembership.indexOf(getDelimiter());
      if (delimiterIndex < 0) {
        ids.add(siteMembership);
        continue;
      }
      String prefix = siteMembership.substring(0,delimiterIndex);
      String id = siteMembership.substring(delimiterIndex + 1);
      String itemDescriptorName = getItemDescriptorName(prefix);
      addSiteIds(ids, itemDescriptorName, id);
    }
    return ids;
  }

  protected void addSiteIds(
      Set<String> pSiteIds, String pItemDescriptorName, String pRepositoryId) 
    throws SiteContextException {
    // For types outside the site group hierarchy, the repository ID itself is added as a site ID.
    if (!isSiteGroupType(pItemDescriptorName)) {
      pSiteIds.add(pRepositoryId);
    }
    else {
      SiteGroup siteGroup = 
        getSiteTools().getSiteGroupManager().getSiteGroupById(pRepositoryId);
      // A group membership that no longer resolves to a group aborts the whole getSiteIds call
      // instead of being skipped.
      if (siteGroup == null) {
        throw new SiteContextException (
            "Can't find site group with id: " + pRepositoryId);
      }
      Collection<String> siteIds = 
        getSiteTools().getSiteGroupManager().getSiteIdCollection(siteGroup.getSites());
      if (siteIds != null) {
        pSiteIds.addAll(siteIds);
      }
    }
  }

  boolean isSiteGroupType(String pItemDescriptorName) throws SiteContextException {
    try {
      // fast check
      if (pItemDescriptorName.equals(DEFAULT_SITEGROUP_ITEM_DESCRIPTOR_NAME)) {
        return true;
      }
  
      GSAItemDescriptor desc = (GSAItemDescriptor) 
          getSiteTools().getSiteManager().getSiteRepository().getItemDescriptor(pItemDescriptorName);
      
      GSAItemDescriptor rootDesc = desc.getRootDescriptor();
      if (rootDesc != null && 
          rootDesc.getItemDescriptorName().equals(DEFAULT_SITEGROUP_ITEM_DESCRIPTOR_NAME)) {
        return true;
      }
      return false;
    }
    catch (RepositoryException e) {
      throw new SiteContextException(e);
    }
  }
  
  /**
   * Returns a site membership string that represents the given repository item.
   * @param pItem Repository item to represent in site membership string.
   * 
   * @return Site membership as string.
   * 
   * @throws SiteContextException When there has been an error getting the item
   * descriptor name.
   */
  public String getSiteMembership(RepositoryItem pItem) throws SiteContextException {
    try {
      // With membership disabled, the bare repository ID is returned for every item type.
      if (!isMultiItemTypeMembershipsEnabled()) {
        return pItem.getRepositoryId();
      }
      String repositoryId = pItem.getRepositoryId();
      String itemDescriptorName = pItem.getItemDescriptor().getItemDescriptorName();
      String siteMembership = getSiteMembership(itemDescriptorName, repositoryId);
      return siteMembership;
    }
    catch (RepositoryException e) {
      throw new SiteContextException(e);
    }
  }
  /**
   * Adds the site membership string representing the passed-in pItem to the
   * passed-in pSiteMemberships collection, unless it is already contained.
   * If multi-item site membership is not enabled, the item's repository ID
   * is used as the site membership.
   * 
   * @param pItem Item to get multi-item site membership value for.
   * @param pSiteMemberships Collection of site membership values to add
   *          pItem's site membership to. If null, the membership is added to
   *          a new collection that is not visible to the caller.
   *          
   * @throws SiteContextException When there has been an error adding the site 
   *          membership.
   */
  public void addSiteMembership(
    RepositoryItem pItem, Collection<String> pSiteMemberships) throws SiteContextException {
    if (pSiteMemberships == null) {
      pSiteMemberships = new HashSet<String>();
    }
    try {
      if (!isMultiItemTypeMembershipsEnabled()) {
        String repositoryId = pItem.getRepositoryId();
        if (!pSiteMemberships.contains(repositoryId)) {
          pSiteMemberships.add(repositoryId);
        }
      }
      else {
        String repositoryId = pItem.getRepositoryId();
        String itemDescriptorName = pItem.getItemDescriptor().getItemDescriptorName();
        String siteMembership = getSiteMembership(itemDescriptorName, repositoryId);
        // The contains check keeps a List from receiving the same membership twice.
        if (!pSiteMemberships.contains(siteMembership)) {
          pSiteMemberships.add(siteMembership);
        }
      }
      return;
    }
    catch (RepositoryException e) {
      throw new SiteContextException(e);
    }
  }

  /**
   * Removes the site membership string representing the passed-in pItem from
   * the passed-in pSiteMemberships collection, if it is contained. If
   * multi-item site membership is not enabled, the item's repository ID is
   * used as the site membership.
   * 
   * @param pItem Item to remove multi-item site membership value from the collection.
   * @param pSiteMemberships Collection of site membership values to remove
   *          pItem's site membership from. If null, nothing is removed.
   *          
   * @throws SiteContextException When there has been an error removing the site 
   *          membership.
   */
  public void removeSiteMembership(
    RepositoryItem pItem, Collection<String> pSiteMemberships) throws SiteContextException {
    if (pSiteMemberships == null) {
      pSiteMemberships = new HashSet<String>();
    }
    try {
      if (!isMultiItemTypeMembershipsEnabled()) {
        String repositoryId = pItem.getRepositoryId();
        if (pSiteMemberships.contains(repositoryId)) {
          pSiteMemberships.remove(repositoryId);
        }
      }
      else {
        String repositoryId = pItem.getRepositoryId();
        String itemDescriptorName = pItem.getItemDescriptor().getItemDescriptorName();
        String siteMembership = getSiteMembership(itemDescriptorName, repositoryId);
        if (pSiteMemberships.contains(siteMembership)) {
          pSiteMemberships.remove(siteMembership);
        }
      }
      return;
    }
    catch (RepositoryException e) {
      throw new SiteContextException(e);
    }
  }

  /**
   * Create internal lookup data structures for future use.
   */
  @Override
  public void doStartService() throws ServiceException {
    // Inverts prefix→descriptor into descriptor→prefix. If two prefixes name the same item
    // descriptor, only one survives, and which one depends on the map's iteration order.
    Map<String,String> prefixToItemDescriptorMap = getPrefixToItemDescriptorNameMap();
    Map<String,String> itemDescriptorToPrefixMap = 
      new HashMap<String,String>(prefixToItemDescriptorMap.size());
    for (String prefix : prefixToItemDescriptorMap.keySet()) {
      itemDescriptorToPrefixMap.put(prefixToItemDescriptorMap.get(prefix), prefix);
    }
    setItemDescriptorNameToPrefixMap(itemDescriptorToPrefixMap);
  }

}
