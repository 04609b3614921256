package atg.xml;

import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * This is an error handler that prints parse errors and fatal
 * errors to the console. Warnings are ignored.
 *
 */

public class SimpleErrorHandler implements ErrorHandler {
  /**
   * The class version string.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/xml/SimpleErrorHandler.java#3 $$Change: 1174377 $";

  //-----------------------------------
  // Private constants
  //-----------------------------------

  static final String MY_RESOURCE_NAME = "atg.xml.Resources";
  /**
   * Loaded once, when the class is initialized, for the licensed default locale. If the bundle is
   * missing, class initialization fails.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
    MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());

  static final String PARSE_ERROR = "EXCEPTION_PARSING_FILE";

  //-------------------------------------
  // Member variables
  //-------------------------------------

  /**
   * The file or source that we are currently parsing, reported in the
   * error messages.
   */
  String mFileName;

  //-----------------------------------
  // Constructor
  //-----------------------------------

  /**
   * Constructs the handler for the given file name
   */
  public SimpleErrorHandler(String pFileName) {
    mFileName = pFileName;
  }

  //-----------------------------------
  // ErrorHandler interface methods
  //-----------------------------------

  /**
   * Prints the error to System.err, with the file name, message,
   * line and column, formatted by the resource bundle.
   *
   * @param pException the exception handed to the handler. It contains
   * a location and a message.
   */
  public void error(SAXParseException pException) {
    // construct the message
    int line = pException.getLineNumber();
    int column = pException.getColumnNumber();
    String errorMessage = pException.getMessage();
    // The order is label, file name, message, line, column, and it must match the placeholders {0}
    // to {4} of the PARSE_ERROR pattern. Line and column are -1 when the parser has no location.
    Object params[] = { "sax error:",  mFileName, errorMessage,
      new Integer(line), new Integer(column) };

    // The error is only printed and not rethrown, so parsing can continue past recoverable errors.
    System.err.println(MessageFormat.format(sResourceBundle.getString (PARSE_ERROR), params));
  }

  /**
   * Prints the fatal error to System.err, with the file name, message,
   * line and column, formatted by the resource bundle.
   *
   * @param pException the exception handed to the handler. It contains
   * a location and a message.
   */
  public void fatalError(SAXParseException pException){
    // construct the message
    int line = pException.getLineNumber();
    int column = pException.getColumnNumber();
    String errorMessage = pException.getMessage();
    Object params[] = { "sax fatal error:", mFileName, errorMessage,
      new Integer(line), new Integer(column) };
    // Nothing is thrown here either. Whether parsing stops after a fatal error is up to the
    // parser.
    System.err.println(MessageFormat.format(sResourceBundle.getString (PARSE_ERROR), params));
  }

  /**
   * We are ignoring warnings, this method doesn't currently print,
   * or do anything else with warnings
   */
  public void warning(SAXParseException pException) {
  }
}
