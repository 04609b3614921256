package atg.servlet.jsp;

import javax.servlet.jsp.JspException;

/**
 * A JspException that carries the exception it was caused by.
 */
public class ContainerJspException extends JspException
{
  private static final long serialVersionUID = 1L;

  /** Wraps an exception */
  public ContainerJspException(Throwable pCause) {
    super(pCause == null ? null : pCause.toString(), pCause);
  }

  /** Wraps an exception, with a message */
  public ContainerJspException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
