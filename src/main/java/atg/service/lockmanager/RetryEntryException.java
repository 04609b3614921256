package atg.service.lockmanager;

/**
 * Checked exception with an optional message and no cause constructor, unlike
 * LockManagerException.
 */
public class RetryEntryException
  extends Exception
{
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/lockmanager/RetryEntryException.java#3 $$Change: 1174377 $";


  /** Creates a new <code>RetryEntryException</code> instance. */
  public RetryEntryException()
  {
  }


  /**
   * Creates a new <code>RetryEntryException</code> instance.
   *
   * @param errorMsg a <code>String</code> value
   */
  public RetryEntryException(String errorMsg)
  {
    super(errorMsg);
  }
}
