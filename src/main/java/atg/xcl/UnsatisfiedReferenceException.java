package atg.xcl;

/**
 * An exception thrown to indicate that an element reference could not be bound.
 */
public class UnsatisfiedReferenceException
        extends java.lang.Exception
{

    // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/xcl/UnsatisfiedReferenceException.java#3 $$Change: 1174377 $"; //$NON-NLS-1$
  
    /**
     * Constructor that calls with the message.
     *
     * @param s error message.
     */
    public UnsatisfiedReferenceException(String s)
    {
        // This is a checked exception, so callers of buildObject and buildValue must catch or
        // declare it.
        super(s);
    }
}
