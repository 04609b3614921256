package atg.service.filter.bean;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.BeanUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ResolvingMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A PropertyCustomizer that filters the collection which is returned from the target object for the target property.
 * The target object property must return a Collection. Entries in the target collection are added to a new instance of
 * the configured Collection class only if they are accepted by {@link #accept(Object)}. The order of the accepted
 * elements is the same as in the pre-filtered collection.
 * 
 * <p>
 * If a base property customizer is specified, filtering happens <em>after</em> it has produced the property value.
 */
public abstract class CollectionFilterPropertyCustomizer<E, T extends Collection<E>> extends GenericService implements PropertyCustomizer {

  //-------------------------------------
  /** Current implementation class version string.  */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/filter/bean/CollectionFilterPropertyCustomizer.java#1 $";

  
  //-------------------------------------
  // "Property" streotypical fields -- collection to create, base property customizer
  //-------------------------------------
  
  
  /**
   * Sets the class of collection to create in this property customizer's evaluation. The default value is
   * ArrayList, but can be configured to be some other (e.g., HashSet).
   */
  public void setCollectionClassToCreate(Class<? extends Collection> pCollectionClassToCreate) {
    mCollectionClassToCreate = pCollectionClassToCreate;
  }

  /**
   * Gets the class of collection to create in this property customizer's evaluation. The default value is
   * ArrayList, but can be configured to be some other (e.g., HashSet).
   */
  public Class<? extends Collection> getCollectionClassToCreate() {
    return mCollectionClassToCreate;
  }
  /**
   * Any configured class needs an accessible no-arg constructor, because createCollection
   * instantiates it reflectively.
   */
  private Class<? extends Collection> mCollectionClassToCreate = ArrayList.class;

  /**
   * Sets another property customizer that this filtering collection property customizer will apply before performing
   * the filtering operations that it does.
   * 
   * @param pPropCustomizer -- base property customizer, or null for none
   */
  public void setBasePropertyCustomizer(PropertyCustomizer pPropCustomizer) {
    mBasePropertyCustomizer   = pPropCustomizer;
  }

  /**
   * @return the basePropertyCustomizer
   * @see #setBasePropertyCustomizer(PropertyCustomizer)
   */
  public PropertyCustomizer getBasePropertyCustomizer() {
    return mBasePropertyCustomizer;
  }
    
  private PropertyCustomizer mBasePropertyCustomizer = null;

  /** Returns property value. */
  @SuppressWarnings("unchecked")
  public Object getPropertyValue(
      Object pTargetObject,
      String pPropertyName,
      Map<String, String> pAttributes) throws BeanFilterException {
    // The base customizer, when set, produces the raw value; filtering always runs afterwards on
    // whatever it returned.
    PropertyCustomizer baseCustomizer = this.getBasePropertyCustomizer();
    T value;
    if (baseCustomizer != null)
      value = (T)baseCustomizer.getPropertyValue(pTargetObject, pPropertyName, pAttributes);
    else 
      try {
        // The property value must be a Collection (or null); T erases to Collection, so anything
        // else fails this cast.
        value = (T) DynamicBeans.getPropertyValue( pTargetObject, pPropertyName );
      } catch (PropertyNotFoundException e) {
        // A missing property is reported as BeanFilterException instead of
        // PropertyNotFoundException.
        throw new BeanFilterException( "Property getting property " + pPropertyName + " from " + pTargetObject, e );
      }
    // A null value passes through as null, without creating a collection.
    value = this.filterValue(value, pPropertyName, pAttributes);
    return value;
  }
  
  
  /** Filters the bean value, returning a new collection holding the accepted elements, or null if the value is null.
   */
  protected T filterValue(T pValue, String pPropertyName, Map<String, String> pAttributes) throws BeanFilterException {
    // Null input returns null; an empty input returns a new empty collection.
    if (pValue == null)
      return null;
    T collNew = this.createCollection();
    // The source size is an upper bound on accepted elements, so presizing an ArrayList avoids
    // regrowth. Other collection types start at their default size.
    if (collNew instanceof ArrayList<?>)
      ((ArrayList<?>)collNew).ensureCapacity(pValue.size());
    // Elements are offered in the source's iteration order. Whether that order survives depends on
    // the created collection; a HashSet, for one, imposes its own.
    for (Iterator<E> iter = pValue.iterator(); iter.hasNext();) {
      E elemCur = iter.next();
      if (this.accept(elemCur))
        collNew.add(elemCur);
    }
    return collNew;
  }
  

  /** Returns whether or not the passed-in element is accepted by this filter.
   * @param pElement Element to validate
   * @return Whether or not <code>pElement</code> is accepted in this filtration call.
   */
  protected abstract boolean accept(E pElement);
  
  
  /** Creates the collection to be used to contain output from this implementation's filtering.
   * @return New Collection instance to accept the filtering results in this filtering invocation.
   * @throws BeanFilterException Issue instantiating the collection.
   */
  protected T createCollection() throws BeanFilterException {
    try {
      // Class.newInstance needs an accessible no-arg constructor. Abstract classes and interfaces
      // fail with InstantiationException, which is wrapped as BeanFilterException.
      return (T)this.getCollectionClassToCreate().newInstance();
    } 
    catch (InstantiationException e) {
      throw new BeanFilterException(e);
    }
    catch (IllegalAccessException e) {
      throw new BeanFilterException(e);
    }
  }
  
  
  //
  // Inner Classes
  //
  
  
  /**
   * CollectionFilterPropertyCustomizer subclass that performs a "required property" criteria filtering mechanism.
   * @param <E> the class associated to this filter
   * @param <T> the actual Collection implementation type used
   */
  public static class PropertyCollectionFilterPropertyCustomizer<E, T extends Collection<E>> extends CollectionFilterPropertyCustomizer<E, T> {

    //-------------------------------------
    // "Property" streotypical fields -- required values set
    //-------------------------------------

    /**
     * Sets the map of required property values that accepted elements must meet. A key ending in "!" requires the
     * property to not equal the value.
     */
    @SuppressWarnings("unchecked")
    public void setRequiredPropertyValues(ResolvingMap pRequiredPropertyValues) {
      // The complete new map is built first and then assigned to the volatile field, so accept()
      // sees either the old or the new set of requirements, never a partial one. A null argument
      // clears all requirements.
      Map<String, RequiredValueEntry> mapNew = new HashMap<String, RequiredValueEntry>();
      if (pRequiredPropertyValues != null) {
        Set entries = pRequiredPropertyValues.entrySet();
        for (Iterator<Map.Entry> iter = entries.iterator(); iter.hasNext();) {
          Map.Entry<Object,Object> entryCur = iter.next();
          // Keys must be Strings; any other key type fails this cast.
          String strKey = (String)entryCur.getKey();
          // The raw key, including any trailing "!", goes to RequiredValueEntry, which parses it
          // into property name and operator.
          mapNew.put(strKey, new RequiredValueEntry(strKey, entryCur.getValue()));
        }
      }
      mRequiredPropertyValues = mapNew;
    }

    /**
     * Gets the map of required property values that accepted elements must meet.
     * @see #setRequiredPropertyValues(ResolvingMap)
     */
    public ResolvingMap getRequiredPropertyValues() {
      // A fresh map is rebuilt on each call with "!" keys restored through getMapKey. Changing the
      // returned map does not affect the filter.
      ResolvingMap mapResult = new ResolvingMap();
      if (mRequiredPropertyValues != null)
        for (Iterator<RequiredValueEntry> iter = mRequiredPropertyValues.values().iterator(); iter.hasNext();) {
          RequiredValueEntry entryCur = iter.next();
          mapResult.put(entryCur.getMapKey(), entryCur.getValue());
        }
      return mapResult;
    }
    private volatile Map<String, RequiredValueEntry> mRequiredPropertyValues;
    
    /**
     * Returns whether or not the passed-in element meets the required property values in this specification.
     * @param pElement Element to validate
     * @return Whether or not <code>pElement</code> is accepted in this filtration call.
     */
    protected boolean accept(E pElement) {
      // No requirements means every element is accepted.
      if (mRequiredPropertyValues == null || mRequiredPropertyValues.isEmpty())
        return true;
      boolean result = true;
      // Requirements are combined with AND; the first failing one stops the check.
      for (Iterator<RequiredValueEntry> iter = mRequiredPropertyValues.values().iterator(); iter.hasNext();) {
        RequiredValueEntry rve = iter.next();
        if (!rve.meetsRequirement(pElement)) {
          result = false;
          break;
        }
      }
      return result;
    }
  }
  
  /** Requirement that a property equals (or does not equal) a value. */
  protected class RequiredValueEntry {
    
    //-------------------------------------
    // "Property" streotypical fields
    //-------------------------------------

    /** Creates the requirement from a map key; a key ending in "!" means "not equal". */
    public RequiredValueEntry(String pKey, Object pValue) {
      // "status!" becomes property "status" with operator "!=". Only one trailing "!" is stripped,
      // so "a!!" means property "a!" with "!=".
      if (pKey.endsWith("!")) {
        mPropertyName = pKey.substring(0, pKey.length()-1);
        mOperator = "!=";
      }
      else {
        mOperator = "==";
        mPropertyName = pKey;
      }
      mValue = pValue;
    }

    /** Creates the requirement from a property name, value and operator. */
    public RequiredValueEntry(String pPropertyName, Object pValue, String pOperator) {
      // The operator must be "==" or "!="; any other value makes meetsRequirement and getMapKey
      // throw RuntimeException.
      mPropertyName = pPropertyName;
      mValue = pValue;
      mOperator = pOperator;
    }
    
    /** Returns whether or not the specified bean meets the requirement inherent in this required value instance. The dynamic property
     * is compared null-safely with the required value; a missing property fails the requirement.
     */
    public boolean meetsRequirement(Object pBean) {
      boolean result;
      try {
        Object objFound = DynamicBeans.getPropertyValue(pBean, mPropertyName);
        // This is an inner class, so these logging calls go through the enclosing customizer
        // instance.
        vlogDebug("meetsRequirement checking property {0} value {1} {2} {3}", mPropertyName, objFound, mOperator, mValue);
        if (mOperator.equals("=="))
          result = BeanUtils.nullSafeEquals(objFound, mValue);
        else if (mOperator.equals("!="))
          result = !BeanUtils.nullSafeEquals(objFound, mValue);
        else 
          throw new RuntimeException("Unknown operator " + mOperator + " for property " + mPropertyName);
      } catch (PropertyNotFoundException e) {
        // A missing property fails both "==" and "!=" requirements, and logs a warning for each
        // element checked.
        vlogWarning(e, "Did not find property {0} on object {1}.", mPropertyName, pBean);
        return false;
      }
      vlogDebug("meets requirement returning {0} for element: {1}", result, pBean);
      return result;
    }
    
    public Object getValue() {
      return mValue;
    }
    
    private final Object mValue;
    private final String mPropertyName;
    private final String mOperator;
    
    /** Returns this restriction's property descriptor as it is represented in an input Map. */
    public String getMapKey() {
      String result;
      // Inverse of the key-parsing constructor: "!=" on "status" gives back "status!".
      if (mOperator.equals("=="))
        result = mPropertyName;
      else if (mOperator.equals("!="))
        result = mPropertyName + "!";
      else 
        throw new RuntimeException("Unknown operator " + mOperator + " for property " + mPropertyName);
      return result;
    }
  };
  
  
}
