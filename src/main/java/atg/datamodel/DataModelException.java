/*
 * Checked exception for failed data model operations that keeps a root cause next to its message.
 * Most constructors take a MessageFormat pattern plus one to six values, format them, and chain to
 * the message-only or message-and-cause constructor. The cause is stored in its own field rather
 * than passed to the superclass. It is exposed through getRootCause and shown by toString, not by
 * the standard cause chain.
 */
package atg.datamodel;

import java.text.MessageFormat;

//------------------------------------------------------------------------------
/**
 * This exception class handles error conditions or warnings whenever data model
 * operations fail.

 **/
//------------------------------------------------------------------------------
public class DataModelException extends Exception {

    //----------------------------------------
    // Member Variables
    //----------------------------------------

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/datamodel/DataModelException.java#3 $$Change: 1174377 $";

    /**
     * Set only by the constructors that take a Throwable. It stays null otherwise, and toString
     * then prints just the superclass text.
     */
    Throwable mRootCause;

    /**
     * gets this DataModelException's root cause.
     */
    public Throwable getRootCause() {
        return mRootCause;
    }

    //----------------------------------------
    // Constructors
    //----------------------------------------

    /**
     * creates a new DataModelException with no cause or explanatory string.
     */
    public DataModelException() {
    }

    /**
     * the base for all our constructors
     */
    public DataModelException(String pMsg) {
        super(pMsg);
    }

    /**
     * No message is set here, so super.toString() yields only the class name and the output is the
     * class name, ": ", then the cause's text.
     */
    public DataModelException(Throwable pRootCause) {
        mRootCause = pRootCause;
    }

    public DataModelException (String pMsg, Throwable pRootCause) {
        super(pMsg);
        mRootCause = pRootCause;
    }

    public DataModelException(String pFormatStr, Object pParam1) {
        // Each value is turned into a String before formatting, so null prints as "null". Typed
        // patterns such as {0,number} receive a String, which makes MessageFormat throw
        // IllegalArgumentException. Example: pattern "Name {0} taken" with value 7 gives "Name 7
        // taken".
        this(MessageFormat.format(pFormatStr, "" + pParam1));
    }

    public DataModelException(String pFormatStr, Throwable pRootCause, Object pParam1) {
        // Same formatting as the single-value form, then chains to the message-and-cause
        // constructor so both fields are set.
        this(MessageFormat.format(pFormatStr, "" + pParam1), pRootCause);
    }

    public DataModelException(String pFormatStr, Object pParam1, Object pParam2) {
        this(MessageFormat.format(pFormatStr, "" + pParam1, "" + pParam2));
    }

    public DataModelException(String pFormatStr, Throwable pRootCause, Object pParam1,
            Object pParam2) {
        this(MessageFormat.format(pFormatStr, "" + pParam1, "" + pParam2), pRootCause);
    }

    public DataModelException(String pFormatStr, Object pParam1, Object pParam2, Object pParam3) {
        this(MessageFormat.format(pFormatStr, "" + pParam1, "" + pParam2, "" + pParam3));
    }

    public DataModelException(String pFormatStr, Throwable pRootCause, Object pParam1,
            Object pParam2, Object pParam3) {
        this(MessageFormat.format(pFormatStr, "" + pParam1, "" + pParam2, "" + pParam3), pRootCause);
    }

    public DataModelException(String pFormatStr, Object pParam1, Object pParam2, Object pParam3,
            Object pParam4) {
        this(MessageFormat.format(pFormatStr, "" + pParam1, "" + pParam2, "" + pParam3, "" + pParam4));
    }

    public DataModelException(String pFormatStr, Throwable pRootCause, Object pParam1,
            Object pParam2, Object pParam3, Object pParam4) {
        this(MessageFormat.format(pFormatStr, "" + pParam1, "" + pParam2, "" + pParam3, "" + pParam4), pRootCause);
    }

    public DataModelException(String pFormatStr, Object pParam1, Object pParam2, Object pParam3,
            Object pParam4, Object pParam5) {
        this(MessageFormat.format(pFormatStr, "" + pParam1, "" + pParam2, "" + pParam3,
                "" + pParam4, "" + pParam5));
    }

    public DataModelException(String pFormatStr, Throwable pRootCause, Object pParam1,
            Object pParam2, Object pParam3, Object pParam4, Object pParam5) {
        this(MessageFormat.format(pFormatStr, "" + pParam1, "" + pParam2, "" + pParam3,
                "" + pParam4, "" + pParam5), pRootCause);
    }

    public DataModelException(String pFormatStr, Object pParam1, Object pParam2, Object pParam3,
            Object pParam4, Object pParam5, Object pParam6) {
        this(MessageFormat.format(pFormatStr, "" + pParam1, "" + pParam2, "" + pParam3,
                "" + pParam4, "" + pParam5, "" + pParam6));
    }

    public DataModelException(String pFormatStr, Throwable pRootCause, Object pParam1,
            Object pParam2, Object pParam3, Object pParam4, Object pParam5, Object pParam6) {
        this(MessageFormat.format(pFormatStr, "" + pParam1, "" + pParam2, "" + pParam3,
                "" + pParam4, "" + pParam5, "" + pParam6), pRootCause);
    }


    /**
     * Appends the root cause, if any, to the standard description.
     */
    public String toString() {
        // Example: message "load failed" with root cause IOException("disk") gives
        // "atg.datamodel.DataModelException: load failed: java.io.IOException: disk".
        if (mRootCause == null)
            return super.toString();

        return super.toString() + ": " + mRootCause.toString();
    }
}
