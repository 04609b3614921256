package atg.service.asset;

/**
 * Thrown when an asset cannot be resolved from its wrapper.
 */
public class AssetResolverException extends Exception {

  /** Creates the exception without a message. */
  public AssetResolverException() {
    super();
  }

  /**
   * Creates the exception with a message.
   * @param pMessage the message
   */
  public AssetResolverException(String pMessage) {
    super(pMessage);
  }

  /**
   * Creates the exception with the exception that caused it.
   * @param pSourceException the cause
   */
  public AssetResolverException(Throwable pSourceException) {
    super(pSourceException);
  }

  /**
   * Creates the exception with a message and the exception that caused it.
   * @param pMessage the message
   * @param pSourceException the cause
   */
  public AssetResolverException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
