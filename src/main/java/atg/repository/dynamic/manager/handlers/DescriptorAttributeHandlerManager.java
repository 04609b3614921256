package atg.repository.dynamic.manager.handlers;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceMap;
import atg.repository.RepositoryException;

import java.util.ResourceBundle;

//--------------------------------------------------------------------------------------------------
/**   
 *  Manages the individual descriptor attribute handlers, keyed by attribute name.
 *  
 * */
public class DescriptorAttributeHandlerManager 
  extends GenericService 
  {
  /** Class version number **/
  public static String CLASS_VERSION = 
    "$Change: 1179550 $$DateTime: 2015/07/10 11:58:13 $";

  //------------------------------------------------------------------------------------------------
  // Static Properties
  //------------------------------------------------------------------------------------------------

  /** Resource keys **/
  static final String SYS_MSG_NO_HANDLERS = 
    "descriptorAttributeHandlerManager.noHandlers"; //$NON-NLS-1$
  /**
   * Formatted with three arguments: the map key, the actual handler class, and the required
   * interface name.
   */
  static final String SYS_MSG_INVALID_HANDLER_TYPE = 
    "descriptorAttributeHandlerManager.invalidHandlerType"; //$NON-NLS-1$
  
  /** Name of the resource bundle used for generating log messages **/
  private static final String SYSTEM_RESOURCE_NAME = 
    "atg.repository.dynamic.manager.SystemResources"; //$NON-NLS-1$
  
  /** Resource bundle used for generating log messages **/
  private static ResourceBundle sSystemResourceBundle = 
    ResourceUtils.getBundle(SYSTEM_RESOURCE_NAME);

  //------------------------------------------------------------------------------------------------
  // Members
  //------------------------------------------------------------------------------------------------

  /** Used in mapping descriptor attribute names to attribute implementations **/
  private ServiceMap mPropertyAttributeHandlers = null;

  //------------------------------------------------------------------------------------------------
  // Properties
  //------------------------------------------------------------------------------------------------

  /**
   * Sets the descriptor attribute handlers for this object.
   * @param pPropertyAttributeHandlers The attributeName/attributeHandler mapping.
   */
  public void setPropertyAttributeHandlers(ServiceMap pPropertyAttributeHandlers) {
    mPropertyAttributeHandlers = pPropertyAttributeHandlers;
  } // end of setPropertyAttributeHandlers()

  /**
   * Returns the descriptor attribute handlers for this object.
   * @return The attributeName/attributeHandler mapping.
   */
  public ServiceMap getPropertyAttributeHandlers() {
    return mPropertyAttributeHandlers;
  } // end of getPropertyAttributeHandlers()

  
  //------------------------------------------------------------------------------------------------
  // Methods to satisfy Service implementation
  //------------------------------------------------------------------------------------------------

  /** Starts up this instance and validates the descriptor attribute handlers **/
  @Override
  public void doStartService() throws ServiceException {

    // An absent or empty map only logs a warning and the service still starts. getHandler then
    // returns null for every name.
    if ((null == getPropertyAttributeHandlers()) || (getPropertyAttributeHandlers().size() <= 0)) {
      if (isLoggingWarning()) {
        logWarning(getSystemResource(SYS_MSG_NO_HANDLERS));
      }
      return;
    }

    try {
      validateAttributeHandlers();
    }
    catch (RepositoryException exc) {
      // Any bad entry makes the whole service fail to start.
      throw new ServiceException(exc);
    }
  } // end of doStartService()

  //------------------------------------------------------------------------------------------------
  // Utility Methods
  //------------------------------------------------------------------------------------------------

  /**
   * Validates attribute handler instances to ensure the proper classes are present.
   * 
   * @exception RepositoryException Generated if there is a problem with an attribute handler
   */
  private void validateAttributeHandlers()
    throws RepositoryException
  {

    ServiceMap handlers = getPropertyAttributeHandlers();
    // The guard is repeated so this method does not depend on the caller's check.
    if ((null == handlers) || (handlers.size() <= 0)) {
      return;
    }
    
    // Validation stops at the first entry that is not a handler and reports only that one.
    for (Object name : handlers.keySet()) {

      Object handler = handlers.get(name);
      if (handler instanceof DescriptorAttributeHandler) {
        continue;
      }
      
      throw new RepositoryException(getSystemResource(SYS_MSG_INVALID_HANDLER_TYPE, name, 
        handler.getClass().getName(), 
        DescriptorAttributeHandler.class.getName()));
    } // end foreach (handler entry)
  } // end of validateAttributeHandlers()


  /**
   * Retrieves the handler for the given attribute.
   * 
   * @param pAttributeName The name of the attribute whose handler is being requested
   *
   * @return The attribute handler, if one is found, otherwise null.
   */
  public DescriptorAttributeHandler getHandler(String pAttributeName) {

    DescriptorAttributeHandler handler = null;
    // Blank names return null without touching the map.
    if (StringUtils.isBlank(pAttributeName)) {
      return handler;
    }

    ServiceMap handlers = getPropertyAttributeHandlers();
    if (null == handlers) {
      return handler;
    }

    // The cast relies on the startup check of every entry. An entry that is not a handler in a map
    // set after startup would throw ClassCastException here.
    handler = (DescriptorAttributeHandler)handlers.get(pAttributeName);
    return handler;
  } // end of getHandler()

  /**
   * Retrieves the definition of a specific resource bundle entry.
   * 
   * @param pResourceKey The resource key being requested
   * 
   * @return The resource value, if any, from the resource bundle.
   */
  static String getSystemResource(String pResourceKey) {
    return ResourceUtils.getMsgResource(pResourceKey, SYSTEM_RESOURCE_NAME, sSystemResourceBundle);
  } // end of getSystemResource()

  /**
   * Retrieves the definition of a specific resource bundle entry.
   * 
   * @param pResourceKey The resource key being requested
   * @param pArgs Arguments used in generating a formatted message.
   * 
   * @return The resource value, if any, from the resource bundle.
   */
  static String getSystemResource(String pResourceKey, Object... pArgs) {
    return ResourceUtils.getMsgResource(pResourceKey, SYSTEM_RESOURCE_NAME, sSystemResourceBundle, pArgs);
  } // end of getSystemResource()

} // end of class
