package atg.multisite.access;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class is the master for to define all of the sister maps that are needed
 * for a cloned SiteAccess keySet.
 * 
 */
public class SiteAccessMap
{

  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/SiteAccessMap.java#4 $$Change: 1179550 $";


  /**
   * Access levels for Site Access Sets
   */
  public static final String FULL_ACCESS = "FULL";
  public static final String READ_ONLY = "READ-ONLY";
  public static final String DENIED = "DENIED";

  /*
   * Keys for maps
   */
  public static final String INDIVIDUAL_ENTRIES = "INDIVIDUAL_SITES";

  /* Error Resource Keys */
  public static final String CANT_ADD_NULL_KEY_OR_VALUE_TO_MAP = "CANT_ADD_NULL_KEY_OR_VALUE_TO_MAP";
  public static final String INVALID_ACCESS_LEVEL = "INVALID_ACCESS_LEVEL";

  /**
   * Construct a new SiteAccessMap with empty internal maps.
   */
  public SiteAccessMap()
  {
  }

  /**
   * Construct a new SiteAccessMap, setting the internal site-to-access set map.
   * @param pSiteAccessMap is the map to use for the siteId-to-SiteAccessSet map; ignored if null.
   */
  public SiteAccessMap(Map<String, SiteAccessSet> pSiteAccessMap) throws Exception
  {
    if (pSiteAccessMap != null)
    {
      // The given map is adopted, not copied, so later changes through either reference are seen
      // by both. A null argument keeps the empty default.
      mSiteAccessMap = pSiteAccessMap;
    }
  }

  /*
   * Maps for the Site Group and the individual SiteAccesses
   */
  Map<String, String> mSiteGroupAccessMap = new HashMap<String, String>();

  /**
   * Gets the site group access map, which contains site-access pairs where the site is included
   * in the site group (site group ID serves as key).
   * @return site group access map.
   */
  public Map<String, String> getSiteGroupAccessMap()
  {
    return mSiteGroupAccessMap;
  }

  /**
   * Sets the site group access map, which contains site-access pairs where the site is included
   * in the site group (site group ID serves as key).
   * @param pSiteGroupAccessMap the site group access map to set
   */
  public void setSiteGroupAccessMap(Map<String, String> pSiteGroupAccessMap)
  {
    // Adopted as given; the reorder methods below hand this same instance to their new maps.
    mSiteGroupAccessMap = pSiteGroupAccessMap;
  }

  
  Map<String, SiteAccessSet> mSiteAccessMap = new HashMap<String, SiteAccessSet>();  

  /**
   * @param pSiteAccessMap the siteAccessMap to set
   */
  public void setSiteMap(Map<String, SiteAccessSet> pSiteAccessMap)
  {
      if (pSiteAccessMap != null) {
          
          // A null argument is ignored and the previous map is kept.
          mSiteAccessMap = pSiteAccessMap;
      }
  }
  
  /**
   * Returns a set of {@link SiteAccess} entries for the specified siteId.
   * @param pSiteKey uniquely identifies the site of interest.
   * @return set of site access entries (empty if the key is not in the map) for the specified site key.
   */
  public SiteAccessSet getSiteEntries(String pSiteKey)
  {
    // When the key is missing, the returned set is new and detached, so adding to it does not
    // change this map. When the key is present, the stored set itself is returned, and changes to
    // it show up in the map.
    SiteAccessSet siteSetForSiteId = new SiteAccessSet();

    if (mSiteAccessMap != null && siteMapContainsKey(pSiteKey))
    {
      siteSetForSiteId = mSiteAccessMap.get(pSiteKey);
    }
    return siteSetForSiteId;
  }
  
  /**
   * @return the number of elements in the site-to-Site Access set map.
   */
  public int sizeForSiteEntries()
  {
    return mSiteAccessMap.size();
  }

  /**
   * @return the number of elements in the site group-to-access level map.
   */
  public int sizeForSiteGroupEntries()
  {
    return mSiteGroupAccessMap.size();
  }

  /**
   * 
   * @return All of the keys for the SiteAccessMap, which are a subset of the Sites Repository Ids.
   */
  public Set<String> getKeys()
  {
    if (mSiteAccessMap != null)
    {
      // This returns the live key view of the map, not a copy.
      return mSiteAccessMap.keySet();
    }
    else
    {
      return new HashSet<String>();
    }
  }

  /**
   * Predicate to check containment for the specified siteId in the site-access set map.
   * @param pKey is the siteId to look for.
   * @return <code>true</code> if the specified siteId is contained in the map.
   * @see SiteAccess#getSite()
   */
  public boolean siteMapContainsKey(String pKey)
  {
    return mSiteAccessMap.containsKey(pKey);
  }

  /**
   * Predicate to check containment for the specified siteGroupId in the site group-access map.
   * @param pKey is the siteGroupId to look for.
   * @return <code>true</code> if the specified groupId is contained in the map.
   * @see SiteAccess#getSiteGroup()
   */
  public boolean siteGroupMapContainsKey(String pKey)
  {
    return mSiteGroupAccessMap.containsKey(pKey);
  }

  /**
   * Predicate to check emptiness of the site-access map.
   * @return <code>true</code> if the site-access map is empty.
   */
  public boolean isSiteMapEmpty()
  {
    return mSiteAccessMap.isEmpty();
  }

  /**
   * Predicate to check emptiness of the site group-access map.
   * @return <code>true</code> if the site group-access map is empty.
   */
  public boolean isSiteGroupMapEmpty()
  {
    return mSiteGroupAccessMap.isEmpty();
  }

  /**
   * Encapsulates the validation of a set of objects.  Currently the rule for the specified set that it contains
   * only elements of type {@link SiteAccess}.
   * @param pSetToValidate is the set of entries of type {@link SiteAccess}.
   * @return <code>true</code> if the set is of valid type.
   */
  public boolean isValidSet(Set pSetToValidate)
  {
    // Check each element for validity.
    boolean isValid = true;

    // A null set counts as valid. For example, addToMap(key, (Set) null) stores an empty
    // SiteAccessSet under the key if the key is absent.
    if (pSetToValidate != null)
    {
      for (Object entry : pSetToValidate)
      {
        // Generic types are erased at run time, so a raw set could hold other objects; every
        // element is checked.
        if (!(entry instanceof SiteAccess))
        {
          isValid = false;
        }
      }
    }
    return isValid;
  }

  /**
   * Adds a new entry to the site-access map.  If the key already exists, the entry is joined to the
   * existing entries for that key.
   * @param pKey is the map key, i.e., the site ID.
   * @param pSingleSiteAccessEntry is the {@link SiteAccess} entry to add.
   * @throws Exception if the key or the entry is null.
   * @see #addToMap(String, Set)
   */
  public void addToMap(String pKey, SiteAccess pSingleSiteAccessEntry) throws Exception
  {
	  // Only this overload rejects a null key. The Set and SiteAccessSet overloads pass a null key
	  // on to the HashMap, which accepts it.
	  if (pKey != null && pSingleSiteAccessEntry != null) {
	        Set<SiteAccess> newEntries = new HashSet<SiteAccess>();
	        newEntries.add(pSingleSiteAccessEntry);
	        addToMap(pKey, new SiteAccessSet(newEntries));
	  } else {
	        throw new Exception(SiteAccessResourceManager.getResource(CANT_ADD_NULL_KEY_OR_VALUE_TO_MAP));
	  }
  }

  /**
   * Adds the values to the specified key if the key does not exist in the site-access map, otherwise
   * the new values are joined to the existing values in the map.  Nothing is added if the set contains
   * elements that are not of type {@link SiteAccess}.
   * @param pKey is the map key, i.e., the site ID.
   * @param pValues are the values of {@link SiteAccess} to add if the key does not exist in the site-access map.
   * @throws Exception on error.
   * @see #addToMap(String, SiteAccessSet)
   */
  public void addToMap(String pKey, Set<SiteAccess> pValues) throws Exception
  {
    if (isValidSet(pValues))
    {
      addToMap(pKey, new SiteAccessSet(pValues));
    }
  }

  /**
   * Adds the values to the specified key if the key does not exist in the site-access map, otherwise
   * the new values are joined to the existing values in the map.
   * @param pKey is the map key, i.e., the site ID.
   * @param pValues are the values of {@link SiteAccessSet} to add if the key does not exist in the site-access map.
   * @throws Exception on error.
   * @see #addToMap(String, SiteAccess)
   */
  public void addToMap(String pKey, SiteAccessSet pValues) throws Exception
  {
    // On a key collision the stored set is extended in place.
    if (mSiteAccessMap.containsKey(pKey)) {
        SiteAccessSet currentEntries = mSiteAccessMap.get(pKey);
        currentEntries.addAll(pValues.getSiteAccessSet());
        mSiteAccessMap.put(pKey, currentEntries);
    } else {
        // The passed set is stored as is, not copied.
        mSiteAccessMap.put(pKey, pValues);
    }
  }

  /**
   * Add a individual entry to the specified map. Entry is of the site-access form.
   * @param pSiteGroupId identifies the the site group.
   * @param pAccessLevel is access level to use for the site group key-entry pair.
   * @throws Exception <ul>
   *           <li>Invalid site access level.</li>
   *           </ul>
   */
  public void addToSiteGroupMap(String pSiteGroupId, String pAccessLevel) throws Exception
  {
    // An invalid level throws and leaves the site group map unchanged.
    if (SiteAccess.isValidAccessLevel(pAccessLevel))
    {
      mSiteGroupAccessMap.put(pSiteGroupId, pAccessLevel);
    }
    else
    {
      throw new Exception(SiteAccessResourceManager.getResource(INVALID_ACCESS_LEVEL));
    }
  }

  /**
   * Adds the site groups from the specified site access map to the current one.
   * If the key exists in the {@link #mSiteGroupAccessMap}, it will be replaced with
   * new one from the site group map.
   * @param pSiteAccessMap which is the site group access map to copy to the current {@link #mSiteGroupAccessMap}.
   * @throws Exception if failure occurs.
   */
  public void addToSiteGroupMap(Map<String, String> pSiteAccessMap) throws Exception
  {
    for (String siteGroupId : pSiteAccessMap.keySet())
    {
      // putAll replaces existing keys, so for a site group id present in several maps, the last
      // map applied sets the level.
      mSiteGroupAccessMap.putAll(pSiteAccessMap);
    }
  }

  /**
   * Returns a copy of the current SiteAccessMap keyed by access level: 1 - FULL 2 -
   * READ_ONLY 3 - DENIED.
   */
  public SiteAccessMap duplicateAndReorderMapByAccessLevel() throws Exception
  {
    // Here the keys are FULL, READ-ONLY and DENIED instead of site ids. All three keys are always
    // present, possibly with empty sets. The site group map is not carried over.
    SiteAccessMap reconfiguredMap = new SiteAccessMap();

    // Sets which are part of this map
    Set<SiteAccess> fullAccessSites = new HashSet<SiteAccess>();
    Set<SiteAccess> readOnlySites = new HashSet<SiteAccess>();
    Set<SiteAccess> deniedSites = new HashSet<SiteAccess>();

    // Sort all site entries into the three sets
    for (String key : mSiteAccessMap.keySet())
    {
      SiteAccessSet entrySet = mSiteAccessMap.get(key);
      for (SiteAccess siteEntry : entrySet.getSiteAccessSet())
      {
        if (siteEntry.isFullAccess())
        {
          fullAccessSites.add(siteEntry);
        }
        else if (siteEntry.isReadOnly())
        {
          readOnlySites.add(siteEntry);
        }
        else
        {
          // Any entry that is neither full nor read-only, including an unknown level, is counted
          // as denied.
          deniedSites.add(siteEntry);
        }
      }
    }
    // Create the map with keys based on lists which are sorted
    reconfiguredMap.addToMap(FULL_ACCESS, fullAccessSites);
    reconfiguredMap.addToMap(READ_ONLY, readOnlySites);
    reconfiguredMap.addToMap(DENIED, deniedSites);
    return reconfiguredMap;
  }

  /**
   * Reorders the site group map
   * <ul>
   * <li>1. Site Group Id</li>
   * <li>2. Non-group site ids</li>
   * </ul>
   * <p>
   * The site group map accumulated where the key represents the site group id. The backward compatibility with the
   * currently ordered map of sites by <code>isSiteGroupMember()</code> attribute is maintained with individual sites
   * keyed off of {@link #INDIVIDUAL_ENTRIES}
   * 
   * @return A map where key is the siteGroup and the list on the right are the sites under that group.
   */
  public SiteAccessMap duplicateAndReorderMapBySiteGroup() throws Exception
  {
    SiteAccessMap reconfiguredMap = new SiteAccessMap();
    // The site group map is shared with the new map, not copied.
    reconfiguredMap.setSiteGroupAccessMap(mSiteGroupAccessMap);

    // put the sites in the order with site group as key
    // group together site accesses which belong to the same site group as
    // associated site accesses
    // if site access is part of a group,
    // it shall be found associated with the group, otherwise
    // take all the sites which are not part of a group and group them under
    // INDIVIDUAL SITES
    // (this is to retain some backward compatibility)
    for (String key : mSiteAccessMap.keySet())
    {
      SiteAccessSet siteAccessSet = mSiteAccessMap.get(key); 
      for (SiteAccess siteEntry : siteAccessSet.getSiteAccessSet())
      {
        // if the siteEntry isSiteGroupMember is true
        if (siteEntry.isSiteGroupMember())
        {
          // put site access object in the list associated with the site group
          // if first time with site group, create the list
          reconfiguredMap.addToMap(siteEntry.getSiteGroup(), siteEntry);
        }
        // otherwise, put under INDIVIDUAL SITES
        else
        {
          // Sites with no group membership all gather under the single INDIVIDUAL_SITES key.
          reconfiguredMap.addToMap(INDIVIDUAL_ENTRIES, siteEntry);
        }
      }
    }
    // return map with keys being the site group name
    return reconfiguredMap;
  }

  /**
   * Reorders the site map
   * <ul>
   *   <li>1. Site Id</li>
   * </ul>
   * @return A map where key is the site and the list on the right are the site access entries for that site.
   */
  public SiteAccessMap duplicateAndReorderMapBySite() throws Exception
  {
    SiteAccessMap reconfiguredMap = new SiteAccessMap();
    reconfiguredMap.setSiteGroupAccessMap(mSiteGroupAccessMap);

    for (String key : mSiteAccessMap.keySet())
    {
      SiteAccessSet siteEntriesSetForSiteId = mSiteAccessMap.get(key);
      for (SiteAccess siteEntry : siteEntriesSetForSiteId.getSiteAccessSet())
      {
          // The key comes from each entry's own site, not the outer key. An entry with a null site
          // makes addToMap throw.
          reconfiguredMap.addToMap(siteEntry.getSite(), siteEntry);
      }
    }
    // return map with keys being the site ID.
    return reconfiguredMap;
  }

  /**
   * Builds a new map: the site entries for the same site id are unioned, and site group levels
   * follow last-wins order. The site entries are copied, so the source maps are left unchanged.
   */
  public SiteAccessMap mergeSiteAccessMaps(Set<SiteAccessMap> pSiteAccessMaps) throws Exception
  {
    SiteAccessMap mergedSiteAccessData = new SiteAccessMap();
    // for maps in set
    for (SiteAccessMap currentSiteMap : pSiteAccessMaps)
    {
      // add to site group map
      mergedSiteAccessData.addToSiteGroupMap(currentSiteMap.getSiteGroupAccessMap());
      // for keys in map
      for (String siteId : currentSiteMap.getKeys())
      {
        // add site access set for site
        mergedSiteAccessData.addToMap(siteId, new HashSet<SiteAccess>(currentSiteMap.getSiteEntries(siteId).getSiteAccessSet()));
      }
    }
    return mergedSiteAccessData;
  }
}
