package atg.multisite.access;

import java.util.HashSet;
import java.util.Set;

/**
 * This class represents a set of site access elements associated with a specific
 * site.  The reason for this class is it's used as the data structure in SiteAccessMap
 * and simplifies cloning it.
 *
 */
public class SiteAccessSet
{
  
  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/SiteAccessSet.java#4 $$Change: 1179550 $";


  public SiteAccessSet()
  {
  }
  
  /**
   * Construct a new SiteAccessSet from the given set of site access elements.
   * @param pSiteAccessSet are the site access elements; ignored if null.
   */
  public SiteAccessSet(Set<SiteAccess> pSiteAccessSet) throws Exception
  {
    if (pSiteAccessSet != null) {
        // The given set is adopted, not copied, so callers that keep a reference to it share this
        // object's contents.
        mSiteAccessSet = pSiteAccessSet;
    }
  }
  
  /**
   * @return <code>true</code> if this set is empty.
   */
  public boolean isEmpty() {
      // mSiteAccessSet is never null, because the constructor ignores null.
      return mSiteAccessSet.isEmpty();
  }
  
  /**
   * @return the size of the set.
   */
  public int size() {
      return mSiteAccessSet.size();
  }
  
  /**
   * @param pSiteAccessObject is the site access element in question.
   * @return <code>true</code> if this set contains the element.
   */
  public boolean contains(SiteAccess pSiteAccessObject) {
      return mSiteAccessSet.contains(pSiteAccessObject);
  }
  
  /*
   * The set of objects associated with the site.
   */
  private Set<SiteAccess> mSiteAccessSet = new HashSet<SiteAccess>();

  /**
   * Returns the set of site access objects associated with this site.
   * @return the siteAccessSet.
   */
  public Set<SiteAccess> getSiteAccessSet()
  {
    // This returns the live internal set; SiteAccessMap extends it in place when merging entries.
    return mSiteAccessSet;
  }

  /**
   * Adds the specified entry to the site access set.
   * @param pSiteAccessObject is the entry to add.
   * @return <code>true</code> if the entry was added successfully.
   */
  public boolean add(SiteAccess pSiteAccessObject) {
      // Whether an entry is a duplicate is decided by the equals and hashCode of SiteAccess.
      return mSiteAccessSet.add(pSiteAccessObject);
  }
  
  /**
   * Adds the other site access set's entries to our set of access objects.
   * @param pSiteAccessSet is the other set.
   * @return <code>true</code> if successfully added.
   */
  public boolean addAll(SiteAccessSet pSiteAccessSet) {
      return addAll(pSiteAccessSet.getSiteAccessSet());
  }
  
  /**
   * Adds the other set's entries to our set of access objects.
   * @param pSiteAccessSet is the set of entries to all.
   * @return <code>true</code> if successfully added.
   */
  public boolean addAll(Set<SiteAccess> pSiteAccessSet) {
      // Returns true only if the set changed, so it returns false when every entry was already
      // present.
      return mSiteAccessSet.addAll(pSiteAccessSet);
  }
  
  /**
   * @return the set of unique site IDs contained in the SiteAccess objects.
   */
  public Set<String> getUniqueSiteIds() {
      // Entries with a null site are skipped. Several entries for one site, such as a group grant
      // and an individual grant, collapse to one id.
      Set uniqueIdSet = new HashSet();
      
      for (SiteAccess siteAccess : mSiteAccessSet) {
          if (siteAccess.getSite() != null) {
              uniqueIdSet.add(siteAccess.getSite());
          }
      }
      
      return uniqueIdSet;
  }

}
