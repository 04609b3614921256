package atg.adapter.gsa.sqlimport;

import atg.core.exception.ContainerException;

/**
 *
 * This class extends ContainerException and in addition can contain an error code.
 *
 * @see atg.core.exception.ContainerException
 * @version $Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportException.java#3 $$Change: 1174377 $
 */
public class ImportException extends ContainerException
{
  /**
   * A fixed value keeps the serialized form compatible across builds.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Version identifier of this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportException.java#3 $$Change: 1174377 $";

  /**
   * the error code.
   */
  String mErrorCode;

  /**
   * default constructor.
   */
  public ImportException() {
    // The message and cause are left unset.
    super();
  }

  /**
   * Construct a new exception with the given message.
   * @param pMessage the message.
   */
  public ImportException(String pMessage) {
    super(pMessage);
  }

  /**
   * constructs a new container exception from the given throwable.
   * @param pException the exception.
   */
  public ImportException(Throwable pException) {
    super(pException);
  }

  /**
   * Construct a new exception from the given message and throwable.
   * @param pMessage the message.
   * @param pException the exception.
   */
  public ImportException(String pMessage, Throwable pException) {
    super(pMessage, pException);
  }

  /**
   * Set the error Code.
   * @param pErrorCode the new error code.
   */
  public void setErrorCode(String pErrorCode) {
    // No constructor sets the code, so it stays null unless this setter is called.
    mErrorCode = pErrorCode;
  }

  /**
   * return the error code
   * @return The errorCode
   */
  public String getErrorCode() {
    return mErrorCode;
  }

}
