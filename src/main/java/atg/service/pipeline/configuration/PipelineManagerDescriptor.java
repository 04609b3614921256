package atg.service.pipeline.configuration;

import atg.beans.SerializableFeatureDescriptor;

/**
Describes a pipeline manager configuration.
<p>
This is an editor component within a PipelineManagerRegistry and contains configuration 
information for a UI based editing tool.  This means that it contains user
displayable information as well as other meta information used for pipeline
editing. But it does NOT contain any information relevant to the deployed 
run time environment.
@see ProcessorDescriptor
@see PipelineRegistryConfiguration
@see PipelineConfigurationTagProcessor
*/
public class PipelineManagerDescriptor 
  extends SerializableFeatureDescriptor
{
  //-------------------------------------
  //  Class version string.
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/configuration/PipelineManagerDescriptor.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Basic constructor.
   */
  //-------------------------------------
  public PipelineManagerDescriptor()
  {}
  
}
