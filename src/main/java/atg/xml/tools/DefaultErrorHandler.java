package atg.xml.tools;

import atg.nucleus.logging.ApplicationLogging;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * An XML ErrorHandler that logs problems, naming the document by its public id (or a default
 * one), and that can stop the parse at the first error.
 */
public class DefaultErrorHandler implements ErrorHandler
{
  final ApplicationLogging mLogging;
  final boolean mThrowOnErrors;
  final boolean mLogWarnings;
  String mDefaultPublicId;

  /**
   * @param pLogging where to log, may be null
   * @param pThrowOnErrors whether errors (not only fatal ones) stop the parse
   * @param pLogWarnings whether warnings are logged
   */
  public DefaultErrorHandler(ApplicationLogging pLogging, boolean pThrowOnErrors,
                             boolean pLogWarnings) {
    mLogging = pLogging;
    mThrowOnErrors = pThrowOnErrors;
    mLogWarnings = pLogWarnings;
  }

  /**
   * Sets the name used for a document that has no public or system id.
   * @param pDefaultPublicId the name
   */
  public void setDefaultPublicId(String pDefaultPublicId) {
    mDefaultPublicId = pDefaultPublicId;
  }

  /** @return the name used for a document with no id */
  public String getDefaultPublicId() {
    return mDefaultPublicId;
  }

  String describe(SAXParseException pException) {
    String id = pException.getPublicId() != null ? pException.getPublicId() :
      pException.getSystemId() != null ? pException.getSystemId() : mDefaultPublicId;
    return id + ":" + pException.getLineNumber() + ":" + pException.getColumnNumber() + ": " +
      pException.getMessage();
  }

  public void warning(SAXParseException pException) {
    if (mLogWarnings && mLogging != null && mLogging.isLoggingWarning())
      mLogging.logWarning(describe(pException));
  }

  public void error(SAXParseException pException) throws SAXException {
    if (mLogging != null && mLogging.isLoggingError()) mLogging.logError(describe(pException));
    if (mThrowOnErrors) throw pException;
  }

  public void fatalError(SAXParseException pException) throws SAXException {
    if (mLogging != null && mLogging.isLoggingError()) mLogging.logError(describe(pException));
    throw pException;
  }
}
