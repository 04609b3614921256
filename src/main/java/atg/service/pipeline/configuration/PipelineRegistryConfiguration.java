/*
 * Holds the root beans of a pipeline registry configuration and links the processor registry back
 * to itself, so processor descriptors can inherit its resource bundle name.
 */
package atg.service.pipeline.configuration;

import java.io.Serializable;

/**
Serializable root of a pipeline registry configuration, holding the processor
registry, the pipeline manager registry and a default resource bundle name.
*/
public class PipelineRegistryConfiguration 
  implements Serializable
{
  //-------------------------------------
  // Class version
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/configuration/PipelineRegistryConfiguration.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------
  private ProcessorRegistry          mProcessorRegistry;
  /**
   * Default bundle name that ProcessorDescriptor.getResourceBundleName returns when a processor
   * sets none; it is read on each call, so later changes take effect.
   */
  private String                     mResourceBundleName;
  private PipelineManagerRegistry    mPipelineManagerRegistry;

  //-------------------------------------
  // Accessor Methods
  //-------------------------------------

  public ProcessorRegistry getProcessorRegistry() { return mProcessorRegistry; }
  public void setProcessorRegistry(ProcessorRegistry pProcessorRegistry) { 
    mProcessorRegistry = pProcessorRegistry; 
    // The back-link reaches only descriptors the registry already holds, so its processors must be
    // set before this setter runs; a null registry is stored without linking.
    if(mProcessorRegistry!=null)
      mProcessorRegistry.setPipelineRegistryConfiguration(this); 
  }

  public PipelineManagerRegistry getPipelineManagerRegistry() { return mPipelineManagerRegistry; }
  public void setPipelineManagerRegistry(PipelineManagerRegistry pPipelineManagerRegistry) { mPipelineManagerRegistry = pPipelineManagerRegistry; }

  public String getResourceBundleName() { return mResourceBundleName; }
  public void setResourceBundleName(String pResourceBundle) { mResourceBundleName = pResourceBundle; }

}  // PipelineRegistryConfiguration
