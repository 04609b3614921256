package atg.xcl;

import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

import org.w3c.dom.Element;

/**
 * The default property builder determines the type of a property
 * value, and, if necessary and possible, converts a String property
 * value into an object of that type. The property is then set on the
 * object using the DynamicBeans property mechanism.
 * 
 */
public class DefaultPropertyBuilder
        implements PropertyBuilder
{

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/xcl/DefaultPropertyBuilder.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    /**
     * Assigns a property to an object.
     *
     * @param pBuilder build context.
     * @param pObject the object to be assigned to.
     * @param pName the name of the property.
     * @param pValue the value of the property.
     * @param pElement the XML element defining this property.
     */
    public void assignProperty(ContextBuilder pBuilder,
                               Object pObject,
                               String pName,
                               Object pValue,
                               Element pElement)
        throws XclException
    {
        try
        {
            // Try using a property editor to convert this object if necessary
            if (pValue instanceof String)
            {
                // Only String values go through editor conversion. Any other value is assigned
                // unchanged below.
                DynamicPropertyDescriptor dpd = DynamicBeans.getBeanInfo(pObject).
                    getPropertyDescriptor(pName);

                // With no descriptor, control falls through to a direct set, which reports an
                // unknown property as PropertyNotFoundException.
                if (dpd != null)
                {
                    // The editor is chosen by declared property type. For example, "42" for an int
                    // property becomes the Integer 42.
                    PropertyEditor pe = PropertyEditorManager.findEditor(dpd.getPropertyType());

                    // With no editor for the type, the raw String is assigned and must then suit
                    // the property.
                    if (pe != null)
                    {
                        pe.setAsText((String) pValue);
                        DynamicBeans.setPropertyValue(pObject, pName, pe.getValue());

                        // Returning here keeps the converted value from being overwritten by the
                        // raw String below.
                        return;
                    }
                }
            }

            DynamicBeans.setPropertyValue(pObject, pName, pValue);
        }
        catch (PropertyNotFoundException exc)
        {
            // Unknown properties are wrapped without printing a trace. Every other failure below
            // is printed first.
            throw new XclException("Unable to assign " + pName + " of " + //$NON-NLS-1$ //$NON-NLS-2$
                                   pObject + " = " + pValue + ": " + exc, exc); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            throw new XclException("Unable to assign " + pName + " of " + pObject + //$NON-NLS-1$ //$NON-NLS-2$
                                   " = " + pValue + ": " + exc, exc); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

}
