/*
 * Describes one JMS message type: its JMSType, bean info, class name, context and display
 * metadata. Display name and description are resolved on each call. When a resource key is set and
 * the named bundle loads, the localized string wins. Otherwise the literal value is used, falling
 * back to the JMS type for the name and to the resolved display name for the description.
 * getBundle loads the bundle by name for the locale given by LangLicense.getLicensedDefault().
 */
package atg.dms.patchbay;

import atg.beans.DynamicBeanInfo;
import atg.dms.registry.MessageType;
import atg.service.dynamo.LangLicense;

import java.io.Serializable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Implementation of the MessageType interface
 */
public class MessageTypeImpl 
 implements MessageType, Serializable {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = 
      "$Id: //product/DAS/version/11.2/Java/atg/dms/patchbay/MessageTypeImpl.java#3 $$Change: 1174377 $";
  
  String mJMSType;
  DynamicBeanInfo mBeanInfo;
  String mMessageContext;
  String mDisplayName;
  String mDisplayNameResource;
  String mDescription;
  String mDescriptionResource;
  String mResourceBundle;
  boolean mHidden;
  boolean mExpert;
  String mClassName;

  @Override
  public String getJMSType() {
    return mJMSType;
  } // getJMSType
  
  public void setJMSType(String pJMSType) {
    mJMSType = pJMSType;
  } // setJMSType

  @Override
  public DynamicBeanInfo getBeanInfo() {
    return mBeanInfo;
  } // getBeanInfo
  
  public void setBeanInfo(DynamicBeanInfo pBeanInfo) {
    mBeanInfo = pBeanInfo;
  } // setBeanInfo

  public void setMessageContext(String pMessageContext) {
    mMessageContext = pMessageContext;
  }
    
  @Override
  public String getMessageContext() {
    return mMessageContext;
  }

  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /**
   * Example: if mDisplayNameResource is "x" and the bundle has no key "x", the
   * MissingResourceException is swallowed. The method then returns mDisplayName, or mJMSType if
   * mDisplayName is also null.
   */
  @Override
  public String getDisplayName() {
    if(mDisplayNameResource != null) {
      ResourceBundle bundle = getBundle();
      if(bundle != null) {
          try {
              return bundle.getString(mDisplayNameResource);
          } catch (MissingResourceException mre) {}
      }
    }
    
    return (mDisplayName != null ? mDisplayName : mJMSType);
  }

  public void setDisplayNameResource(String pDisplayNameResource) {
    mDisplayNameResource = pDisplayNameResource;
  }

  public String getDisplayNameResource() {
    return mDisplayNameResource;
  }

  public void setDescription(String pDescription) {
    mDescription = pDescription;
  }

  @Override
  public String getDescription() {
    if(mDescriptionResource != null) {
      ResourceBundle bundle = getBundle();
      if(bundle != null) {
          try {
              return bundle.getString(mDescriptionResource);
          } catch (MissingResourceException mre) {}
      }
    }
    
    // Falling back to getDisplayName means a type with no description shows its display name, and
    // in the end its JMS type.
    return (mDescription != null ? mDescription : getDisplayName());
  }
  public void setDescriptionResource(String pDescription) {
    mDescriptionResource = pDescription;
  }

  public String getDescriptionResource() {
    return mDescriptionResource;
  }

  public void setResourceBundle(String pResourceBundle) {
    mResourceBundle = pResourceBundle;
  }

  public String getResourceBundle() {
    return mResourceBundle;
  }

  /**
   * Returns null when no bundle name is set, and then both getters skip the resource lookup.
   */
  public ResourceBundle getBundle() {
    if(mResourceBundle == null)
      return null;
      
    return ResourceBundle.getBundle(mResourceBundle,
                                    LangLicense.getLicensedDefault());
  }
  
  public void setHidden(boolean pHidden) {
    mHidden = pHidden;
  }

  @Override
  public boolean isHidden() {
    return mHidden;
  }
  
  public void setExpert(boolean pExpert) {
    mExpert = pExpert;
  }

  @Override
  public boolean isExpert() {
    return mExpert;
  }

  public String getClassName() {
    return mClassName;
  }

  /**
   * Package-private, so only code in this package creates instances. Context, display and
   * description fields start null and the flags start false until their setters run.
   */
  MessageTypeImpl(String pJMSType,
                  DynamicBeanInfo pBeanInfo,
                  String pClassName) {
    mJMSType = pJMSType;
    mBeanInfo = pBeanInfo;
    mClassName = pClassName;
  } // MessageTypeImpl


} // class MessageTypeImpl
