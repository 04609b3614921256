package atg.nucleus;

import atg.core.exception.ContainerException;

//--------------------------------------------------------------------------------------------------
/**
 * An exception class provided to show that errors happened in a ConfigPathFile's file operation.
 * 
 * @version $Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigPathFileException.java#3 $$Change: 1174377 $
 */

//--------------------------------------------------------------------------------------------------
public class ConfigPathFileException
  extends ContainerException {
  //---------------------------------------
  /** Class version string **/

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigPathFileException.java#3 $$Change: 1174377 $";

  //---------------------------------------
  //---------------------------------------
  // Methods

  //---------------------------------------
  /**
   * Constructor.
   */
  public ConfigPathFileException() {
    // No message or cause.
    super();
  }

  //---------------------------------------
  /**
   * Constructs the exception with a message.
   * @param pStr the message
   */
  public ConfigPathFileException(String pStr) {
    // The message form is used when a path exists in no configuration file system; the text comes
    // from the resource bundle.
    super(pStr);
  }

  //---------------------------------------
  /**
   * Constructs the exception wrapping a cause.
   * @param pSourceException the cause
   */
  public ConfigPathFileException(Throwable pSourceException) {
    // Wraps IOException and UnsupportedEncodingException from ConfigPathFile, so callers handle
    // one checked type.
    super(pSourceException);
  }

  //---------------------------------------
  /**
   * Constructs the exception with a message and a cause.
   * @param pStr the message
   * @param pSourceException the cause
   */
  public ConfigPathFileException(String pStr, Throwable pSourceException) {
    super(pStr,pSourceException);
  }

}
