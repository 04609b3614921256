package atg.server.tcp;

/**
 * This exception is thrown when a connection to the server is not allowed.
 */
public class DisallowedConnectionException extends Exception
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/server/tcp/DisallowedConnectionException.java#3 $$Change: 1174377 $";

  /**
   * Constructs a DisallowedConnectionException.
   */
  public DisallowedConnectionException()
  {
    // No detail message is set, so getMessage() returns null.
    super();
  }

  /**
   * Constructs a DisallowedConnectionException with the specified detail
   * string.
   *
   * @param pMsg The detail string for this exception.
   */
  public DisallowedConnectionException(String pMsg)
  {
    // pMsg becomes the value later returned by getMessage().
    super(pMsg);
  }
}
