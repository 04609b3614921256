package atg.deployment;

//------------------------------------------------------------------------------
/**
 * This class represents a checkpoint Exception.
  **/
//------------------------------------------------------------------------------
public class CheckpointException
  extends Exception
{
  //----------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/CheckpointException.java#3 $$Change: 1174377 $";

  /**
   * Default constructor
   */
  // just call super
  public CheckpointException() {
    super();
  }

  // just call super
  public CheckpointException(String pStr) {
    super (pStr);
  }

  // just call super
  public CheckpointException(Throwable pSourceException) {
    // Throwable fills the message from the cause's toString(), or leaves it null when the cause is
    // null.
    super (pSourceException);
  }

  // just call super
  public CheckpointException(String pStr,
                             Throwable pSourceException) {
    // Here the given string becomes the message and the cause is kept separately.
    super (pStr,
           pSourceException);
  }

}
