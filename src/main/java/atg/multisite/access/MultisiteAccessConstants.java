package atg.multisite.access;

/**
 *
 * MultisiteAccessConstants.
 *
 */
public class MultisiteAccessConstants {

  /**
   * Class Version
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/MultisiteAccessConstants.java#4 $$Change: 1179550 $";

  /** Constants for the conflict resolution strategies of sites access */
  public static final String MOST_RESTRICTIVE_ACCESS = "most-restrictive";

  /**
   * These strings are repeated in GenericSiteAccessProcessor, which checks resolution types
   * against its own copies, so the values must stay identical.
   */
  public static final String MOST_PRIVILEGED_ACCESS = "most-privileged";

  /** Constants for the different site access levels */
  public static final String FULL_ACCESS = "FULL";

  /**
   * The access level strings are repeated in SiteAccess and GenericSiteAccessProcessor. They must
   * stay upper case because stored levels are upper-cased and matched exactly.
   */
  public static final String READ_ONLY = "READ-ONLY";

  /**
   * Changing any one of these copies alone makes entries with that level fail exact matching.
   */
  public static final String DENIED = "DENIED";

  /** Constant for the site group preference */
  public static final String SITE_GROUP_ACCESS_PRIORITY = "site-group";

  /** Constant for individually set access */
  public static final String INDIVIDUAL_SITE_ACCESS_PRIORITY = "site";

  /**  Constant for equal priority */
  public static final String EQUAL_PRIORITY = "equal";

  /** Constant to using the explicitly assigned sites information */
  public static final String INDIVIDUAL_ENTRIES = "INDIVIDUAL_SITES";

  /** Constant for getting all sites */
  public static final String ALL_SITES = "ALL_SITES";

  /** The item descriptor name for the user profile */
  public static final String USER_ITEM_DESCRIPTOR = "user";

  /** The property that holds the site groups access levels */
  public static final String SITE_GROUP_ACCESS_PROPERTY_NAME = "siteGroupAccessLevels";

  /** The property that holds the individual sites access levels */
  public static final String SITE_ACCESS_PROPERTY_NAME = "siteAccessLevels";

  /** The property that holds the individual sites access level */
  public static final String SITE_ACCESS_LEVEL = "accessLevel";

  /** The default access id constant */
  public final static String DEFAULT = "DEFAULT";

  /** The site group repository item name for the site group object. */
  public static final String SITE_GROUP_ITEM_NAME = "siteGroup";

  /** The repository item name for a touch point */
  public static final String SITE_ITEM_NAME = "touchpoint";

  /** Property name for access level assigned to individual and site group level */
  public static final String DEFAULT_ACCESS_LEVEL = "defaultAccessLevel";

  /** Property name for sites collection */
  public static final String SITES_PROPERTY_NAME = "sites";

  /** Error code for when the conflict resolution methods assigned to resolve conflict is not set */
  public static final String INVALID_CONFLICT_RESOLUTION_METHOD =
      "INVALID_CONFLICT_RESOLUTION_METHOD";

  /** Invalid input - user Id cannot be null when retrieving profile */
  public static final String USER_ID_CANNOT_BE_NULL = "USER_ID_CANNOT_BE_NULL";

  /** Error code for when the SiteAccessInformation object cannot be created successfully */
  public static final String FAILED_TO_CREATE_SITE_ACCESS_INFO = "FAILED_TO_CREATE_SITE_ACCESS_INFO";

  /** Error code for when we cannot find a site in the site repository */
  public static final String UNABLE_TO_FIND_SITE_SITESREP = "UNABLE_TO_FIND_SITE_SITESREP";

  /** SiteRepository with null Id */
  public static final String SITE_REPOSITORY_NULL_ID = "SITE_REPOSITORY_NULL_ID";

  /** Site group repository item with null Id */
  public static final String SITE_GROUP_REPOSITORY_NULL_ID = "SITE_GROUP_REPOSITORY_NULL_ID";

  /** Problem retrieving the sites item from the profile */
  public static final String ERROR_RETRIEVING_SITES = "ERROR_RETRIEVING_SITES";

  /** Problem retrieving the site groups item from the profile */
  public static final String ERROR_RETRIEVING_SITEGROUPS = "ERROR_RETRIEVING_SITEGROUPS";

  /** Failed to find site groups with the id */
  public static final String UNABLE_TO_FIND_SITE_GROUP_WITH_ID = "UNABLE_TO_FIND_SITE_GROUP_WITH_ID";

  /** Error message for when no key or value was passed to add to the site map */
  public static final String CANT_ADD_NULL_KEY_OR_VALUE_TO_MAP = "CANT_ADD_NULL_KEY_OR_VALUE_TO_MAP";

  /** Error code for invalid site access levels */
  public static final String INVALID_ACCESS_LEVEL = "INVALID_ACCESS_LEVEL";

  /** Error code for unable to find User */
  public static final String UNABLE_TO_FIND_USER = "UNABLE_TO_FIND_USER";

}
