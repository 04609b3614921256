package atg.xcl;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.lang.reflect.Method;

import org.w3c.dom.Element;

/**
 * Adds an event listener.
 */
public class EventListenerBuilder
        implements PropertyBuilder
{

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/xcl/EventListenerBuilder.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    /**
     * Set listeners.
     *
     * @param pBuilder the context builder for the object.
     * @param pObject the object to add a listener to.
     * @param pName the name of the property.
     * @param pValue the object to add as a listener.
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
            // Introspection uses the runtime class. The event set name must equal pName, for
            // example "propertyChange" for addPropertyChangeListener.
            BeanInfo bi = Introspector.getBeanInfo(pObject.getClass());
            EventSetDescriptor[] eventSets = bi.getEventSetDescriptors();

            // Every matching set is processed. When no event set matches, the method returns
            // without adding anything or reporting it.
            for (int i = 0; i < eventSets.length; i++)
            {
                EventSetDescriptor desc = eventSets[i];

                if (desc.getName().equals(pName))
                {
                    Method m = desc.getAddListenerMethod();

                    // The XclException thrown here is caught by the Throwable handler below and
                    // wrapped a second time.
                    if (m != null)
                        m.invoke(pObject, pValue);
                    else
                        throw new XclException(
                            "No addListener method found for event " + pName);
                }
            }
        }
        catch (Throwable exc)
        {
            // Reflection and listener failures all leave this method as an XclException naming the
            // event.
            throw new XclException("Unable to add listener for event " + pName, exc); //$NON-NLS-1$
        }
    }

}
