package atg.service.pipeline.configuration;

import java.io.Serializable;

/**
Serializable registry object for meta-data to be used by a pipeline edtior.  
This class is used as a bean in the pipeline config XML file and holds an 
array of ProcessorDescriptor objects. This is then used within the Pipeline 
UI to populate a palette and other functions, see PipelineConfigurationTagProcessor's 
static ElemHandler array for an example of how it is defined in the DTD.
@see PipelineConfigurationTagProcessor
*/
public class ProcessorRegistry 
  implements Serializable
{
  //-------------------------------------
  //  Class version string.
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/configuration/ProcessorRegistry.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Member Variables
  //-------------------------------------
  private ProcessorDescriptor[] mProcessors;
  private PipelineRegistryConfiguration mPipelineRegistryConfiguration;
  
  //-------------------------------------
  // Accessor Methods
  //-------------------------------------
  public ProcessorDescriptor[] getProcessors() { return mProcessors; }
  /**
   * This stores the array as given and does not link its processors to any configuration.
   */
  public void setProcessors(ProcessorDescriptor[] pProcessors){ mProcessors=pProcessors; }
  
  /**
   * This pushes the configuration down to every processor present now. Processors given later
   * through setProcessors are not linked, so set the processors before attaching the registry. A
   * null entry in the array throws NullPointerException here.
   */
  public void setPipelineRegistryConfiguration(PipelineRegistryConfiguration pPipelineRegistryConfiguration) {
      mPipelineRegistryConfiguration = pPipelineRegistryConfiguration;
      if (mProcessors != null) {
        for(int i = 0; i < mProcessors.length; i++)
          mProcessors[i].setPipelineRegistryConfiguration(mPipelineRegistryConfiguration);
      }
  }
  
  public PipelineRegistryConfiguration getPipelineRegistryConfiguration() {
      return mPipelineRegistryConfiguration;
  }
  
}
