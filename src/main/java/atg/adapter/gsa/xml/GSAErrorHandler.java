package atg.adapter.gsa.xml;

import atg.nucleus.logging.ApplicationLogging;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX error handler for repository definition files: warnings, errors and fatal errors are logged,
 * with the name of the document and the line and column, through the given logging. Errors are
 * recoverable (such as a document that names no DTD to validate against) and the parse goes on;
 * a fatal error stops it.
 */
public class GSAErrorHandler implements ErrorHandler {

  ApplicationLogging mLogging;
  String mDocumentName;
  int mErrorCount;

  /**
   * @param pLogging where messages are logged
   * @param pDocumentName the name of the document in the messages
   */
  public GSAErrorHandler(ApplicationLogging pLogging, String pDocumentName) {
    mLogging = pLogging;
    mDocumentName = pDocumentName;
  }

  /** @return the number of errors and fatal errors seen */
  public int getErrorCount() {
    return mErrorCount;
  }

  String message(SAXParseException pException) {
    return mDocumentName + ":" + pException.getLineNumber() + ":" + pException.getColumnNumber()
      + ": " + pException.getMessage();
  }

  public void warning(SAXParseException pException) {
    if (mLogging != null && mLogging.isLoggingWarning())
      mLogging.logWarning(message(pException));
  }

  public void error(SAXParseException pException) {
    mErrorCount++;
    if (mLogging != null && mLogging.isLoggingError())
      mLogging.logError(message(pException));
  }

  public void fatalError(SAXParseException pException) throws SAXException {
    mErrorCount++;
    if (mLogging != null && mLogging.isLoggingError())
      mLogging.logError(message(pException));
    throw pException;
  }
}
