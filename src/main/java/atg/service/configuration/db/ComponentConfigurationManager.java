package atg.service.configuration.db;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryTransactionDemarcation;
import atg.repository.RepositoryView;
import atg.repository.SortDirectives;
import atg.service.configuration.db.config.ComponentTemplate;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;
import atg.vfs.zip.MoreVirtualFileUtils;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Servlet;
import javax.transaction.TransactionManager;

/**
 * Keeps component configurations in a repository: componentConfig items (path, serverType,
 * templateName, content, lastModified and their propertyConfigs) and propertyConfig items
 * (propertyName, propertyValue, operator, path). A configuration is for one server type, or
 * for all servers under serverTypeAll.
 */
public class ComponentConfigurationManager extends GenericService {

  //-------------------------------------
  // property: repository
  private Repository mRepository;

  /** @param pRepository the repository of the configurations */
  public void setRepository(Repository pRepository) { mRepository = pRepository; }
  /** @return the repository of the configurations */
  public Repository getRepository() { return mRepository; }

  //-------------------------------------
  // property: transactionManager
  private TransactionManager mTransactionManager;

  /** @param pTransactionManager the transaction manager repository work runs in */
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  /** @return the transaction manager repository work runs in */
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  //-------------------------------------
  // property: componentTemplates
  private ComponentTemplate[] mComponentTemplates;

  /** @param pComponentTemplates the templates configurations may follow */
  public void setComponentTemplates(ComponentTemplate[] pComponentTemplates) { mComponentTemplates = pComponentTemplates; }
  /** @return the templates configurations may follow */
  public ComponentTemplate[] getComponentTemplates() { return mComponentTemplates; }

  //-------------------------------------
  // property: localServerTypes
  private String[] mLocalServerTypes;

  /** @param pLocalServerTypes the server types of this server */
  public void setLocalServerTypes(String[] pLocalServerTypes) { mLocalServerTypes = pLocalServerTypes; }
  /** @return the server types of this server */
  public String[] getLocalServerTypes() { return mLocalServerTypes; }

  //-------------------------------------
  // property: serverTypeAll
  private String mServerTypeAll = "all";

  /** @param pServerTypeAll the server type of configurations that apply to every server */
  public void setServerTypeAll(String pServerTypeAll) { mServerTypeAll = pServerTypeAll; }
  /** @return the server type of configurations that apply to every server */
  public String getServerTypeAll() { return mServerTypeAll; }

  //-------------------------------------
  // property: configurationFolder
  private java.io.File mConfigurationFolder;

  /** @param pFolder the folder of the configuration path that holds the stored configurations as .properties files */
  public void setConfigurationFolder(java.io.File pFolder) { mConfigurationFolder = pFolder; }
  /** @return the folder of the configuration path that holds the stored configurations */
  public java.io.File getConfigurationFolder() { return mConfigurationFolder; }

  /** Writes the stored configurations to the configuration folder, if one is set. */
  @Override
  public void doStartService() {
    if (mConfigurationFolder == null)
      return;
    try {
      updateConfigurationFolder();
    }
    catch (IOException | RepositoryException exc) {
      if (isLoggingError())
        logError("Cannot write the stored configurations to " + mConfigurationFolder, exc);
    }
  }

  /**
   * Builds the file system of the stored configurations for this server's types (VfsCreator)
   * and brings the configuration folder, if one is set, in line with it: components
   * configured from then on see the stored settings.
   * @return the file system built
   * @exception IOException if the folder cannot be written
   * @exception RepositoryException if the configurations cannot be read
   */
  public VirtualFileSystem updateConfigurationFolder() throws IOException, RepositoryException {
    VirtualFileSystem vfs = new VfsCreator(this).createVirtualFileSystem();
    if (mConfigurationFolder != null) {
      mConfigurationFolder.mkdirs();
      MoreVirtualFileUtils.syncDirectory(vfs.getFile(VirtualPath.ROOT_PATH),
        new LocalFileSystem(mConfigurationFolder).getFile(VirtualPath.ROOT_PATH),
        new MoreVirtualFileUtils.SyncOptions(this));
    }
    return vfs;
  }

  /**
   * @param pName a template name
   * @return the template, or null
   */
  public ComponentTemplate getComponentTemplateByName(String pName) {
    if (mComponentTemplates != null && pName != null) {
      for (ComponentTemplate tmpl : mComponentTemplates) {
        if (pName.equals(tmpl.getName()))
          return tmpl;
      }
    }
    return null;
  }

  /**
   * @return the admin page that lists the stored configurations
   */
  @Override
  protected Servlet createAdminServlet() {
    return new ComponentConfigurationAdminServlet((ComponentConfigurationManager) reResolveThis(), getNucleus());
  }

  /**
   * Opens a transaction demarcation for repository work (REQUIRED).
   * @return the demarcation; close it after setSuccess
   * @exception RepositoryException if the transaction cannot begin
   */
  RepositoryTransactionDemarcation createTD() throws RepositoryException {
    return new RepositoryTransactionDemarcation(getTransactionManager());
  }

  //-------------------------------------
  // Queries

  /**
   * Finds component configurations.
   * @param pQuery the query on componentConfig items; null for all
   * @param pStart the first index
   * @param pCount how many, or -1 for all
   * @param pSort the order, or null
   * @return the configurations
   * @exception RepositoryException if the query fails
   */
  public ComponentConfiguration[] getComponentConfigurations(Query pQuery, int pStart, int pCount, SortDirectives pSort)
    throws RepositoryException
  {
    RepositoryItem[] items = query(ComponentConfiguration.ITEM_TYPE, pQuery, pStart, pCount, pSort);
    ComponentConfiguration[] result = new ComponentConfiguration[items == null ? 0 : items.length];
    for (int i = 0; i < result.length; i++)
      result[i] = new ComponentConfiguration(this, items[i]);
    return result;
  }

  /**
   * Finds the component configurations an identifier names.
   * @param pId the identifier; its null fields match anything
   * @return the configurations
   * @exception RepositoryException if the query fails
   */
  public ComponentConfiguration[] getComponentConfigurations(ComponentConfigurationIdentifier pId)
    throws RepositoryException
  {
    QueryBuilder qb = mRepository.getView(ComponentConfiguration.ITEM_TYPE).getQueryBuilder();
    List<Query> parts = new ArrayList<Query>();
    addEquals(qb, parts, ComponentConfiguration.PROPNAME_PATH, pId.getPath());
    addEquals(qb, parts, ComponentConfiguration.PROPNAME_SERVER_TYPE, pId.getServerType());
    addEquals(qb, parts, ComponentConfiguration.PROPNAME_TEMPLATE_NAME, pId.getTemplateName());
    Query query = parts.isEmpty() ? qb.createUnconstrainedQuery()
      : parts.size() == 1 ? parts.get(0) : qb.createAndQuery(parts.toArray(new Query[parts.size()]));
    return getComponentConfigurations(query, 0, -1, null);
  }

  /**
   * Finds the one component configuration an identifier names.
   * @param pId the identifier
   * @return the first configuration found, or null
   * @exception RepositoryException if the query fails
   */
  public ComponentConfiguration getComponentConfiguration(ComponentConfigurationIdentifier pId)
    throws RepositoryException
  {
    ComponentConfiguration[] configs = getComponentConfigurations(pId);
    if (configs.length > 1 && isLoggingWarning())
      logWarning("Found " + configs.length + " configurations for " + pId + "; using the first");
    return configs.length == 0 ? null : configs[0];
  }

  /**
   * Finds propertyConfig items.
   * @param pQuery the query; null for all
   * @param pStart the first index
   * @param pCount how many, or -1 for all
   * @param pSort the order, or null
   * @param pPropertyNames the properties the caller reads (all are loaded)
   * @return the items
   * @exception RepositoryException if the query fails
   */
  public RepositoryItem[] getPropertyConfigurationItems(Query pQuery, int pStart, int pCount, SortDirectives pSort,
                                                        String... pPropertyNames)
    throws RepositoryException
  {
    return query(PropertyConfiguration.ITEM_TYPE, pQuery, pStart, pCount, pSort);
  }

  /**
   * Returns the stored settings of a configuration by property name.
   * @param pConfig the configuration
   * @return operator and value of each property
   */
  public Map<String, OperatorAndValue> getValuesMap(ComponentConfiguration pConfig) {
    Map<String, OperatorAndValue> result = new LinkedHashMap<String, OperatorAndValue>();
    Set<PropertyConfiguration> props = pConfig.getPropertyConfigurations();
    if (props != null) {
      for (PropertyConfiguration prop : props)
        result.put(prop.getName(), new OperatorAndValue(prop.getOperator(), prop.getPropertyValue()));
    }
    return result;
  }

  //-------------------------------------
  // Changes

  /**
   * Stores a new component configuration with its property settings ("=" each).
   * @param pId the path, server type and template of the configuration
   * @param pComponentClass the class of the component; each setting must name one of its
   *   writable properties
   * @param pContent properties-file text stored with the configuration, or null
   * @param pValues the settings by property name
   * @return the new configuration
   * @exception RepositoryException if it cannot be stored
   */
  public ComponentConfiguration create(ComponentConfigurationIdentifier pId, Class pComponentClass,
                                       String pContent, Map<String, String> pValues)
    throws RepositoryException
  {
    checkProperties(pComponentClass, pValues);
    MutableRepository repo = (MutableRepository) mRepository;
    MutableRepositoryItem item = repo.createItem(ComponentConfiguration.ITEM_TYPE);
    item.setPropertyValue(ComponentConfiguration.PROPNAME_SERVER_TYPE, pId.getServerType());
    item.setPropertyValue(ComponentConfiguration.PROPNAME_TEMPLATE_NAME, pId.getTemplateName());
    item.setPropertyValue(ComponentConfiguration.PROPNAME_CONTENT, pContent);
    item.setPropertyValue(ComponentConfiguration.PROPNAME_LAST_MODIFIED, new Date());
    // starts with no property settings; setValues adds them
    item.setPropertyValue(ComponentConfiguration.PROPNAME_PROPERTY_CONFIGURATIONS, new HashSet<RepositoryItem>());
    RepositoryItem added = repo.addItem(item);
    ComponentConfiguration config = new ComponentConfiguration(this, added);
    config.setPath(pId.getPath());
    setValues(config, pValues);
    return config;
  }

  /**
   * Changes the property settings of a stored configuration; a null value removes a setting.
   * @param pId the configuration
   * @param pComponentClass the class of the component
   * @param pValues the settings by property name
   * @exception RepositoryException if there is no such configuration or it cannot be stored
   */
  public void update(ComponentConfigurationIdentifier pId, Class pComponentClass, Map<String, String> pValues)
    throws RepositoryException
  {
    checkProperties(pComponentClass, pValues);
    ComponentConfiguration config = getComponentConfiguration(pId);
    if (config == null)
      throw new RepositoryException("No component configuration for " + pId);
    setValues(config, pValues);
    config.setLastModified(new Date());
  }

  private void setValues(ComponentConfiguration pConfig, Map<String, String> pValues) throws RepositoryException {
    if (pValues == null)
      return;
    MutableRepository repo = (MutableRepository) mRepository;
    Set<PropertyConfiguration> props = pConfig.getPropertyConfigurations();
    for (Map.Entry<String, String> entry : pValues.entrySet()) {
      PropertyConfiguration existing = pConfig.getPropertyConfigurationByName(entry.getKey());
      if (entry.getValue() == null) {
        if (existing != null) {
          props.remove(existing);
          repo.removeItem(existing.getRepositoryItem().getRepositoryId(), PropertyConfiguration.ITEM_TYPE);
        }
      }
      else if (existing != null)
        existing.setPropertyValue(entry.getValue());
      else {
        MutableRepositoryItem item = repo.createItem(PropertyConfiguration.ITEM_TYPE);
        item.setPropertyValue(PropertyConfiguration.PROPNAME_NAME, entry.getKey());
        item.setPropertyValue(PropertyConfiguration.PROPNAME_VALUE, entry.getValue());
        item.setPropertyValue(PropertyConfiguration.PROPNAME_OPERATOR, "=");
        item.setPropertyValue(PropertyConfiguration.PROPNAME_PATH, pConfig.getPath());
        item.setPropertyValue(PropertyConfiguration.PROPNAME_COMPONENT_CONFIGURATION, pConfig.getRepositoryItem());
        RepositoryItem added = repo.addItem(item);
        props.add(new PropertyConfiguration(added, pConfig));
      }
    }
  }

  /** Checks that each setting names a writable property of the class. */
  private static void checkProperties(Class pComponentClass, Map<String, String> pValues) {
    if (pComponentClass == null || pValues == null)
      return;
    java.beans.PropertyDescriptor[] descs;
    try {
      descs = java.beans.Introspector.getBeanInfo(pComponentClass).getPropertyDescriptors();
    }
    catch (java.beans.IntrospectionException exc) {
      throw new IllegalArgumentException(exc);
    }
    for (String name : pValues.keySet()) {
      boolean found = false;
      for (java.beans.PropertyDescriptor desc : descs)
        found |= name.equals(desc.getName()) && desc.getWriteMethod() != null;
      if (!found)
        throw new IllegalArgumentException(pComponentClass.getName() + " has no writable property " + name);
    }
  }

  private RepositoryItem[] query(String pType, Query pQuery, int pStart, int pCount, SortDirectives pSort)
    throws RepositoryException
  {
    RepositoryView view = mRepository.getView(pType);
    Query query = pQuery != null ? pQuery : view.getQueryBuilder().createUnconstrainedQuery();
    int end = pCount < 0 ? -1 : pStart + pCount;
    return view.executeQuery(query, pStart, end, pSort);
  }

  private static void addEquals(QueryBuilder pBuilder, List<Query> pParts, String pProperty, String pValue)
    throws RepositoryException
  {
    if (pValue == null)
      return;
    pParts.add(pBuilder.createComparisonQuery(pBuilder.createPropertyQueryExpression(pProperty),
                                              pBuilder.createConstantQueryExpression(pValue),
                                              QueryBuilder.EQUALS));
  }
}
