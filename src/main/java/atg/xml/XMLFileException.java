package atg.xml;

import atg.core.exception.ContainerException;

/**
 * Thrown when an XMLFile cannot be found, read or combined.
 */
public class XMLFileException extends ContainerException
{
  /** @param pMessage the message */
  public XMLFileException(String pMessage) {
    super(pMessage);
  }

  /**
   * @param pMessage the message
   * @param pSourceException the cause
   */
  public XMLFileException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
