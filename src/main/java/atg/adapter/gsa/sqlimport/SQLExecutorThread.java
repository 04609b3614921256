package atg.adapter.gsa.sqlimport;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;

import java.util.concurrent.BlockingQueue;

import javax.transaction.TransactionManager;

//-----------------------------------------------------------------------------
/** 
 * This class reads import units from the queue and executes them.
 */
public class SQLExecutorThread extends Thread {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/SQLExecutorThread.java#3 $" +
    "$Change: 1174377 $";

  // ---------------------------------------------------------------------------
  // member variables
  // ---------------------------------------------------------------------------

  /**
   * We stick this object into the queue as a marker to indicate that it's the
   * end of the queue.
   */
  public IndependentImportUnit  mQueueEndIndicator = null;

  /**
   * The queue of update actions.
   */
  private final BlockingQueue<IndependentImportUnit> mQueue;
  
  /**
   * The transaction manager used to manage SQL update transactions
   */
  private final TransactionManager mTransactionManager;
  
  /**
   * A count of the number of operations executed for the current
   * transaction.
   */
  private int mOperationCount;
  
  /**
   * The number of operations to go through before committing the 
   * current transaction and starting a new one.  Must be greater than 0
   * for batching of transactions.
   */
  private int  mTransactionBatchSize = 10;
  
  /**
   * A class to provide structured logging
   */
  private final ImportStatus mImportStatus;
  
  /**
   * The current transaction object
   */
  TransactionDemarcation mTransaction = null;
  
  /**
   * Constructs an update thread.
   *
   * @param pBlockingQueue the blocking queue
   * @param pTransactionBatchSize the transaction batch size
   * @param pTransactionManager the transaction manager
   * @param pImportStatus The class for structured logging
   */
  public SQLExecutorThread(
    String pName,
    ImportThreadGroup pThreadGroup,
    BlockingQueue<IndependentImportUnit> pBlockingQueue,
    int pTransactionBatchSize,
    TransactionManager pTransactionManager,
    ImportStatus pImportStatus,
    IndependentImportUnit pQueueEndIndicator )
    throws ImportException
  {
    // The thread is created inside the import thread group, whose name is part of the commit debug
    // message.
    super(pThreadGroup, pName);
    mQueue = pBlockingQueue;
    mTransactionManager = pTransactionManager;
    mTransactionBatchSize = pTransactionBatchSize;

    mImportStatus = pImportStatus;
    mQueueEndIndicator = pQueueEndIndicator;    
    mOperationCount = 0;
  }

  
  // ---------------------------------------------------------------------------
  /**
   * Getter for the class encapsulating structured logs
   */
  public ImportStatus getImportStatus() {
    return mImportStatus;
  }

  // ---------------------------------------------------------------------------
  /**
   * Takes import units off the queue and executes them in batched
   * transactions until the end marker is reached or the import stops running.
   */
  @Override
  public void run() {
    // A transaction is open before the first unit is taken, so every unit runs inside one. The
    // last transaction is ended in finally.
    mTransaction = new TransactionDemarcation();
    try {
      // start the first new transaction.
      mTransaction.begin(mTransactionManager);
      mOperationCount = 0;

      // the unit which we take from the blocking queue.
      Object action = null;
      // The loop also ends when the shared state leaves RUNNING, for example when the import is
      // canceled or fails.
      while (getImportStatus().getState() == ImportState.RUNNING) {
        //keep getting actions off the queue and executing them.
        action = Utils.takeFromQueue(getImportStatus(), mQueue);
        // This is an identity check against the single marker instance passed to the constructor.
        if(action == mQueueEndIndicator){
          // The marker is put back because it is shared by every executor reading this queue.
          // Without this, only the first consumer to see it would stop.
          Utils.putIntoQueue(getImportStatus(), mQueue, mQueueEndIndicator);
          break;
        }
        // A null result means takeFromQueue gave up because the state left RUNNING, and the loop
        // condition then exits.
        if (action != null) {
          // Make a count of the operations executed.
          mOperationCount += ((IndependentImportUnit)action).execute();
          // commit the current transaction if the batch size is reached
          batchTransactions();
        } 
      } 
    } catch (IllegalStateException|ImportException|TransactionDemarcationException|InterruptedException ex) {
      // Errors are recorded on the shared status and not rethrown. The finally block still ends
      // the open transaction.
      getImportStatus().addError(ex);
    } finally {
      try {
        // A failed or canceled import rolls back the uncommitted batch. Any other end state
        // commits it, and only then is its count added, so the committed count covers committed
        // work only.
        if((getImportStatus().getState() == ImportState.FAILED) 
        || (getImportStatus().getState() == ImportState.CANCELED))
         {
           //rollback transaction
           mTransaction.end(true);
         } else {
           mTransaction.end(false);
           mImportStatus.addToCommittedCount(mOperationCount);
         }
      } catch (TransactionDemarcationException e) {
        getImportStatus().addError(e);
      }
    }
  }

  // ---------------------------------------------------------------------------
  /**
   * Create a new transaction if we need to
   * 
   * @return true is a new transaction has been created
   */
   private final boolean batchTransactions() throws TransactionDemarcationException{
    // Have we gone through the transaction size limit?
    if ((mOperationCount >= mTransactionBatchSize) && (mTransactionBatchSize > 0)) {
      //end transaction, start a new one, and reset the operation count.
      mTransaction.end();
      // The count is added only after end() returns. A batch size of 10 commits once the count
      // reaches 10 or more; a unit reporting several operations can overshoot, e.g. 9 + 3 commits
      // 12. A size of 0 or less never commits here, so everything commits once in run().
      mImportStatus.addToCommittedCount(mOperationCount);
      dbg("Thread: '" + Thread.currentThread().getThreadGroup().getName() + Thread.currentThread().getName() + "' committed " + mOperationCount + " items");
      reportPercentComplete();

      // A new transaction is begun at once, so the next unit runs inside one. Resetting the count
      // means the finally in run() adds only the remainder.
      mTransaction.begin(mTransactionManager);
      mOperationCount = 0;
      return true;
    }   
    return false;
   }

  // ---------------------------------------------------------------------------
  /**
   * Reports the progress of the current load
   */
  private void reportPercentComplete() {
    ImportLogger logger = mImportStatus.getLogger();
    if(logger != null) {
      logger.reportPercentComplete();
    }
  }
  
  // ---------------------------------------------------------------------------
  /**
   * Passes on a debug message through to the logging mechanism
   */
  private void dbg(String pString) {
    ImportLogger logger = mImportStatus.getLogger();
    if(logger != null) {
      logger.dbg(pString, 2);
    } else {
      // With no logger, debug output goes to standard out.
      System.out.println(pString);
    }
  }

  // ---------------------------------------------------------------------------
  /**
   * @return the transactionBatchSize
   */
  private int getTransactionBatchSize() {
    return mTransactionBatchSize;
  }
}
