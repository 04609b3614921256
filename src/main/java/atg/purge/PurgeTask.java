package atg.purge;

import atg.purge.handler.PurgeHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements callable interface so that it can be invoked in a thread.
 * Processes a single {@link PurgeItem} with a {@link PurgeHandler}.
 */
public class PurgeTask implements Callable<PurgeItem> {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/purge/PurgeTask.java#4 $$Change: 1179550 $";

    /**
     * The error flag is shared by every task built with it, so a failure in one task is seen by
     * all the others.
     */
    final PurgeItem mPurgeItem;
    final PurgeHandler mPurgeHandler;
    final AtomicBoolean mErrorFlag;
    final boolean mStopOnError;

    /**
     *  Constructs PurgeTask instance
     * @param pPurgeItem purge item to be processed
     * @param pPurgeHandler handler to use for processing the item
     * @param pErrorFlag flag that is set to alert others purge task has failed
     * @param pStopOnError if true, then the handler is not called if the error flag is already set
     */
    public PurgeTask(PurgeItem pPurgeItem, PurgeHandler pPurgeHandler, AtomicBoolean pErrorFlag, boolean pStopOnError) {
        mPurgeItem = pPurgeItem;
        mPurgeHandler = pPurgeHandler;
        mErrorFlag = pErrorFlag;
        mStopOnError = pStopOnError;
    }

    /**
     * The handler will run only if the error flag has not been set or stop on error setting is false.
     * Failure of a task will set the error flag.
     * If the task is skipped, the item status is set to 4; if the handler leaves the status at 0,
     * it is set to 1 afterwards.
     * @throws PurgeException if error occurs during handler processing
     */
    @Override
    public PurgeItem call() throws PurgeException {
        try {
            // The flag is read only once, before the handler runs. A task already past this check
            // runs to the end even if another task fails meanwhile.
            if (mStopOnError && mErrorFlag.get()) {
                // stop task based on error flag, set status
                mPurgeItem.setStatus(4);
                return mPurgeItem;
            }
            mPurgeHandler.handlePurgeItem(mPurgeItem);
            // Any status other than 0 that the handler sets is kept as it is.
            if (mPurgeItem.getStatus().equals(0)) {
                // only items the handler left at status 0 are finalized
                mPurgeItem.setStatus(1);
            }
        }
        catch (PurgeException pe) {
            // Only a PurgeException sets the flag. It is rethrown so the caller still sees the
            // failure.
            mErrorFlag.set(true); // set error flag to signal others
            throw pe;
        }
        return mPurgeItem;
    }
}
