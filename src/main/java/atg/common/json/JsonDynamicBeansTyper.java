package atg.common.json;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeanTyper;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import org.json.JSONException;
import org.json.JSONObject;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class JsonDynamicBeansTyper
  implements DynamicBeanTyper
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/common/json/JsonDynamicBeansTyper.java#1 $";
  static {
    // The typer is registered for JSONObject in a static initializer, so it takes effect only once
    // this class has been loaded.
    DynamicBeans.registerBeanTyper(JSONObject.class, new JsonDynamicBeansTyper());
  }
  @Override
  public synchronized DynamicBeanInfo getBeanInfoFromType(Object pBeanType) throws IntrospectionException {
    return new JsonInfo((JSONObject)pBeanType);
  }

  /**
   * Describes one JSONObject as a dynamic bean. Its properties are the object's keys, each typed
   * by the class of its value when the info was built.
   */
  static class JsonInfo
    implements DynamicBeanInfo, Serializable
  {
    /**
     * Serial id
     */
    static final long serialVersionUID = 3502010598520933468L;

    /**
     * The bean descriptor
     */
    DynamicBeanDescriptor mBeanDescriptor;

    /**
     * Names of the properties
     */
    String[] mPropertyNames;

    /**
     * Property descriptors
     */
    DynamicPropertyDescriptor[] mProperties;

    /**
     * Properties map
     */
    HashMap<String,DynamicPropertyDescriptor> mPropertyMap = 
      new HashMap<String,DynamicPropertyDescriptor>();
  
    /**
     * Default constructor for JsonInfo
     */
    JsonInfo () {
    }

    /**
     * Constructor
     *
     * @param pObject an instance of JSONObject
     */
    JsonInfo (JSONObject pObject) throws IntrospectionException {
      // Both arrays are sized to the full key count, and index i follows the key iteration order.
      mPropertyNames = new String[pObject.length()];
      mProperties    = new DynamicPropertyDescriptor[pObject.length()];

      mBeanDescriptor = createDynamicBeanDescriptor();

      Object value;
      String propName;
      DynamicPropertyDescriptor dpd;
      int i = 0;

      for (Iterator it = pObject.keys(); it.hasNext(); i++) {
        String key = (String) it.next();

        try {
          value = pObject.get(key);
        }
        catch (JSONException e) {
          // Keeps the JSONException as the cause while meeting the interface's
          // IntrospectionException signature.
          IntrospectionException ie = new IntrospectionException(e.getMessage());
          ie.initCause(e);
          throw ie;
        }

        // A null value gets no descriptor and no map entry. The loop header still advances i, so
        // the array slots at that index stay null.
        if (value == null) {
          continue;
        }

        propName = key.toString();
        dpd = createDynamicPropertyDescriptor(propName, value);
        this.mPropertyNames[i] = propName;
        this.mProperties[i] = dpd;

        // This map serves hasProperty and getPropertyDescriptor lookups by name.
        this.mPropertyMap.put(propName, this.mProperties[i]);
      }
    }
    ///////////////////////////////////////////////////////////////////////////
    //  Bean type Info
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Get the bean descriptor
     *
     * @return a DynamicBeanDescriptor instance
     */
    @Override
    public DynamicBeanDescriptor getBeanDescriptor ()
    {
      return this.mBeanDescriptor;
    }

    /**
     * Get a list of property descriptors for all of the properties of this type
     *
     * @return an array of DynamicPropertyDescriptor instances
     */
    @Override
    public DynamicPropertyDescriptor[] getPropertyDescriptors ()
    {
      return this.mProperties;
    }

    /**
     * Does this type have a specified property?
     *
     * @param pPropertyName the name of the property in question
     * @return true if the property exists; false otherwise
     */
    @Override
    public boolean hasProperty (String pPropertyName)
    {
      return this.mPropertyMap.containsKey(pPropertyName);
    }

    /**
     * Get the names of all of the properties of this type
     *
     * @return an array of names of all of the properties of this type
     */
    @Override
    public String[] getPropertyNames ()
    {
      return this.mPropertyNames;
    }

    /**
     * Get the descriptor for a property of this type
     *
     * @param pPropertyName the name of the property whose descriptor is requested
     * @return a DynamicPropertyDescriptor instance for the requested property,
     *   or null if no such property exists
     */
    @Override
    public DynamicPropertyDescriptor getPropertyDescriptor (String pPropertyName)
    {
      return this.mPropertyMap.get(pPropertyName);
    }

    /**
     * Does the bean type described by this instance apply to a specified object?
     *
     * @param pObj the object being tested to see whether it is an instance of the 
     *   described type
     * @return true if the object is an instance of the type described by this
     *   DynamicBeanDescriptor instance
     */
    @Override
    public boolean isInstance (Object pObj)
    {
      // Any JSONObject matches, whatever keys it holds.
      return pObj instanceof JSONObject;
    }

    /**
     * Does the bean type described by this instance apply to the a type?
     *
     * @param pDynamicBeanInfo the BeanInfo being tested to see whether it is an instance of the
     *   described type
     * @return true if the object is an instance of the type described by this
     *   DynamicBeanDescriptor instance
     */
    @Override
    public boolean areInstances (DynamicBeanInfo pDynamicBeanInfo) 
    {
      // Any JsonInfo matches, without comparing property names or types.
      return pDynamicBeanInfo instanceof JsonInfo;
    }

    /**
     * Create the bean descriptor
     *
     * @return a DynamicBeanDescriptor instance
     */
    DynamicBeanDescriptor createDynamicBeanDescriptor ()
    {
      return new DynamicBeanDescriptor("JSONObject");
    }

    /**
     * Creates a readable and writable property descriptor typed by the class of the value.
     * 
     * @param pName Name of the property.
     * @param pValue Value of the property.
     * @return a DynamicPropertyDescriptor for the new property.
     */
    DynamicPropertyDescriptor createDynamicPropertyDescriptor (String pName, Object pValue)
    {
      DynamicPropertyDescriptor dpd = new DynamicPropertyDescriptor(pName);

      // The type is the value's runtime class, for example Integer for an Integer value. It is
      // fixed here and does not follow later changes to the value.
      dpd.setPropertyType(pValue.getClass());
      dpd.setReadable(true);
      dpd.setWritable(true);

      return dpd;
    }
  }
}
