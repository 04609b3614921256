package atg.multisite;

import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Utils;
import atg.nucleus.GenericService;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.transaction.TransactionManager;

/**
 * SiteManager provides a central point for managing site objects.
 * It also keeps track of all sites and informs listening objects of site changes.
 * 
 */
public class SiteManager 
	extends GenericService
	implements PropertiesChangedListener, MultisiteSnapshotDeploymentHandler { 
	
	// --------------------------------
	// Class version string
	public static String CLASS_VERSION = 
		"$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteManager.java#4 $$Change: 1179550 $";
	
	// --------------------------------
	// Constants
	public static final String SITECONFIGURATION_ITEMDESCRIPTOR_NAME = "siteConfiguration";
	public static final String TOUCHPOINT_ITEMDESCRIPTOR_NAME = "touchpoint";
	
	// Message resource bundle information
	protected static final String RESOURCE_NAME = "atg.multisite.Resources";
	/**
	 * The bundle is loaded when the class initialises, using the licensed default locale. If the
	 * bundle is missing, class initialisation fails with MissingResourceException.
	 */
	protected static ResourceBundle sResourceBundle = 
		ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault ());

	// Number of sites
	protected int mSiteCount = -1;
	
	// Indicates if site count changed
	protected boolean mSiteCountChanged;

	// --------------------------------
	// Variables
	protected static SiteManager mSiteManager = null;

	/** Repository that contains site information. **/
	protected MutableRepository mSiteRepository;

	/** Listeners that respond to changes in site configuration. **/
	protected SiteRepositoryChangedListener[] mSiteRepositoryChangedListeners;
	
	/**
	 * Responsible for determining whether a site is active.
	 */
	protected SiteStateProcessor mSiteStateProcessor;
	
	/**
	 * Transaction manager to use when loading destination repository items.
	 **/
	protected TransactionManager mTransactionManager;

	// --------------------------------
	// Constructors
  
	/**
	 * Constructor.
	 */
	public SiteManager() {
		// Only the first SiteManager constructed becomes the static instance; later instances
		// never replace it, so getSiteManager keeps pointing at that first one.
		if ( mSiteManager == null ) {
			mSiteManager = this;
		}
	}

	// --------------------------------

	/** 
	 * Returns the originally constructed SiteManager
	 */
	public static SiteManager getSiteManager () {
		// Returns null until some SiteManager has been constructed.
		return mSiteManager;
	}

	// -------------------------------------
	/**
	 * Access to the site repository. The site repository is 
	 * where site details are stored.
	 */
	public MutableRepository getSiteRepository() {
		return mSiteRepository;
	}
	// -------------------------------------

	/**
	 * Set the site repository.
	 */
	public void setSiteRepository(MutableRepository pSiteRepository) {
		mSiteRepository = pSiteRepository;
	}
  
  // -------------------------------------
	/**
	 * Access to listener for change events within the site repository.
	 */
	public SiteRepositoryChangedListener[] getSiteRepositoryChangedListeners() {
		return mSiteRepositoryChangedListeners;
	}

	// -------------------------------------
	/**
	 * Set the site repository changed listener.
	 */
	public void setSiteRepositoryChangedListeners(SiteRepositoryChangedListener[] pSiteRepositoryChangedListeners) {
		mSiteRepositoryChangedListeners = pSiteRepositoryChangedListeners;
	}

  /**
   * Gets responsible for determining if the state of a site changes.
   * 
   * @return the SiteStateProcessor instance
   */
  public SiteStateProcessor getSiteStateProcessor() {
	  return mSiteStateProcessor;
  }

  /**
   * Set responsible for determining if the state of a site changes.
   * 
   * @param pSiteStateProcessor the SiteStateProcessor instance.
   */
  public void setSiteStateProcessor(SiteStateProcessor pSiteStateProcessor) {
	  mSiteStateProcessor = pSiteStateProcessor;
  }
	
  /**
   * Accessor to the transaction manager that can be used to load destination repository items.
   * 
   * @return The transaction manager to use when loading destination repository items.
   */
  public TransactionManager getTransactionManager() {
	  return mTransactionManager;
  }
  
  /**
   * Sets the transaction manager that can be used to load destination repository items.
   * 
   * @param pTransactionManager The transaction manager to use when loading destination 
   * repository items.
   */
  public void setTransactionManager( TransactionManager pTransactionManager ) {
	  mTransactionManager = pTransactionManager;
  }

  
	// -------------------------------------
	/**
	 * Property name. Name of the site configuration item descriptor.
	 */
	protected String mSiteConfigurationItemDescriptorName = SITECONFIGURATION_ITEMDESCRIPTOR_NAME;

	/**
	 * Access to the name of the site configuration item descriptor.
	 */
	public String getSiteConfigurationItemDescriptorName() {
		return mSiteConfigurationItemDescriptorName;
	}
	
	// -------------------------------------
	// Property touchpointItemDescriptorName
	//
	/**
	 * Property name. Name of the site item descriptor.
	 */
	protected String mTouchpointItemDescriptorName = TOUCHPOINT_ITEMDESCRIPTOR_NAME;

	/**
	 * In this class the touchpoint descriptor name is used only to register the change listener.
	 * Queries and counts use defaultTouchpointItemType instead.
	 */
	public String getTouchpointItemDescriptorName() {
		return mTouchpointItemDescriptorName;
	}
	
	// -------------------------------------
	// Property defaultTouchpointItemType
	//
	/**
	 * Property name. Name of the default site item type.
	 */
	protected String mDefaultTouchpointItemType = SITECONFIGURATION_ITEMDESCRIPTOR_NAME;

	/**
	 * Every query, lookup, creation and count here that takes no explicit item type uses this
	 * value. By default it is siteConfiguration, not touchpoint.
	 */
	public String getDefaultTouchpointItemType() {
		return mDefaultTouchpointItemType;
	}

	public void setDefaultTouchpointItemType(String pDefaultTouchpointItemType) {
		mDefaultTouchpointItemType = pDefaultTouchpointItemType;
	}
	
	protected Set<String> mAllTouchpointItemTypes;
	
	public Set<String> getAllTouchpointItemTypes() {
		// Built once and cached. Later changes to the repository's descriptors are not picked up.
		// The site repository must be a GSARepository, or the cast throws ClassCastException.
		if (mAllTouchpointItemTypes == null) {
			mAllTouchpointItemTypes = new HashSet<String>();
			// The base names come from the constants, not the configurable properties, so the set
			// always holds touchpoint and siteConfiguration.
			mAllTouchpointItemTypes.add(TOUCHPOINT_ITEMDESCRIPTOR_NAME);
			mAllTouchpointItemTypes.add(SITECONFIGURATION_ITEMDESCRIPTOR_NAME);
			String[] subTypes = Utils.getSubTypeItemDescriptorNames((GSARepository) getSiteRepository(),
					TOUCHPOINT_ITEMDESCRIPTOR_NAME);
			// With no subtypes reported, the set holds only the two base names.
			if (subTypes != null) {
				for (String subType : subTypes) {
					mAllTouchpointItemTypes.add(subType);
				}
			}
		}
		return mAllTouchpointItemTypes;
	}
	// -------------------------------------
	// Property siteGroupItemDescriptorName
	//
	/**
	 * Property name. Name of the site group item descriptor.
	 */
	protected String mSiteGroupItemDescriptorName = "siteGroup";

	public String getSiteGroupItemDescriptorName() {
		return mSiteGroupItemDescriptorName;
  }
	
	public void setSiteGroupItemDescriptorName(String pSiteGroupItemDescriptorName) {
		mSiteGroupItemDescriptorName = pSiteGroupItemDescriptorName;
	}
	
	protected Set<String> mAllSiteGroupItemTypes;
	
	public Set<String> getAllSiteGroupItemTypes() {
		// Built once from the site group descriptor name as it stands at the first call. Changing
		// that name afterwards does not rebuild the set. The GSARepository cast applies here too.
		if (mAllSiteGroupItemTypes == null) {
			mAllSiteGroupItemTypes = new HashSet<String>();
			mAllSiteGroupItemTypes.add(getSiteGroupItemDescriptorName());
			String[] subTypes = Utils.getSubTypeItemDescriptorNames((GSARepository) getSiteRepository(),
					getSiteGroupItemDescriptorName());
			if (subTypes != null) {
				for (String subType : subTypes) {
					mAllSiteGroupItemTypes.add(subType);
				}
			}
		}
		return mAllSiteGroupItemTypes;
	}
	
	// -------------------------------------
	// Property createdByPropertyName
	//
	/**
	 * Property that contains the name of the created by property.
	 */
	protected String mCreatedByPropertyName = "author";

	public String getCreatedByPropertyName() {
		return mCreatedByPropertyName;
	}

	public void setCreatedByPropertyName(String pCreatedByPropertyName) {
		mCreatedByPropertyName = pCreatedByPropertyName;
	}
	// -------------------------------------
	// Property siteGroupSitesPropertyName
	//
	/**
	 * Property name. Name of the site group sites property.
	 */
	protected String mSiteGroupSitesPropertyName = "sites";

	public void setSiteGroupSitesPropertyName(String pSiteGroupSitesPropertyName) {
		mSiteGroupSitesPropertyName = pSiteGroupSitesPropertyName;
	}

	/**
	 * Name of the site group sites property.
	 * @beaninfo descriptor: The name of the site group sites property.
	 */
	public String getSiteGroupSitesPropertyName() {
		return mSiteGroupSitesPropertyName;
	}

	// -------------------------------------
	// Property siteTemplateItemDescriptorName
	//
	/**
	 * Property name.  
	 */
	protected String mSiteTemplateItemDescriptorName = "siteTemplate";

	public void setSiteTemplateItemDescriptorName(String pSiteTemplateItemDescriptorName) {
		mSiteTemplateItemDescriptorName = pSiteTemplateItemDescriptorName;
	}

	/**
	 * Name of the site template item descriptor name.
	 * @beaninfo descriptor: Site template item descriptor name.
	 */
	public String getSiteTemplateItemDescriptorName() {
		return mSiteTemplateItemDescriptorName;
	}

	// -------------------------------------
	// Property enabledPropertyName
	//
	/**
	 * Property name. Name of the site enabled property.
	 */
	protected String mEnabledPropertyName = "enabled";

	/**
	 * Name of the site enabled property.
	 * @beaninfo descriptor: The name of the site enabled property.
	 */
	public String getEnabledPropertyName() {
		return mEnabledPropertyName;
	}

	public void setEnabledPropertyName(String pEnabledPropertyName) {
		mEnabledPropertyName = pEnabledPropertyName;
	}

	// -------------------------------------
	// Property lastModifiedByPropertyName
	//
	/**
	 * Property name. Name of the site lastModifiedBy property.
	 */
	protected String mLastModifiedByPropertyName = "lastModifiedBy";

	/**
	 * Name of the site lastModifiedBy property.
	 * @beaninfo descriptor: The name of the site lastModifiedBy property.
	 */
	public String getLastModifiedByPropertyName() {
		return mLastModifiedByPropertyName;
	}

	public void setLastModifiedByPropertyName(String pLastModifiedByPropertyName) {
		mLastModifiedByPropertyName = pLastModifiedByPropertyName;
	}

	// -------------------------------------
	// Property namePropertyName
	//
	/**
	 * Property name. Name of the touchpoint name property.
	 */
	protected String mNamePropertyName = "name";

	/**
	 * Name of the touchpoint name property.
	 * @beaninfo descriptor: The name of the touchpoint name property.
	 */
	public String getNamePropertyName() {
		return mNamePropertyName;
	}

	public void setNamePropertyName(String pNamePropertyName) {
		mNamePropertyName = pNamePropertyName;
	}	

	// -------------------------------------
	// Property sitePriorityPropertyName
	//
	/**
	 * Property name. Name of the touchpoint sitePriority property.
	 */
	protected String mSitePriorityPropertyName = "sitePriority";

	/**
	 * Name of the touchpoint sitepriority property.
	 * @beaninfo descriptor: The name of the touchpoint sitepriority property.
	 */
	public String getSitePriorityPropertyName() {
		return mSitePriorityPropertyName;
	}

	public void setSitePriorityPropertyName(String pSitePriorityPropertyName) {
		mSitePriorityPropertyName = pSitePriorityPropertyName;
	}	
	// -------------------------------------
	// Property siteTemplatePropertyName
	//
	/**
	 * Property name.  
	 */
	protected String mSiteTemplatePropertyName = "siteTemplate";

	public String getSiteTemplatePropertyName() {
		return mSiteTemplatePropertyName;
	}

	public void setSiteTemplatePropertyName(String pSiteTemplatePropertyName) {
		mSiteTemplatePropertyName = pSiteTemplatePropertyName;
	}

	// -------------------------------------
	// Property siteTypePropertyName
	//
	/**
	 * Property name.  
	 */
	protected String mSiteTypePropertyName = "siteTypes";

	public String getSiteTypePropertyName() {
		return mSiteTypePropertyName;
	}

	public void setSiteTypePropertyName(String pSiteTypePropertyName) {
		mSiteTypePropertyName = pSiteTypePropertyName;
	}

	// -------------------------------------
	// Property additionalPropertyURLPropertyName
	//
	/**
	 * Property name.  
	 */
	protected String mAdditionalProductionURLPropertyName = "additionalProductionURLs";

	public String getAdditionalProductionURLPropertyName() {
		return mAdditionalProductionURLPropertyName;
	}

	public void setAdditionalPropertyURLName(String pAdditionalPropertyURLPropertyName) {
		mAdditionalProductionURLPropertyName = pAdditionalPropertyURLPropertyName;
	}

	// -------------------------------------
	// Property productionURLPropertyName
	//
	/**
	 * Property name.  
	 */
	protected String mProductionURLPropertyName = "productionURL";

	public String getProductionURLPropertyName() {
		return mProductionURLPropertyName;
	}

	public void setProductionURLPropertyName(String pProductionURLPropertyName) {
		mProductionURLPropertyName = pProductionURLPropertyName;
	}

	// -------------------------------------
	// Property openDatePropertyName
	//
	/**
	 * Property name.  
	 */
	protected String mOpenDatePropertyName = "openDate";

	public String getOpenDatePropertyName() {
		return mOpenDatePropertyName;
	}

	public void setOpenDatePropertyName(String pOpenDatePropertyName) {
		mOpenDatePropertyName = pOpenDatePropertyName;
	}
	// -------------------------------------
	// Property closeDatePropertyName
	//
	/**
	 * Property name.  
	 */
	protected String mCloseDatePropertyName = "closingDate";

	public String getCloseDatePropertyName() {
		return mCloseDatePropertyName;
	}

	public void setCloseDatePropertyName(String pCloseDatePropertyName) {
		mCloseDatePropertyName = pCloseDatePropertyName;
	}
	
	// -------------------------------------
	// Property siteDownURLPropertyName
	//
	/**
	 * Property name.  
	 */
	protected String mSiteDownURLPropertyName = "siteDownURL";

	public String getSiteDownURLPropertyName() {
		return mSiteDownURLPropertyName;
	}

	public void setSiteDownURLPropertyName(String pSiteDownURLPropertyName) {
		mSiteDownURLPropertyName = pSiteDownURLPropertyName;
	}

	// -------------------------------------
	// Property preOpeningURLPropertyName
	//
	/**
	 * Property name.  
	 */
	protected String mPreOpeningURLPropertyName = "preOpeningURL";

	public String getPreOpeningURLPropertyName() {
		return mPreOpeningURLPropertyName;
	}

	public void setPreOpeningURLPropertyName(String pPreOpeningURLPropertyName) {
		mPreOpeningURLPropertyName = pPreOpeningURLPropertyName;
	}

	// -------------------------------------
	// Property postClosingURLPropertyName
	//
	/**
	 * Property name.  
	 */
	protected String mPostClosingURLPropertyName = "postClosingURL";

	public String getPostClosingURLPropertyName() {
		return mPostClosingURLPropertyName;
	}

	public void setPostClosingURLPropertyName(String pPostClosingURLPropertyName) {
		mPostClosingURLPropertyName = pPostClosingURLPropertyName;
	}

	// -------------------------------------
	// Property defaultItemMappingName
	//
	/**
	 * Property name.  
	 */
	protected String mDefaultItemMappingName = "SiteCategory:default";

	public String getDefaultItemMappingName() {
		return mDefaultItemMappingName;
	}

	public void setDefaultItemMappingName(String pDefaultItemMappingName) {
		mDefaultItemMappingName = pDefaultItemMappingName;
	}

	// -------------------------------------
	// Property siteTemplateItemMappingIdPropertyName
	//
	/**
	 * Property name.  
	 */
	protected String mSiteTemplateItemMappingIdPropertyName = "itemMappingId";

	public String getSiteTemplateItemMappingIdPropertyName() {
		return mSiteTemplateItemMappingIdPropertyName;
	}

	public void setSiteTemplateItemMappingIdPropertyName(String pSiteTemplateItemMappingIdPropertyName) {
		mSiteTemplateItemMappingIdPropertyName = pSiteTemplateItemMappingIdPropertyName;
	}

	// -------------------------------------
	// Property defaultAccessLevelPropertyName
	//
	/**
	 * Property name.  
	 */
	protected String mDefaultAccessLevelPropertyName = "defaultAccessLevel";

	public String getDefaultAccessLevelPropertyName() {
		return mDefaultAccessLevelPropertyName;
	}

	public void setDefaultAccessLevelPropertyName(String pDefaultAccessLevelPropertyName) {
		mDefaultAccessLevelPropertyName = pDefaultAccessLevelPropertyName;
	}

	// -------------------------------------
	// Property endecaSiteIdPropertyName
	//
	/**
	 * Property name. 
	 */
	protected String mEndecaSiteIdPropertyName = "endecaSiteId";

	public String getEndecaSiteIdPropertyName() {
		return mEndecaSiteIdPropertyName;
	}

	public void setEndecaSiteIdPropertyName(String pEndecaSiteIdPropertyName) {
		mEndecaSiteIdPropertyName = pEndecaSiteIdPropertyName;
	}

	// -------------------------------------
	// Property siteTypes
	//
	protected String[] mSiteTypes = null;

	public String[] getSiteTypes() {
		return mSiteTypes;
	}

	public void setSiteTypes(String[] pSiteTypes) {
		mSiteTypes = pSiteTypes;
	}

	// -------------------------------------
	// Methods
	// -------------------------------------

	// -------------------------------------
	/**
	 * Subscribe as a property changed listener to the site repository; when
	 * properties changed with any site item are updated we will receive notification.
	 */
    @Override
    public void doStartService() throws ServiceException 
	{
	try {
		RepositoryItemDescriptor itemDesc = 
			getSiteRepository().getItemDescriptor(getTouchpointItemDescriptorName());
		// The listener is registered only when the descriptor is an ItemDescriptorImpl. Otherwise
		// no change events arrive, mSiteCountChanged is never set, and the startup count is never
		// refreshed.
		if (itemDesc instanceof ItemDescriptorImpl) {
			((ItemDescriptorImpl) itemDesc).addPropertiesChangedListener(this);
		}
    } catch (RepositoryException exc) {
		// A lookup failure is logged and startup continues without the listener.
		if ( isLoggingError() ) 
			logError (exc);
    }
	
	// The site count is taken in a post-startup action, not here. Until that action runs,
	// mSiteCount stays -1 and isMultisiteEnabled returns false. If the count query fails, the
	// error is logged and the value stays -1 until an add or remove event forces a re-count.
	getNucleus().addPostStartupAction(new PostStartupAction() {
	
		@Override
		public void performAction() {
		try {
				mSiteCount = getSiteCount ();
			} catch (RepositoryException exc) {
				if ( isLoggingError() ) 
					logError (exc);
			}
		}
	});
	
	
    }
    
	// -------------------------------------
	/**
	 * Access to the sites that have a specified site template
	 */
	public RepositoryItem[] 
	getSitesByTemplateId(String pTemplateId) 
	throws RepositoryException 
	{
	
		RepositoryView view = 
			getSiteRepository().getView( getDefaultTouchpointItemType() );
		QueryBuilder builder = view.getQueryBuilder();
		QueryExpression templateProperty = 
				builder.createPropertyQueryExpression( getSiteTemplatePropertyName() );
		QueryExpression value = 
				builder.createConstantQueryExpression( pTemplateId );
		Query templateQuery = 
				builder.createComparisonQuery( templateProperty, value, QueryBuilder.EQUALS );
	  return view.executeQuery( templateQuery );
	}
  
	// -------------------------------------
	/**
	 * Access to the sites that have a specified site type. If pType is null, all site 
	 * items are returned.
	 */
	public RepositoryItem[] 
	getSitesByType(String pType) 
	throws RepositoryException 
	{
	
	  RepositoryView view = getSiteRepository().getView( 
	  	  getDefaultTouchpointItemType() );
	  QueryBuilder builder = view.getQueryBuilder();
	  QueryExpression typeProperty = 
		  builder.createPropertyQueryExpression( getSiteTypePropertyName() );
	
	  if (pType != null) {
		  
		QueryExpression value = 
				builder.createConstantQueryExpression( pType );
	    Query typeQuery = 
				builder.createIncludesQuery( typeProperty, value );
		// Sites with no type value match every requested type. For example, asking for type "b2b"
		// returns both the b2b sites and the untyped ones.
		Query nullQuery = builder.createIsNullQuery(typeProperty);
		Query query = builder.createOrQuery(new Query[] {nullQuery,typeQuery});
	    try {
	    	return view.executeQuery( query );
	    } catch (IllegalArgumentException exc) {
	    	return null;
	    }	
	  }
	  
	  // A null type bypasses the query and returns every item of the default type.
	  return getAllSites();
	}
  
	// -------------------------------------
	/**
	 * Access to the sites that have a specified site endeca sites id
	 */
	public RepositoryItem[] 
	getSitesByEndecaSiteId(String pEndecaSiteId) 
	throws RepositoryException 
	{
	
		RepositoryView view = 
			getSiteRepository().getView( getDefaultTouchpointItemType() );
		QueryBuilder builder = view.getQueryBuilder();
		QueryExpression endecaSiteIdProperty = 
				builder.createPropertyQueryExpression( getEndecaSiteIdPropertyName() );
		QueryExpression value = 
				builder.createConstantQueryExpression( pEndecaSiteId );
		Query templateQuery = 
				builder.createComparisonQuery( endecaSiteIdProperty, value, QueryBuilder.EQUALS );
	  return view.executeQuery( templateQuery );
	}

  // -------------------------------------
  /**
   * This method returns a list of property values from the template of the specified
   * site. These property values are referred to as the template's default values.
   */
	public Map<String, Object>
	getTemplatePropertyDefaultValues( RepositoryItem pSite ) 
	throws RepositoryException
	{
		Map<String, Object> defaultValues = new HashMap<String, Object>();
		// Get site template
		RepositoryItem template = getTemplateFromSite( pSite );
		// A site with no template, or a null site, yields null rather than an empty map.
		if ( template == null)
			return(null);
		// Get property names from the template
		String[] properties = template.getItemDescriptor().getPropertyNames();
		Object value = null;
		// Find the value for each of these properties from
		// the template
		for (int i = 0; i < properties.length; i++ ) {
			value = template.getPropertyValue( properties[i] );
			// Properties whose template value is null are left out, so the map can be empty but is
			// never null at this point.
			if ( value != null) {
				defaultValues.put( properties[i], value );
			}
		}
		return defaultValues;
	}

  // -------------------------------------
  /**
   * This method take a site and returns the site's template
   */
	public RepositoryItem 
	getTemplateFromSite( RepositoryItem pSite )
	throws RepositoryException 
	{
		if (pSite == null)
			return(null);
		Object template = pSite.getPropertyValue(
			getSiteTemplatePropertyName());
		// A template property holding anything other than a RepositoryItem, including null, is
		// treated as no template.
		if ( template instanceof RepositoryItem ) {
			return (RepositoryItem) template;
		}	
		return null;
	}
  
  // -------------------------------------
  /**
   * Access to the currently active sites.
   */
	public RepositoryItem[] 
	getActiveSites() 
	throws RepositoryException 
	{
		return getSitesByState(true);
	}
   
  // -------------------------------------
  /**
   * Access to the currently active sites of a specific site type.
   */
	public RepositoryItem[] 
	getActiveSitesByType(String pType)
	throws RepositoryException 
	{
		if (pType==null) {
			return getActiveSites();
		}
		RepositoryItem[] typedSites = getSitesByType(pType);
		// A null from getSitesByType passes straight through. Otherwise the result is an array,
		// possibly empty, never null. getSitesByState instead returns null when nothing matches.
		if (typedSites == null) {
			return null;
		} else {
			ArrayList<RepositoryItem> toReturn = new ArrayList<RepositoryItem>();
			for (int i = 0; i < typedSites.length; i++) {
				if (isSiteActive(typedSites[i]))
					toReturn.add(typedSites[i]);
			}
			return toReturn.toArray(new RepositoryItem[toReturn.size()]);
		}
	}
   
  // -------------------------------------
  /**
   * Access to the currently inactive sites.
   */
	public RepositoryItem[] 
	getInactiveSites() 
	throws RepositoryException 
	{
		return getSitesByState(false);
	}
  // -------------------------------------
  /**
   * Access to the sites by active state (true==active, false==inactive).
   * @param pActive if true then active sites are fetched otherwise inactive items are fetched.
   */
  public RepositoryItem[]
  getSitesByState(boolean pActive)
  	throws RepositoryException
  {
	if (isLoggingDebug())
    	logDebug("Querying sites which are " + ((pActive)?"active":"not active"));
      RepositoryItem[] sites = getAllSites();
      // Returns null both when no sites exist and, through filterSites, when none match the
      // requested state.
      if (sites == null || sites.length == 0)
          return null;
      else
    	  return filterSites(sites, pActive);
  }
  
  /**
   * pSites must not be null. Returns null rather than an empty array when no site matches.
   */
  public RepositoryItem[] filterSites(RepositoryItem []pSites, boolean active)
  {
	  List<RepositoryItem> matchingSites = new ArrayList<RepositoryItem>();
	  for (RepositoryItem site : pSites) {
	      // isSiteActive treats a null entry as inactive, so null entries end up in the inactive
	      // result.
	      if ((active)?isSiteActive(site):!isSiteActive(site)) {
	    	  matchingSites.add(site);
	      }
	  }
	  if (matchingSites.size() == 0)
		  return null;
	  else
		  return matchingSites.toArray(new RepositoryItem[]{});
  }
  
  // -------------------------------------
  /**
   * Access to sites that are currently not enabled.  Disabled sites do not 
   * participate in multisite and essentially behave like they are not active.
   */
	public RepositoryItem[] 
	getDisabledSites() 
	throws RepositoryException 
	{
	
		RepositoryView view = 
			getSiteRepository().getView( getDefaultTouchpointItemType() );
		QueryBuilder builder = view.getQueryBuilder();
		QueryExpression enabledProperty = 
				builder.createPropertyQueryExpression( getEnabledPropertyName() );
		QueryExpression value = 
				builder.createConstantQueryExpression( false );
		// Matches only sites whose enabled value equals false.
		Query typeQuery = 
				builder.createComparisonQuery( enabledProperty, value, QueryBuilder.EQUALS );
	  return view.executeQuery( typeQuery );
	}
  
  // -------------------------------------
  /**
   * Access to sites that are currently enabled.
   */
	public RepositoryItem[] 
	getEnabledSites() 
	throws RepositoryException 
	{
	
		RepositoryView view = 
			getSiteRepository().getView( getDefaultTouchpointItemType() );
		QueryBuilder builder = view.getQueryBuilder();
		QueryExpression enabledProperty = 
				builder.createPropertyQueryExpression( getEnabledPropertyName() );
		QueryExpression value = 
				builder.createConstantQueryExpression( true );
		// Matches only sites whose enabled value equals true.
		Query typeQuery = 
				builder.createComparisonQuery( enabledProperty, value, QueryBuilder.EQUALS );
	  return view.executeQuery( typeQuery );
	}
  
  // -------------------------------------
  /**
   * Access to multisite enabled or disabled. Multisite is considered enabled
   * if there are sites in the multisite repository.
   */
  public final boolean 
  isMultisiteEnabled()
  {
      // Turn multisite on if there are sites in the repository.
      try {
          // If underlying repository has changed since last query then requery site count
          if (mSiteCountChanged) {
              // The count is re-queried only after an add or remove event. If getSiteCount throws,
              // the flag is not cleared, so the next call retries the query.
              mSiteCount = getSiteCount();
              mSiteCountChanged = false;
          }
          // For example, a count of 0 or the initial -1 gives false, and a count of 3 gives true.
          return (mSiteCount > 0);
      }
      catch (RepositoryException e) {
          if (isLoggingError())
          	logError(e);
      }
      // A repository failure reports multisite as disabled rather than propagating.
      return false;
  }
  
	// -------------------------------------
	// -------------------------------------
	/**
	 * Returns true if the given site is active.
	 */
	public boolean 
	isSiteActive(RepositoryItem pSite) 
	{
	  if (pSite == null)
	    return false;
	  
		// Requires siteStateProcessor to be set; a null processor throws NullPointerException
		// here.
		return getSiteStateProcessor().isSiteActive(pSite);
	}
	// -------------------------------------
	/**
	 * Returns true if the given site is enabled.
	 */
	public boolean 
	isSiteEnabled(RepositoryItem pSite) 
	{
	  if (pSite == null)
	     return false;
	   
	 // The enabled property must hold a non-null Boolean. A null value fails on unboxing with
	 // NullPointerException, and a value of any other type throws ClassCastException.
	 return ((Boolean)pSite.getPropertyValue(
			 getEnabledPropertyName())).booleanValue();
	}
	
	// -------------------------------------
	// -------------------------------------
	/**
	 * Filter sites.
	 * Return active sites.
	 */
	public String[]
	    filterInactiveSites(String []pSiteIds) {
	    if (pSiteIds == null)
	    	return null;
	    ArrayList<String> activeSites = new ArrayList<String>();
	    for (String siteId : pSiteIds) {
	    	try {
				// A null site counts as inactive and is dropped, so no entry is added for it. A
				// RepositoryException is logged and the id skipped, while the remaining ids are
				// still processed.
				RepositoryItem site = getSite(siteId);
				boolean active = isSiteActive(site);
				if (active)
					activeSites.add(siteId);
			} catch (RepositoryException e) {
				vlogError(e, "Error getting site {0}.", siteId);
			}
	    }
	    // Input order is kept. The result is empty, not null, when nothing is active. Null is
	    // returned only for null input.
	    return activeSites.toArray(new String[]{});
	}
	
	// -------------------------------------
	/**
	 * Filter sites.
	 * Return active sites.
	 */
	public RepositoryItem[]
	    filterInactiveSites(RepositoryItem []pSites) {
	    if (pSites == null)
	          return null;
	    ArrayList<RepositoryItem> activeSites = new ArrayList<RepositoryItem>();
	    for (RepositoryItem site : pSites) {
	     	boolean active = isSiteActive(site);
	     	if (active)
	     		activeSites.add(site);
	    }
	    return activeSites.toArray(new RepositoryItem[]{});
	}


	// -------------------------------------
	/**
	 * Filter sites.
	 * Return enabled sites.
	 */
	public String[]
	    filterDisabledSites(String []pSiteIds) {
	    if (pSiteIds == null)
	        return null;
	    ArrayList<String> enabledSites = new ArrayList<String>();
	    for (String siteId : pSiteIds) {
	        try {
				// A null site counts as disabled and is dropped. A RepositoryException is logged
				// and skipped, but runtime exceptions from isSiteEnabled propagate and abort the
				// loop.
				RepositoryItem site = getSite(siteId);
				boolean enabled = isSiteEnabled(site);
				if (enabled)
					enabledSites.add(siteId);
			} catch (RepositoryException e) {
				vlogError(e, "Error getting site {0}.", siteId);
			}
	    }
	    // Input order is kept. The result is an empty array when nothing is enabled.
	    return enabledSites.toArray(new String[]{});
	}

	// -------------------------------------
	/**
	 * Filter sites.
	 * Return enabled sites.
	 */
	public RepositoryItem[]
	    filterDisabledSites(RepositoryItem []pSites) {
	    if (pSites == null)
	        return null;
	    ArrayList<RepositoryItem> enabledSites = new ArrayList<RepositoryItem>();
	    for (RepositoryItem site : pSites) {
	    	boolean enabled = isSiteEnabled(site);
	    	if (enabled)
	    		enabledSites.add(site);
	    }
	    // Input order is kept. Runtime exceptions from isSiteEnabled are not caught here.
	    return enabledSites.toArray(new RepositoryItem[]{});
	}

	// -------------------------------------
	
	/**
	 * Creates a new site with the given id and returns a new Repository
	 * MutableRepositoryItem on success.
	 * <p>
	 *
	 * @param pId The id to assign to the new site.
	 * @return a new Repository MutableRepositoryItem on success.
	 */
	public RepositoryItem 
	createSite(String pId) 
	throws RepositoryException 
	{
		return createSite(pId, getDefaultTouchpointItemType());
	}
	
	/**
	 * Creates a new site with the given id and type returns a new Repository
	 * MutableRepositoryItem on success.
	 * <p>
	 *
	 * @param pId The id to assign to the new site.
	 * @param pItemType the type of site we're assigning to the new site.
	 * @return a new Repository MutableRepositoryItem on success.
	 */
	public RepositoryItem 
	createSite(String pId, String pItemType) 
	throws RepositoryException 
	{
		if (isLoggingDebug())
			logDebug("Creating new site: id: " + pId);
	
		// The new item is not added to the repository here. saveSite must be called to add it.
		MutableRepositoryItem item = getSiteRepository().createItem(pId, pItemType);
		return item;
	}
    
    public void
    saveSite(MutableRepositoryItem pSite)
    	throws RepositoryException
    {
    	getSiteRepository().addItem(pSite);
    }
	// -------------------------------------
	
	/**
	 * Returns the default mapped RepositoryItem specified by 
	 * the specified id.
	 * <p>
	 * @param pId The specified id.
	 * @return The RepositoryItem representing the mapped site.
	 */
	public RepositoryItem 
	getSite(String pId) 
	throws RepositoryException 
	{
		return getSite(pId, getDefaultTouchpointItemType());	
	}
	
	/**
	 * Returns the mapped RepositoryItem specified by 
	 * the specified id. of the given item type
	 * <p>
	 * @param pId The specified id.
	 * @return The RepositoryItem representing the mapped site.
	 */
	public RepositoryItem 
	getSite(String pId, String pItemType) 
	throws RepositoryException 
	{
		return getSiteRepository().getItem(pId, pItemType);	
	}
  
	// -------------------------------------
	
	/**
	 * Returns an array of all the touchpoints using the siteconfiguration item type.
	 * @return an array of all the touchpoints using the siteconfiguration item type.
	 * <p>
	 */
	public RepositoryItem[] 
	getAllSites() 
	throws RepositoryException 
	{
		return getAllSites(getDefaultTouchpointItemType());
	}
	
	/**
	 * Returns an array of all the touchpoints using the given site item type.
	 * @param pItemType the item type of touchpoints to query for.
	 * @return an array of all the touchpoints using the given site item type.
	 * <p>
	 */
	public RepositoryItem[] 
	getAllSites(String pItemType) 
	throws RepositoryException 
	{
		return getAllSites(getSiteRepository(), pItemType);
	}
	
	/**
	 * Returns an array of all the touchpoints using the siteconfiguration item type
	 * using the given repository.
	 * @param pSiteRepository the repository to query for touchpoints.
	 * @return an array of all the touchpoints using the siteconfiguration item type
	 * using the given repository.
	 * <p>
	 */
	public RepositoryItem[] 
	getAllSites(Repository pSiteRepository)	
	throws RepositoryException 
	{
		return getAllSites(pSiteRepository, getDefaultTouchpointItemType());
	}
	
	/**
	 * Returns an array of all the touchpoints using the given item type using the
	 * given repository.
	 * @param pSiteRepository the repository to query for touchpoints.
	 * @param pItemType the item type for the touchpoints to query for.
	 * @return an array of all the touchpoints using the given item type using the
	 * given repository.
	 * <p>
	 */
	public RepositoryItem[] 
	getAllSites(Repository pSiteRepository, String pItemType)	
	throws RepositoryException 
	{
		if (isLoggingDebug())
		  logDebug("Querying all sites");
		    
		RepositoryView view = pSiteRepository.getView(pItemType);
		QueryBuilder builder = view.getQueryBuilder();
		// An unconstrained query returns every item of the given type, enabled or not.
		Query query = builder.createUnconstrainedQuery();
		return view.executeQuery(query);
	}

	// -------------------------------------
    /**
     * Returns the number of sites defined in the repository.  This is queried once after 
     * startup and cached; it is not re-queried unless sites are added or removed.
     */
    public final int getSiteCount() throws RepositoryException 
    {
        // This queries the repository on every call. The cached count lives in mSiteCount and is
        // refreshed only through isMultisiteEnabled.
        return getSiteCount(getDefaultTouchpointItemType());
    }

	public final int getSiteCount(String pItemType) throws RepositoryException 
	{
	    if (isLoggingDebug())
	    	logDebug("Querying site count");
	    
		RepositoryView view = getSiteRepository().getView(pItemType);
		QueryBuilder builder = view.getQueryBuilder();
		Query query = builder.createUnconstrainedQuery();			
		return view.executeCountQuery(query);
	}
	
	// -------------------------------------
	/**
	 * Reset the state of the site manager as the property is updated.
	 */
	public void 
	propertiesChanged(PropertiesChangedEvent pEvent) 
	{
	  if (isLoggingDebug())
	    logDebug("SiteManager has detected an update to the SiteRepository...");
	
	  // Items removed or added
	  if ((pEvent.getType() == PropertiesChangedEvent.DELETE) ||
          (pEvent.getType() == PropertiesChangedEvent.INSERT)) {
          // Amount of items in the repository has changed so set the site count changed to true.
          mSiteCountChanged = true;
      }
      
	  // Listeners are notified for every event type, including plain property updates that do not
	  // change the site count.
	  fireSiteChangedEvent();
	}
	// -------------------------------------
	/**
	 * Notify the SiteManager of snapshot deployment to adjust multi-site state accordingly.
	 */	
	public void 
	handleMultisiteChangeEvent(String pDeploymentId)
	{
	  if (isLoggingDebug())
	    logDebug("SiteManager has detected a deployent to the SiteRepository...");
	
	  // A deployment notifies listeners but leaves mSiteCountChanged untouched, so the cached
	  // count changes only through add or remove events in propertiesChanged.
	  fireSiteChangedEvent();
	}
	// -------------------------------------
	/**
	 * This method reacts to changes in the site repository by alerting the listener components
	 * so they can react to the alterations they care about.
	 */
	protected void 
	fireSiteChangedEvent() 
	{
		SiteRepositoryChangedListener[] listeners = 
			getSiteRepositoryChangedListeners();
		
		if (listeners == null || listeners.length == 0)
			return;
		
		// Listeners run in array order on the caller's thread. An exception from one stops the
		// remaining listeners and reaches the caller of propertiesChanged or
		// handleMultisiteChangeEvent.
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].siteRepositoryChanged();
		}
	}
}
