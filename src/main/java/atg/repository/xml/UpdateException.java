package atg.repository.xml;

/**
 * Thrown when an item cannot be updated from its XML.
 */
public class UpdateException extends Exception
{
  public UpdateException(String pMessage) { super(pMessage); }
  public UpdateException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
