package atg.xcl;

import org.w3c.dom.Element;

/**
 * Constructs functions that can be used as objects or
 * actions.
 * 
 * @see Function
 */
public interface FunctionBuilder
{

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/xcl/FunctionBuilder.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

    /**
     * Constructs a function. Note that you can also build children of
     * the element here.
     * 
     * @param pBuilder the ContextBuilder being used.
     * @param pElement the XML element that defines this function.
     */
    public Function buildFunction(ContextBuilder pBuilder, Element pElement)
        throws XclException;

}

// End of FunctionBuilder class definition
