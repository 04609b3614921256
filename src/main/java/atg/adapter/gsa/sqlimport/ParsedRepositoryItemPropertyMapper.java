package atg.adapter.gsa.sqlimport;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;
import atg.repository.RepositoryException;

import java.beans.IntrospectionException;

/**
 * Maps DynamicBeans property access onto a ParsedRepositoryItem.
 *
 * @see ParsedRepositoryItem
 */
public class ParsedRepositoryItemPropertyMapper implements DynamicPropertyMapper {

    //-------------------------------------
    // class version string
    //-------------------------------------

    /** Class version string. */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ParsedRepositoryItemPropertyMapper.java#2 $$Change: 1180345 $";

    //-------------------------------------
    // methods: DynamicPropertyMapper interface
    //-------------------------------------

    /**
     * Fetch the property value.
     * @param pBean The bean instance to retrieve the property from.
     * @param pName The dynamic property name that should be retrieved from the bean.
     * @return The property value.
     * @exception PropertyNotFoundException If there is a problem retrieving the property.
     */
    @Override
    public Object getPropertyValue(Object pBean, String pName) throws PropertyNotFoundException {

        // Throws ClassCastException unless the bean is a ParsedRepositoryItem. Reads go through
        // getCurrentPropertyValue, so a property not set locally falls back to the repository item
        // in the item's workspace.
        try {
            // Cast to the object we know we are dealing with.
            final ParsedRepositoryItem parsedItem = (ParsedRepositoryItem) pBean;

            // Delegate to the parsed item.
            return parsedItem.getCurrentPropertyValue(pName);
        }
        // Wrap repository exception as a property not found since that is the only exception allowed here.
        catch (RepositoryException e) {
            throw new PropertyNotFoundException(e);
        }
    }

    /**
     * Set the property value.
     * @param pBean The bean instance to set the property on.
     * @param pName The dynamic property name that should be set on the bean.
     * @param pValue The property value.
     * @exception PropertyNotFoundException If there is a problem setting the property.
     */
    @Override
    public void setPropertyValue(Object pBean, String pName, Object pValue) throws PropertyNotFoundException {

        // Writes use the raw Object overload. The value is stored without string conversion or
        // add/remove merging, and derived property descriptors are not consulted.
        try {
            // Cast to the object we know we are dealing with.
            final ParsedRepositoryItem parsedItem = (ParsedRepositoryItem) pBean;

            // Delegate to the parsed item.
            parsedItem.setPropertyValue(pName, pValue);
        }
        // Wrap import exceptions as a property not found since that is the only exception allowed here.
        catch (ImportException e) {
            throw new PropertyNotFoundException(e);
        }
    }

    //-------------------------------------
    // methods: DynamicPropertyMapper interface (BeanInfo)
    //-------------------------------------

    /**
     * Return the bean info for the instance (which just uses getBeanInfoFromType)
     * @param pBean The bean instance to retrieve property information from.
     * @return The bean info describing this instance.
     * @exception IntrospectionException If there is a problem describing the instance.
     * @see atg.beans.DynamicBeans#getBeanInfoFromType
     */
    @Override
    public DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException {

        // Delegate to the bean utility class.
        return DynamicBeans.getBeanInfoFromType(pBean);
    }

} // end of class
