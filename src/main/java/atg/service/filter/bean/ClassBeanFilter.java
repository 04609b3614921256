package atg.service.filter.bean;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.core.util.StringUtils;
import atg.nucleus.logging.ApplicationLogging;

import java.beans.IntrospectionException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Bean filter that selects its filter configuration based on the JavaBean class (in Java inheritance order).
 */
public class ClassBeanFilter extends ConfigurableBeanFilter {

  //-----------------------------------------------------------------------------------------------------------------
  // Public Methods 
  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Returns a bean filtered according to its configured bean filter and the filter id.
   * <br>
   * The algorithm is:
   * </br>
   * <ol>
   * <li> Search through the in-order class hierarchy for a matching bean filter; use the first match found.
   * <li> If the matching filter is default-include, include all JavaBean properties, applying the configured properties on top.
   * <li> Otherwise include only the configured, non-hidden properties.
   * <li> If no filter is found, return the target object itself.
   * </ol>
   * 
   * @param pTargetObject
   *          the bean upon which to operate
   * @param pFilterId
   *          the id of the bean filter to use; may be null
   * @param pBeanConfigs
   *          the global map of bean class names to filter configurations
   * @param pClassHierarchy
   *          the ordered list of classes in the <code>targetObject</code>'s hierarchy
   * @param pLog
   *          the current logging implementation
   * @return a mapping of property names to values, filtered appropriately, or the target object if no filter matched
   * @throws BeanFilterException
   *           if the bean cannot be introspected or a property value cannot be obtained
   */
  @SuppressWarnings("unchecked")
  static Object filterBean( Object pTargetObject,
                            String pFilterId,
                            Map<String, BeanConfiguration> pBeanConfigs,
                            List<Class> pClassHierarchy,
                            ApplicationLogging pLog )
    throws BeanFilterException {

    // The map is returned only when a filter matches. Its keys are the configured output names
    // (propName), not the names the values are read from.
    Map<String, Object> rtn = new HashMap<String, Object>( 20 );

    FilterConfiguration matchFilterConfig = null;

    // search through the class hierarchy for a match
    String className = null;
    // pClassHierarchy must be ordered most specific first, as ClassHierarchyCacheAdapter builds
    // it: the class, then its superclass and direct interfaces breadth-first. The first class
    // whose configuration yields a filter wins.
    for ( Iterator<Class> iter = pClassHierarchy.iterator(); iter.hasNext(); ) {
      // iterate over the class hierarchy, from most specific to least; pick the first one
      Class c = iter.next();
      className = c.getName();
      
      // Configurations are keyed by Class.getName(), so a nested class has to be registered under
      // its binary name, e.g. "a.Outer$Inner".
      BeanConfiguration beanConfig = pBeanConfigs.get( className );
      if ( beanConfig == null )
        continue;
      
      // If the class has a configuration but neither a filter with pFilterId nor a default filter,
      // this returns null and the search moves on to less specific classes.
      FilterConfiguration filterConfig = findFilterConfiguration( beanConfig.getFilters(),
                                                                  beanConfig.getDefaultFilter(),
                                                                  pFilterId);
      if ( filterConfig != null ) {
        matchFilterConfig = filterConfig;
        if ( pLog.isLoggingDebug() )
          pLog.logDebug( "Applying filter " + filterConfig.getId() + " from bean filter " + beanConfig.getName() + " for object of class " + className);
        // Stopping here means configurations of more general classes are never merged in; only the
        // single matched filter applies.
        break;
      }
    }

    if ( matchFilterConfig != null ) {
      if ( matchFilterConfig.isDefaultInclude() ) {
        // include all properties before looking at the configuration
        try {
          // Every property that the bean info reports is a candidate in default-include mode.
          // Introspection failures are rethrown below as BeanFilterException.
          DynamicBeanInfo beanInfo = DynamicBeans.getBeanInfo( pTargetObject );
          String[] propertyNames = beanInfo.getPropertyNames();
          // Entries are removed from this working copy as they are consumed, so the filter's
          // shared property map is left intact for later calls.
          Map<String, PropertyConfiguration> propertyConfigs = new HashMap<String, PropertyConfiguration>( matchFilterConfig.getProperties() );
          for ( int p = 0; p < propertyNames.length; ++p ) {
            String propertyName = propertyNames[p];
            // Removing the entry marks it handled. A configured but hidden property is consumed
            // here without being added, which is how hiding drops a property that default-include
            // would otherwise emit.
            PropertyConfiguration propConfig = propertyConfigs.remove( propertyName );
            if ( propConfig == null ) {
              // Unconfigured properties are copied under their own name, with no customizer and no
              // nested filter id.
              Object propValue = BeanFilterImpl.getPropertyValue( pTargetObject, propertyName, pLog );
              rtn.put( propertyName, propValue );
            } else if ( !propConfig.isHidden() ) {
              String propName = propConfig.getName();
              String targetName = propConfig.getTarget();
              // An empty or null target falls back to the property name. The value is read from
              // targetName but stored under propName, so output can rename a property.
              if ( StringUtils.isEmpty( targetName ) )
                targetName = propConfig.getName();
              String propCustomizerPath = propConfig.getPropertyCustomizer();
              Object propValue;
              // A configured customizer replaces the plain read; it receives the target name and
              // the property's attributes.
              if ( !StringUtils.isEmpty( propCustomizerPath ) ) {
                propValue = BeanFilterImpl.getPropertyCustomizerPropertyValue( pTargetObject,
                                                                               targetName,
                                                                               propCustomizerPath,
                                                                               propConfig.getAttributes(),
                                                                               pLog );
              } else {
                propValue = BeanFilterImpl.getSubPropertyValue( pTargetObject, targetName, pLog );
              }
              String filterId = propConfig.getFilterId();
              // A non-empty filter id wraps the value in a FilteredProperty with that id instead
              // of storing the raw value.
              if ( !StringUtils.isEmpty( filterId ) ) {
                FilteredProperty filteredProp = new FilteredProperty( filterId, propValue );
                rtn.put( propName, filteredProp );
              } else {
                rtn.put( propName, propValue );
              }
            }
          }
          // now check the remaining property configurations
          if ( ! propertyConfigs.isEmpty() ) {
            for ( PropertyConfiguration propConfig : propertyConfigs.values() ) {
              if ( ! propConfig.isHidden() )  {
                String propName = propConfig.getName();
                String targetName = propConfig.getTarget();
                if ( StringUtils.isEmpty( targetName ) )
                  targetName = propConfig.getName();
                String propCustomizerPath = propConfig.getPropertyCustomizer();
                Object propValue;
                if ( !StringUtils.isEmpty( propCustomizerPath ) ) {
                  propValue = BeanFilterImpl.getPropertyCustomizerPropertyValue( pTargetObject,
                                                                                 targetName,
                                                                                 propCustomizerPath,
                                                                                 propConfig.getAttributes(),
                                                                                 pLog );
                } else {
                  propValue = BeanFilterImpl.getSubPropertyValue( pTargetObject, targetName, pLog );
                }
                String filterId = propConfig.getFilterId();
                if ( !StringUtils.isEmpty( filterId ) ) {
                  FilteredProperty filteredProp = new FilteredProperty( filterId, propValue );
                  rtn.put( propName, filteredProp );
                } else {
                  rtn.put( propName, propValue );
                }
              }
            }
          }
        } catch ( IntrospectionException e ) {
          // A bean that cannot be introspected surfaces as a BeanFilterException, as the method
          // contract declares.
          throw new BeanFilterException( e );
        }
      } else {
        // just use the configuration and ignore all other properties
        Map<String, PropertyConfiguration> propConfigs = matchFilterConfig.getProperties();
        // Default-exclude mode emits only configured properties, in HashMap iteration order. An
        // empty configuration yields an empty map, not the target.
        for ( PropertyConfiguration propConfig : propConfigs.values() ) {
          // isHidden() returns a Boolean that is unboxed here, so each property configuration must
          // carry a non-null hidden flag.
          if ( ! propConfig.isHidden() ) {
            String propName = propConfig.getName();
            String targetName = propConfig.getTarget();
            if ( StringUtils.isEmpty( targetName ) )
              targetName = propName;
            String propCustomizerPath = propConfig.getPropertyCustomizer();
            Object propValue;
            if ( !StringUtils.isEmpty( propCustomizerPath ) ) {
              propValue = BeanFilterImpl.getPropertyCustomizerPropertyValue( pTargetObject,
                                                                             targetName,
                                                                             propCustomizerPath,
                                                                             propConfig.getAttributes(),
                                                                             pLog );
            } else {
              propValue = BeanFilterImpl.getSubPropertyValue( pTargetObject, targetName, pLog );
            }
            String filterId = propConfig.getFilterId();
            if ( ! StringUtils.isEmpty( filterId ) ) {
              FilteredProperty filteredProp = new FilteredProperty( filterId, propValue );
              rtn.put( propName, filteredProp );
            } else {
              rtn.put( propName, propValue );
            }
          }
        }
      }
    } else { // matchFilterConfig == null
      // Callers get back either a Map of filtered values or the unfiltered target itself, and must
      // handle both shapes.
      if ( pLog.isLoggingDebug() )
        pLog.logDebug( "No filter found for object of class '" + pTargetObject.getClass().getName() + "'." );
      // none found, just return the target object
      return pTargetObject;
    } // else matchFilterConfig == null

    return rtn;
  } // method filterBean

  //-----------------------------------------------------------------------------------------------------------------

  //-----------------------------------------------------------------------------------------------------------------
  // Inner Classes
  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Model for the bean filter configuration data.
   */
  static class BeanConfiguration {

    //-------------------------------------
    // Constants
    //-------------------------------------
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/ClassBeanFilter.java#4 $$Change: 1179550 $";
    /**
     * Derived from the CLASS_VERSION string's hash, so it changes whenever that string does.
     */
    public static final long serialVersionUID = CLASS_VERSION.hashCode();

    //-------------------------------------
    // Properties
    //-------------------------------------

    /**
     * Returns the name of this bean filter configuration.
     * 
     * @return the bean filter name
     */
    String getName() {
      return mName;
    } // method getName

    private String mName;

    //-------------------------------------

    /**
     * Returns the default filter.
     * 
     * @return the default filter
     */
    FilterConfiguration getDefaultFilter() {
      return mDefaultFilter;
    } // method getDefaultFilter

    /**
     * Sets the default filter.
     * 
     * @param pDefaultFilter
     *          the default filter
     */
    void setDefaultFilter( FilterConfiguration pDefaultFilter ) {
      mDefaultFilter = pDefaultFilter;
    } // method setDefaultFilter

    private FilterConfiguration mDefaultFilter;

    //-------------------------------------

    /**
     * Returns the map of FilterConfiguration objects.
     * 
     * @return the map of filter configurations
     */
    Map<String, FilterConfiguration> getFilters() {
      return mFilters;
    } // method getFilters

    private Map<String, FilterConfiguration> mFilters;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors 
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Instantiates a new bean configuration object.
     * 
     * @param pName
     *          the name
     * @param pDefaultFilter
     *          the default filter
     * @param pFilters
     *          the map of filter configurations; may be null
     */
    BeanConfiguration( String pName, FilterConfiguration pDefaultFilter, Map<String, FilterConfiguration> pFilters ) {
      mName = pName;
      // A null filter map becomes an empty one, so findFilterConfiguration can look up an id
      // without a null check and fall back to the default filter.
      mFilters = ( pFilters != null ? pFilters : new HashMap<String, FilterConfiguration>( 4 ) );
      mDefaultFilter = pDefaultFilter;
    } // constructor

    //-----------------------------------------------------------------------------------------------------------------

    //-------------------------------------
    // Object Overrides
    //-------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
      StringBuilder b = new StringBuilder();
      // The leading newline starts each bean on its own line. Filters and properties add "\n\t"
      // and "\n\t\t" to nest beneath it.
      b.append( "\nbean[" );
      b.append( "name=" );
      b.append( this.getName() );
      b.append( "," );
      b.append( "default-filter=" );
      b.append( this.getDefaultFilter() );
      b.append( "," );
      b.append( "filters=" );
      b.append( this.getFilters() );
      b.append( "]" );
      return b.toString();
    } // method toString

    //-------------------------------------
  } // class BeanConfiguration

} // class ClassBeanFilter
