package atg.xcl;

import org.w3c.dom.Element;

/**
 * Represents a function that returns an object. The implementation
 * of this method can use the ContextBuilder to request element
 * definitions, but it may do so only while the function is being
 * built, not while the function is being applied (or any other time).
 */
public interface Function
{

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/xcl/Function.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    /**
     * Applies the function to a set of arguments, returning an object.
     *
     * @param pBuilder the build context.
     * @param pArguments the arguments to this function.
     * @param pElement the XML element defining this function call.
     */
    public Object apply(ContextBuilder pBuilder,
                        XclValue[] pArguments,
                        Element pElement)
        throws XclException;
}
