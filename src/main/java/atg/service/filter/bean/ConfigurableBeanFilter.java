package atg.service.filter.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for configurable bean filters.
 */
public class ConfigurableBeanFilter {

  //-----------------------------------------------------------------------------------------------------------------
  // Public Methods
  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Convenience method for subclasses.
   * 
   * @param pFilterConfigs
   *          the map of filter configuration objects (keyed on filter id)
   * @param pDefaultFilter
   *          the filter configuration to use if none matches the id
   * @param pFilterId
   *          id of the filter configuration to find; may be null
   * @return the matching filter configuration, or the default filter
   */
  protected static FilterConfiguration findFilterConfiguration( Map<String, FilterConfiguration> pFilterConfigs,
                                                                FilterConfiguration pDefaultFilter,
                                                                String pFilterId ) {
    // A null id skips the map lookup entirely. pFilterConfigs must be non-null whenever pFilterId
    // is non-null.
    FilterConfiguration filterConfig = null;
    if ( pFilterId != null )
      filterConfig = pFilterConfigs.get( pFilterId );
    // An unknown or null id falls back to the default. The result is null only when there is no
    // default filter either.
    if ( filterConfig == null )
      filterConfig = pDefaultFilter;

    return filterConfig;
  } // method findFilterConfiguration

  //-----------------------------------------------------------------------------------------------------------------

  //-----------------------------------------------------------------------------------------------------------------
  // Inner Classes
  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Model for the filter configuration data.
   */
  static class FilterConfiguration implements Comparable<FilterConfiguration> {

    //-------------------------------------
    // Constants
    //-------------------------------------
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/ConfigurableBeanFilter.java#4 $$Change: 1179550 $";
    /**
     * Derived from the CLASS_VERSION string's hash, so it changes whenever that string does.
     */
    public static final long serialVersionUID = CLASS_VERSION.hashCode();

    //-------------------------------------
    // Properties
    //-------------------------------------

    /**
     * Returns the id of this filter.
     * 
     * @return the id of this filter
     */
    public String getId() {
      return mId;
    } // method getId

    /**
     * Sets the id of this filter.
     * 
     * @param pId
     *          the id of this filter
     */
    public void setId( String pId ) {
      mId = pId;
    } // method setId

    private String mId;

    //-------------------------------------

    /**
     * Returns the filter include attribute
     * 
     * @return the include attribute; may be null
     */
    public String getIncludeFilter() {
      return mIncludeFilter;
    }

    /**
     * Sets the include filter attribute.
     * 
     * @param pIncludeFilter
     *          value of the includeFilter attribute; may be null
     */
    public void setIncludeFilter( String pIncludeFilter ) {
      mIncludeFilter = pIncludeFilter;
    }

    private String mIncludeFilter;

    //-------------------------------------

    /**
     * Returns the default include attribute.
     * 
     * @return the default include
     */
    public boolean isDefaultInclude() {
      return mDefaultInclude;
    }

    /**
     * Sets the property's default-include attribute.
     * 
     * @param pDefaultInclude
     *          the value of the default-include attribute (defaults to false)
     */
    public void setDefaultInclude( boolean pDefaultInclude ) {
      mDefaultInclude = pDefaultInclude;
    }

    /**
     * When false, only the configured, non-hidden properties are emitted by ClassBeanFilter; when
     * true, all bean properties are included as well.
     */
    private boolean mDefaultInclude = false;

    //-------------------------------------

    /**
     * Returns the map of PropertyConfiguration objects.
     * 
     * @return the map of PropertyConfiguration objects
     */
    public Map<String, PropertyConfiguration> getProperties() {
      return mProperties;
    } // method getProperties

    /**
     * Keyed by property name and created here, so constructors only add to it. ClassBeanFilter
     * copies it before consuming entries.
     */
    private Map<String/* property-name */, PropertyConfiguration> mProperties = new HashMap<String, PropertyConfiguration>();

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Instantiates a new filter configuration object.
     * 
     * @param pId
     *          the id of the filter
     * @param pIncludeFilter
     *          id of the filter from which to include property customizers
     * @param pDefaultInclude
     *          the value of the default-include attribute
     * @param pProperties
     *          the list of property configurations
     */
    public FilterConfiguration( String pId, String pIncludeFilter, boolean pDefaultInclude, List<PropertyConfiguration> pProperties ) {
      mId = pId;
      mIncludeFilter = pIncludeFilter;
      mDefaultInclude = pDefaultInclude;
      // pProperties must be non-null. If two configurations share a name, the later one replaces
      // the earlier.
      for ( PropertyConfiguration p : pProperties )
        mProperties.put( p.getName(), p );
    } // constructor

    /**
     * Copy constructor
     * 
     * @param pOriginal
     *          original configuration object
     */
    public FilterConfiguration( FilterConfiguration pOriginal ) {
      mId = pOriginal.getId();
      mIncludeFilter = pOriginal.getIncludeFilter();
      mDefaultInclude = pOriginal.isDefaultInclude();
      Map<String, PropertyConfiguration> propConfigs = pOriginal.getProperties();
      // Each property configuration is copied, so the new filter's properties can be changed
      // without touching the original's. Keys are kept as they were.
      for ( Map.Entry<String, PropertyConfiguration> p : propConfigs.entrySet() )
        mProperties.put( p.getKey(), new PropertyConfiguration( p.getValue() ) );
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
      // The "\n\t" prefix nests filters under the bean output of BeanConfiguration.toString.
      b.append( "\n\tfilter[" );
      b.append( "id=" );
      b.append( this.getId() );
      b.append( "," );
      b.append( "properties=" );
      b.append( this.getProperties() );
      b.append( "]" );
      return b.toString();
    } // method toString

    //-------------------------------------
    // Comparable<T> Methods
    //-------------------------------------

    /**
     * Compares this instance using the id property.
     */
    @Override
    public int compareTo( FilterConfiguration rhs ) {
      if ( mId != null )
        return ( rhs.getId() == null ? -1 : mId.compareTo( rhs.getId() ) );
      else
        return ( rhs == null || rhs.getId() == null ? 0 : 1 );
    } // method compareTo

    //-------------------------------------

  } // class FilterConfiguration

  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Model for the property configuration data.
   */
  static class PropertyConfiguration implements Comparable<PropertyConfiguration> {

    //-------------------------------------
    // Constants
    //-------------------------------------
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/ConfigurableBeanFilter.java#4 $$Change: 1179550 $";
    public static final long serialVersionUID = CLASS_VERSION.hashCode();

    //-------------------------------------
    // Properties
    //-------------------------------------

    /**
     * Returns the name of the property.
     * 
     * @return the name of the property
     */
    public String getName() {
      return mName;
    } // method getName

    /**
     * Sets the name of the property.
     * 
     * @param pName
     *          the name of the property
     */
    public void setName( String pName ) {
      mName = pName;
    } // method setName

    private String mName;

    //-------------------------------------

    /**
     * Returns the id of the filter to use as a nested property.
     * 
     * @return the id of the filter
     */
    public String getFilterId() {
      return mFilterId;
    } // method getFilterId

    /**
     * Sets the id of the filter to use as a nested property.
     * 
     * @param pFilterId
     *          the id of the filter
     */
    public void setFilterId( String pFilterId ) {
      mFilterId = pFilterId;
    } // method setFilterId

    private String mFilterId;

    //-------------------------------------

    /**
     * Returns the target property name; may be empty, in which case the property name is used.
     * 
     * @return the target property name
     */
    public String getTarget() {
      return mTarget;
    } // method getTarget

    /**
     * Sets the target property name.
     * 
     * @param pTarget
     *          the target property name
     */
    public void setTarget( String pTarget ) {
      mTarget = pTarget;
    } // method setTarget

    private String mTarget;

    //-------------------------------------

    /**
     * Returns the name of a bean to instantiate and use as a property customizer.
     * 
     * @return the name of the PropertyCustomizer to instantiate
     */
    public String getPropertyCustomizer() {
      return mPropertyCustomizer;
    } // method getPropertyCustomizer

    /**
     * Sets the name of a bean to instantiate and use as a property customizer.
     * 
     * @param pPropertyCustomizer
     *          the name of the PropertyCustomizer to instantiate
     */
    public void setPropertyCustomizer( String pPropertyCustomizer ) {
      mPropertyCustomizer = pPropertyCustomizer;
    } // method setPropertyCustomizer

    private String mPropertyCustomizer;

    //-------------------------------------

    /**
     * Returns true if the property is to be hidden.
     * 
     * @return true if the property is to be hidden
     */
    public Boolean isHidden() {
      // Boxed, so it can be null; ClassBeanFilter unboxes it and therefore needs a non-null value.
      return mHidden;
    } // method isHidden

    /**
     * Sets the hidden-ness of this property.
     * 
     * @param pHidden
     *          true if this property is to be hidden
     */
    public void setHidden( Boolean pHidden ) {
      mHidden = pHidden;
    } // method setHidden

    private Boolean mHidden;

    //-------------------------------------

    /**
     * Returns the map of attribute names to values.
     * 
     * @return the possibly empty map of attributes
     */
    public Map<String, String> getAttributes() {
      return mAttributes;
    } // method getAttributes

    /**
     * Sets the attributes for the property.
     * 
     * @param pAttributes
     *          the mapping of attribute names to values
     */
    public void setAttributes( Map<String, String> pAttributes ) {
      mAttributes = pAttributes;
    } // method setAttributes

    private Map<String /* attribute-name */, String /* attribute-value */> mAttributes;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Instantiates a new property configuration object.
     * 
     * @param pName
     *          the name of the property
     * @param pFilterId
     *          the filter id of the nested property configuration; may be null
     * @param pTarget
     *          the target property name; may be empty
     * @param pPropertyCustomizer
     *          the name of the PropertyCustomizer to instantiate
     * @param pIsHidden
     *          true if the property is to be hidden
     * @param pAttributes
     *          the attributes map
     */
    public PropertyConfiguration( String pName,
                                  String pFilterId,
                                  String pTarget,
                                  String pPropertyCustomizer,
                                  Boolean pIsHidden,
                                  Map<String, String> pAttributes ) {
      mName = pName;
      mFilterId = pFilterId;
      mTarget = pTarget;
      mPropertyCustomizer = pPropertyCustomizer;
      mHidden = pIsHidden;
      // Arguments are stored as given, without copying; the target may be empty, and readers then
      // fall back to the name.
      mAttributes = pAttributes;
    } // constructor

    /**
     * Copy constructor.
     * 
     * @param pOriginal
     *          original property configuration object
     */
    public PropertyConfiguration( PropertyConfiguration pOriginal ) {
      mName = pOriginal.getName();
      mFilterId = pOriginal.getFilterId();
      mTarget = pOriginal.getTarget();
      mPropertyCustomizer = pOriginal.getPropertyCustomizer();
      mHidden = pOriginal.isHidden();
      // The attributes are copied into a new map so the copy is independent. new HashMap throws
      // NullPointerException on null, so the original must have attributes.
      mAttributes = new HashMap<String, String>( pOriginal.getAttributes() );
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
      // The "\n\t\t" prefix nests properties under their filter in the combined configuration
      // dump.
      b.append( "\n\t\tproperty[" );
      b.append( "name=" );
      b.append( this.getName() );
      b.append( "," );
      b.append( "filter-id=" );
      b.append( this.getFilterId() );
      b.append( "," );
      b.append( "target=" );
      b.append( this.getTarget() );
      b.append( "," );
      b.append( "property-customizer=" );
      b.append( this.getPropertyCustomizer() );
      b.append( "," );
      b.append( "hidden=" );
      b.append( this.isHidden() );
      b.append( "," );
      b.append( "attributes=" );
      b.append( this.getAttributes() );
      b.append( "]\n" );
      return b.toString();
    } // method toString

    //-------------------------------------
    // Comparable<T> Methods
    //-------------------------------------

    /**
     * Compares this instance using the name property.
     */
    @Override
    public int compareTo( PropertyConfiguration rhs ) {
      if ( mName != null )
        return ( rhs.getName() == null ? -1 : mName.compareTo( rhs.getName() ) );
      else
        return ( rhs == null || rhs.getName() == null ? 0 : 1 );
    } // method compareTo

    //-------------------------------------

  } // class PropertyConfiguration

  //-----------------------------------------------------------------------------------------------------------------
} // class ConfigurableBeanFilter
