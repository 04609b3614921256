package atg.service.lockmanager;

/**
 * A LockManagerException is thrown by LockManager methods
 * when they have failed.
 */
public class LockManagerException extends atg.core.exception.ContainerException
{
  /**
   * LockReleaser catches this per key and logs it, so one failed release doesn't stop the rest.
   * ComponentClientLockManager rewraps it as ServiceException.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/lockmanager/LockManagerException.java#3 $$Change: 1174377 $";

  //-----------------------------------------------------------------
  // constructors
  //-----------------------------------------------------------------

  /**
   * Create a LockManagerException with no message and no source exception.
   */
  public LockManagerException(){ super(); }

  /**
   * Create a LockManagerException with a message and no source
   * exception.
   */
  public LockManagerException(String pStr){ super(pStr); }

  /**
   * Create a LockManagerException with a source exception.
   */
  public LockManagerException(Throwable pSourceException){ super(pSourceException); }

  /**
   * Create a LockManagerException with a message and a source exception.
   */
  public LockManagerException(String pStr, Throwable pSourceException)
  { super(pStr, pSourceException); }


} // end of LockManagerException class
