package atg.service.registry;

import java.util.Iterator;
import java.util.Map;

/**
 * The <code>MapDescriptor</code> class is an implementation of 
 * <code>atg.service.registry.Descriptor</code> that serves
 * as a wrapper for Map objects.
 *
 */

public class MapDescriptor
implements Descriptor {
    // ---------------------------------------
    /** Class version string */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/MapDescriptor.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // properties
    //-------------------------------------
    
    Map<String, Object> mValueMap = null;
    /**
     * Holds the caller's map by reference, so later changes to that map show through here.
     */
    String mId;

    /**
     * Unique identifier for this descriptor
     */
    @Override
    public String getID() { return(mId); }

    //-------------------------------------
    // constructors
    //-------------------------------------
    
    /**
     * This constructor will create a new MapDescriptor using the specified ID
     * and value map.
     *
     * @param id a <code>String</code> value
     * @param properties a <code>Map</code> value
     */
    public MapDescriptor(String id, Map<String, Object> properties) {
        mId = id;
        // The map is not copied and may be null. With a null map, getKeys returns null rather than
        // an empty iterator, and getValue returns null for every key.
        mValueMap = properties;
    }

    //-------------------------------------
    // accessors
    //-------------------------------------
    
    /**
     * Protected accessor for the internal Map of properties.
     * @return a <code>Map</code> value
     */
    protected Map<String, Object> getValueMap() { return(mValueMap); }

    /**
     * Protected mutator for the internal Map of properties.
     * @param valueMap a <code>Map</code> value
     */
    protected void setValueMap(Map<String, Object> valueMap) { mValueMap = valueMap; }

    //-------------------------------------
    // methods
    //-------------------------------------
    
    /**
     * Provides access to an <code>Iterator</code> over the keys 
     * defined in this Descriptor
     *
     * @return a <code>Iterator</code> value
     */
    @Override
    public Iterator getKeys() {
        Iterator<String> result = null;
        if (mValueMap != null) {
            result = mValueMap.keySet().iterator();
        }
        return(result);
    }

    /**
     * Returns the value for a specified key, if present
     *
     * @param key a <code>String</code>
     * @return a <code>String</code> value
     */
    @Override
    public String getValue(String key) {
        String result = null;
        if (mValueMap != null) {
            Object objValue = mValueMap.get(key);
            // Non-String values are converted with toString; for example, Integer 42 gives "42". A
            // key mapped to null and a missing key both give null.
            if (objValue instanceof String) {
                result = (String)objValue;
            }
            else if (objValue != null) {
                result = objValue.toString();
            }
        }
        return(result);
    }

    /**
     * Dumps the contents of this instance to a human-readable string.
     * @return a <code>String</code> value
     */
    @Override
    public String toString() {
        // Starts with Object's class name and identity hash, then lists the id and the map's
        // entries.
        StringBuilder strbuf = new StringBuilder(super.toString());
        strbuf.append("[");
        
        strbuf.append("id=").append(mId);
        strbuf.append(", valueMap=").append(mValueMap);
        
        strbuf.append("]");
        
        return(strbuf.toString());
    }
}
