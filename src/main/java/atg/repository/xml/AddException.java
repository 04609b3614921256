package atg.repository.xml;

/**
 * Thrown when an item cannot be added from its XML.
 */
public class AddException extends Exception
{
  public AddException(String pMessage) { super(pMessage); }
  public AddException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
