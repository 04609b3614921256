package atg.xcl;

import org.w3c.dom.Node;

/**
 * Builds XCL objects. This interface represents the "interface" to an
 * object builder during the actual process of binding an XML
 * definition to a set of Java objects.
 * 
 */
public interface ContextBuilder
{

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/xcl/ContextBuilder.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    /**
     * Returns the context being built.
     */
    public XclContext getContext();

    /**
     * Builds a new object (with no attributes).
     *
     * @param pElement DOM element whose object is to be created.
     * @throws UnsatisfiedReferenceException if building a reference to the desired object is not possible.
     */
    public Object buildObject(Node pElement)
        throws XclException, UnsatisfiedReferenceException;

    /**
     * Builds an object and return the label and type information associated.
     *
     * @param pElement DOM element whose object is to be created.
     * @throws UnsatisfiedReferenceException if building a reference to the desired object is not possible.
     */
    public XclValue buildValue(Node pElement)
        throws XclException, UnsatisfiedReferenceException;

}
