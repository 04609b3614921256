package atg.service.registry;

import java.util.Iterator;

/** Property descriptors. */

public interface Descriptor {
    // ---------------------------------------
    /** Class version string */

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/Descriptor.java#3 $$Change: 1174377 $";

    /**
     * Constants, special properties
     */
    public static final String TYPE_KEY = "type";
    /**
     * RegistryTreeObject treats a descriptor as a directory only when its type value equals this
     * string. Directories sort first and alone allow children.
     */
    public static final String DIRECTORY_TYPE = "directory";
    /**
     * RegistryTreeObject uses the title as its display name before falling back to the name.
     */
    public static final String TITLE_KEY = "title";
    public static final String DESCRIPTION_KEY = "description";
    public static final String DISPLAYNAME_KEY = "display-name";

    /**
     * Retrieves the keys for this descriptor.
     *
     * @return an iterator over the keys
     */
    public Iterator getKeys();

    /**
     * Gets a value for this descriptor.
     * @param key indicates which value to fetch.
     *
     * @return a String value
     */
    public String getValue(String key);

    /**
       Returns the ID for this Descriptor. For descriptors under the Directory, this is the absolute pathname.
    */
    public String getID();
}
