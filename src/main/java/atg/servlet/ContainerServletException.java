package atg.servlet;

import javax.servlet.ServletException;

/**
 * A ServletException that carries the exception it was caused by, with a message naming
 * what failed.
 */
public class ContainerServletException extends ServletException
{
  private static final long serialVersionUID = 1L;

  /** Wraps an exception */
  public ContainerServletException(Throwable pCause) {
    super(pCause == null ? null : pCause.toString(), pCause);
  }

  /** Wraps an exception, with a message */
  public ContainerServletException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
