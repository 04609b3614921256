package atg.xcl;

import org.w3c.dom.Element;

/**
 * Builds an object's property. Sets the property to the object.
 *
 * This interface comprises the method assignProperty which assigns a property
 * to a previously created object.
 * 
 */
public interface PropertyBuilder
{

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/xcl/PropertyBuilder.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    /**
     * Builds a property. Sets the property to the object.
     *
     * @param pBuilder context builder for the object.
     * @param pObject the object to be assigned to.
     * @param pName the name of the property.
     * @param pValue the value of the property.
     * @param pElement the XML element defining this property.
     * @exception XclException if an error occurs
     */
    public void assignProperty(ContextBuilder pBuilder,
                               Object pObject,
                               String pName,
                               Object pValue,
                               Element pElement)
        throws XclException;
}
