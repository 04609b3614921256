package atg.dtm;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;

//--------------------------------------------------------------------------

/**
 *
 * This class implements transaction logging access for the transaction demarcation logging
 *
**/

public class TransactionDemarcationLogging extends GenericService {
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/dtm/TransactionDemarcationLogging.java#3 $$Change: 1174377 $";

    //---------------------------------------------------
    //      Class Constants
    //---------------------------------------------------

    /** name of nucleus component reference */
    static final String NUCLEUS_PATH =
        "/atg/dynamo/transaction/TransactionDemarcationLogging";


    /**
     * Cached after the first successful lookup. While no global Nucleus exists or the path does
     * not resolve, it stays null and the lookup is retried on each call.
     */
    static TransactionDemarcationLogging sInstance = null;

    //---------------------------------------------------
    static synchronized TransactionDemarcationLogging getInstance() {
        // Each TransactionDemarcation calls this when constructed. A demarcation created before
        // the component resolves keeps a null reference and never logs.
        if(sInstance == null && Nucleus.getGlobalNucleus() != null)
            sInstance =
                (TransactionDemarcationLogging) Nucleus.getGlobalNucleus().
                    resolveName(NUCLEUS_PATH);
        return sInstance;
    } // end getInstance

    //-------------------------------------
    // property: DebugTracesForRollbacks

    boolean mDebugTracesForRollbacks = false;

    /**
     * Set the flag that indicates whether to add a stack trace when a
     * transaction is rolled back.
     * @param pDebugTracesForRollbacks boolean
     * @beaninfo description: A flag that indicates whether to add a stack
     * trace when a transaction is rolled back due to errors to make it easier
     * to know what is causing the rollback.
     * 
     */
    public void setDebugTracesForRollbacks(boolean pDebugTracesForRollbacks) {
        // Read on every rollback path in TransactionDemarcation. It is checked separately from
        // isLoggingDebug and attaches a new Throwable so the log shows where the rollback came
        // from.
        mDebugTracesForRollbacks = pDebugTracesForRollbacks;
    } // end setDebugTracesForRollbacks()


    /**
     * Get the flag that indicates whether to add a stack trace when a
     * transaction is rolled back.
     * @return Whether a stack trace should be logged for rollbacks.
     */
    public boolean getDebugTracesForRollbacks() {
        return mDebugTracesForRollbacks;
    } // end getDebugTracesForRollbacks()

} // end TransactionDemarcationLogging
