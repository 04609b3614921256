package atg.repository.loader;

import java.beans.PropertyEditorManager;
import java.io.ObjectStreamException;
import java.util.Iterator;

/**
 * An enumerated type defining the valid set of property configurations that can be
 * used to identify the Repository item to which a resource maps.
 *
 * The values of this enumerated type describe the set of valid ways in which
 * Repository item identifier and path properties may be configured when setting 
 * up an "identity" mapping for a Repository item.
 */
public class UpdatePropertyConfiguration extends atg.core.util.Enum
{
    /**
     * The six configurations below take ordinals 0 through 5. Each name and ordinal identifies one
     * configuration, so new entries need a fresh pair of both.
     */
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/UpdatePropertyConfiguration.java#3 $$Change: 1174377 $";

    /**
     * Configuration: 
     * The configuration indicating that the item descriptor is indexed by its ID and path (ContentHandler)
     */
    public static final UpdatePropertyConfiguration CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP =
        new UpdatePropertyConfiguration("CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP", 0);

    /**
     * Configuration: 
     * The configuration indicating that the item descriptor has a user-defined 
     * Repository ID but does not have a path property). 
     */
    public static final UpdatePropertyConfiguration CONTENT_DEFINED_ID_AND_NO_PATH_PROP =
        new UpdatePropertyConfiguration("CONTENT_DEFINED_ID_AND_NO_PATH_PROP", 1);

    /**
     * Configuration: 
     * The configuration indicating that the item descriptor has a user-defined
     * Repository ID and a path property that is user-defined.
     */
    public static final UpdatePropertyConfiguration CONTENT_DEFINED_ID_AND_NAMED_PATH_PROP=
        new UpdatePropertyConfiguration("CONTENT_DEFINED_ID_AND_NAMED_PATH_PROP", 2);

    /**
     * Configuration: 
     * The configuration indicating that the item descriptor has a generated 
     * Repository ID but does not have a path property.  
     */
    public static final UpdatePropertyConfiguration GENERATED_ID_AND_NO_PATH_PROP =
        new UpdatePropertyConfiguration("GENERATED_ID_AND_NO_PATH_PROP", 3);

    /**
     * Configuration: 
     * The configuration indicating that the item descriptor has a generated
     * Repository ID and it has a path property that is user-defined.  
     */
    public static final UpdatePropertyConfiguration GENERATED_ID_AND_NAMED_PATH_PROP =
        new UpdatePropertyConfiguration("GENERATED_ID_AND_NAMED_PATH_PROP", 4);

    /**
     * Configuration: 
     * The configuration indicating that the specified file path is equal to the item id.
     */
    public static final UpdatePropertyConfiguration ID_EQUALS_FILE_PATH =
        new UpdatePropertyConfiguration("ID_EQUALS_FILE_PATH", 5);

    /**
     * Constructor
     * @param pName      The unique identifier for this enum item
     * @param pOrdinal   The numerical index of this enum item
     */
    public UpdatePropertyConfiguration(String pName, int pOrdinal)
    {
        // Unlike TransactionalStatus, this constructor is public, so instances beyond the six
        // constants can be created.
        super(pName, pOrdinal);
    }

    /**
     * Convenience method for getting an iterator over the set of UpdatePropertyConfiguration instances.
     */
    public static Iterator getIterator() {
        // Iterates over the instances that Enum has recorded for this class.
        return iterator(UpdatePropertyConfiguration.class);
    }

    /**
     * Overridden to use the corresponding run-time object rather than the deserialized object.
     */
    protected Object readResolve() 
       throws ObjectStreamException 
    {
        // Delegating to Enum returns the canonical instance, so identity comparisons with the
        // constants still hold after deserialization.
        return super.readResolve();
    }

    // PropertyEditor registration
    static {
        // Registering the editor lets a configured string such as "ID_EQUALS_FILE_PATH" be
        // converted to the matching constant.
        PropertyEditorManager.registerEditor(atg.repository.loader.UpdatePropertyConfiguration.class,
                                         atg.repository.loader.UpdatePropertyConfiguration.UpdatePropertyConfigurationEditor.class);
    }

    
    /**
     * UpdatePropertyConfiguration is an enumerated type, and as such the EnumEditor is used
     * to provide a property editor for it.
     */
    public static class UpdatePropertyConfigurationEditor extends atg.core.util.Enum.EnumEditor
    {
        /**
         * Defines the enum type to use for creating an UpdatePropertyConfiguration object.
         */
        public Class getEnumClass() { return UpdatePropertyConfiguration.class; }
    }

}
