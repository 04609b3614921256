package atg.service.resourcepool;

/**
 * Thrown when a resource pool cannot hand out or take back a resource.
 */
public class ResourcePoolException extends Exception {

  /** @param pMessage the message */
  public ResourcePoolException(String pMessage) {
    super(pMessage);
  }

  /**
   * @param pMessage the message
   * @param pCause the cause
   */
  public ResourcePoolException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  /** @param pCause the cause */
  public ResourcePoolException(Throwable pCause) {
    super(pCause);
  }
}
