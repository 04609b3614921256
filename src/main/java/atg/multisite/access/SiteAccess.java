package atg.multisite.access;

/**
 *
 *
 * SiteAccess.
 *
 */
public class SiteAccess {

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/SiteAccess.java#4 $$Change: 1179550 $";

  /** Constants for the different site access levels */
  public static final String FULL_ACCESS = "FULL";

  /**
   * Keep these upper case: setAccessLevel upper-cases input and the isX checks compare exactly.
   */
  public static final String READ_ONLY = "READ-ONLY";

  public static final String DENIED = "DENIED";

  /** The site entry name that have individually set rights */
  private String mSite;

  /** Assigned Access Level */
  private String mAccessLevel;

  /** The site group this entry may be part of. null if not member */
  private String mSiteGroup;

  /** Indicates whether the access information for this entry has been assigned by default*/
  private boolean mDefaultAccessGranted;

  public SiteAccess() {
    // Default Constructor
  }

  /**
   * An invalid level leaves the access level null.
   */
  public SiteAccess(String pSite , String pAccessLevel) {
    setSite(pSite);
    setAccessLevel(pAccessLevel);
  }

  public SiteAccess(String pSite , String pSiteGrouptId , String pAccessLevel) {
    setSite(pSite);
    setSiteGroup(pSiteGrouptId);
    setAccessLevel(pAccessLevel);
  }

  public String getSite() {
    return mSite;
  }

  public void setSite(String pSite) {
    mSite = pSite;
  }

  public String getAccessLevel() {
    return mAccessLevel;
  }

  /**
   * Null or unknown levels are ignored and the previous value is kept. Valid input is upper-cased,
   * so "read-only" is stored as "READ-ONLY".
   */
  public void setAccessLevel(String pAccessLevel) {
    if (isValidAccessLevel(pAccessLevel)) {
      mAccessLevel = pAccessLevel.toUpperCase();
    }
  }

  public String getSiteGroup() {
    return mSiteGroup;
  }

  public void setSiteGroup(String pSiteGroup) {
    mSiteGroup = pSiteGroup;
  }

  public boolean isDefaultAccessGranted() {
    return mDefaultAccessGranted;
  }

  public void setDefaultAccessGranted(boolean pDefaultAccessGranted) {
    mDefaultAccessGranted = pDefaultAccessGranted;
  }

  @Override
  public int hashCode() {
    // mDefaultAccessGranted is left out here and in equals. Equality compares levels ignoring
    // case, but they are always stored upper-case, so equal objects hash alike.
    final int prime = 31;
    int result = 1;
    result = prime * result + (mAccessLevel == null ? 0 : mAccessLevel.hashCode());
    result = prime * result + (mSite == null ? 0 : mSite.hashCode());
    result = prime * result + (mSiteGroup == null ? 0 : mSiteGroup.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object pObj) {
    if (this == pObj) {
      return true;
    }
    if (pObj == null) {
      return false;
    }
    if (getClass() != pObj.getClass()) {
      return false;
    }
    SiteAccess otherSiteAccess = (SiteAccess) pObj;

    return (isSiteEqual(otherSiteAccess.getSite())
            && isSiteGroupEqual(otherSiteAccess.getSiteGroup())
            && isAccessLevelEqual(otherSiteAccess.getAccessLevel()));
  }

  /**
   * This method checks the Site Access Level and returns true if it's valid.
   *
   * @param pAccessLevel
   * @return true of false
   */
  public static boolean isValidAccessLevel(String pAccessLevel) {
    return pAccessLevel != null && (pAccessLevel.equalsIgnoreCase(FULL_ACCESS)
                                    || pAccessLevel.equalsIgnoreCase(READ_ONLY)
                                    || pAccessLevel.equalsIgnoreCase(DENIED));
  }

  /**
   * Indicates if the entry acess level is full access
   *
   * @return true of false
   */
  public boolean isFullAccess() {
    // An exact comparison is enough because the setter stores upper case.
    return mAccessLevel != null && mAccessLevel.equals(FULL_ACCESS);
  }

  /**
   * Indicates if the access level on the entry indicates read only access
   *
   * @return true of false
   */
  public boolean isReadOnly() {
    return mAccessLevel != null && mAccessLevel.equals(READ_ONLY);
  }

  /**
   * Indicates if the access level on the entry indicates that is denied
   *
   * @return true of false
   */
  public boolean isDenied() {
    return mAccessLevel != null && mAccessLevel.equals(DENIED);
  }

  /**
   * Method determines whether the site is part of a site group
   *
   * @return true if member of a site group false otherwise
   */
  public boolean isSiteGroupMember() {
    // Any non-null group id counts as membership. This decides whether parsing routes the entry to
    // site groups.
    return mSiteGroup != null;
  }

  /**
   * Method checks whether the sites are equal
   *
   *
   * @param pSite the site name
   * @return true false
   */
  public boolean isSiteEqual(String pSite) {
    if (mSite != null) {
      return mSite.equals(pSite);
    }
    // Two null sites compare equal. Null never equals a non-null site.
    return mSite == pSite;
  }

  /**
   * Method checks whether the sites groups are  equal
   *
   * @param pSiteGroup the site group to compare against
   * @return true false
   */
  public boolean isSiteGroupEqual(String pSiteGroup) {
    if (mSiteGroup != null) {
      return mSiteGroup.equals(pSiteGroup);
    }
    return mSiteGroup == pSiteGroup;
  }

  /**
   * Method checks whether the access level are  equal
   *
   * @param pAccessLevel access level to compare against
   * @return true false the comparison value
   */
  public boolean isAccessLevelEqual(String pAccessLevel) {
    if (mAccessLevel != null) {
      return mAccessLevel.equalsIgnoreCase(pAccessLevel);
    }
    // Reached only when this level is null, so the result is true only if the other is also null.
    return mAccessLevel == pAccessLevel;
  }

  @Override
  public String toString() {
    return "[" + "Site: " + mSite + " | " + "Site Group: " + mSiteGroup + " | " + "Access Level: "
           + mAccessLevel + " | " + "IsDefaultAccess: " + mDefaultAccessGranted + "]";
  }

}
