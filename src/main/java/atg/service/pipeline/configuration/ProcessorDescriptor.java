package atg.service.pipeline.configuration;

import atg.beans.SerializableFeatureDescriptor;
import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
Describes a pipeline processor configuration.
<p>
This is a part of the processor registry within a pipeline registry configuration 
and contains user displayable information as well as other meta information used 
for a UI based pipeline editing tool. But it does NOT contain any information 
relevant to the deployed run time environment.
@see PipelineManagerDescriptor
@see PipelineRegistryConfiguration
@see PipelineConfigurationTagProcessor
*/
public class ProcessorDescriptor 
  extends SerializableFeatureDescriptor
{
  //-------------------------------------
  // Class version
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/configuration/ProcessorDescriptor.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------
  private String mProcessorCategory;
  private String mProcessorCategoryResource;
  private String mIconResourcePath;
  private PipelineRegistryConfiguration mPipelineRegistryConfiguration;

  //-------------------------------------
  // Attribute propagation
  //-------------------------------------

  public String getResourceBundleName() 
  {
    // The local name is stored as the feature value "resourceBundle". Without it the owning
    // configuration's name is used, and the result is null if neither exists.
    String localName = (String)getValue("resourceBundle");
    if (localName == null && mPipelineRegistryConfiguration != null) {
      // If our local resource bundle name is null, fall back to the
      // resource bundle name of the owning registry configuration.
      localName=mPipelineRegistryConfiguration.getResourceBundleName();
    }
    return localName; 
  }

  /**
   * A null name is ignored rather than stored, so it cannot clear a bundle name already set.
   */
  public void setResourceBundleName(String pName) {
    if (pName != null)
      setValue("resourceBundle",pName);
  }

  /**
   * ProcessorRegistry calls this when it is attached to a configuration. Here the link is used
   * only for the bundle name fallback.
   */
  public void setPipelineRegistryConfiguration(PipelineRegistryConfiguration pPipelineRegistryConfiguration) {
    mPipelineRegistryConfiguration = pPipelineRegistryConfiguration;
  }
  
  public PipelineRegistryConfiguration getPipelineRegistryConfiguration() {
    return mPipelineRegistryConfiguration;
  }

  //-------------------------------------
  // Accessor Methods
  //-------------------------------------

  public String getIconResourcePath()
  { 
    // mIconResourcePath is a resource key that is looked up in the resource bundle;
    // if there is no bundle or no such key, the key itself is returned.
    String localPort = mIconResourcePath;
    ResourceBundle bundle = getResourceBundle();
    if ((bundle != null) && (localPort != null)) {
      try {
        localPort = bundle.getString(localPort);
      } catch (MissingResourceException exc) { /* use localPort */}
    } 
    return localPort;
  }     

  // This specifies a resource key not the resource itself. See getIconResourcePath(); 
  public void setIconResourcePath(String pIconResourcePath) { mIconResourcePath = pIconResourcePath; }

  // ----- Processor Category ----- //
  
  // Sets the non-resourceized processor by category name
  public void setProcessorCategory(String pCategory) { mProcessorCategory = pCategory; }

  /**
   * A category resource takes precedence over the plain category even when its key cannot be
   * resolved. In that case the key itself is returned, not mProcessorCategory.
   */
  public String getProcessorCategory() {
    // Without a category resource value the plain category name is used.
    if (mProcessorCategoryResource == null)
      return mProcessorCategory;

    ResourceBundle b = getResourceBundle();
    
    if (b == null)
      return mProcessorCategoryResource;

    try {
      return b.getString(mProcessorCategoryResource);
    } catch (MissingResourceException mre) {
      return mProcessorCategoryResource;
    }
  }

  public void setProcessorCategoryResource(String pProcessorCategoryResource) {
    mProcessorCategoryResource=pProcessorCategoryResource;
  }
  
  public String getProcessorCategoryResource() {
    return mProcessorCategoryResource;
  }
  
  // ----- Resources ----- //
  
  @Override
  public ResourceBundle getResourceBundle() {
    // Get the resource bundle name (using propagated first resourceBundleName)
    String resourceBundleName=getResourceBundleName();
    // If there is none do nothing
    if (resourceBundleName==null) {
      // Returning null makes both resource-key getters return their raw keys. Otherwise the bundle
      // is looked up again on every call. An unknown bundle name makes getBundle throw
      // MissingResourceException, which is caught only around getString, so it propagates from
      // both getters.
      return null;
    } else {
      // Otherwise get the associated resource bundle according to the License default Locale.
      return ResourceBundle.getBundle(resourceBundleName,LangLicense.getLicensedDefault());
    }
  }
}
