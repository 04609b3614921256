package atg.droplet;

/**
 * An interface that can be implemented by form handlers that wish to receive calls that notify them of interesting form processing.
 * 
 */
public interface ObjectFormHandler {
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/droplet/ObjectFormHandler.java#3 $$Change: 1174377 $";

  /**
   * Before each bean is set, this method gets called. If this method returns false once, the value is not set into the parameter of the page and false will be returned by the preLoadValues property of the droplet. The page is free
   * to check this value withing a oparam.
   * 
   * @param pValue
   *          the value we are about to set into the request
   * @param pRequest
   *          the Dynamo HTTP Servlet Request used to process this request
   * @exception DropletFormException
   *              an exception that aborts processing and calls handleFormException(...) on any registered FormHandler that has a droplet attribute set to this droplet.
   */
  public boolean beforeSet(Object pValue, Object pRequest) throws DropletFormException;

  /**
   * After each bean is set, this method gets called. If this method returns false once, false will be returned by the preLoadValues property of the droplet. The page is free
   * to check this value withing a oparam.
   * 
   * @param pValue
   *          the value we set
   * @param pRequest
   *          the Dynamo HTTP Servlet Request used to process this request
   * @exception DropletFormException
   *              an exception that aborts processing and calls handleFormException(...) on any registered FormHandler that has a droplet attribute set to this droplet.
   */
  public boolean afterSet(Object pValue, Object pRequest) throws DropletFormException;

  /**
   * Before each bean is fetched from the current request and set into to view property. This methods gets called once for each value.
   * 
   * @param pValue
   *          the retrieved value
   * @param pRequest
   *          the Dynamo HTTP Servlet Request used to process this request
   */
  public void beforeGet(Object pValue, Object pRequest);

  /**
   * After each bean is fetched from the current request and set into to view property. This methods gets called once for each value.
   * 
   * @param pValue
   *          the retrieved value
   * @param pRequest
   *          the Dynamo HTTP Servlet Request used to process this request
   */
  public void afterGet(Object pValue, Object pRequest);

  /**
   * When a DropletException happens it is given to all registered handlers so they can process it if they know how.
   * 
   * @param pDFE
   *          the exception that occured while processing the value
   * @param pValue
   *          this value that was being processed when the exception occured
   * @param pRequest
   *          the Dynamo HTTP Servlet Request used to process this request
   */
  public void handleFormException(DropletFormException pDFE, Object pValue, Object pRequest);

  /**
   * When any non-checked exception (e.g. RuntimeException) happens it is given to all registered handlers so they can process it if they know how.
   * 
   * @param pTE
   *          the throwable that occured while processing the value
   * @param pValue
   *          this value that was being processed when the exception occured
   * @param pRequest
   *          the Dynamo HTTP Servlet Request used to process this request
   */
  public void handleUncheckedFormException(Throwable pTE, Object pValue, Object pRequest);
}
