/*
 * Turns a repository item into a map of bean properties shaped by per-repository,
 * per-item-descriptor filter configuration, or hands the item back unchanged when no configuration
 * applies. filterRepositoryItem finds the repository configuration by the repository's absolute
 * Nucleus name. It then walks the item's descriptor and its super-type descriptors from most
 * specific upward, taking the first one whose configuration yields a filter through
 * findFilterConfiguration. The chosen filter either starts from every introspected property and
 * overlays the configured ones, or emits only the configured ones. ItemDescriptorConfiguration and
 * RepositoryConfiguration are the nested holders that carry this configuration into the lookup.
 */
package atg.service.filter.bean;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.version.CurrentVersionItem;
import atg.adapter.version.VersionItemDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/****************************************************************************************************
 * 
 * Provides the ability to customize the bean representation of a repository item. Filters
 * configured per repository and item descriptor can add, hide and rename properties, and modify
 * the values returned by repository item properties.
 ****************************************************************************************************/
public class RepositoryItemBeanFilter 
  extends ConfigurableBeanFilter 
{
  
  /*===============================================================================================
   * CLASS OPERATIONS
   *===============================================================================================*/
  
  /*===============================================================================================
   * filterRepositoryItem
   *===============================================================================================*/
  static Object filterRepositoryItem (RepositoryItem pTargetItem, String pFilterId, 
    Map<String, RepositoryConfiguration> pRepositoryConfigs, ApplicationLogging pLog)
  throws BeanFilterException
  {
    // Result map keyed by output property name; a later put under the same name overwrites an
    // earlier one.
    Map<String, Object> rtn = new HashMap<String, Object>(20);
    FilterConfiguration matchFilterConfig = null;
    
    // The repository is cast to GenericService to obtain its absolute Nucleus path, which is the
    // key into pRepositoryConfigs, so the repository must be a GenericService.
    String repositoryPath = ((GenericService)pTargetItem.getRepository()).getAbsoluteName();
    RepositoryConfiguration repConfig = pRepositoryConfigs.get(repositoryPath);
    
    // If no configuration exists for the repository, return target item as property value
    if (repConfig == null) {
      if (pLog.isLoggingDebug()) {
        pLog.logDebug("No bean configurations are defined for repository " + repositoryPath);
      }
      return pTargetItem;
    }
    
    String itemDescName = null;
    List<RepositoryItemDescriptor> targetItemDescriptors = null;
    try {
      // The list runs from the item's own descriptor up through its super-types, so a subtype's
      // configuration is consulted before any parent's.
      targetItemDescriptors = getItemDescriptorHierarchy(pTargetItem);
    } catch (RepositoryException e) {
      if (pLog.isLoggingError()) {
        pLog.logError(e);
      }
      // A failure resolving descriptors is logged when error logging is on and rethrown wrapped,
      // so callers only ever see BeanFilterException.
      throw new BeanFilterException(e);
    }
    for (RepositoryItemDescriptor itemDesc : targetItemDescriptors) {
      itemDescName = itemDesc.getItemDescriptorName();
      ItemDescriptorConfiguration itemConfig = repConfig.getItemDescriptors().get(itemDescName);
      // Descriptors without configuration are skipped; an item of subtype B of A with only A
      // configured falls through to A's filter.
      if (itemConfig == null) continue;
      FilterConfiguration filterConfig = 
        findFilterConfiguration(itemConfig.getFilters(), itemConfig.getDefaultFilter(), pFilterId);
      // findFilterConfiguration returns null only when the requested id is unmatched and the
      // descriptor has no default filter, in which case the search moves on to the super-type.
      if (filterConfig != null) {
        matchFilterConfig = filterConfig;
        if (pLog.isLoggingDebug()) {
          pLog.logDebug("Applying filter " + filterConfig.getId() + " for item descriptor filter "
            + itemConfig.getName() + " in repository " + repositoryPath);
        }
        // Stop at the first hit: a subtype's default filter wins even if a super-type defines a
        // filter with exactly the requested id.
        break;
      }
    }
    // If a filter has been found, use it to filter the item property values
    if (matchFilterConfig != null) {
      
      // If the filter is additive, iterate over the item properties and add them to the result,
      // overwriting those that have been explicitly configured. A copy of the configured
      // properties is used, since each handled property is removed from it. When finished, see if
      // there are any remaining properties and add them as well
      if (matchFilterConfig.isDefaultInclude()) {
        try {
          // Introspection lists every property the item exposes, which is the base set for an
          // additive filter.
          DynamicBeanInfo beanInfo = DynamicBeans.getBeanInfo(pTargetItem);
          String[] propertyNames = beanInfo.getPropertyNames();
          // Copied so the removals below leave the shared filter configuration untouched; whatever
          // remains after the loop is a configured property with no same-named item property.
          Map<String, PropertyConfiguration> propertyConfigs = 
            new HashMap<String, PropertyConfiguration>(matchFilterConfig.getProperties());
          for (String propertyName : propertyNames) {
            // Removing marks the configured property as handled; the lookup matches the item
            // property name against the configuration map's keys, while the output key comes from
            // propConfig.getName().
            PropertyConfiguration propConfig = propertyConfigs.remove(propertyName);

            // If property has not been explicitly configured, create a property
            // with the original property name and repository item property value
            if (propConfig == null) {
              // Unconfigured properties keep their original name and plain value.
              Object propValue = BeanFilterImpl.getPropertyValue(pTargetItem, propertyName, pLog);
              rtn.put(propertyName, propValue);

              // Otherwise, the property has been explicitly configured
            } else {
              // A hidden configured property is dropped entirely: because it was removed above, it
              // is neither output under its own name nor revisited in the remaining-properties
              // pass.
              if (!propConfig.isHidden()) {
                String propName = propConfig.getName();
                String targetName = propConfig.getTarget();
                // Without an explicit target the value is read from the property named like the
                // output; with name=title and target=displayName, the value of displayName is
                // stored under title.
                if (StringUtils.isEmpty(targetName)) targetName = propConfig.getName();
                String propCustomizerPath = propConfig.getPropertyCustomizer();
                Object propValue = null;
                // A configured customizer path takes precedence over a direct read; the customizer
                // receives the target name and the property's attributes.
                if (!StringUtils.isEmpty(propCustomizerPath)) {
                  propValue =
                    BeanFilterImpl.getPropertyCustomizerPropertyValue(pTargetItem, targetName, 
                      propCustomizerPath, propConfig.getAttributes(), pLog);
                } else {
                  propValue = BeanFilterImpl.getSubPropertyValue(pTargetItem, targetName, pLog);
                }
                String filterId = propConfig.getFilterId();
                // A non-empty filter id wraps the value in a FilteredProperty that pairs it with
                // that id, instead of storing the raw value.
                if (!StringUtils.isEmpty(filterId)) {
                  FilteredProperty filteredProp = new FilteredProperty(filterId, propValue);
                  rtn.put(propName, filteredProp);
                } else {
                  rtn.put(propName, propValue);
                }
              }
            }
          }

          // If there are remaining properties, add them to the result
          if (!propertyConfigs.isEmpty()) {
            // These configured properties had no same-named item property; each is built the same
            // way as a configured property in the loop above.
            for (PropertyConfiguration propConfig : propertyConfigs.values()) {
              if (!propConfig.isHidden()) {
                String propName = propConfig.getName();
                String targetName = propConfig.getTarget();
                if (StringUtils.isEmpty(targetName)) targetName = propConfig.getName();
                String propCustomizerPath = propConfig.getPropertyCustomizer();
                Object propValue = null;
                if (!StringUtils.isEmpty(propCustomizerPath)) {
                  propValue =
                    BeanFilterImpl.getPropertyCustomizerPropertyValue(pTargetItem, targetName, 
                      propCustomizerPath, propConfig.getAttributes(), pLog);
                } else {
                  propValue = BeanFilterImpl.getSubPropertyValue(pTargetItem, targetName, pLog);
                }
                String filterId = propConfig.getFilterId();
                if (!StringUtils.isEmpty(filterId)) {
                  FilteredProperty filteredProp = new FilteredProperty(filterId, propValue);
                  rtn.put(propName, filteredProp);
                } else {
                  rtn.put(propName, propValue);
                }
              }
            }
          }
        } catch (IntrospectionException e) {
          // An introspection failure aborts the whole conversion, and any partial entries already
          // in rtn are discarded.
          throw new BeanFilterException(e);
        }

        // If the filter is not additive, exclusively iterate over the properties that have been
        // explicitly configured and add them to the result
      } else {
        // Non-additive mode: only configured, non-hidden properties appear, so a filter with no
        // properties yields an empty map.
        Collection<PropertyConfiguration> propConfigs = matchFilterConfig.getProperties().values();
        for (PropertyConfiguration propConfig : propConfigs) {
          if (!propConfig.isHidden()) {
            String propName = propConfig.getName();
            String targetName = propConfig.getTarget();
            if (StringUtils.isEmpty(targetName)) targetName = propConfig.getName();
            String propCustomizerPath = propConfig.getPropertyCustomizer();
            Object propValue = null;
            if (!StringUtils.isEmpty(propCustomizerPath)) {
              propValue =
                BeanFilterImpl.getPropertyCustomizerPropertyValue(pTargetItem, targetName, 
                  propCustomizerPath, propConfig.getAttributes(), pLog);
            } else {
              propValue = BeanFilterImpl.getSubPropertyValue(pTargetItem, targetName, pLog);
            }
            String filterId = propConfig.getFilterId();
            if (!StringUtils.isEmpty(filterId)) {
              FilteredProperty filteredProp = new FilteredProperty(filterId, propValue);
              rtn.put(propName, filteredProp);
            } else {
              rtn.put(propName, propValue);
            }
          }
        }
      }
      // Once a filter has matched, the map replaces the item in the result, even if it ended up
      // empty.
      return rtn;
    }
    
    // Reached when the repository is configured but no descriptor in the hierarchy produced a
    // filter; the item is returned unchanged, as in the unconfigured-repository case.
    if (pLog.isLoggingDebug()) {
      try {
        pLog.logDebug("No filter found for item descriptor '" 
          + pTargetItem.getItemDescriptor().getItemDescriptorName() 
          + "' in repository '" + repositoryPath + "'.");
      } catch (RepositoryException e) {
        // Ignored; the item descriptor has already been resolved above
      }
    }
    return pTargetItem;
  }
  
  /*-----------------------------------------------------------------------------------------------
   * findFilterConfiguration 
   *-----------------------------------------------------------------------------------------------*/
  protected static FilterConfiguration 
    findFilterConfiguration (Map<String, FilterConfiguration> pFilterConfigs, 
      FilterConfiguration pDefaultFilter, String pFilterId)
  {
    FilterConfiguration filterConfig = null;
    // A null id skips the named lookup and goes straight to the default.
    if (pFilterId != null) {
      filterConfig = pFilterConfigs.get(pFilterId);
    }
    // Falls back to the default filter, which may itself be null; with filters {summary} and
    // default detail, id "full" yields detail and id "summary" yields summary.
    if (filterConfig == null) filterConfig = pDefaultFilter;
    return filterConfig;
  }
  
  /*-----------------------------------------------------------------------------------------------
   * getItemDescriptorHierarchy
   *-----------------------------------------------------------------------------------------------*/
  protected static List<RepositoryItemDescriptor> getItemDescriptorHierarchy (RepositoryItem pItem)
    throws RepositoryException
  {
    // Element 0 is always the item's own descriptor, whatever the item's class.
    List<RepositoryItemDescriptor> rtnList = new ArrayList<RepositoryItemDescriptor>(3);
    rtnList.add(pItem.getItemDescriptor());
    // Only GSA and current-version items are walked for super-types; any other item yields a
    // one-element list.
    if (!(pItem instanceof GSAItem) && !(pItem instanceof CurrentVersionItem)) return rtnList;
    GSAItemDescriptor parent = null;
    if (pItem instanceof GSAItem) {
      parent = (GSAItemDescriptor)((GSAItem)pItem).getItemDescriptor();
      // The list already holds this descriptor, so the walk starts from its super-type to avoid a
      // duplicate entry.
      parent = parent.getSuperTypeDescriptor();
    } else {
      CurrentVersionItem cvItem = (CurrentVersionItem)pItem;
      VersionItemDescriptor versionItemDesc = (VersionItemDescriptor)cvItem.getItemDescriptor();
      // The current-version item's descriptor is cast to VersionItemDescriptor, whose super-type
      // is a GSAItemDescriptor that continues the same walk.
      parent = versionItemDesc.getSuperTypeDescriptor();
    }
    // The walk ends at the root descriptor, whose super-type is null; for C extends B extends A,
    // the list is [C, B, A].
    while (parent != null) {
      rtnList.add(parent);
      parent = parent.getSuperTypeDescriptor();
    }
    return rtnList;
  }

  /*===============================================================================================
   * SUBCLASSES
   *===============================================================================================*/
  
  /****************************************************************************************************
   * 
   * Provides configuration for a single item descriptor.
   ****************************************************************************************************/
  static class 
    ItemDescriptorConfiguration
  {
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/RepositoryItemBeanFilter.java#4 $$Change: 1179550 $";
    /**
     * Derived from the version string's hash, so it changes whenever that string changes.
     */
    public static final long serialVersionUID = CLASS_VERSION.hashCode();
    
    
    /*=============================================================================================
     * MEMBERS
     *=============================================================================================*/
    
    /*-----------------------------------------------------------------------------------------------
     * mName
     *-----------------------------------------------------------------------------------------------*/
    private String mName;
    /**
     * Used in the debug message logged when this descriptor's filter is applied.
     */
    String getName () { return mName; }
    
    /*-----------------------------------------------------------------------------------------------
     * mDefaultFilter
     *-----------------------------------------------------------------------------------------------*/
    private FilterConfiguration mDefaultFilter;
    FilterConfiguration getDefaultFilter () { return mDefaultFilter; }
    
    /*-----------------------------------------------------------------------------------------------
     * mFilters
     *-----------------------------------------------------------------------------------------------*/
    private Map<String, FilterConfiguration> mFilters;
    /**
     * Named filters keyed by filter id, which findFilterConfiguration queries before falling back
     * to the default.
     */
    Map<String, FilterConfiguration> getFilters () { return mFilters; }
    
    /*=============================================================================================
     * OPERATIONS
     *=============================================================================================*/
    
    /*-----------------------------------------------------------------------------------------------
     * constructor 
     *-----------------------------------------------------------------------------------------------*/
    public ItemDescriptorConfiguration (String pName, FilterConfiguration pDefaultFilter, 
      Map<String, FilterConfiguration> pFilters)
    {
      mName = pName;
      // A null filter map becomes an empty one so findFilterConfiguration can call get without a
      // null check; the default filter may stay null.
      mFilters = pFilters != null ? pFilters : new HashMap<String, FilterConfiguration>(4);
      mDefaultFilter = pDefaultFilter;
    }
    
    /*-----------------------------------------------------------------------------------------------
     * toString
     *-----------------------------------------------------------------------------------------------*/
    public String toString () {
      StringBuilder b = new StringBuilder();
      // The leading newline and tab indent each descriptor beneath its repository when a
      // RepositoryConfiguration prints its descriptor map.
      b.append("\n\titem-descriptor[");
      b.append("name=").append(getName()).append(",");
      b.append("default-filter=").append(getDefaultFilter()).append(",");
      b.append("filters=").append(getFilters());
      b.append("]");
      return b.toString();
    }

  }
  
  /****************************************************************************************************
   * 
   * Provides configuration data for a single repository.
   ****************************************************************************************************/
  static class 
    RepositoryConfiguration
  {
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/RepositoryItemBeanFilter.java#4 $$Change: 1179550 $";
    /**
     * Derived from the version string's hash, so it changes whenever that string changes.
     */
    public static final long serialVersionUID = CLASS_VERSION.hashCode();


    /*=============================================================================================
     * MEMBERS
     *=============================================================================================*/

    /*-----------------------------------------------------------------------------------------------
     * mName
     *-----------------------------------------------------------------------------------------------*/
    private String mName;
    public String getName () { return mName; } 
    public void setName (String pName) { mName = pName; }

    /*-----------------------------------------------------------------------------------------------
     * mAliases
     *-----------------------------------------------------------------------------------------------*/
    private Set<String> mAliases;
    public Set<String> getAliases () { return mAliases; } 
    public void setAliases (Set<String> pAliases) { mAliases = pAliases; }

    /*-----------------------------------------------------------------------------------------------
     * mItemDescriptors
     *-----------------------------------------------------------------------------------------------*/
    private Map<String, ItemDescriptorConfiguration> mItemDescriptors;
    /**
     * Keyed by item descriptor name; filterRepositoryItem calls get on it directly, so it must be
     * non-null whenever the repository is configured.
     */
    public Map<String, ItemDescriptorConfiguration> getItemDescriptors () { return mItemDescriptors; } 
    public void setItemDescriptors (Map<String, ItemDescriptorConfiguration> pItemDescriptors) { mItemDescriptors = pItemDescriptors; }

    /*=============================================================================================
     * OPERATIONS
     *=============================================================================================*/

    /*-----------------------------------------------------------------------------------------------
     * constructor
     *-----------------------------------------------------------------------------------------------*/
    public RepositoryConfiguration (String pName, 
      Map<String, ItemDescriptorConfiguration> pItemDescriptors, Set<String> pAliases)
    {
      mName = pName;
      // Unlike ItemDescriptorConfiguration, this stores a null map as given rather than
      // substituting an empty one.
      mItemDescriptors = pItemDescriptors;
      mAliases = pAliases;
    }

    /*-----------------------------------------------------------------------------------------------
     * toString
     *-----------------------------------------------------------------------------------------------*/
    public String toString () {
      StringBuilder b = new StringBuilder();
      // The leading newline starts each repository on its own line when several configurations are
      // printed together.
      b.append("\nrepository[");
      b.append("name=").append(getName()).append(",");
      b.append("aliases=").append(getAliases()).append(",");
      b.append("itemDescriptors=").append(getItemDescriptors());
      b.append("]");
      return b.toString();
    }
  }
}
