package atg.droplet;

/**
 * An error in handling a form: a value that cannot be set on the form handler, or a
 * handler that refuses the submission. It names the form path it concerns.
 */
public class DropletFormException extends DropletException
{
  private static final long serialVersionUID = 1L;

  String mPropertyPath;

  /** Creates an exception with a message and the form path it concerns */
  public DropletFormException(String pMessage, String pPropertyPath) {
    super(pMessage);
    mPropertyPath = pPropertyPath;
  }

  /** Creates an exception with a message, its cause and the form path it concerns */
  public DropletFormException(String pMessage, Throwable pRootCause, String pPropertyPath) {
    super(pMessage, pRootCause);
    mPropertyPath = pPropertyPath;
  }

  /** Returns the form path this exception concerns */
  public String getPropertyPath() {
    return mPropertyPath;
  }
}
