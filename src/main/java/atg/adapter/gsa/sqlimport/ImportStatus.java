/*
 * Holds the shared progress of one import run: the state that parsing loops poll, a running total
 * of committed items, commit and completion flags, and the errors collected. The state field is
 * volatile so it can be read without the lock, while the other fields are reached through
 * synchronized methods, and adding an error also forces the state to FAILED. A per-thread slot
 * holds the item each thread is currently importing.
 */
package atg.adapter.gsa.sqlimport;

import java.util.Collection;
import java.util.HashSet;

/** This class represents the current status of an import operation. It contains
 * the current state of the operation, the number of items committed to the 
 * database, and the errors encountered.
 * 
 *
 */
public class ImportStatus
{
  //-------------------------------------
  // member variables
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportStatus.java#4 $$Change: 1179550 $";
    
  private volatile ImportState mState;
  private boolean    mCommitted;
  private boolean    mComplete;
  private ImportLogger mLogger;
  private int        mCommittedCount;
  private Collection<Throwable> mErrors;
  
  public void setState(ImportState pState)
  {
    mState = pState;
  }

  public ImportState getState()
  {
    return mState;
  }  
  
  /**
   * Synchronized so that several threads can add their counts without losing updates.
   */
  public synchronized void addToCommittedCount(int pCommittedCount)
  {
    mCommittedCount += pCommittedCount;
  }
  
  public synchronized int getCommittedCount()
  {
    return mCommittedCount;
  }
  
  public synchronized boolean isCommitted()
  {
    return mCommitted;
  }
  
  public synchronized void setCommitted(boolean pCommitted)
  {
    mCommitted = pCommitted;
  }
  
  public synchronized boolean isComplete()
  {
    return mComplete;
  }
  
  public void setLogger(ImportLogger pLogger)
  {
    mLogger = pLogger;
  }
  
  public ImportLogger getLogger()
  {
    return mLogger;
  }
  
  public synchronized void setComplete(boolean pComplete)
  {
    mComplete = pComplete;
    // Completion never overrides a failure: a run that is already FAILED stays FAILED, and
    // otherwise the state becomes COMPLETE whatever pComplete is.
    if(getState() != ImportState.FAILED)
    {
      setState(ImportState.COMPLETE);
    }
  }
 
  public synchronized Collection<Throwable> getErrors()
  {
    // Null until the first error is added.
    return mErrors;
  }
  
  public synchronized void addError(Throwable pError)
  {
    if(mErrors == null)
    {
      // Created lazily; as a set it keeps any given Throwable only once.
      mErrors = new HashSet<Throwable>(0);
    }
    mErrors.add(pError);
    mState = ImportState.FAILED;
  } 
  
  /**
   * Each thread sees its own value, which is null until that thread sets one.
   */
  static ThreadLocal sCurrentlyImportedItem = new ThreadLocal () {

    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportStatus.java#4 $$Change: 1179550 $";
    

    @Override
    protected synchronized Object initialValue() {
      return null; 
    }
  };

  static void setCurrentlyImportedItem(ParsedRepositoryItem pCurrentlyImportedItem) {
    sCurrentlyImportedItem.set(pCurrentlyImportedItem);
  }
  
  public static ParsedRepositoryItem getCurrentlyImportedItem() {
    return (ParsedRepositoryItem) sCurrentlyImportedItem.get();
  }
}
