package atg.service.registry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** A descriptor for a directory under the directory tree. */

public class DirectoryDescriptor implements Descriptor, Serializable {
    // ---------------------------------------
    /** Class version string */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/DirectoryDescriptor.java#3 $$Change: 1174377 $";

    //
    //Member variables
    //
    String mPathID = null;
    /**
     * Read only by the constructor. Changing DISPLAYNAME_KEY later through setValue leaves this
     * field stale.
     */
    String mDisplayName = null;
    Map mValueHashMap = null;

    /**
       Constructors
    */

    public DirectoryDescriptor(String path, String displayName) {
	mPathID = path;
	mDisplayName = displayName;
	mValueHashMap = new HashMap(3);
	// Every instance starts typed as a directory, so tree objects built on it sort first and allow
	// children.
	mValueHashMap.put(Descriptor.TYPE_KEY, Descriptor.DIRECTORY_TYPE);
	mValueHashMap.put(Descriptor.DISPLAYNAME_KEY, mDisplayName);
    }

    /**
     * Retrieves the keys for this descriptor.
     *
     * @return an iterator over the keys
     */
    public Iterator getKeys() {
	Iterator keyEnum = null;
	
	if (mValueHashMap != null) {
	    Set keys = mValueHashMap.keySet();
	    keyEnum = keys.iterator();
	}

	return keyEnum;
    }

    /**
     * Gets a value for this descriptor.
     * @param key indicates which value to fetch.
     *
     * @return a String value
     */
    public String getValue(String key) {
	String value = null;

	if (mValueHashMap != null) {
	    // The cast holds because only String values are ever put into this map.
	    value = (String) mValueHashMap.get(key);
	}
	
	return value;
    }

    /**
       Sets the value for the given key within the Descriptor.
    */
    public void setValue(String key, String value) {
	// The only constructor always creates the map, so this branch matters only if that changes.
	if (mValueHashMap == null)
	    mValueHashMap = new HashMap();

	mValueHashMap.put(key, value);
    }

    /**
       Returns the ID for this Descriptor. For descriptors under the Directory, this is the absolute pathname.
    */
    public String getID() {
	return mPathID;
    }

    public String toString() {
	return "DirectoryDescriptor: " + getID();
    }
}
