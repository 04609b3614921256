package atg.xml.tools;

import atg.nucleus.logging.ApplicationLogging;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * An XML ErrorHandler that logs through a component's logging: warnings as warnings, errors
 * (such as validity errors) as errors, and fatal errors as errors that also stop the parse.
 */
public class LoggingErrorHandler implements ErrorHandler
{
  final ApplicationLogging mLogging;

  /**
   * @param pLogging where to log
   */
  public LoggingErrorHandler(ApplicationLogging pLogging) {
    mLogging = pLogging;
  }

  static String describe(SAXParseException pException) {
    return (pException.getSystemId() != null ? pException.getSystemId() :
            pException.getPublicId() != null ? pException.getPublicId() : "XML") +
      ":" + pException.getLineNumber() + ":" + pException.getColumnNumber() + ": " +
      pException.getMessage();
  }

  public void warning(SAXParseException pException) {
    if (mLogging != null && mLogging.isLoggingWarning()) mLogging.logWarning(describe(pException));
  }

  public void error(SAXParseException pException) {
    if (mLogging != null && mLogging.isLoggingError()) mLogging.logError(describe(pException));
  }

  public void fatalError(SAXParseException pException) throws SAXException {
    if (mLogging != null && mLogging.isLoggingError()) mLogging.logError(describe(pException));
    throw pException;
  }
}
