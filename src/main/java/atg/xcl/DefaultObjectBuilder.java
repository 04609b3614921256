package atg.xcl;

import org.w3c.dom.Element;

/**
 * A DefaultObjectBuilder builds an object based on the
 * <code>class</code> attribute in its definition XML. The class
 * attribute should be the fully qualified class name, which will be
 * instantiated with the default no-arg constructor.
 * 
 */
public class DefaultObjectBuilder
        implements ObjectBuilder
{

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/xcl/DefaultObjectBuilder.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    /**
     * Creates an object from an element.
     *
     * @param pBuilder the context builder.
     * @param pElement element to be built into an object.
     * @exception XclException if an error occurs
     */
    public Object buildObject(ContextBuilder pBuilder,
                              Element pElement)
        throws XclException
    {
        // A DOM getAttribute returns an empty string for a missing attribute, so this length check
        // rejects both a missing and an empty class attribute.
        String className = pElement.getAttribute("class"); //$NON-NLS-1$

        if (className.length() > 0)
        {
            try
            {
                // The class needs an accessible no-arg constructor. It is resolved with this
                // class's own loader, not a template class loader.
                return Class.forName(className).newInstance();
            }
            catch (Exception exc)
            {
                // The trace is printed here because the wrapped exception carries only the message
                // text, not the cause.
                exc.printStackTrace();
                throw new XclException(className + ": " + exc); //$NON-NLS-1$
            }
        }
        else
            throw new XclException("A class attribute must be specified"); //$NON-NLS-1$
    }

}
