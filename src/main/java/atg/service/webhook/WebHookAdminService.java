package atg.service.webhook;

import atg.core.util.Base64;
import atg.core.util.BeanUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryTransactionDemarcation;
import atg.service.configuration.db.ComponentConfiguration;
import atg.service.configuration.db.ComponentConfigurationException;
import atg.service.configuration.db.ComponentConfigurationIdentifier;
import atg.service.configuration.db.ComponentConfigurationManager;
import atg.service.configuration.db.PropertyConfiguration;

import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.transaction.TransactionManager;

/**
 * Service to enable updating the configuration of the WebHooks not just for the current
 * server type, but other types (ex.: in order to configure them to receive messages from
 * storefront or admin instead of a specific production instance).
 * <P>
 * WebHooks are differentiated by storing a per-server-type URL to send messages to,
 * kept in component configurations.
 * </P>
 * <P>
 * Where configured, it will also expose a secret key, which can be added to messages to verify
 * its origin.
 * </P>
 */
public class WebHookAdminService extends GenericService
{

  //-------------------------------------
  // constants
  //-------------------------------------
  
  /** Class version string. */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/WebHookAdminService.java#1 $";
  
  /**
   * Logical name of the WebHook target configuration component template, used for storing WebHooks.
   */
  public static final String WEB_HOOK_TARGET_CONFIGURATION_TEMPLATE_NAME = "web-hook-target";
  
  /** The name of the WebHook target URLs property, used in ComponentConfigurations. */
  public static final String WEB_HOOK_TARGET_URLS_PROPERTY_NAME = "webHookTargetUrls";

  /**
   * This is the separator between the server type and the name in the IDs of WebHookInfos.
   */
  public static final String ID_SEPARATOR = "-";

  /** The type of an external admin server. */
  public static final String ADMIN_EXTERNAL_SERVER_TYPE = "admin";
  
  /** The type of an external storefront server. */
  public static final String STOREFRONT_EXTERNAL_SERVER_TYPE = "storefront";
  
  //-------------------------------------
  // member variables
  //-------------------------------------
  
  //-------------------------------------
  // property: WebHookManager
  //-------------------------------------
  
  private WebHookManager mWebHookManager;
  
  /**
   * Set the WebHookManager.
   * @param pWebHookManager the WebHookManager
   */
  public void setWebHookManager(WebHookManager pWebHookManager)
  {
    mWebHookManager = pWebHookManager;
  }
  
  /**
   * Get the WebHookManager.
   * @return the WebHookManager
   */
  public WebHookManager getWebHookManager()
  {
    return mWebHookManager;
  }
  
  //-------------------------------------
  // property: ComponentConfigurationManager
  //-------------------------------------
  
  private ComponentConfigurationManager mComponentConfigurationManager;
  
  /**
   * Set the ComponentConfigurationManager used to store WebHook configurations.
   * @param pComponentConfigurationManager the ComponentConfigurationManager
   */
  public void setComponentConfigurationManager(ComponentConfigurationManager pComponentConfigurationManager)
  {
    mComponentConfigurationManager = pComponentConfigurationManager;
  }
  
  /**
   * Get the ComponentConfigurationManager used to store WebHook configurations.
   * @return the ComponentConfigurationManager
   */
  public ComponentConfigurationManager getComponentConfigurationManager()
  {
    return mComponentConfigurationManager;
  }
  
  /**
   * Get the TransactionManager used to provide transactionality for WebHook configuration changes.
   * @return the TransactionManager
   */
  public TransactionManager getTransactionManager()
  {
    // Transactions come from the configuration manager, so the configuration manager must be set
    // before any createTD call or transactional method.
    return getComponentConfigurationManager().getTransactionManager();
  }

  //-------------------------------------
  // property: InternalToExternalServerType
  //-------------------------------------
  
  private volatile Map<String, String> mInternalToExternalServerType = new HashMap<>();
  
  /** Reverse map. */
  private volatile Map<String, String> mExternalToInternalServerType = new HashMap<>();
  
  /**
   * Set a map describing the relationship between "internal" server types -- the ones used
   * by the {@link ComponentConfigurationManager} and external server types -- e.g.
   * <code>storefront</code> or <code>admin</code>.
   * @param pInternalToExternalServerType the map
   */
  public void setInternalToExternalServerType(Map<String,String> pInternalToExternalServerType)
  {
    // Both maps are built as new objects and then swapped into the volatile fields, so readers
    // never see a half-filled map, and later changes to the caller's map have no effect. Example:
    // {production=storefront, publishing=admin} gives the reverse map {storefront=production,
    // admin=publishing}. If two internal types map to the same external type, the reverse map
    // keeps whichever one iteration visits last.
    Map<String,String> intToExtNew = new HashMap<>();
    Map<String,String> extToIntNew = new HashMap<>();
    if (pInternalToExternalServerType != null) {
      intToExtNew.putAll(pInternalToExternalServerType);
      for (Map.Entry<String, String> entryCur : pInternalToExternalServerType.entrySet()) {
        extToIntNew.put(entryCur.getValue(), entryCur.getKey());
      }
    }
    mInternalToExternalServerType = intToExtNew;
    mExternalToInternalServerType = extToIntNew;
  }
  
  /**
   * Get a map describing the relationship between "internal" server types -- the ones used
   * by the {@link ComponentConfigurationManager} -- and external server types -- e.g.
   * <code>storefront</code> or <code>admin</code>.
   * @return the map
   */
  public Map<String, String> getInternalToExternalServerType()
  {
    return mInternalToExternalServerType;
  }
  
  /**
   * Get a map describing the relationship between external server types -- e.g.
   * <code>storefront</code> or <code>admin</code> --  and the "internal" server types used
   * by the {@link ComponentConfigurationManager}.
   * @return the map
   */
  public Map<String, String> getExternalToInternalServerType()
  {
    return mExternalToInternalServerType;
  }

  //-------------------------------------
  // property: KnownServerTypes
  //-------------------------------------

  private String[] mKnownServerTypes = new String[]{"production",};
  
  /** Set of known server types */
  private volatile Set<String> mKnownServerTypesSet = new HashSet<>(Arrays.asList(mKnownServerTypes));

  /**
   * Set the types of servers that the system configures WebHooks for.
   * @param pKnownServerTypes array of server types
   */
  public void setKnownServerTypes(String[] pKnownServerTypes) {
    // The array is kept as given for the getter and for the iteration order in getAllWebHookInfos,
    // while membership checks use the rebuilt set. A null array gives an empty set, so every
    // server type then counts as unknown.
    mKnownServerTypes = pKnownServerTypes;
    Set<String> setNew = new HashSet<>();
    if (pKnownServerTypes != null) {
      setNew.addAll(Arrays.asList(pKnownServerTypes));
    }
    mKnownServerTypesSet = setNew;    
  }

  /**
   * Get the types of servers that the system configures WebHooks for.
   * @return array of server types
   */
  public String[] getKnownServerTypes() {
    return mKnownServerTypes;
  }
  
  
  //-------------------------------------
  // interface: WebHookInfo
  //-------------------------------------
  
  /**
   * Describes the configuration for a WebHook, consisting of the name, the URL
   * configured for it, and optionally the secret key.
   * This is used to transfer information about a WebHook to and from the UI.
   */
  public static class WebHookInfo
  {

    //-------------------------------------
    // members
    //-------------------------------------
    
    //-------------------------------------
    // property: name
    //-------------------------------------
    
    private String mName;
    
    /**
     * Set the name of the WebHook. This is the programmatic name, often the name of a service,
     * which is unique within the installation, which allows the server to find the WebHook class
     * implementation to handle it.
     * @param pName the name
     */
    public void setName(String pName)
    {
      mName = pName;
    }
    
    /**
     * Get the name. This is the programmatic name, often the name of a service,
     * which is unique within the installation, which allows the server to find the WebHook class
     * implementation to handle it.
     * @return the name
     */
    public String getName()
    {
      return mName;
    }
    
    //-------------------------------------
    // property: serverType
    //-------------------------------------
    
    private String mServerType;
    
    /**
     * Set the server type to which the WebHook connection configuration applies.
     * @param pServerType the server type, e.g. "admin" or "storefront"
     */
    public void setServerType(String pServerType)
    {
      mServerType = pServerType;
    }
    
    /**
     * Get the server type to which the WebHook connection configuration applies.
     * @return the server type, e.g. "admin" or "storefront"
     */
    public String getServerType()
    {
      return mServerType;
    }

    //-------------------------------------
    // property: displayName
    //-------------------------------------
    
    private String mDisplayName;
    
    /**
     * Set the display name of the WebHook. This is not guaranteed to be unique
     * and might include whitespace.
     * @param pDisplayName the display name
     */
    public void setDisplayName(String pDisplayName)
    {
      mDisplayName = pDisplayName;
    }
    
    /**
     * Get the display name of the WebHook. This is not guaranteed to be unique
     * and might include whitespace.
     * @return the display name
     */
    public String getDisplayName()
    {
      return mDisplayName;
    }
    
    //-------------------------------------
    // property: urls
    //-------------------------------------
    
    private String[] mUrls;
    
    /**
     * Set the URLs at which the WebHook will be run on the server 
     * corresponding to the server type.
     * @param pUrls the URLs to set
     */
    public void setUrls(String[] pUrls)
    {
      mUrls = pUrls;
    }
    
    /**
     * Get the URLs at which the WebHook will be run on the server 
     * corresponding to the server type.
     * @return the URLs
     */
    public String[] getUrls()
    {
      return mUrls;
    }
    
    //-------------------------------------
    // property: secretKey
    //-------------------------------------
    
    private String mSecretKey;
    
    /**
     * Set the Base 64 encoded secret key for this WebHook.
     * @param pSecretKey the secret key
     */
    public void setSecretKey(String pSecretKey)
    {
      mSecretKey = pSecretKey;
    }
    
    /**
     * Get the Base 64 encoded secret key for this WebHook.
     * @return the secret key
     */
    public String getSecretKey()
    {
      return mSecretKey;
    }

    //-------------------------------------
    // constructor
    //-------------------------------------
    
    /** No-arg constructor */
    public WebHookInfo()
    {
    }
    
    /**
     * Initializing copy constructor
     * @param pSource the object to copy
     */
    public WebHookInfo(WebHookInfo pSource)
    {
      mName       = pSource.mName;
      mServerType = pSource.mServerType;
      mDisplayName= pSource.mDisplayName;
      // The URL array reference is shared, not copied, so changing an element affects both
      // objects.
      mUrls       = pSource.mUrls;
      mSecretKey  = pSource.mSecretKey;
    }

    //-------------------------------------
    // property: id
    //-------------------------------------


    /**
     * Set the ID of the WebHook.
     * Here, the ID is composed as follows:
     * &lt;serverType&gt;-&lt;name&gt;
     * For example: production-EventService.
     * The server type ends at the first separator; the rest is the name.
     * @param pId the string
     * @throws IllegalArgumentException if the id cannot be parsed into a server type and name
     */
    public void setId(String pId)
    {
      if (pId == null) {
        throw new IllegalArgumentException("pId cannot be null");
      }
      
      // Splits at the first separator, so names may contain '-' but server types cannot. Example:
      // "production-Event-Service" gives server type "production" and name "Event-Service";
      // "production-" gives an empty name.
      int idxSep = pId.indexOf(ID_SEPARATOR);
      
      if (idxSep == -1) {
        throw new IllegalArgumentException("pId lacks '" + ID_SEPARATOR + "'");
      }
      
      setServerType(pId.substring(0, idxSep));
      setName(pId.substring(idxSep+1));
    }
    
    /**
     * Get the ID of the WebHook. See {@link #setId(String)} for the definition of the ID.
     * @return the ID
     */
    public String getId()
    {
      StringBuilder strbuf = new StringBuilder();

      // Null parts are appended as the text "null", so an info without a server type yields an ID
      // such as "null-EventService".
      strbuf.append(getServerType()).append(ID_SEPARATOR).append(getName());
      
      return strbuf.toString();
    }


  }
  
  /**
   * A {@link WebHookInfo} with flags that indicate whether certain non-derived
   * properties have been set. This is mainly used to allow partially updating
   * objects, e.g. from REST.
   */
  public static class WebHookInfoWithUpdateFlags extends WebHookInfo
  {
    //-------------------------------------
    // member variables
    //-------------------------------------
    
    /** whether to update the URLs */
    private boolean mUpdateUrls;

    /** whether to reset the secret key */
    private boolean mResetSecretKey;

    //-------------------------------------
    // property: urls
    //-------------------------------------
    
    /** 
     * Get whether to update the URLs. For use by the consuming service.
     * This becomes true once the URLs have been set.
     * @return true to update
     */
    public boolean isUpdateUrls()
    {
      return mUpdateUrls;
    }

    /* (non-Javadoc)
     * @see atg.service.webhook.WebHookAdminService.WebHookInfo#setUrls(java.lang.String[])
     */
    @Override
    public void setUrls(String[] pUrls)
    {
      super.setUrls(pUrls);
      // The flag is set even for null, so passing null asks updateWebHookInfo to clear the stored
      // URLs rather than leave them unchanged.
      mUpdateUrls = true;
    }

    //-------------------------------------
    // property: resetSecretKey
    //-------------------------------------
    
    /**
     * Set whether the secret key should be reset for this WebHook.
     * If it was not yet created, it will be created.
     * @param pResetSecretKey true to reset the secret key
     */
    public void setResetSecretKey(boolean pResetSecretKey)
    {
      mResetSecretKey = pResetSecretKey;
    }

    /**
     * Get whether the secret key should be reset for this WebHook.
     * For use by the consuming service.
     * @return true to reset the secret key
     */
    public boolean isResetSecretKey()
    {
      return mResetSecretKey;
    }

    //-------------------------------------
    // constructor
    //-------------------------------------
    
    /**
     * No-arg constructor
     */
    public WebHookInfoWithUpdateFlags()
    {
    }
    
    /**
     * Copy constructor
     * @param pSource the object to copy
     */
    public WebHookInfoWithUpdateFlags(WebHookInfo pSource)
    {
      super(pSource);
    }

    /**
     * Set the URLs from a comma-separated string.
     * @param pUrls the comma-separated URLs, or null
     */
    public void setUrlsFromString(String pUrls)
    {
      // A null string still counts as a URL update and clears the URLs; otherwise the value is
      // split at commas.
      if (pUrls == null) {
        setUrls(null);
      } else {
        setUrls(StringUtils.splitStringAtCharacter(pUrls, ','));
      }
    }
  }
  
  //-------------------------------------
  // method: getWebHookInfosForServerType
  //-------------------------------------
  
  /**
   * Get configuration details for the specified server type for the found WebHooks.
   * @param pServerType the server type for which to get the WebHook configs
   * @param pLocale the locale to use for the display name
   * @param pFetchKeys whether the secret keys should be fetched
   * @return array of the WebHookInfos, empty if the server type is not known
   * @throws IllegalArgumentException if the server type is null
   * @throws RepositoryException if there is an error retrieving the web hook URL data from the repository
   * @throws KeyStoreException if the keystore cannot be read because it does not exist
   */
  public WebHookInfo[] getWebHookInfosForServerType(String pServerType, Locale pLocale, boolean pFetchKeys)
    throws RepositoryException, KeyStoreException
  {
    if (pServerType == null) {
      throw new IllegalArgumentException("Server type must not be null.");
    }
    // Unknown server types give an empty array here, unlike getWebHookInfo, which throws.
    if (!mKnownServerTypesSet.contains(pServerType)) {
      return new WebHookInfo[0];
    }
    
    // setSuccess is reached only if every info, including any fetched key, was built;
    // try-with-resources closes the demarcation on every path.
    try (RepositoryTransactionDemarcation td = createTD()) {
      
      WebHookTarget[] targets = getWebHookManager().getWebHookTargets();

      Map<String, ComponentConfiguration> pathToConfig = getPathToComponentConfiguration(pServerType);
      
      List<WebHookInfo> infos = new ArrayList<>();
      WebHookInfo infCur;
      ComponentConfiguration config;
      String strPath;
      // Every registered target yields one info, matched to its configuration by absolute
      // component name; a target without a configuration gets an info with no URLs.
      for (WebHookTarget targetCur : targets) {
        strPath = targetCur.getAbsoluteName();
        config = pathToConfig.get(strPath);
        infCur = createWebHookInfo(targetCur, config, pServerType, pLocale, pFetchKeys);
        infos.add(infCur);
      }

      td.setSuccess(true);

      return infos.toArray(new WebHookInfo[]{});
    }
  }

  /**
   * Get configuration details for the specified WebHook in the specified server type.
   * @param pWebHookName the name of the WebHook to look up, e.g. 'EventService'
   * @param pServerType the server type in which to get the configuration of the WebHook
   * @param pLocale the locale to use for getting the display name
   * @param pFetchKey whether the secret key should be generated/fetched
   * @return WebHookInfo describing the WebHook configuration, or null if it cannot be found
   * @throws IllegalArgumentException if the name or server type is null, or the server type is unknown
   * @throws RepositoryException if there is an error retrieving the web hook URL data from the repository
   * @throws KeyStoreException if the keystore cannot be read because it does not exist
   */
  public WebHookInfo getWebHookInfo(String pWebHookName, String pServerType, Locale pLocale,
    boolean pFetchKey)
    throws RepositoryException, KeyStoreException
  {

    if (pWebHookName == null) {
      throw new IllegalArgumentException();
    }
    if (pServerType == null) {
      throw new IllegalArgumentException();
    }
    // Unlike getWebHookInfosForServerType, an unknown server type is an error here, not an empty
    // result.
    if (!mKnownServerTypesSet.contains(pServerType)) {
      throw new IllegalArgumentException("Unknown server type " + pServerType);
    }

    // missing configuration: we'll create and return a WebHookInfo item without URL
    
    // first, check if we can find a WebHookTarget with that name
    WebHookTarget target = getWebHookManager().getWebHookTargetByName(pWebHookName);

    // An unregistered name gives null, while a registered name with no stored configuration still
    // gives an info, with null URLs.
    if (target == null) {
      return null;
    }
    
    ComponentConfigurationIdentifier id = new ComponentConfigurationIdentifier();
    id.setTemplateName(WEB_HOOK_TARGET_CONFIGURATION_TEMPLATE_NAME);
    // The server type is used as passed, without mapping from external to internal, so it must
    // already be one of the known internal types checked above.
    id.setServerType(pServerType);
    id.setPath(target.getAbsoluteName());
    
    try (RepositoryTransactionDemarcation td = createTD()) {
      ComponentConfiguration config = getComponentConfigurationManager().getComponentConfiguration(id);
      
      WebHookInfo infoResult = createWebHookInfo(target, config, pServerType, pLocale, pFetchKey);
      
      td.setSuccess(true);
      
      return infoResult;
    }
  }

  //---------------------------------------- 
  // method: updateWebHookInfos
  //----------------------------------------

  /**
   * Update the configuration of multiple WebHooks.
   * @param pInfos array of WebHookInfos to update, which have either their URLs or a flag for resetting the secret key set for them
   */
  public void updateWebHookInfos(WebHookInfoWithUpdateFlags[] pInfos) throws KeyStoreException, ComponentConfigurationException,
                                                                             RepositoryException
  {
    // all updates share a single transaction
    try (RepositoryTransactionDemarcation td = createTD()) {
      // pInfos must not be null. Each updateWebHookInfo call opens its own demarcation while this
      // one is active. The first exception stops the loop before setSuccess, so later elements are
      // not processed.
      for (WebHookInfoWithUpdateFlags infoCur : pInfos) {
        updateWebHookInfo(infoCur);
      }
      
      td.setSuccess(true);
    }
  }
  
  //---------------------------------------- 
  // method: updateWebHookInfo
  //----------------------------------------

  /**
   * Update the configuration of a WebHook.
   * If no name is specified or no server type is specified,
   * throw an {@link IllegalArgumentException}.
   * If neither the URLs nor the reset flag are set, no update is performed.
   * If no WebHook with the name exists, throw an {@link IllegalArgumentException}.
   * @param pInfo WebHookInfos to update, which either its URLs or a flag for resetting the secret key set for it
   * @throws KeyStoreException if the keystore cannot be read because it does not exist
   */
  public void updateWebHookInfo(WebHookInfoWithUpdateFlags pInfo) throws KeyStoreException, ComponentConfigurationException,
                                                                 RepositoryException
  {
    // Validation runs before the nothing-to-update check, so an info with no flags set still fails
    // if its name or server type is null.
    if (pInfo.getName() == null) {
      throw new IllegalArgumentException("Name must be specified.");
    }
    if (pInfo.getServerType() == null) {
      throw new IllegalArgumentException("Server type must be specified.");
    }
    
    // With neither flag set, this returns before the target lookup, so an unknown name is not
    // reported in that case.
    if (!pInfo.isResetSecretKey() && !pInfo.isUpdateUrls()) {
      return;
    } // nothing to update
    
    WebHookTarget target = getWebHookManager().getWebHookTargetByName(pInfo.getName());
    
    if (target == null) {
      throw new IllegalArgumentException("No WebHookTarget named \"" + pInfo.getName() + "\" found.");
    }
    
    ComponentConfigurationIdentifier id;

    try (RepositoryTransactionDemarcation td = createTD()) {
      
      if (pInfo.isUpdateUrls()) {
        String[] urls = pInfo.getUrls();
        Map<String,String> mapValues = new HashMap<>();
        mapValues.put(WEB_HOOK_TARGET_URLS_PROPERTY_NAME, (urls != null ? StringUtils.joinStrings(urls, ',') : null));
                
        id = new ComponentConfigurationIdentifier();
        id.setTemplateName(WEB_HOOK_TARGET_CONFIGURATION_TEMPLATE_NAME);
        // Callers pass the external type, as returned in WebHookInfo, and it is mapped back to the
        // internal type; unmapped types pass through unchanged and are not checked against the
        // known types.
        id.setServerType(getInternalServerType(pInfo.getServerType()));
        id.setPath(target.getAbsoluteName());

        ComponentConfigurationManager cmpnConfigMgr = getComponentConfigurationManager();
        ComponentConfiguration config = cmpnConfigMgr.getComponentConfiguration(id);
        // A configuration is created when none exists for this path and server type; otherwise the
        // existing one is updated.
        if (config == null) {
          config = cmpnConfigMgr.create(id, WebHookTarget.class, null, mapValues);
        } else {
          cmpnConfigMgr.update(id, WebHookTarget.class, mapValues);
        }        
      }
        
      // The URL update runs first. A reset always generates a new key, even if one existed, and
      // returns it Base64-encoded in pInfo so the caller can pass it on. A key failure throws
      // before setSuccess.
      if (pInfo.isResetSecretKey()) {
          pInfo.setSecretKey(getSecretKeyForWebHook(target, true));
      }
      
      td.setSuccess(true);

    }
    
  }
  
  //----------------------------------------
  // method: createWebHookInfo
  //----------------------------------------
  
  /**
   * Create the WebHookInfo corresponding to a WebHookTarget and Component Configuration.
   * @param pTarget the WebHookTarget to use as the source of the info
   * @param pConfiguration the Component Configuration to use as the source of the info, can be null
   * @param pServerType the serverType of the info
   * @param pLocale the locale to use for getting the display name
   * @param pGetSecretKey whether the secret key should be fetched from the WebHookManager
   * @return WebHookInfo describing the WebHook configuration
   */
  WebHookInfo createWebHookInfo(final WebHookTarget pTarget, final ComponentConfiguration pConfiguration,
    String pServerType, final Locale pLocale, final boolean pGetSecretKey)
    throws KeyStoreException
  {
    WebHookInfo info = new WebHookInfo();
    
    // pServerType must be an internal server type; it is converted to the external type only for
    // the returned info.
    if (!mKnownServerTypesSet.contains(pServerType)) {
      throw new IllegalArgumentException("Uknown server type " + pServerType);
    }

    info.setName(pTarget.getServiceName());
    
    info.setDisplayName(pTarget.getDisplayNameForLocale(pLocale));
    
    // The info carries the external type, which updateWebHookInfo maps back through the reverse
    // map.
    info.setServerType(getExternalServerType(pServerType));
    
    if (pConfiguration != null) {

      PropertyConfiguration propConfig;

      propConfig = pConfiguration.getPropertyConfigurationByName(WEB_HOOK_TARGET_URLS_PROPERTY_NAME);
      if (propConfig != null) {
        // A value that trims to null leaves the URLs null, the same as having no configuration.
        String strUrls = StringUtils.trimToNull(propConfig.getPropertyValue());
        if (strUrls != null) {
          info.setUrls(StringUtils.splitStringAtCharacter(strUrls, ','));
        }
      }

    }


    if (pGetSecretKey) {
      info.setSecretKey(getSecretKeyForWebHook(pTarget, false));
    }
    
    return info;
  }

  /**
   * Get the Base 64 encoded secret key for a WebHookTarget.
   * @param pTarget the WebHookTarget
   * @param pRecreate true to create a new key
   * @return the encoded key, or null if none is available
   * @throws KeyStoreException if the keystore cannot be read because it does not exist
   */
  @SuppressWarnings("resource")
  protected String getSecretKeyForWebHook(final WebHookTarget pTarget, final boolean pRecreate) throws KeyStoreException
  {
    // FIXME: this is creating a dependency on the Impl. version
    if (!(getWebHookManager() instanceof WebHookManagerImpl)) {
      // Keys are available only through WebHookManagerImpl. With any other manager this logs a
      // warning and returns null instead of throwing, so infos carry no key.
      vlogWarning("Cannot get secret key because WebHookManager not instance of WebHookManagerImpl");
      return null;
    }
    
    WebHookManagerImpl manImpl = (WebHookManagerImpl)getWebHookManager();
    SecretKey key = manImpl.getSecretKeyForWebHookTarget(pTarget, pRecreate);
    
    if (key != null) {
      // The raw key bytes are Base64-encoded; this is the form WebHookInfo exposes as its secret
      // key.
      return Base64.encodeToString(key.getEncoded());
    } else {
      return null;
    }
  }
  
  //---------------------------------------- 
  // method: getPublishingWebHookInfos
  //----------------------------------------
  
  /**
   * Get configuration details for all publishing WebHooks.
   * @return array of the WebHookInfos
   * @throws RepositoryException if there is an error retrieving the web hook URL data from the repository
   * @throws KeyStoreException if the keystore cannot be read because it does not exist
   */
  public WebHookInfo[] getPublishingWebHookInfos()
    throws RepositoryException, KeyStoreException
  {
    // This returns an empty array unless "publishing" has been added to knownServerTypes, because
    // the default list holds only "production".
    return getWebHookInfosForServerType("publishing", null, true);
  }

  //---------------------------------------- 
  // method: getProductionWebHookInfos
  //----------------------------------------
  
  /** 
   * Get configuration details for all WebHooks in a production ATG server.
   * @return array of the WebHookInfos
   * @throws RepositoryException if there is an error retrieving the web hook URL data from the repository
   * @throws KeyStoreException if the keystore cannot be read because it does not exist
   */
  public WebHookInfo[] getProductionWebHookInfos()
    throws RepositoryException, KeyStoreException
  {
    return getWebHookInfosForServerType("production", null, true);
  }

  //---------------------------------------- 
  // method: getAllWebHookInfo
  //----------------------------------------
  
  /**
   * Get configuration details for all WebHooks for all known server types.
   * @param pLocale the locale to use for getting the display name
   * @param pGetSecretKeys whether the secret keys should be fetched
   * @return array of the WebHookInfos
   * @throws RepositoryException if there is an error retrieving the web hook URL data from the repository
   * @throws KeyStoreException if the keystore cannot be read because it does not exist
   */
  public WebHookInfo[] getAllWebHookInfos(final Locale pLocale, final boolean pGetSecretKeys)
    throws RepositoryException, KeyStoreException
  {
    String[] knownServerTypes = getKnownServerTypes();
    
    // A null array gives an empty result, consistent with the empty set that
    // setKnownServerTypes(null) builds.
    if (knownServerTypes == null) {
      return new WebHookInfo[] {};
    }
    
    List<WebHookInfo> result = new ArrayList<>();
    WebHookInfo[] infos;

    for (String strServerType : knownServerTypes) {
      
      // Each server type is read in its own transaction. Results are concatenated in
      // knownServerTypes order, with targets in the manager's order within each type.
      infos = getWebHookInfosForServerType(strServerType, pLocale, pGetSecretKeys);
      if (infos != null) {
        result.addAll(Arrays.asList(infos));
      }
    }
    
    return result.toArray(new WebHookInfo[] {});
  }

  //---------------------------------------- 
  // method: getPathToComponentConfiguration
  //----------------------------------------
  /**
   * Get the {@link ComponentConfiguration}s under the WebHook template for the specific server type,
   * indexed by path.
   * <P>
   * If it finds more than one {@link ComponentConfiguration} at the same path, it will only return
   * the last one, and log a warning.
   * </P>
   * @param pServerType the server type to use
   * @return map from component path to configuration
   * @throws RepositoryException if there is an error retrieving the configurations
   */
  Map<String, ComponentConfiguration> getPathToComponentConfiguration(String pServerType)
    throws RepositoryException
  {
    BeanUtils.notNull(pServerType, "pServerType");
    if (!mKnownServerTypesSet.contains(pServerType)) {
      throw new IllegalArgumentException("Uknown server type " + pServerType);
    }
    
    Map<String,ComponentConfiguration> result = new HashMap<>();
    
    ComponentConfigurationIdentifier id = new ComponentConfigurationIdentifier();
    id.setTemplateName(WEB_HOOK_TARGET_CONFIGURATION_TEMPLATE_NAME);
    
    id.setServerType(pServerType);

    ComponentConfiguration[] configs = getComponentConfigurationManager().
                                         getComponentConfigurations(id);
    
    // For duplicate paths the later configuration overwrites the earlier one, so which one wins
    // depends on the order the configuration manager returns them in.
    for (ComponentConfiguration config : configs) {
      if (null != result.get(config.getPath())) {
        vlogWarning("Found multiple configurations for path " + config.getPath());
      }
      result.put(config.getPath(), config);
    }
    
    return result;
  }

  //----------------------------------------
  // method: createTD
  //----------------------------------------
  
  RepositoryTransactionDemarcation createTD() throws RepositoryException
  {
    // Each call creates a new demarcation over the configuration manager's transaction manager.
    return new RepositoryTransactionDemarcation(getTransactionManager());
  }

  //----------------------------------------
  // method: getExternalServerType
  //----------------------------------------
  
  /**
   * Get the external server type -- storefront or admin -- corresponding to
   * an internal server type -- production or publishing.
   * @param pInternalServerType the internal server type
   * @return the external server type, or the internal server type if it cannot be found as a key
   */
  protected String getExternalServerType(String pInternalServerType)
  {
    String strExternal = getInternalToExternalServerType().get(pInternalServerType);
    // Unmapped types fall back to the input. Example: with {production=storefront}, "production"
    // gives "storefront" and "publishing" gives "publishing".
    return (strExternal != null ? strExternal : pInternalServerType);
  }
  
  //----------------------------------------
  // method: getInternalServerType
  //----------------------------------------
  
  /**
   * Get the internal server type -- production or publishing -- corresponding to
   * an external server type -- storefront or admin. This is the inverse function
   * of {@link #getExternalServerType(String)}.
   * @param pExternalServerType the external server type
   * @return the internal server type, or the external server type if it cannot be found as a key
   */
  protected String getInternalServerType(String pExternalServerType)
  {
    String strInternal = getExternalToInternalServerType().get(pExternalServerType);
    // Inverse lookup with the same fallback. Example: with {production=storefront}, "storefront"
    // gives "production" and "admin" gives "admin".
    return (strInternal != null ? strInternal : pExternalServerType);    
  }
  
  //----------------------------------------
  // method: isValidWebHookId
  //----------------------------------------
  
  /**
   * Check that the passed-in ID of a WebHook corresponds to a valid WebHook, e.g. corresponds to
   * a Service which is actually registered with the WebHookManager.
   * <P>
   * The WebHook does not currently have to be actually configured for it to be considered as valid.
   * </P>
   * @param pId WebHookInfo ID to check
   * @return true if the server type is known and a WebHookTarget with the name exists, false otherwise
   */
  public boolean isValidWebHookId(String pId)
  {
    if (pId == null) {
      return false;
    }
    
    try {
      WebHookInfo info = new WebHookInfo();
      
      // setId throws IllegalArgumentException when the ID has no separator; the catch below turns
      // that into false.
      info.setId(pId);

      // The server type from the ID is mapped from external to internal before the check, so
      // "storefront-EventService" is valid if "storefront" maps to a known server type.
      if (!mKnownServerTypesSet.contains(getInternalServerType(info.getServerType()))) {
        return false;
      }
      WebHookTarget target = getWebHookManager().getWebHookTargetByName(info.getName());
      
      return (target != null);  
    } catch (IllegalArgumentException exc) {
      // IDs that cannot be parsed yield false rather than an exception.
      return false;
    }
    
  }
  
}
