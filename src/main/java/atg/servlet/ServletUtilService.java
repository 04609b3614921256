package atg.servlet;

import atg.nucleus.ServiceException;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.nucleus.logging.LogRedirectingGenericService;
import atg.servlet.security.param.ParameterValidator;

/**
 * This nucleus service wraps atg.servlet.ServletUtil in order to provide
 * a mechanism for the logger to be configured as a nucleus component.
 */
public class ServletUtilService 
    extends LogRedirectingGenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/ServletUtilService.java#4 $$Change: 1179550 $";


  /** Allows a flag set to know if this object was created via Nucleus or not */
  private boolean mCreatedByNucleus;
  /**
   * @return true if this object was instantiated via Nucleus
   */
  public boolean isCreatedByNucleus() {
    // This is true only after doStartService has run; instances made directly stay false.
    return mCreatedByNucleus;
  }



  Exception mLastRequestSetException;

  /**
   * This is off by default. Turning it on makes every ServletThreadContext.setRequest capture a
   * stack trace.
   */
  private boolean mTrackSetCurrentRequest = false;
  

  /**
   * True if, when setCurrentRequest is called, there is logging of the stack trace
   * of the previous setCurrentRequest call.  This should only be used for debugging to
   * find places where the request isn't reset properly.  Shouldn't ever be set in production.
   */
  public void setTrackSetCurrentRequest(boolean pTrackSetCurrentRequest) { mTrackSetCurrentRequest = pTrackSetCurrentRequest; }
  /** @return true if, when setCurrentRequest is called, there is logging of the stack trace
   *      of the previous setCurrentRequest call.
   */
  public boolean isTrackSetCurrentRequest() { return mTrackSetCurrentRequest; }
  
  /** 
   * Returns true if this service is the instance used by ServletUtil.
   * @beaninfo hidden: false
   */
  public boolean isUsedByServletUtil() {
    // Identity comparison: only the exact instance registered with ServletUtil qualifies, not a
    // copy with the same settings.
    return this == ServletUtil.sServletUtilService;
  }
  
  /**
   * Returns the request prepared by the current thread
   */
  public DynamoHttpServletRequest getCurrentRequest()
  {
    // This reads static ServletUtil state, so every instance returns the same request on a given
    // thread.
    return ServletUtil.getCurrentRequest();
  }

  /**
   * Returns the response prepared by the current thread
   */
  public DynamoHttpServletResponse getCurrentResponse()
  {
    return ServletUtil.getCurrentResponse();
  }
  
  /** Used to allow control of some parameter values */
  private ParameterValidator mParameterValidator;
  
  /**
   * @return a configured parameter validator to be used by security layer
   */
  public ParameterValidator getParameterValidator() {
    return mParameterValidator;
  }
  
  /**
   * @param pParameterValidator a configured parameter validator to be used by security layer
   */
  public void setParameterValidator(ParameterValidator pParameterValidator) {
    this.mParameterValidator = pParameterValidator;
  }
  
  private boolean mXssFiltering;
  
  /**
   * Checks if cross site scripting attack protection is enabled.
   * @return true if xssFiltering is activated<br>
   *         false if xssFiltering is deactivated
   */
  public boolean isXssFiltering() {
    return mXssFiltering;
  }
  
  /**
   * Sets the cross site scripting attack protection mode.
   * @param pXssFiltering the xssFiltering to set
   */
  public void setXssFiltering(boolean pXssFiltering) {
    // The debug message is logged only when filtering is being turned off.
    if( !pXssFiltering ) vlogDebug( "XSS Filtering is turned off" );
    mXssFiltering = pXssFiltering;
  }

  private boolean mIgnoreXForwardedHeader;
  
  /**
   * @return true if X-Forwarded headers should be ignored, false otherwise.
   */
  public boolean isIgnoreXForwardedHeader() {
    return mIgnoreXForwardedHeader;
  }
  
  /**
   * @param pIgnoreXForwardedHeader true if X-Forwarded headers should be ignored, false otherwise.
   */
  public void setIgnoreXForwardedHeader(boolean pIgnoreXForwardedHeader) {
    mIgnoreXForwardedHeader = pIgnoreXForwardedHeader;
  }

  /**
   * Whether cookies are created using the HTTPOnly option.
   *
   */
  public void setCreateHttpOnlyCookies( boolean pCreateHttpOnlyCookies ) {
    // This instance keeps no copy of the setting; both reading and writing go through ServletUtil.
    ServletUtil.setCreateHttpOnlyCookies( pCreateHttpOnlyCookies );
  }
  
  /**
   * Whether cookies are created using the HTTPOnly option.
   * @beaninfo attribute: default
   */
  public boolean isCreateHttpOnlyCookies() {
    return ServletUtil.isCreateHttpOnlyCookies();
  }

  /**
   * Calls isCreateHttpOnlyCookies()
   * @see #isCreateHttpOnlyCookies()
   */
  public boolean createHttpOnlyCookieFor( String pName, String pValue ) {
    // The name and value are ignored, so every cookie gets the same answer.
    return isCreateHttpOnlyCookies();
  }
  
  /**
   * Constructor sets up the logger.
   */
  public ServletUtilService() {
    super();
    // Messages go to ServletUtil's class logger, so they appear under ServletUtil rather than this
    // service.
    setApplicationLogger( ClassLoggingFactory.getFactory().getLoggerForClass( ServletUtil.class ) );
  }
  
  /**
   * Services lifecycle start hook.
   * Marks this object as created by Nucleus.
   */
  @Override
  public void doStartService() throws ServiceException
  {
    // The parent starts first, so if it throws, the Nucleus flag stays false.
    super.doStartService();
    mCreatedByNucleus = true;
  }
}
