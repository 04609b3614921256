package atg.xcl;

import org.w3c.dom.Element;

/**
 * Builds an object within the context of a builder.
 * 
 */
public interface ObjectBuilder
{

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/xcl/ObjectBuilder.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    /**
     * Builds an object from an XML element.
     *
     * @param pBuilder the build context.
     * @param pElement DOM element whose object is to be returned.
     * @exception XclException if an error occurs
     */
    public Object buildObject(ContextBuilder pBuilder,
                              Element pElement)
        throws XclException;
}
