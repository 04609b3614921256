package atg.service.lockmanager;

import atg.core.util.ResourceUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * A JTA Synchronization that releases the recorded locks in afterCompletion, whatever the
 * completion status is.
 */
public class LockReleaser
  implements Synchronization
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/lockmanager/LockReleaser.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------
  /**
   * Resource bundle name
   */
  static final String MY_RESOURCE_NAME = "atg.service.lockmanager.LockResources";

  /**
   * Cached copy of the ResourceBundle
   */
  private static ResourceBundle sResourceBundle = null;

  // ClientLockManager reference
  ClientLockManager clientLockManager = null;

  // owning transaction reference
  Transaction localTransaction = null;

  // sets of locks to be released once txn completes, for reads and for writes.
  Set readLocks = null;
  /**
   * Plain key sets are released for the thread that runs afterCompletion. The entry sets below
   * carry their own owner thread.
   */
  Set writeLocks = null;
  Set readLockEntrys = null;
  Set writeLockEntrys = null;

  /**
   * Passed to every release call, choosing the release form that acts only on locks the owner
   * holds.
   */
  private boolean mOnlyIfOwned = false;


  /**
   * Constructs a LockReleaser for the given Transaction.  If the
   * transaction is completed the locks will be released.
   *
   * @param pCLM the ClientLockManager
   * @param pTransaction the Transaction
   */
  public LockReleaser(ClientLockManager pCLM, Transaction pTransaction)
    throws LockManagerException
  {

    // A null transaction is rejected with a localized message before any field is set.
    if (pTransaction == null) {
      throw(new LockManagerException(ResourceUtils.getMsgResource( "invalidTransaction",
                                                                  MY_RESOURCE_NAME,
                                                                  getResourceBundle() )));
    }

    clientLockManager = pCLM;
    localTransaction = pTransaction;
    // Active is set before registering. Each registration failure clears it and rethrows the
    // failure wrapped in LockManagerException.
    setActiveState(true);

    try {
      localTransaction.registerSynchronization(this);
    }
    catch (RollbackException re) {
      setActiveState(false);
      throw( new LockManagerException(re) );
    }
    catch (IllegalStateException ise) {
      setActiveState(false);
      throw( new LockManagerException(ise) );
    }
    catch (SystemException se) {
      setActiveState(false);
      throw (new LockManagerException(se));
    }
  } //-- end of LockReleaser constructor


  /**
   * Constructs a LockReleaser for the given Transaction.  If the
   * transaction is completed the locks will be released.
   *
   * @param pCLM the ClientLockManager
   * @param pTransaction the Transaction
   * @param pOnlyIfOwned if true, call a release method that only releases
   *  the lock if it is owned
   */
  public LockReleaser(ClientLockManager pCLM, Transaction pTransaction, boolean pOnlyIfOwned)
    throws LockManagerException
  {
    this(pCLM, pTransaction);
    // Set after the chained constructor has already registered with the transaction.
    mOnlyIfOwned  = pOnlyIfOwned;
  }


  boolean mActiveState = true;

  public void setActiveState(boolean pActiveState) {
    mActiveState = pActiveState;
  }

  public boolean isActiveState() {
    return mActiveState;
  }


  /**
   * Adds a read lock name to the list of locks to be released when this
   * LockReleaser's transaction completes.
   *
   * @param pKey a Lock name
   */
  public void addReadLock(Serializable pKey) {
    // Adds are ignored while inactive. Each set is created on its first add, and repeated keys
    // collapse in the HashSet.
    if (isActiveState()) {
      if (readLocks == null)
        readLocks = new HashSet();
      readLocks.add(pKey);
    }
  } //-- end of addReadLock( Serializable ) method


  public void addReadLock(Serializable pKey, Thread pOwnerThread) {
    if (isActiveState()) {
      if (readLockEntrys == null)
        readLockEntrys = new HashSet();
      // The inner LockEntry keeps Object equality, so adding the same key and thread twice stores
      // two elements and releases twice.
      readLockEntrys.add(new LockEntry(pKey, pOwnerThread));
    }
  } //-- end of addReadLock( Serializable, Thread ) method


  /**
   * Adds a write lock name to the list of locks to be released when this
   * LockReleaser's transaction completes.
   *
   * @param pKey a Lock name
   */
  public void addWriteLock(Serializable pKey) {
    if (isActiveState()) {
      if (writeLocks == null)
        writeLocks = new HashSet();
      writeLocks.add(pKey);
    }
  } //-- end of addWriteLock( Serializable ) method


  public void addWriteLock(Serializable pKey, Thread pOwnerThread) {
    if (isActiveState()) {
      if (writeLockEntrys == null)
        writeLockEntrys = new HashSet();
      writeLockEntrys.add(new LockEntry(pKey,  pOwnerThread));
    }
  } //-- end of addWriteLock( Serializable, Thread ) method





  //--------------------------------------------------------------------------

  /**
   * @see javax.transaction.Synchronization#beforeCompletion
   */
  @Override
  public void beforeCompletion() {
    /** Nothing to do here
    */
  }

  //--------------------------------------------------------------------------

  /**
   * @see javax.transaction.Synchronization#afterCompletion
   */
  @Override
  public void afterCompletion(int pStatus) {
    // Release order is plain reads, plain writes, read entries, then write entries. Nothing is
    // released when inactive.
    if (isActiveState()) {
      if (readLocks != null)
        releaseReadLocks(readLocks);
      if (writeLocks != null)
        releaseWriteLocks(writeLocks);
      if (readLockEntrys != null)
        releaseReadLockEntrys(readLockEntrys);
      if (writeLockEntrys != null)
        releaseWriteLockEntrys(writeLockEntrys);
    }
  } //-- end of afterCompletion( int ) method


  void releaseWriteLocks(Set pWriteLocks) {
    Iterator it = pWriteLocks.iterator();
    Serializable key = null;
    while (it.hasNext()) {
      try {
        key = (Serializable) it.next();
        // The owner here is whatever thread the transaction manager runs afterCompletion on, which
        // need not be the thread that acquired the lock.
        clientLockManager.releaseWriteLock(key, Thread.currentThread(), mOnlyIfOwned);
      } catch (LockManagerException lme) {
        // A failure is logged for that key only, and the loop goes on, so the remaining locks are
        // still released.
        if (clientLockManager.isLoggingError()) {
          clientLockManager.logError(lme);
        }
      }
    }
  } //-- end of releaseWriteLocks( Set ) method


  void releaseReadLocks(Set pReadLocks) {
    Iterator it = pReadLocks.iterator();
    Serializable key = null;
    while (it.hasNext()) {
      try {
        key = (Serializable) it.next();
        clientLockManager.releaseReadLock(key, Thread.currentThread(), mOnlyIfOwned);
      } catch (LockManagerException lme) {
        if (clientLockManager.isLoggingError()) {
          clientLockManager.logError(lme);
        }
      }
    }
  }


  void releaseWriteLockEntrys(Set pWriteLockEntrys) {
    Iterator it = pWriteLockEntrys.iterator();
    Serializable key = null;
    Thread ownerThread = null;
    while (it.hasNext()) {
      try {
        LockEntry entry = (LockEntry) it.next();
        key = entry.getKey();
        ownerThread = entry.getOwnerThread();
        clientLockManager.releaseWriteLock(key, ownerThread, mOnlyIfOwned);
      } catch (LockManagerException lme) {
        if (clientLockManager.isLoggingError()) {
          clientLockManager.logError(lme);
        }
      }
    }
  }


  void releaseReadLockEntrys(Set pReadLockEntrys) {
    Iterator it = pReadLockEntrys.iterator();
    Serializable key = null;
    Thread ownerThread = null;
    while (it.hasNext()) {
      try {
        LockEntry entry = (LockEntry) it.next();
        key = entry.getKey();
        ownerThread = entry.getOwnerThread();
        clientLockManager.releaseReadLock(key, ownerThread, mOnlyIfOwned);
      } catch (LockManagerException lme) {
        if (clientLockManager.isLoggingError()) {
          clientLockManager.logError(lme);
        }
      }
    }
  }


  /**
   * Get the ResourceBundle for this component
   */
  static ResourceBundle getResourceBundle() {

    // Loaded on first use with the licensed default locale and cached for the class.
    if( sResourceBundle == null) {
      sResourceBundle = ResourceBundle.getBundle( MY_RESOURCE_NAME,
        atg.service.dynamo.LangLicense.getLicensedDefault() );
    }

    return( sResourceBundle );
  } //-- end of getResourceBundle() method




  /**
   * Within LockReleaser this inner class shadows the package's LockEntry. Here it pairs a key with
   * an owner thread.
   */
  class LockEntry {
    Serializable mKey;
    Thread mOwnerThread;

    public LockEntry(Serializable pKey, Thread pOwnerThread) {
      mKey = pKey;
      mOwnerThread = pOwnerThread;
    }

    public Serializable getKey() {return mKey;}
    public void setKey(Serializable pKey) {mKey = pKey;}

    public Thread getOwnerThread() {return mOwnerThread;}
    public void setOwnerThread(Thread pOwnerThread) {mOwnerThread = pOwnerThread;}
  }
}
