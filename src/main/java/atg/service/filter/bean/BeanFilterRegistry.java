package atg.service.filter.bean;

import static atg.dms.patchbay.PatchBayManager.children;
import static atg.dms.patchbay.PatchBayManager.openDefinition;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryItem;
import atg.service.filter.bean.ConfigurableBeanFilter.FilterConfiguration;
import atg.service.filter.bean.ConfigurableBeanFilter.PropertyConfiguration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Filters objects for output. An object is filtered by the bean filter registered for its class
 * (or the nearest superclass or interface), else, for a repository item, by the configuration
 * of its repository and item descriptor, else, for a bean, by the configuration of its class.
 * Maps, collections and arrays are filtered element by element; simple values (strings,
 * numbers, booleans, dates, enums) pass unchanged. The values of a filtered object are filtered
 * in turn, down to maxNestingDepth levels; a FilteredProperty names the filter of its value.
 * <p>
 * The configuration comes from the XML files in definitionFiles:
 * <pre>
 * &lt;bean-filtering&gt;
 *   &lt;bean name="my.Order"&gt;
 *     &lt;filter id="summary" default="true" default-include="false"&gt;
 *       &lt;property name="id"/&gt;
 *       &lt;property name="total" target="priceInfo.amount" filter-id="short"/&gt;
 *       &lt;property name="secret" hidden="true"/&gt;
 *       &lt;property name="date" property-customizer="/my/DateCustomizer"&gt;
 *         &lt;attribute name="format" value="yyyy-MM-dd"/&gt;
 *       &lt;/property&gt;
 *     &lt;/filter&gt;
 *   &lt;/bean&gt;
 *   &lt;repository name="/my/Repository" aliases="/my/Alias"&gt;
 *     &lt;item-descriptor name="user"&gt; ... filters as above ... &lt;/item-descriptor&gt;
 *   &lt;/repository&gt;
 * &lt;/bean-filtering&gt;
 * </pre>
 * A filter with include-filter="otherId" also gets the properties of that filter of the same
 * bean or item descriptor that it does not configure itself.
 */
public class BeanFilterRegistry extends GenericService {

  /**
   * The key of an option of the filtering.
   */
  public interface FilterOptionKey {
  }

  /**
   * The options the registry itself reads.
   */
  public static enum StandardFilterOptionKey implements FilterOptionKey {
    /** An Integer limiting how deep nested values are filtered. */
    MaxNestingDepth
  }

  /** Depth used when neither the options nor the configuration set one. */
  static final int DEFAULT_MAX_NESTING_DEPTH = 10;

  //-------------------------------------
  // property: definitionFiles
  private String[] mDefinitionFiles;

  /**
   * Sets the configuration files: file names or class path resources.
   * @param pDefinitionFiles the files, later ones overriding earlier ones
   */
  public void setDefinitionFiles(String[] pDefinitionFiles) { mDefinitionFiles = pDefinitionFiles; }

  /** @return the configuration files */
  public String[] getDefinitionFiles() { return mDefinitionFiles; }

  //-------------------------------------
  // property: configuration
  private Configuration mConfiguration;

  /**
   * Sets the component that gives the default nesting depth.
   * @param pConfiguration the configuration
   */
  public void setConfiguration(Configuration pConfiguration) { mConfiguration = pConfiguration; }

  /** @return the component that gives the default nesting depth */
  public Configuration getConfiguration() { return mConfiguration; }

  //-------------------------------------
  // property: beanFilters
  private RegisterableBeanFilter[] mBeanFilters;

  /**
   * Sets filters that register themselves when the registry starts.
   * @param pBeanFilters the filters
   */
  public void setBeanFilters(RegisterableBeanFilter[] pBeanFilters) { mBeanFilters = pBeanFilters; }

  /** @return the filters that register themselves at start */
  public RegisterableBeanFilter[] getBeanFilters() { return mBeanFilters; }

  //-------------------------------------
  // property: classHierarchyCacheAdapter
  private ClassHierarchyCacheAdapter mClassHierarchyCacheAdapter = new ClassHierarchyCacheAdapter();

  /**
   * Sets the adapter that gives the ordered class hierarchy of a class.
   * @param pAdapter the adapter
   */
  public void setClassHierarchyCacheAdapter(ClassHierarchyCacheAdapter pAdapter) { mClassHierarchyCacheAdapter = pAdapter; }

  /** @return the adapter that gives the ordered class hierarchy of a class */
  public ClassHierarchyCacheAdapter getClassHierarchyCacheAdapter() { return mClassHierarchyCacheAdapter; }

  /** Registered filters by class. */
  private final Map<Class, BeanFilter> mRegisteredFilters = new ConcurrentHashMap<Class, BeanFilter>();
  /** Class hierarchies already computed. */
  private final Map<Class, List<Class>> mHierarchies = new ConcurrentHashMap<Class, List<Class>>();
  /** Bean configurations by class name. */
  private volatile Map<String, ClassBeanFilter.BeanConfiguration> mBeanConfigs =
    new HashMap<String, ClassBeanFilter.BeanConfiguration>();
  /** Repository configurations by repository path and alias. */
  private volatile Map<String, RepositoryItemBeanFilter.RepositoryConfiguration> mRepositoryConfigs =
    new HashMap<String, RepositoryItemBeanFilter.RepositoryConfiguration>();

  //-------------------------------------
  // Life cycle

  /**
   * Reads the configuration files and registers the configured filters.
   */
  @Override
  public void doStartService() throws ServiceException {
    try {
      if (mDefinitionFiles != null) {
        for (String file : mDefinitionFiles)
          loadDefinition(file);
      }
      if (mBeanFilters != null) {
        for (RegisterableBeanFilter filter : mBeanFilters)
          filter.register(this);
      }
    }
    catch (BeanFilterException exc) {
      throw new ServiceException(exc);
    }
  }

  //-------------------------------------
  // Registration

  /**
   * Registers a filter for a class and its subclasses.
   * @param pClass the class
   * @param pFilter the filter
   */
  public void registerFilter(Class pClass, BeanFilter pFilter) {
    mRegisteredFilters.put(pClass, pFilter);
  }

  /**
   * Unregisters the filter registered by a filter class, or for a class.
   * @param pClass the filter's class, or the class it was registered for
   * @return true if a filter was removed
   */
  public boolean unregisterFilter(Class pClass) {
    if (mRegisteredFilters.remove(pClass) != null)
      return true;
    boolean removed = false;
    for (Map.Entry<Class, BeanFilter> entry : mRegisteredFilters.entrySet()) {
      if (entry.getValue().getClass() == pClass)
        removed |= mRegisteredFilters.remove(entry.getKey()) != null;
    }
    return removed;
  }

  //-------------------------------------
  // Filtering

  /**
   * Filters an object and, to the nesting depth, the values in it.
   * @param pTarget the object
   * @param pFilterId the filter id; null for the default filters
   * @param pOptions options; may be null
   * @return the filtered object
   * @exception BeanFilterException if filtering fails
   */
  public Object applyFilter(Object pTarget, String pFilterId, Map<FilterOptionKey, ?> pOptions)
    throws BeanFilterException
  {
    return filter(pTarget, pFilterId, pOptions, 0, maxDepth(pOptions));
  }

  private int maxDepth(Map<FilterOptionKey, ?> pOptions) {
    Object opt = pOptions == null ? null : pOptions.get(StandardFilterOptionKey.MaxNestingDepth);
    if (opt instanceof Number)
      return ((Number) opt).intValue();
    if (mConfiguration != null && mConfiguration.getDefaultMaxNestingDepth() >= 0)
      return mConfiguration.getDefaultMaxNestingDepth();
    return DEFAULT_MAX_NESTING_DEPTH;
  }

  private Object filter(Object pTarget, String pFilterId, Map<FilterOptionKey, ?> pOptions,
                        int pDepth, int pMaxDepth)
    throws BeanFilterException
  {
    if (pTarget instanceof FilteredProperty) {
      FilteredProperty prop = (FilteredProperty) pTarget;
      return filter(prop.getPropertyValue(), prop.getFilterId(), pOptions, pDepth, pMaxDepth);
    }
    if (pTarget == null || isSimple(pTarget))
      return pTarget;
    if (pDepth > pMaxDepth) {
      if (isLoggingDebug())
        logDebug("Nesting depth " + pMaxDepth + " reached; leaving out " + pTarget.getClass().getName());
      return null;
    }
    Object result;
    BeanFilter registered = findRegisteredFilter(pTarget.getClass());
    if (registered != null)
      result = registered.applyFilter(pTarget, pFilterId, pOptions);
    else if (pTarget instanceof Map || pTarget instanceof Collection || pTarget.getClass().isArray())
      result = pTarget;
    else if (pTarget instanceof RepositoryItem)
      result = RepositoryItemBeanFilter.filterRepositoryItem((RepositoryItem) pTarget, pFilterId, mRepositoryConfigs, this);
    else
      result = ClassBeanFilter.filterBean(pTarget, pFilterId, mBeanConfigs, getHierarchy(pTarget.getClass()), this);

    if (result == pTarget && !(result instanceof Map || result instanceof Collection || result.getClass().isArray()))
      return result; // nothing matched: the object passes unchanged
    return filterContents(result, pOptions, pDepth, pMaxDepth);
  }

  /** Filters the values of a map, collection or array one level deeper. */
  private Object filterContents(Object pResult, Map<FilterOptionKey, ?> pOptions, int pDepth, int pMaxDepth)
    throws BeanFilterException
  {
    if (pResult instanceof Map) {
      Map<Object, Object> out = new LinkedHashMap<Object, Object>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) pResult).entrySet())
        out.put(entry.getKey(), filter(entry.getValue(), null, pOptions, pDepth + 1, pMaxDepth));
      return out;
    }
    if (pResult instanceof Collection) {
      List<Object> out = new ArrayList<Object>();
      for (Object value : (Collection<?>) pResult)
        out.add(filter(value, null, pOptions, pDepth + 1, pMaxDepth));
      return out;
    }
    if (pResult != null && pResult.getClass().isArray() && !pResult.getClass().getComponentType().isPrimitive()) {
      List<Object> out = new ArrayList<Object>();
      for (Object value : (Object[]) pResult)
        out.add(filter(value, null, pOptions, pDepth + 1, pMaxDepth));
      return out;
    }
    return pResult;
  }

  static boolean isSimple(Object pValue) {
    return pValue instanceof CharSequence || pValue instanceof Number || pValue instanceof Boolean
      || pValue instanceof Character || pValue instanceof Date || pValue instanceof Enum
      || pValue instanceof Class || pValue.getClass().isPrimitive()
      || (pValue.getClass().isArray() && pValue.getClass().getComponentType().isPrimitive());
  }

  private BeanFilter findRegisteredFilter(Class pClass) throws BeanFilterException {
    if (mRegisteredFilters.isEmpty())
      return null;
    for (Class c : getHierarchy(pClass)) {
      BeanFilter filter = mRegisteredFilters.get(c);
      if (filter != null)
        return filter;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private List<Class> getHierarchy(Class pClass) throws BeanFilterException {
    List<Class> hierarchy = mHierarchies.get(pClass);
    if (hierarchy == null) {
      try {
        hierarchy = (List<Class>) mClassHierarchyCacheAdapter.getCacheElement(pClass);
      }
      catch (Exception exc) {
        throw new BeanFilterException(exc);
      }
      mHierarchies.put(pClass, hierarchy);
    }
    return hierarchy;
  }

  //-------------------------------------
  // Configuration

  /**
   * Reads a configuration file, adding its beans and repositories to those known.
   * @param pDefinition a file name or class path resource
   * @exception BeanFilterException if it cannot be read
   */
  public synchronized void loadDefinition(String pDefinition) throws BeanFilterException {
    InputStream in = null;
    try {
      in = openDefinition(pDefinition);
      if (in == null)
        throw new BeanFilterException("Bean filter definition " + pDefinition + " not found");
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      Map<String, ClassBeanFilter.BeanConfiguration> beans = new HashMap<String, ClassBeanFilter.BeanConfiguration>(mBeanConfigs);
      for (Element bean : children(root, "bean")) {
        FilterConfiguration[] defaultFilter = new FilterConfiguration[1];
        Map<String, FilterConfiguration> filters = readFilters(bean, defaultFilter);
        String name = bean.getAttribute("name");
        beans.put(name, new ClassBeanFilter.BeanConfiguration(name, defaultFilter[0], filters));
      }
      Map<String, RepositoryItemBeanFilter.RepositoryConfiguration> repositories =
        new HashMap<String, RepositoryItemBeanFilter.RepositoryConfiguration>(mRepositoryConfigs);
      for (Element rep : children(root, "repository")) {
        Map<String, RepositoryItemBeanFilter.ItemDescriptorConfiguration> descs =
          new HashMap<String, RepositoryItemBeanFilter.ItemDescriptorConfiguration>();
        for (Element desc : children(rep, "item-descriptor")) {
          FilterConfiguration[] defaultFilter = new FilterConfiguration[1];
          Map<String, FilterConfiguration> filters = readFilters(desc, defaultFilter);
          String name = desc.getAttribute("name");
          descs.put(name, new RepositoryItemBeanFilter.ItemDescriptorConfiguration(name, defaultFilter[0], filters));
        }
        Set<String> aliases = new HashSet<String>();
        for (String alias : rep.getAttribute("aliases").split(",")) {
          if (alias.trim().length() > 0)
            aliases.add(alias.trim());
        }
        RepositoryItemBeanFilter.RepositoryConfiguration config =
          new RepositoryItemBeanFilter.RepositoryConfiguration(rep.getAttribute("name"), descs, aliases);
        repositories.put(config.getName(), config);
        for (String alias : aliases)
          repositories.put(alias, config);
      }
      mBeanConfigs = beans;
      mRepositoryConfigs = repositories;
    }
    catch (BeanFilterException exc) {
      throw exc;
    }
    catch (Exception exc) {
      throw new BeanFilterException("Cannot read bean filter definition " + pDefinition, exc);
    }
    finally {
      if (in != null) {
        try { in.close(); } catch (Exception exc) { }
      }
    }
  }

  private Map<String, FilterConfiguration> readFilters(Element pParent, FilterConfiguration[] pDefault) {
    Map<String, FilterConfiguration> filters = new HashMap<String, FilterConfiguration>();
    for (Element filterElem : children(pParent, "filter")) {
      List<PropertyConfiguration> props = new ArrayList<PropertyConfiguration>();
      for (Element propElem : children(filterElem, "property")) {
        Map<String, String> attrs = new HashMap<String, String>();
        for (Element attr : children(propElem, "attribute"))
          attrs.put(attr.getAttribute("name"), attr.getAttribute("value"));
        props.add(new PropertyConfiguration(propElem.getAttribute("name"),
                                            emptyToNull(propElem.getAttribute("filter-id")),
                                            emptyToNull(propElem.getAttribute("target")),
                                            emptyToNull(propElem.getAttribute("property-customizer")),
                                            Boolean.valueOf("true".equalsIgnoreCase(propElem.getAttribute("hidden"))),
                                            attrs));
      }
      FilterConfiguration filter = new FilterConfiguration(filterElem.getAttribute("id"),
                                                           emptyToNull(filterElem.getAttribute("include-filter")),
                                                           "true".equalsIgnoreCase(filterElem.getAttribute("default-include")),
                                                           props);
      filters.put(filter.getId(), filter);
      if (pDefault[0] == null || "true".equalsIgnoreCase(filterElem.getAttribute("default")))
        pDefault[0] = filter;
    }
    // merge the properties of included filters
    for (FilterConfiguration filter : filters.values()) {
      Set<String> seen = new HashSet<String>();
      FilterConfiguration included = filter;
      while (included.getIncludeFilter() != null && seen.add(included.getId())) {
        included = filters.get(included.getIncludeFilter());
        if (included == null)
          break;
        for (Map.Entry<String, PropertyConfiguration> entry : included.getProperties().entrySet()) {
          if (!filter.getProperties().containsKey(entry.getKey()))
            filter.getProperties().put(entry.getKey(), entry.getValue());
        }
      }
    }
    return filters;
  }

  private static String emptyToNull(String pValue) {
    return pValue == null || pValue.length() == 0 ? null : pValue;
  }
}
