package atg.multisite.access;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * This class will retrieve the Site Group Information and The Individual Site
 * Information for a particular user from the profile
 * 
 */
public class SiteAccessProfileDataRetriever extends GenericService
{

  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/SiteAccessProfileDataRetriever.java#4 $$Change: 1179550 $";


  /**
   * Access levels for Site Access Sets
   */
  public static final String FULL_ACCESS = "FULL";
  public static final String READ_ONLY = "READ-ONLY";
  public static final String DENIED = "DENIED";

  private static final String INDIVIDUAL_SITE_ITEM = "touchpoint";

  /* Error keys */
  private static final String USER_ID_CANNOT_BE_NULL = "USER_ID_CANNOT_BE_NULL";
  private static final String UNABLE_TO_FIND_USER = "UNABLE_TO_FIND_USER";

  // -----------------------------------------------------------
  // The nucleus components that have to be referred
  // -----------------------------------------------------------

  private SiteDataRetriever mSiteDataRetriever;

  public SiteDataRetriever getSiteDataRetriever()
  {
    return mSiteDataRetriever;
  }

  public void setSiteDataRetriever(SiteDataRetriever pSiteDataRetriever)
  {
    mSiteDataRetriever = pSiteDataRetriever;
  }

  private MutableRepository mProfileRepository;

  public MutableRepository getProfileRepository()
  {
    return mProfileRepository;
  }

  public void setProfileRepository(MutableRepository pProfileRepository)
  {
    mProfileRepository = pProfileRepository;
  }

  /**
   * Looks up user from profile repository.
   * @param pUserId identifies user.
   * @return user record.
   * @throws Exception if the user id is <code>null</code> or no user is found.
   */
  public RepositoryItem lookupUserFromProfileRepository(String pUserId) throws Exception
  {
    RepositoryItem user = null;
    if (pUserId != null)
    {
      try
      {
        // The id must name an item of the "user" item descriptor.
        user = getProfileRepository().getItem(pUserId, "user");
        if (user == null)
        {
          // This is not a RepositoryException, so the catch below does not take it; a missing user
          // always propagates to the caller.
          throw new Exception(SiteAccessResourceManager.getResource(UNABLE_TO_FIND_USER, pUserId));
        }
      }
      catch (RepositoryException re)
      {
        // A RepositoryException is logged and then passed on to the caller.
        if (isLoggingError())
        {
          logError(re);
        }
        throw re;
      }
    }
    else
    {
      throw new Exception(SiteAccessResourceManager.getResource(USER_ID_CANNOT_BE_NULL));
    }
    return user;
  }

  /**
   * Retrieves the site group data for the specified user.
   * @param pUserId identifies the user.  Cannot be <code>null</code>.
   * @return site access map for site groups.
   * @throws Exception if the user id is <code>null</code>, the user is not found, or on backend error.
   */
  public SiteAccessMap retrieveUserSiteGroupsData(String pUserId) throws Exception
  {
    // Each retrieve method looks the user up on its own, so populating explicit site access
    // fetches the same user twice.
    RepositoryItem user = lookupUserFromProfileRepository(pUserId);
    return getSiteDataRetriever().createSiteGroupAccessMap(user);
  }
  
  /**
   * Retrieves the individual site data for the specified user.
   * @param pUserId identifies the user.  Cannot be <code>null</code>.
   * @return site access map for individual sites.
   * @throws Exception if the user id is <code>null</code>, the user is not found, or on backend error.
   */
  public SiteAccessMap retrieveUserSiteData(String pUserId) throws Exception
  {
    RepositoryItem user = lookupUserFromProfileRepository(pUserId);
    return getSiteDataRetriever().createIndividualSiteAccessMap(user);
  }
}
