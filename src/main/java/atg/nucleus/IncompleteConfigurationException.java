package atg.nucleus;

/**
 * IncompleteConfigurationException is thrown by Nucleus when it cannot assign a particular value
 * because the target object does not yet exist.
 *
 */
public class IncompleteConfigurationException extends ConfigurationException {
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
          "$Id: //product/DAS/version/11.2/Java/atg/nucleus/IncompleteConfigurationException.java#3 $$Change: 1174377 $";

    //---------------------------------------------------------------------------
    transient Object mIncompleteValue;
    
    /**
     * a no-argument constructor
     */
    public IncompleteConfigurationException() {
    }

    //---------------------------------------------------------------------------
    /**
     * a constructor that takes a string argument describing the error
     *
     * @param pStr the error
     */
    public IncompleteConfigurationException(String pStr) {
        // Leaves the incomplete value null until setIncompleteValue is called.
        super(pStr);
    }

    //---------------------------------------------------------------------------
    /**
     * a constructor that takes a string argument describing the error
     * and another throwable object
     *
     * @param pStr the error
     * @param rootException the base throwable
     */
    public IncompleteConfigurationException(String pStr, Throwable rootException) {
        super(pStr, rootException);
    }
    
    /**
     * Sets the value that could not be assigned
     */
    public void setIncompleteValue (Object pIncompleteValue) {
        // The field is transient, so the value is not serialized and is null in a deserialized
        // copy.
        mIncompleteValue = pIncompleteValue;
    }
    
    /**
     * Returns the value that could not be assigned
     */
    public Object getIncompleteValue () {
        // Null unless a value was set, or after the exception has been serialized.
        return mIncompleteValue;
    }

} // end of IncompleteConfigurationException class
