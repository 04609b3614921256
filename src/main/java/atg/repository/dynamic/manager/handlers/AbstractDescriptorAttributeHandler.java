package atg.repository.dynamic.manager.handlers;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.servlet.ServletUtil;

import java.util.ResourceBundle;

//--------------------------------------------------------------------------------------------------
/**   Abstract base class implementation of the DescriptorAttributeHandler interface. 
 * 
 *  This class implements much of the expected behavior for classes that (un)marshal or
 *  apply validation for a property descriptor. It provides a default implementation of
 *  most methods that matches the typical behavior for cases where descriptor properties
 *  are stored in a dictionary-like object consisting of key/value pairs.
 **/
public abstract class AbstractDescriptorAttributeHandler 
  extends GenericService
  implements DescriptorAttributeHandler {

  /** Class version number **/
  public static String CLASS_VERSION = 
    "$Change: 1179550 $$DateTime: 2015/07/10 11:58:13 $";
  
  //------------------------------------------------------------------------------------------------
  // Static Properties
  //------------------------------------------------------------------------------------------------
  
  /** Resource key for the message reported when no attribute name is configured **/
  static final String SYS_MSG_INVALID_ATTR_NAME = 
    "abstractDescriptorAttributeHandler.noAttributeName"; //$NON-NLS-1$

  /** Name of the resource bundle used by subclasses for generating log messages **/
  private static final String SYSTEM_RESOURCE_NAME = 
    "atg.repository.dynamic.manager.SystemResources"; //$NON-NLS-1$
  
  /** Resource bundle used by subclasses for generating log messages **/
  private static ResourceBundle sSystemResourceBundle = 
    ResourceUtils.getBundle(SYSTEM_RESOURCE_NAME);
  
  /** Name of the bundle used by subclasses for generating user-facing messages **/
  private static final String USER_RESOURCE_NAME = 
    "atg.repository.dynamic.manager.UserResources"; //$NON-NLS-1$

  //------------------------------------------------------------------------------------------------
  // Members
  //------------------------------------------------------------------------------------------------

  /** Name of the property descriptor attribute handled by this instance **/
  private String mDescriptorAttributeName = null;
  
  
  //------------------------------------------------------------------------------------------------
  // Property accessors/mutators
  //------------------------------------------------------------------------------------------------

  /***
   * Sets the descriptor attribute name for this handler instance.
   * 
   * @param pDescriptorAttributeName The descriptor attribute handled by this instance
   */
  public void setDescriptorAttributeName(String pDescriptorAttributeName) {
    // No check happens here; a blank name is only rejected when the service starts.
    mDescriptorAttributeName = pDescriptorAttributeName;
  }

  /***
   * Retrieves the descriptor attribute name for this handler instance.
   * 
   * @return The name of the descriptor attribute handled by this instance
   */
  @Override
  public String getDescriptorAttributeName() {
    return mDescriptorAttributeName;
  }

  //------------------------------------------------------------------------------------------------
  // Methods to satisfy Service implementation
  //------------------------------------------------------------------------------------------------

  /** 
   * Ensures the descriptor attribute name is set on startup. 
   */
  @Override
  public void doStartService() throws ServiceException {

      // The name of the attribute handled by this instance is required.
    if (StringUtils.isBlank(getDescriptorAttributeName())) {
      // Startup fails rather than running with no attribute name, since every read, write and
      // template lookup keys on this name.
      throw new ServiceException(getSystemResource(SYS_MSG_INVALID_ATTR_NAME));
    }

  } // end of doStartService().

  
  //------------------------------------------------------------------------------------------------
  // Methods to satisfy the DescriptorAttributeHandler interface
  //------------------------------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract void setDescriptorAttributeValue(DynamicPropertyDescriptor pTargetDescriptor, 
                                                   Object pAttributeValue) 
    throws RepositoryException;

  /** 
   * {@inheritDoc}
   * 
   * This method needs to be overridden if any descriptor attributes are only editable in
   * certain circumstances.
   * */
  @Override
  public boolean isDescriptorAttributeEditable(DynamicPropertyDescriptor pTargetDescriptor)
    throws RepositoryException {

    // The base rule is that any non-null descriptor is editable and a null descriptor is not.
    // Subclasses narrow this.
    return (null != pTargetDescriptor);
  } // end of isDescriptorAttributeEditable().

  /** 
   * {@inheritDoc}
   * 
   * This method needs to be overridden if any descriptor attributes need to be validated.
   * */
  @Override
  public boolean isDescriptorValueValid(DynamicPropertyDescriptor pTargetDescriptor, 
                                        Object pAttributeValue)
    throws RepositoryException {

    // The base check only requires a descriptor. Subclasses chain to it after their own checks, so
    // a null descriptor fails validation unless an override returns early.
    return (null != pTargetDescriptor);
  } // end of isDescriptorValueValid().

  /** 
   * {@inheritDoc}
   */
  @Override
  public abstract Object getDescriptorAttributeValue(DynamicPropertyDescriptor pTargetDescriptor) 
    throws RepositoryException;

  /** 
   * Retrieves the initial value for the configured attribute, taken from the descriptor's
   * template attribute or, failing that, from the RepositoryPropertyDescriptor defaults.
   */
  public Object getInitialValue(DynamicPropertyDescriptor pTargetDescriptor)
    throws RepositoryException {

    // With a null descriptor the result is null, and no template or default lookup happens.
    Object initialValue = null;

    if (null != pTargetDescriptor) {

      // For attribute name "required" this reads the descriptor value "template.required".
      String initialValueAttributeName = 
          "template." + getDescriptorAttributeName(); //$NON-NLS-1$
      
      initialValue = pTargetDescriptor.getValue(initialValueAttributeName);
      // Only a null template value falls through. A stored Boolean.FALSE is kept as the initial
      // value.
      if (null == initialValue) {
        // Get RepositoryPropertyDescriptor defaults for the descriptor attribute handled by 
        // this implementation.
        initialValue = getDescriptorAttributeValue(new RepositoryPropertyDescriptor());
      }

    } // end if (there is a target descriptor)

    return initialValue;
  } // end of getInitialValue()

  //------------------------------------------------------------------------------------------------
  // Utility Methods
  //------------------------------------------------------------------------------------------------
  
  /**
   * Returns the resource bundle message for a given key.
   * 
   * @param pResourceKey The key into the resource bundle
   * 
   * @return The message for the given resource key
   */
  protected String getSystemResource(String pResourceKey) {

    // The system bundle is loaded once per class and is not localized per request.
    return ResourceUtils.getMsgResource(pResourceKey, getSystemResourceBundleName(), getSystemResourceBundle());
  } // end of getSystemResource()
  
  /***
   * Returns the localized User Resource string, given a property key
   * 
   * @param pResourceKey The key of the resource being requested
   * 
   * @return The resolved message
   */
  protected String getUserResource(String pResourceKey) {

    // The bundle is looked up on every call using the current request user's locale, so messages
    // follow the caller rather than the server default.
    ResourceBundle bundle = ResourceUtils.getBundle(getUserResourceBundleName(), ServletUtil.getUserLocale());
    return ResourceUtils.getUserMsgResource(pResourceKey, getUserResourceBundleName(), bundle);
  } // end of getUserResource()
  
  /***
   * Returns the localized User Resource string, given a property key
   * 
   * @param pResourceKey The key for the resource to be found in the resource bundle.
   * @param pArgs		The arguments for the formatted message.
   * 
   * @return The resolved message
   */
  protected String getUserResource(String pResourceKey, Object... pArgs) {
    // Same lookup as the single-key form, with pArgs filled into the formatted message.
    ResourceBundle bundle = ResourceUtils.getBundle(getUserResourceBundleName(), ServletUtil.getUserLocale());
    return ResourceUtils.getUserMsgResource(pResourceKey, getUserResourceBundleName(), bundle, pArgs);
  } // end of getUserResource()
  
  
  /**
   * Gets the name of the message bundle for generating system messages.
   * 
   * @return The bundle name
   */
  protected String getSystemResourceBundleName() {
    // Subclasses may override the bundle names. The system message itself still comes from the
    // bundle returned by getSystemResourceBundle().
    return SYSTEM_RESOURCE_NAME;
  } // end of getSystemResourceBundleName()

  /**
   * Retrieves the bundle (already extracted from the overall resource
   * collection) for this component.
   *
   * @return The resource bundle for this component
   */
  protected ResourceBundle getSystemResourceBundle() {

    return sSystemResourceBundle;
  } // end of getSystemResourceBundle()

  /**
   * Gets the name of the message bundle for generating user-facing messages.
   * 
   * @return The bundle name
   */
  protected String getUserResourceBundleName() {
    return USER_RESOURCE_NAME;
  } // end of getUserResourceBundleName()
} // end of class
