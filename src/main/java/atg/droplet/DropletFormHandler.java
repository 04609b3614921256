package atg.droplet;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

/**
 * The DropletFormHandler interface is implemented by form handlers which expect set methods
 * to be called for every request they process.
 *
 */
public interface DropletFormHandler {
  /**
   * Only beforeSet and afterSet return a result and may throw DropletFormException. The get hooks
   * and both exception handlers return nothing and declare no checked exception, so failures
   * inside them can surface only as unchecked exceptions.
   */
  static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/droplet/DropletFormHandler.java#3 $$Change: 1174377 $";

  /**
   * The beforeSet method will be called before any sets take place
   * @param pRequest - input request
   * @param pResponse - output response
   */
  boolean beforeSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DropletFormException;
  
  /**
   * The afterSet method will be called after all sets take place
   * @param pRequest - input request
   * @param pResponse - output response
   */
  boolean afterSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws DropletFormException;

  /**
   * The beforeGet method will be called before the values gotten from the request parameter.
   * @param pRequest - input request
   * @param pResponse - output response
   */
  void beforeGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse);
  
  /**
   * The afterGet method will be called after the values gotten from the request parameter.
   * @param pRequest - input request
   * @param pResponse - output response
   */
  void afterGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse);

  /**
   * The handleFormException method will be called if a form exception is thrown.
   * This handler can then add any form-related exceptions to the form handler.
   * @param pDFE - form exception thrown
   * @param pRequest - input request
   * @param pResponse - output response
   */
  void handleFormException(DropletFormException pDFE, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse);
  
  /**
   * The handleUncheckedFormException method will be called if a runtime or other exception
   * is thrown.
   * @param pThrowable - runtime or other exception thrown
   * @param pRequest - input request
   * @param pResponse - output response
   */
  void handleUncheckedFormException(Throwable pThrowable, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse);

}
