package atg.core.util;

import atg.core.exception.ContainerException;

/**
 * Thrown when an object pool cannot create or hand out an object.
 */
public class ObjectPoolException extends ContainerException
{
  /**
   * Constructs an exception with a message.
   * @param pMessage the message
   */
  public ObjectPoolException(String pMessage) {
    super(pMessage);
  }

  /**
   * Constructs an exception holding the exception that caused it.
   * @param pSourceException the source
   */
  public ObjectPoolException(Throwable pSourceException) {
    super(pSourceException);
  }
}
