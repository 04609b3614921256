package atg.beans;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.multisite.SiteContextException;
import atg.multisite.SiteContextManager;
import atg.multisite.annotation.SiteId;
import atg.nucleus.Nucleus;
import atg.service.dynamo.LangLicense;

import java.beans.IntrospectionException;
import java.util.ResourceBundle;

/**
 * This is a subclass of BeanPropertyMapper that will query all bean that use
 * the @SiteId Annotation. The SiteID will be converted to a site instance using
 * the atg.multisite.SiteContextManager. 
 * 
 * The SiteContextManager will have to be defined in the nucleus to get an instance of it
 * 
 *
 */
public class SiteEventPropertyMapper 
extends BeanPropertyMapper{
  //-------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/beans/SiteEventPropertyMapper.java#3 $$Change: 1174377 $";
	
	//the path to the SiteContextManager to use
  private static final String SITE_CONTEXT_MANAGER_PATH = "/atg/multisite/SiteContextManager";
    
  //-------------------------------------
  // Resource Bundle
  //-------------------------------------
  static final String MY_RESOURCE_NAME = "atg.beans.Resources";
  /**
   * The bundle is loaded once at class initialization, in the licensed default locale rather than
   * the caller's.
   */
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle (MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());

  //the reference to the SiteContextManager to use
  private SiteContextManager mSiteContextManager = null;
  
  //-------------------------------------
  /**
   * Instantiates a SiteEventPropertyMapper for class with the given
   * Class.
   **/
  public SiteEventPropertyMapper (Class pClass){
    super (pClass);
  }

  //-------------------------------------
  /**
   * This method implements PropertyMapper.getPropertyValue
   * 
   * We have overriden this method in order to find bean that use
   * the @SiteId Annotation automatically according to the bean info 
   * definition.
   * 
   * This mapper will call the site property getter to find out a 
   * site id and replace it by the site
   *
   * @param pBean the bean to get a property on
   * @param pPropertyName the property name to get
   *
   **/
  public Object getPropertyValue (Object pBean, String pPropertyName)
    throws PropertyNotFoundException
  {
    // Null beans and blank names are rejected before any annotation lookup.
    if (pBean == null)
      throw new PropertyNotFoundException 
        (ResourceUtils.getMsgResource ("noPropertiesForNullObjects", MY_RESOURCE_NAME,  sResourceBundle));
    if (StringUtils.isBlank(pPropertyName))
      throw new PropertyNotFoundException 
      (ResourceUtils.getMsgResource ("noNullProperty", MY_RESOURCE_NAME,  sResourceBundle));
    
    Object value = null;

    try{
    	String anotationPropdertyName = getPropertyWithAnnotation(pBean, SiteId.class);
    	
    	// Only the property carrying @SiteId is converted; every other name goes straight to the
    	// superclass.
    	if( anotationPropdertyName!=null && 
    			anotationPropdertyName.equals(pPropertyName))
    	{
        // The annotated property must return a String site ID; any other type fails this cast.
        String siteID = (String) super.getPropertyValue(pBean, pPropertyName);
        SiteContextManager contextManager = getSiteContextManager();
        try
        {
        	// Without a resolvable SiteContextManager, the raw site ID from the superclass is
        	// returned instead of a site.
        	if(contextManager!=null)
        	{
        		value = contextManager.getSite(siteID);
        		return value;
        	}
        }
        catch (SiteContextException e) 
      	{
  	    	// The placeholder only makes the error message readable; it is never looked up.
  	    	if (StringUtils.isBlank(siteID))
  	    		siteID = "(SiteID is null)";
  	    	        		  
  	      throw new PropertyNotFoundException 
  	      (ResourceUtils.getMsgResource ("noSiteFound", MY_RESOURCE_NAME, 
  	    		  sResourceBundle, new Object[] {siteID, pBean}));
  	    }    		
    	}     	
    }
    catch (IntrospectionException e){
    	//unable to get the annotation that was specified
      throw new PropertyNotFoundException 
      (ResourceUtils.getMsgResource ("cannotGetAnnotation", MY_RESOURCE_NAME,  sResourceBundle, pBean));
    }    
    
    // This is reached for non-annotated properties and when no SiteContextManager is available.
    return super.getPropertyValue(pBean, pPropertyName);
  }// getPropertyValue ()
  
  
  /**
   * Returns the SiteContextManager to use to get the site. 
   * It will use the nucleus to find it in case it was not instanciated
   * yet
   * @return the SiteContextManager, or null if it cannot be resolved
   */
  protected SiteContextManager getSiteContextManager(){
  	// The manager is resolved lazily and cached. While the path does not resolve, each call tries
  	// again.
  	if(mSiteContextManager==null)
  		mSiteContextManager = (SiteContextManager)Nucleus.getGlobalNucleus().resolveName(SITE_CONTEXT_MANAGER_PATH);
  	
  	return mSiteContextManager;
  }

}
