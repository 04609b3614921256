package atg.repository.dynamic;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.List;
import java.util.Map;

/**
 * This interface provides additional methods to the RepositoryItemDescriptor interface to add, remove, query and update
 * dynamic property and sub type information.
 */
public interface DynamicRepositoryItemDescriptor extends RepositoryItemDescriptor {

    /** The class version string. **/
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/dynamic/DynamicRepositoryItemDescriptor.java#2 $$Change: 1180345 $";

    /**
     * Add and register a repository property descriptor to this item descriptor as a dynamic property. The repository
     * property descriptor will not be created if dynamic properties are not enabled. Null, empty, whitespace, or null
     * containing strings are nonvalid property types.
     *
     * @param pPropertyName
     *            Name for the new repository property
     * @param pPropertyType
     *            The class type of new repository property
     * @param pPropertyEnumeration
     *            Enumeration values for a property whose type is enumerated. Enumerated property values are strings, and
     *            that array contains all legal values. The legal values are the only strings acceptable for a new
     *            property.
     * @param pPropertyMetadata
     *            Metadata as a map of attribute name and value pairs.
     * @return
     *         the newly added repository property descriptor
     * @exception RepositoryException
     *                If the property already exists or if dynamic properties are not enabled.
     */
    public RepositoryPropertyDescriptor addDynamicProperty(String pPropertyName, String pPropertyType,
            List<String> pPropertyEnumeration, Map<String, String> pPropertyMetadata) throws RepositoryException;

    /**
     * Register a new set of enumerated values for the requested dynamic property on this item descriptor.
     *
     * @param pPropertyName
     *            The Property name to alter.
     * @param pPropertyEnumeration
     *            Enumeration values for a property whose type is enumerated. Enumerated property values are strings, and
     *            that array contains all legal values. The legal values are the only strings acceptable for a new
     *            property.
     * @exception RepositoryException
     *                If the property could not be modified because the dynamic property does not exist, the
     *                RepositoryPropertyDescriptor is already registered, or if dynamic properties are not enabled.
     */
    public void updateDynamicEnumeration(String pPropertyName, List<String> pPropertyEnumeration)
            throws RepositoryException;

    /**
     * Register a new value of a attribute on the requested dynamic property on a dynamic item descriptor.
     *
     * @param pPropertyName
     *            The Property name to alter.
     * @param pAttributeName
     *            The name of metadata attribute to alter.
     * @param pAttributeValue
     *            Value of the property.
     * @exception RepositoryException
     *                If the property could not be modified because the dynamic property does not exist or if dynamic
     *                properties are not enabled.
     */
    public void setDynamicPropertyMetadataValue(String pPropertyName, String pAttributeName, String pAttributeValue)
            throws RepositoryException;

    /**
     * Register a new set of attribute values as a metadata to the requested dynamic property on this item descriptor.
     * New values are interpreted as a set of name-value pairs. As such, each dynamic property publishes a fixed set of
     * attributes. Each registration of dynamic metadata via a call to this method updates the value of each part of the
     * dynamic metadata. You cannot change a specific value of a dynamic property metadata once the attribute name is
     * seen as reserved. You must index into your metadata attribute of interest. The isReserved property of the
     * AttributeDescriptors should not change.
     *
     * @param pPropertyName
     *            The Property name to alter.
     * @param pPropertyMetadata
     *            The map of attribute name to attribute values.
     * @exception RepositoryException
     *                If the property could not be modified because the dynamic property does not exist or if dynamic
     *                properties are not enabled.
     * @see atg.repository.RepositoryPropertyDescriptor#getPropertyAttributes()
     * @see atg.repository.RepositoryPropertyDescriptor#getReserved(String)
     */
    public void updateDynamicPropertyMetadata(String pPropertyName, Map<String, String> pPropertyMetadata)
            throws RepositoryException;

    /**
     * Removes a dynamic property from this item descriptor.
     *
     * @param pPropertyName
     *            The property name to remove.
     * @exception RepositoryException
     *                If the property does not exist or if dynamic properties are not enabled.
     */
    public void removeDynamicProperty(String pPropertyName) throws RepositoryException;

    /**
     * Returns a list of dynamic properties for this item descriptor.
     *
     * @return The list of dynamic repository property descriptors.
     */
    public List<RepositoryPropertyDescriptor> getDynamicProperties();

    /**
     * Returns a list of non dynamic properties for this item descriptor.
     *
     *
     * @return The list of non dynamic repository property descriptors.
     */
    public List<RepositoryPropertyDescriptor> getNonDynamicProperties();

    /**
     * Add and register a repository item descriptor to this item descriptor as a dynamic subtype. The sub type will not
     * be created if dynamic properties are not enabled. Null, empty, whitespace, or null containing strings are nonvalid property
     *types. Reserved attribute names should not be published as part of the metadata.
     *
     * @param pSubTypeName
     *            Name for the new subtype
     * @param pSuperTypeName
     *            The super type name that this dynamic subtype extends. can be set to null to denote no supertype.
     * @param pSubTypeMetadata
     *            Metadata as a map of attribute name and value pairs. The map cannot be null but can be empty.
     * @return
     *         the newly added repository item descriptor
     * @exception RepositoryException
     *                If the subtype already exists or if dynamic properties are not enabled.
     */
    public RepositoryItemDescriptor addDynamicSubType(String pSubTypeName, String pSuperTypeName,
            Map<String, String> pSubTypeMetadata) throws RepositoryException;

    /**
     * Register a new value of a attribute on the requested dynamic subtype on a dynamic item descriptor.
     *
     * @param pSubTypeName
     *            The subtype name to alter.
     * @param pAttributeName
     *            The name of metadata attribute to alter.
     * @param pAttributeValue
     *            Value of the attribute.
     * @exception RepositoryException
     *                If the subtype could not be modified because the dynamic subtype does not exist or if dynamic
     *                properties are not enabled.
     */
    public void setDynamicSubTypeMetadataValue(String pSubTypeName, String pAttributeName, String pAttributeValue)
            throws RepositoryException;

    /**
     * Register a new value of a the requested dynamic properties metadata value on a dynamic item descriptor.
     *
     * @param pAttributeName
     *            The key of the metadata attribute to alter.
     * @param pAttributeValue
     *            The new value of the attribute.
     * @exception RepositoryException
     *                If the property could not be modified because the dynamic property does not exist or if dynamic
     *                properties are not enabled.
     */
    public void setDynamicMetadataValue(String pAttributeName, String pAttributeValue) throws RepositoryException;

    /**
     * Register a new set of attribute values as a metadata to the requested dynamic subtype on this item descriptor. New
     * values are interpreted as a set of name-value pairs. As such, each dynamic subtypes publishes a fixed set of
     * attributes. Each registration of dynamic metadata via a call to this method updates the value of each part of the
     * dynamic metadata. You cannot change a specific value of a dynamic subtype metadata once the attribute name is seen
     * as reserved. You must index into your metadata attribute of interest. The isReserved property of the
     * AttributeDescriptors should not change.
     *
     * @param pSubTypeName
     *            The subtype name to alter.
     * @param pSubTypeMetadata
     *            The map of attribute name to attribute values.
     * @exception RepositoryException
     *                If the subtype could not be modified because the dynamic subtype does not exist or if dynamic
     *                properties are not enabled.
     * @see atg.repository.RepositoryPropertyDescriptor#getPropertyAttributes()
     * @see atg.repository.RepositoryPropertyDescriptor#getReserved(String)
     */
    public void updateDynamicSubTypeMetadata(String pSubTypeName, Map<String, String> pSubTypeMetadata)
            throws RepositoryException;

    /**
     * Register a new set of attribute values as a metadata to the requested dynamic properties metadata on this item
     * descriptor. New values replace the metatdata values. Reserved attributes should not be mentioned. See other
     * {@link atg.repository.RepositoryPropertyDescriptor#getPropertyAttributes() methods} to see the attributes known to
     * the lower levels of the system and therefore reserved. You must index into your metadata attribute of interest. The
     * isReserved property of the AttributeDescriptors should not change.
     * <br>
     * <i>It is illegal to change the type of the item descriptor after construction, so these attributes do not exist or have any
     * effect at the Item Descriptor level: ITEM_DESCRIPTOR_TYPE ITEM_DESCRIPTOR_CONSTRUCT_TABLE ITEM_DESCRIPTOR_CONSTRUCT_ITEM.
     *</i>
     * @param pSubTypeMetadata
     *            The map of attribute name to attribute values.
     * @exception RepositoryException
     *                If the property could not be modified because the dynamic property does not exist or if dynamic
     *                properties are not enabled.
     * @see atg.repository.RepositoryPropertyDescriptor#getPropertyAttributes()
     * @see atg.repository.RepositoryPropertyDescriptor#getReserved(String)
     */
    public void updateDynamicMetadata(Map<String, String> pSubTypeMetadata) throws RepositoryException;

    /**
     * Removes a dynamic subtype from this item descriptor.
     *
     * @param pSubTypeName
     *            The subtype name to remove.
     * @exception RepositoryException
     *                If the subtype does not exist or if dynamic properties are not enabled.
     */
    public void removeDynamicSubType(String pSubTypeName) throws RepositoryException;

    /**
     * Returns a list of dynamic subtypes for this item descriptor.
     *
     * @return The list of dynamic repository item descriptors.
     */
    public List<RepositoryItemDescriptor> getDynamicSubTypes();

    /**
     * Returns a list of non dynamic subtypes for this item descriptor.
     *
     *
     * @return The list of non dynamic repository item descriptors.
     */
    public List<RepositoryItemDescriptor> getNonDynamicSubTypes();
}
