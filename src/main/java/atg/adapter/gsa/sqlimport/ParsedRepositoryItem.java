package atg.adapter.gsa.sqlimport;

import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.xml.ParserContext;
import atg.adapter.gsa.xml.TemplateParser;
import atg.adapter.version.VersionRepository;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds the parsed property values of a single repository item from the import data.
 */
public class ParsedRepositoryItem {

    //-------------------------------------
    // class version string
    //-------------------------------------

    /** Class version string. */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ParsedRepositoryItem.java#4 $$Change: 1179550 $";

    /**
     * The repository id of the item.
     */
    private final String mRepositoryId;

    /**
     * The name of the item descriptor for this item within the repository.
     */
    private final String mItemDescriptorName;

    /**
     * The reference to a MutableRepository.
     */
    private final MutableRepository mMutableRepository;

    /**
     * Property map to manage the properties of this item as specified by the parser.
     */
    Map<String, Object> mPropertyMap = new HashMap<String, Object>();


    /**
     * The component path of the repository, if the repository is a GenericService.
     */
    private String mRepositoryPath;

    /**
     * The operation type.
     */
    private final OperationType mOperationType;

    /**
     * The workspace used when reading the current item from the repository.
     */
    private final Workspace mWorkspace;

    //-------------------------------------
    // static data members
    //-------------------------------------

    /**
     * Property access on this type through DynamicBeans goes through the registered property mapper.
     */
    static {
        // Register a dynamic property mapper for this type.
        DynamicBeans.registerPropertyMapper(ParsedRepositoryItem.class, new ParsedRepositoryItemPropertyMapper());
    }

    /**
     * The parser context is a helper for converting property values from strings.
     */
    private static ParserContext sParserContext = new ParserContext();

    //-------------------------------------
    // static initializer
    //-------------------------------------

    // Configure the parser context
    static {
        // This one context is shared by every instance and thread, so it is configured once here
        // and any change applies to all conversions.
        sParserContext.setResolveRepositoryIds(false);
    }

    //-------------------------------------
    // constructors
    //-------------------------------------

    /**
     * Construct using the given information (id, descriptor name and repository required).
     */
    public ParsedRepositoryItem(String pRepositoryId, String pItemDescriptorName, MutableRepository pMutableRepository, OperationType pOperationType, Workspace pWorkspace) {
        // Test for id param.
        if (pRepositoryId == null)
            throw new IllegalArgumentException("pRepositoryId is required");
        mRepositoryId = pRepositoryId;

        // Test for descriptor param.
        if (pItemDescriptorName == null)
            throw new IllegalArgumentException("pItemDescriptorName is required");
        mItemDescriptorName = pItemDescriptorName;

        // Test for repository param.
        if (pMutableRepository == null)
            throw new IllegalArgumentException("pMutableRepository is required");
        mMutableRepository = pMutableRepository;

        // Operation type and workspace are not checked and may be null; the workspace is pushed as
        // given in getCurrentPropertyValue.
        mOperationType = pOperationType;

        mWorkspace = pWorkspace;

        // Initialize the repository path if possible.
        if (pMutableRepository instanceof GenericService) {
            // Stays null when the repository is not a GenericService, and toString then prints
            // null.
            mRepositoryPath = ((GenericService) pMutableRepository).getAbsoluteName();
        }
    }

    //-------------------------------------
    // property: RepositoryId
    //-------------------------------------

    /**
     * Return the repository id of the item.
     */
    public String getRepositoryId() {
        return mRepositoryId;
    }

    //-------------------------------------
    // property: ItemDescriptorName
    //-------------------------------------

    /**
     * Return the name of the item descriptor for this item within the repository.
     */
    public String getItemDescriptorName() {
        return mItemDescriptorName;
    }

    //-------------------------------------
    // property: Repository
    //-------------------------------------

    /**
     * Return the MutableRepository.
     */
    public MutableRepository getRepository() {
        return mMutableRepository;
    }

    //-------------------------------------
    // property: RepositoryPath
    //-------------------------------------

    /**
     * If provided, this will be the component path to the repository.
     */
    public String getRepositoryPath() {
        return mRepositoryPath;
    }

    //-------------------------------------
    // property: OperationType
    //-------------------------------------

    /**
     * Return the operation type.
     */
    public OperationType getOperationType() {
        return mOperationType;
    }

    //-------------------------------------
    // property: PropertyValues (set)
    //-------------------------------------

    /**
     * Set the value of the named property.
     *
     * @param pName The property name.
     * @param pValueStr The property value.
     * @param isAdd <code>true</code> if the value is added to the existing value of the property.
     * @param isRemove <code>true</code> if the value is removed from the existing value of the property.
     * @exception ImportException If the value cannot be converted or the add/remove is not supported for the property type.
     */
    public void setPropertyValue(String pName, String pValueStr, boolean isAdd, boolean isRemove) throws ImportException {
        // Conversion runs against the GSARepository; for a VersionRepository the GSARepository it
        // wraps is used instead.
        GSARepository repository = (GSARepository) getRepository();
        if (getRepository() instanceof VersionRepository) {
            repository = ((VersionRepository) getRepository()).getWrappedRepository();
        }

        // Flow: convert the string, merge it with the current value for add or remove, then store
        // it. Derived properties go to their descriptor with this item, and all others go to the
        // local map. Only RepositoryException is wrapped here; the ImportException for an
        // unsupported add or remove passes through unchanged.
        try {
            // Convert the raw string to a property value.
            Object value = TemplateParser.convertStringToValue(repository, sParserContext, getItemDescriptorName(), pName, pValueStr, null);

            // Handle 'add'.
            if (isAdd) {
                // Retrieve the value we are adding to.
                Object oldValue = getCurrentPropertyValue(pName);

                // Map type add.
                if (oldValue instanceof Map) {
                    // Create a temporary midpoint for easier add handling.
                    Map newMap = new HashMap();
                    // A new map is built so the stored or repository value is never changed in
                    // place. New entries are copied last, so they win on a duplicate key: old
                    // {a=1,b=2} add {b=3} gives {a=1,b=3}.
                    Map oldMap = (Map) oldValue;
                    newMap.putAll(oldMap);
                    newMap.putAll((Map) value);
                    value = newMap;
                }
                // Collection type add.
                else if (oldValue instanceof Collection) {

                    // Create a temporary midpoint for easier add handling.
                    Collection newCollection = (oldValue instanceof Set) ? new HashSet() : new ArrayList();
                    Collection oldCollection = (Collection) oldValue;
                    // A Set becomes a HashSet, so duplicates collapse and order is lost. Any other
                    // collection becomes an ArrayList that appends in order: [x,y] add [y] gives
                    // [x,y,y].
                    newCollection.addAll(oldCollection);
                    newCollection.addAll((Collection) value);
                    value = newCollection;
                }
                // String type add.
                else if (oldValue instanceof String) {

                    final String oldVal = (String) oldValue;
                    // The converted value must be a String here, or the cast throws
                    // ClassCastException.
                    final String valueToAppend = (String) value;

                    // Appends to the current text: "ab" add "cd" stores "abcd".
                    value = ((oldVal == null) ? "" : oldValue) + valueToAppend;
                }
                // Not supported.
                else {
                    // Also reached when there is no current value, since null matches no branch.
                    // So add fails on a property with neither a stored nor a repository value.
                    throw new ImportException("*** error 'add=true' not supported for properties of this type.  value=" + oldValue);
                }
            }
            // Handle 'remove'.
            else if (isRemove) {
                // Retrieve the value we are removing from.
                Object oldValue = getCurrentPropertyValue(pName);

                // Map type remove.
                if (oldValue instanceof Map) {
                    // Create a temporary midpoint for easier remove handling.
                    Map newMap = new HashMap();
                    Map oldMap = (Map) oldValue;
                    newMap.putAll(oldMap);

                    // Only the keys of the given map matter and its values are ignored: old
                    // {a=1,b=2} remove {b=9} gives {a=1}.
                    for (Iterator keys = ((Map) value).keySet().iterator(); keys.hasNext(); ) {
                        Object key = keys.next();
                        newMap.remove(key);
                    }

                    value = newMap;
                }
                // Collection type remove.
                else if (oldValue instanceof Collection) {

                    // Create a temporary midpoint for easier remove handling.
                    Collection newCollection = (oldValue instanceof Set) ? new HashSet() : new ArrayList();
                    Collection oldCollection = (Collection) oldValue;
                    newCollection.addAll(oldCollection);
                    // removeAll drops every equal element, so removing [y] from the list [x,y,y]
                    // gives [x].
                    newCollection.removeAll((Collection) value);
                    value = newCollection;
                }
                // Not supported.
                else {
                    // As with add, a null current value ends here.
                    throw new ImportException("*** error 'remove=true' not supported for properties of this type.  value=" + oldValue);
                }
            }
            // Retrieve the property descriptor using the name.
            DynamicPropertyDescriptor propertyDescriptor = getItemDescriptor().getPropertyDescriptor(pName);

            // Handle derived properties.
            if (propertyDescriptor instanceof DerivedPropertyDescriptor) {

                // Cast reference.
                DerivedPropertyDescriptor derivedPropertyDescriptor = (DerivedPropertyDescriptor) propertyDescriptor;

                // Set the property value as specified by the descriptor.
                derivedPropertyDescriptor.setPropertyValue(this, value);
            } else {

                // Store the value on our local map.
                mPropertyMap.put(pName, value);
            }
        } catch (RepositoryException e) {
            // Failures of getItemDescriptor are already wrapped there and are not caught here.
            throw new ImportException(e);
        }

    }

    //-------------------------------------
    // property: CurrentPropertyValue
    //-------------------------------------

    /**
     * Get the current value of the property, from the local map or else from the repository item.
     *
     * @param pName The property name.
     * @return The value of the property.
     * @exception RepositoryException If there is a problem retrieving the property.
     */
    Object getCurrentPropertyValue(String pName) throws RepositoryException {
        // If we already have stored a value for this property then return it.
        if (mPropertyMap.containsKey(pName)) {
            // A locally stored value, even null, shadows the repository value; containsKey keeps a
            // stored null from falling through to a lookup.
            return mPropertyMap.get(pName);
        }

        // The item is read in the workspace given at construction. Push and pop must stay paired
        // on every path, including the early return when no item exists.
        try {
            // Push into development line.
            WorkingContext.pushDevelopmentLine(mWorkspace);

            // Retrieve the repository item.
            RepositoryItem item = getRepository().getItem(getRepositoryId(), getItemDescriptorName());

            // No item.
            if (item == null)
                return null;

            // Return the property value.
            return item.getPropertyValue(pName);
        }
        // Make sure we pop out of development no matter what happens.
        finally {
            WorkingContext.popDevelopmentLine();
        }
    }

    //-------------------------------------
    // property: PropertyValues (set)
    //-------------------------------------

    /**
     * Store the value of the named property in the property map.
     *
     * @param pName The property name.
     * @param pValueObject The property value.
     * @exception ImportException Declared for callers; not thrown here.
     */
    void setPropertyValue(String pName, Object pValueObject) throws ImportException {
        // Stores the value as given, with no conversion, add/remove merge or derived-property
        // handling. The property mapper and the deleted flag in RemoveItemSQL write through here.
        mPropertyMap.put(pName, pValueObject);
    }

    //-------------------------------------
    // property: PropertyValues (raw access)
    //-------------------------------------

    /**
     * Return the property value by the given name.
     */
    public Object getPropertyValue(String pName) {
        // Reads only the local map, unlike getCurrentPropertyValue, so null means either unset or
        // set to null.
        return mPropertyMap.get(pName);
    }

    /**
     * Return the property map.
     */
    protected Map<String, Object> getPropertyMap() {
        // Live map: changes made through it change this item.
        return mPropertyMap;
    }

    //-------------------------------------
    // property: PropertyValues (raw access)
    //-------------------------------------

    /**
     * Return an unmodifiable view of the property map.
     */
    public Map<String, Object> getPropertyValues() {
        // Read-only, but it still reflects later changes to this item.
        return Collections.unmodifiableMap(mPropertyMap);
    }

    //-------------------------------------
    // property: ItemDescriptor
    //-------------------------------------

    /**
     * Return the corresponding item descriptor.  Note that this method may throw a wrapped exception.
     */
    public RepositoryItemDescriptor getItemDescriptor() throws ImportException {
        try {
            // Looked up through the repository on each call; nothing is cached.
            return getRepository().getItemDescriptor(getItemDescriptorName());
        } catch (RepositoryException e) {
            throw new ImportException(e);
        }
    }

    //-------------------------------------
    // property: Workspace
    //-------------------------------------

    /**
     * Return the workspace.
     */
    protected Workspace getWorkspace() {
        return mWorkspace;
    }

    //-------------------------------------
    // toString() override
    //-------------------------------------

    /**
     * Return the repository path, item descriptor name and repository id.
     */
    @Override
    public String toString() {
        return "ParsedRepositoryItem [mRepositoryPath=" + mRepositoryPath + ", mItemDescriptorName=" + mItemDescriptorName + ", mRepositoryId=" + mRepositoryId + "]";
    }

} // end of class
