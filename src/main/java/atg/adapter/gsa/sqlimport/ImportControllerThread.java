package atg.adapter.gsa.sqlimport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.transaction.TransactionManager;

/**
 * Manages the usage of a thread pool for the purpose of executing the SQL queries in the case of data number of items being imported.
 */
public class ImportControllerThread extends Thread implements ImportController {

  /**
   * Version identifier of this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportControllerThread.java#3 $$Change: 1174377 $";

  // fields
  private final BlockingQueue<IndependentImportUnit> mQueue;
  private String mImportID;
  private ImportThreadGroup mThreadGroup;
  private final TransactionManager mTransactionManager;
  private int mMaxImportThreadCount;
  private int mTransactionBatchSize;
  private final ImportStatus mImportStatus;
  private final IndependentImportUnit mQueueEndIndicator;
  /**
   * Constructs a new import controller.
   * 
   * @param pQueue The queue to read SQL from
   * @param pMaxThreadCount maxthread count used to read the SQL for execution
   * @param pTransactionBatchSize The number of SQL to be executed per transaction
   * @param pTransactionManager transaction manager used to start the import
   * @param pImportStatus Handle to import status for keeping track of import progress
   * @param pQueueEndIndicator queue end marker that determines the end of the queue
   * @param pImportThreadGroupName prefix of the name of the import thread group
   */
  public ImportControllerThread(BlockingQueue<IndependentImportUnit> pQueue, int pMaxThreadCount, int pTransactionBatchSize, TransactionManager pTransactionManager, ImportStatus pImportStatus, IndependentImportUnit pQueueEndIndicator, String pImportThreadGroupName) {
    // The import ID is generated here, so every thread group and executor name built from it is
    // unique to this controller.
    mImportStatus = pImportStatus;
    mQueue = pQueue;
    mTransactionManager = pTransactionManager;
    mQueueEndIndicator = pQueueEndIndicator;
    UUID id = UUID.randomUUID();
    setImportID(id.toString());
    mMaxImportThreadCount = pMaxThreadCount;
    mTransactionBatchSize = pTransactionBatchSize;
    // The group name is the prefix, a dash and the UUID; a prefix of "import" gives "import-"
    // followed by the 36-character ID.
    mThreadGroup = new ImportThreadGroup(pImportThreadGroupName + "-" + getImportID(), mImportStatus, null);
  }
  
  /**
   * Returns the Import status object
   */
  @Override
  public ImportStatus getImportStatus() {
    return mImportStatus;
  }

  /**
   * Returns the transaction manager
   * @return The transaction manager instance
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }
  
  void setImportID(String pImportID) {
    mImportID = pImportID;
  }
  
  /**
   * Returns the import id associated with this import controller.
   */
  @Override
  public String getImportID() {
    return mImportID;
  }  
  

  @Override
  public void run() {
    // This must be at least 1, because newFixedThreadPool rejects zero or a negative size. There
    // is one executor per pool thread, so all of them drain the shared queue at the same time.
    int threadCount = getMaxImportThreadCount(); 
    ExecutorService executorService = Executors.newFixedThreadPool(threadCount);
    try {
      Collection<Future> futures = new ArrayList();
      
      // start running the executors
      for (int i = 1; i <= threadCount; i++) {
        // start a new executor
        SQLExecutorThread irt = new SQLExecutorThread("SQLExecutorThread-" + getImportID() + "-" + i, mThreadGroup, mQueue, mTransactionBatchSize, getTransactionManager(), mImportStatus, mQueueEndIndicator);
        // Executors.callable runs the executor's run method on a pool thread rather than starting
        // it as a thread. An exception thrown by it comes back from get as an ExecutionException.
        Future future = executorService.submit(Executors.callable(irt));
        futures.add(future);
      }
      
      // wait for all responses
      for (Future future : futures) {
        // Futures are awaited in submission order, and the first failure ends the wait.
        future.get();
      }
    } catch (InterruptedException|ExecutionException|ImportException e) {
      getImportStatus().addError(e);
    } finally {
      // The status is marked complete on every exit path, including errors and interrupts. Only
      // then are the remaining pool threads interrupted.
      markComplete();
      executorService.shutdownNow();
    }
    
  }

  

  private void markComplete() {
    getImportStatus().setComplete(true);
  }
  
  private int getMaxImportThreadCount() {
    return mMaxImportThreadCount;
  }

  /**
   * Cancels the import
   */
  @Override
  public void cancel() {
    // Only a running import can be cancelled, so a finished or failed state is never overwritten.
    if (getImportStatus().getState() == ImportState.RUNNING) {
      getImportStatus().setState(ImportState.CANCELED);
    }
  }
  
  protected boolean isCanceled() {
    return getImportStatus().getState() == ImportState.CANCELED;
  }

}
