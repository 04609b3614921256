package atg.deployment;

import atg.core.exception.StackTraceUtils;
import atg.repository.RepositoryItem;

import java.util.Date;

//------------------------------------------------------------------------------
/**
 * This class stores information about a failure that occurred as part of a
 * deployment operation.
 **/
//------------------------------------------------------------------------------
public class DeploymentFailure {
    //----------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/deployment/DeploymentFailure.java#3 $$Change: 1174377 $";

    /**
     * mMessage of type String - The mMessage associated with the exception.
     */
    String mMessage;

    /**
     * mError of type Throwable - The cause of this deployment error.
     */
    Throwable mError;

    /**
     * mSubject of type RepositoryItem - The deployment item for which the error
     * occured.
     */
    RepositoryItem mSubject;

    /**
     * mFailureTime of type Date - The time at which the failure occured.
     */
    Date mFailureTime;

    /**
     * mErrorCode of type String - An error code for this deployment failure.
     */
    String mErrorCode;

    /**
     * mSeverity of type Severity - Indicate the severity level of this failure.
     */
    Severity mSeverity;

    /**
     * Outer instance used to create the Severity enumeration values
     * (Warning and Error) that configure the severity of deployment failures.
     */
    private static DeploymentFailure sInstance = new DeploymentFailure (
            null, null, null, null, null, null);

    /**
     * field WARNING of type Warning - Defined a Warning severity.
     */
    public final static Warning WARNING = sInstance.new Warning();

    /**
     * field ERROR of type Error - Defined an Error severity.
     */
    public final static Error ERROR = sInstance.new Error();

    /**
     * Indicate the severity of the failure.
     */
    public abstract class Severity {
        /**
         * Class version string
         */
        public static final String CLASS_VERSION =
          "$Id: //product/DAS/version/11.2/Java/atg/deployment/DeploymentFailure.java#3 $$Change: 1174377 $";
        /**
         * The int value for this severity.
         */
        public abstract int intValue();

    }

    /**
     * The class to represent a Warning.
     */
    public class Warning
        extends Severity
    {
        /**
         * Class version string
         */
        public static final String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/deployment/DeploymentFailure.java#3 $$Change: 1174377 $";

        /**
         * INT_VALUE of type int - The Warning severity value.
         */
        public int INT_VALUE = 0;

        /**
         * Returns the string representation of the Warning value.
         */
        public String toString() {
            return "WARNING";
        }

        /**
         * Get the int value of this Warning.
         */
        public int intValue() {
            // Warning reports 0 and Error reports 1.
            return INT_VALUE;
        }
    }

    /**
     * The class to represent an Error.
     */
    public class Error
        extends Severity
    {

        /**
         * Class version string
         */
        public static final String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/deployment/DeploymentFailure.java#3 $$Change: 1174377 $";

        /**
         * INT_VALUE of type int
         */
        public int INT_VALUE = 1;

        /**
         * Returns the string representation of this Error.
         */
        public String toString() {
            return "ERROR";
        }

        /**
         * Return the int representation of this Error.
         */
        public int intValue() {
            return INT_VALUE;
        }

    }

    /**
     * Creates a new instance of this deployment failure with the given severity,
     * subject, message, cause, time and error code.
     */
    public DeploymentFailure(Severity pSeverity, RepositoryItem pSubject,
                             String pMessage, Throwable pCause, Date pTime,
                             String pErrorCode) {
        // Every argument may be null; the shared sInstance is built with all six null.
        mSeverity = pSeverity;
        mSubject = pSubject;
        mMessage = pMessage;
        mError = pCause;
        mFailureTime = pTime;
        mErrorCode = pErrorCode;
    }

    /**
     * returns the cause of this exception.
     */
    public Throwable getCause() {
        return mError;
    }

    /**
     * returns the stack trace of this exception.
     */
    public String getStackTrace() {
        // With no Throwable, falls back to the text given to setStackTrace, which stays null if it
        // was never set.
        if (mError == null)
            return mStackTraceAsString;
        
        return StackTraceUtils.getStackTrace(mError);
    }
    
    /**
     * Only read when mError is null; a Throwable cause always takes precedence.
     */
    void setStackTrace(String pStackTrace)
    {
      mStackTraceAsString = pStackTrace;
    }

    /**
     * returns the time at which the failure occured.
     */
    public Date getFailureTime() {
        return mFailureTime;
    }

    /**
     * returns the mMessage associated with the exception.
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * returns the deployment item for which the error occured.
     */
    public RepositoryItem getSubject() {
        return mSubject;
    }

    /**
     * Returns a string containing the item, cause, message and time of failure.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(" item = " + mSubject);
        // Uses getStackTrace(), so the output carries the whole trace text, not just the cause's
        // message.
        sb.append(" cause = " + getStackTrace());
        sb.append(" message = " + mMessage);
        sb.append(" time = " + mFailureTime);
        // This is Object's toString, adding the class name and hash code.
        sb.append("  " + super.toString());
        return sb.toString();
    }

    /**
     * Return true if this is an Error.
     */
    public boolean isError() {
        // Matched by type, not identity, so severities created by fromString count the same as
        // ERROR.
        return (mSeverity != null && mSeverity instanceof Error);
    }

    /**
     * Return true if this is a Warning.
     */
    public boolean isWarning() {
        return (mSeverity != null && mSeverity instanceof Warning);
    }

    /**
     * This is the converter from 'string' to 'Deployment Failure Severity'.
     */
    public static Severity fromString(String pName) {
        // Matching ignores case, so "warning" and "Error" both match; any other text, like null,
        // yields null.
        if (pName == null) {
            return null;
        }
        String name = pName.toUpperCase();
        if ("WARNING".equals(name)) {
            // Returns a new instance on each call rather than WARNING or ERROR, so compare
            // severities with isError, isWarning or intValue, never with ==. Warning and Error are
            // inner classes, and sInstance supplies the enclosing object they require.
            return sInstance.new Warning();
        }
        else if ("ERROR".equals(name)) {
            return sInstance.new Error();
        }
            return null;
    }


    /**
     * stackTraceString
     */
    private String mStackTraceAsString;
}
