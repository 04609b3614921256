package atg.service.pipeline.configuration;

import java.io.Serializable;

/**
Serializable registry object for editor and visual component information.
This class is used as a bean in the pipeline config XML file and holds an 
array of PipelineManagerDescriptor objects which can be used within the Pipeline UI 
to populate a palette, etc. see PipelineConfigurationTagProcessor's static
ElemHandler array for an example of how it is defined in the DTD.
@see PipelineConfigurationTagProcessor
*/
public class PipelineManagerRegistry
  implements Serializable
{
  //-------------------------------------
  //  Class version
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/configuration/PipelineManagerRegistry.java#3 $$Change: 1174377 $";

  /**
   * This is filled from "pipeline-manager" child elements through setPipelineManagers, and stays
   * null until set.
   */
  private PipelineManagerDescriptor[] mPipelineManagers;
  public PipelineManagerDescriptor[] getPipelineManagers() { return mPipelineManagers; }
  /**
   * The array is stored and returned as given, so a change made through either reference is seen
   * through the other.
   */
  public void setPipelineManagers(PipelineManagerDescriptor[] pPipelineManagers) { this.mPipelineManagers = pPipelineManagers; }

}  // PipelineManagerRegistry
