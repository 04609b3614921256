/*
 * Describes a Map instance as a dynamic bean: getBeanInfoFromType casts the argument to Map and
 * builds a MapInfo, whose constructor walks the entries once. Each key with a non-null value
 * becomes a readable and writable property, named by the key's toString() and typed by the value's
 * runtime class. The constructor fills the names, the descriptors and a name lookup table
 * together, and the query methods only read them afterwards. The result is therefore a snapshot:
 * keys put into the map later are not seen.
 */
package atg.beans;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is used by class DynamicBeans to dynamically determine the
 * properties present on instances of java.util.Map. Each key of the Map
 * whose value is not null is exposed as a readable and writable property,
 * typed by the class of its value.
 */

public class MapTyper	implements DynamicBeanTyper
{
  //-------------------------------------
  /** Class Version String **/
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/MapTyper.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Inherits javadoc.
   */
  public synchronized DynamicBeanInfo getBeanInfoFromType			(Object pBeanType)
      throws IntrospectionException
   {
      // The cast throws ClassCastException for a non-Map argument. Each call builds a new MapInfo,
      // so two calls on the same map can differ if it changed in between.
      return new MapInfo((Map) pBeanType);
   }

  //-------------------------------------
  static class MapInfo
    implements DynamicBeanInfo, Serializable
  {	
    //-------------------------------------
    static final long serialVersionUID = 3502010598520933462L;
    
    /**
     * mPropertyNames and mProperties are parallel arrays: index i holds the name and the
     * descriptor of the same entry.
     */
    DynamicBeanDescriptor     mBeanDescriptor;
    String[]                  mPropertyNames;
    DynamicPropertyDescriptor[] mProperties;

    /**
     * Keyed by the property name string. If two keys share a toString(), such as Integer 1 and
     * "1", both stay in the arrays but this map keeps only the later descriptor.
     */
    HashMap    mPropertyMap  = new HashMap ();
    

    //-------------------------------------
    MapInfo(Map map)
        throws IntrospectionException
    {
      // Sized for every entry, including those with null values, and trimmed at the end. For
      // example, {a=1, b=null, c="x"} starts at length 3, i ends at 2, and both arrays are cut to
      // length 2.
      mPropertyNames = new String[map.size()];
      mProperties = new DynamicPropertyDescriptor[map.size()];

      mBeanDescriptor = createDynamicBeanDescriptor ();
      
      int i = 0;
      
      for (Iterator it = map.entrySet().iterator(); it.hasNext();) {

        
        Map.Entry entry = (Map.Entry)it.next();
        
        Object key = entry.getKey ();
        Object value = entry.getValue ();
        // A null value has no class to type the property by, so its key gets no property.
        if (value != null) {

          // A null key with a non-null value makes toString() throw NullPointerException.
          String propName = key.toString ();
          DynamicPropertyDescriptor dpd 
            = createDynamicPropertyDescriptor
            (propName, value);

          mPropertyNames[i] = propName;
          mProperties[i] = dpd;
          // All three structures are written at the same index before i advances, which keeps them
          // aligned.
          mPropertyMap.put (mPropertyNames [i], mProperties [i]);
          i++;
        }
      }
      // Slots saved for skipped null values are dropped.
      mPropertyNames = Arrays.copyOf (mPropertyNames, i);
      mProperties = Arrays.copyOf (mProperties, i);
    }

    //-------------------------------------
    MapInfo() { }
    
    //-------------------------------------
    // Javadoc inherited
    //-------------------------------------
    public DynamicBeanDescriptor getBeanDescriptor ()
    {
      return mBeanDescriptor;
    }

    //-------------------------------------
    // Javadoc inherited
    //-------------------------------------
    public DynamicPropertyDescriptor[] getPropertyDescriptors ()
    {
      return mProperties;
    }

    //-------------------------------------
    // Javadoc inherited
    //-------------------------------------
    public boolean hasProperty (String pPropertyName)
    {
      // The match is exact and case-sensitive against the toString() names.
      return mPropertyMap.containsKey (pPropertyName);
    }

    //-------------------------------------
    // Javadoc inherited
    //-------------------------------------
    public String[] getPropertyNames ()
    {
      return mPropertyNames;
    }

    //-------------------------------------
    // Javadoc inherited
    //-------------------------------------
    public DynamicPropertyDescriptor getPropertyDescriptor
      (String pPropertyName)
    {
      return
        (DynamicPropertyDescriptor) mPropertyMap.get (pPropertyName);
    }

    //-------------------------------------
    // Javadoc inherited
    //-------------------------------------
    public boolean isInstance (Object pObj)
    {
      // Any Map qualifies, whatever keys it holds.
      return (pObj instanceof Map);
    }

    //-------------------------------------
    // Javadoc inherited
    //-------------------------------------
    public boolean areInstances (DynamicBeanInfo pDynamicBeanInfo)
    {
      // True for any other MapInfo, even one built from a map with different keys.
      return (pDynamicBeanInfo instanceof MapInfo);
    }

    //-------------------------------------
    DynamicBeanDescriptor createDynamicBeanDescriptor ()
    {
      return new DynamicBeanDescriptor ("Map");
    }

    //-------------------------------------
    DynamicPropertyDescriptor createDynamicPropertyDescriptor
      (String name, Object value)
    {
      DynamicPropertyDescriptor dpd
        = new DynamicPropertyDescriptor (name);

      // The runtime class of the current value, such as Integer for 1, not any declared type.
      dpd.setPropertyType (value.getClass());
      dpd.setReadable (true);
      dpd.setWritable (true);
      
      return dpd;
    }
  }
}
