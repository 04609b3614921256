package atg.repository.dynamic;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.Map;

/**
 * The API for allocating a backing property to an ordinary dynamic property. Generate the backing type by returning a
 * unique name of a repository property with an identical set of aspects. The dynamic property will be assigned that
 * reused backing property. The backing name you return must be either an existing backing type or a new backing type.
 * <p>
 * If you do not wish to reuse an existing backing property for a dynamic property, pass a null backing property name.
 * The system will allocate a new backing property.
 */
public interface DynamicPropertyAllocator {

    /** The class version string. **/
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/dynamic/DynamicPropertyAllocator.java#2 $$Change: 1180345 $";

    /**
     * Return a name to use for the backing property name attribute. If you return one of the backingDescriptorNames.
     * That name will used. If you return null, a new backing property descriptor will be allocated.
     *
     * @param pItemDescriptor
     *            The item descriptor for this new properties.
     * @param pPropertyName
     *            The property name for this new properties.
     * @param pBackingDescriptorCounts
     *            All the existing backing property descriptors and how many properties use them.
     * @return
     *         The backing property name to use for this new dynamic property.
     * @throws RepositoryException
     *             if an error occurs during a repository look up.
     */
    public String chooseBackingProperty(RepositoryItemDescriptor pItemDescriptor, String pPropertyName,
            Map<RepositoryPropertyDescriptor, Integer> pBackingDescriptorCounts) throws RepositoryException;
}
