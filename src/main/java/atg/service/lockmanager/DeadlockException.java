package atg.service.lockmanager;

/**
 * Checked exception that carries an optional message and no cause. ComponentClientLockManager
 * rewraps it as ComponentDeadlockException.
 */
public class DeadlockException
  extends Exception
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/lockmanager/DeadlockException.java#3 $$Change: 1174377 $";


  /** Creates a new <code>DeadlockException</code> instance. */
  public DeadlockException()
  {
  }


  /**
   * Creates a new <code>DeadlockException</code> instance.
   *
   * @param errorMsg a <code>String</code> value
   */
  public DeadlockException(String errorMsg)
  {
    super(errorMsg);
  }


}
