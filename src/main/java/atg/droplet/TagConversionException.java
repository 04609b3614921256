package atg.droplet;

/**
 * A value that a tag converter cannot convert.
 */
public class TagConversionException extends DropletException
{
  private static final long serialVersionUID = 1L;

  /** Creates an exception with a message */
  public TagConversionException(String pMessage) {
    super(pMessage);
  }

  /** Creates an exception with a message and its cause */
  public TagConversionException(String pMessage, Throwable pRootCause) {
    super(pMessage, pRootCause);
  }
}
