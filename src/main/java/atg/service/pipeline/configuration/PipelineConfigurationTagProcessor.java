/*
 * Builds the table of XML element handlers for reading and writing a pipeline registry
 * configuration as beans. Leaf elements such as nucleus-path or hidden become String or Boolean
 * atoms. Bean handlers map each child element name to a property on PipelineRegistryConfiguration,
 * ProcessorRegistry, ProcessorDescriptor, PipelineManagerRegistry or PipelineManagerDescriptor.
 * The table is passed to ElemHandlerTagProcessor, and this class adds nothing beyond supplying it.
 */
package atg.service.pipeline.configuration;

import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;

/**
This class is for saving/loading PipelineRegistryConfiguration objects to/from XML files.
*/
public class PipelineConfigurationTagProcessor 
    extends ElemHandlerTagProcessor
{
  //-------------------------------------
  //  Class version string.
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/configuration/PipelineConfigurationTagProcessor.java#3 $$Change: 1174377 $";


  //-------------------------------------
  //
  //  Constructors.
  //
  //-------------------------------------

  public PipelineConfigurationTagProcessor() 
  {
    // Uses the fixed handler table from createElemHandlers, so every instance built this way
    // accepts the same set of elements.
    this(createElemHandlers());
  }

  /**
   * Lets a subclass supply a different handler table instead of the default one.
   */
  protected PipelineConfigurationTagProcessor(ElemHandler[] pElemHandlers) 
  {
    super(pElemHandlers);
  }

  //-------------------------------------
  //
  //  Static methods.
  //
  //-------------------------------------

  protected static ElemHandler[] createElemHandlers() 
  {
    // The handler constructors can throw the checked IntrospectionException, which is why the
    // whole array is built inside one try.
    try {
      // Child element names map to property names, so a processor's description element sets
      // shortDescription and its nucleus-path sets name. The processor element under
      // processor-registry fills the processors property, a ProcessorDescriptor array. The
      // resource-bundle element under pipeline-registry-configuration reaches
      // setResourceBundleName, which processors fall back on.
      return new ElemHandler[] {

        //
        // Individual components:
        //

        new ElemToAtom("nucleus-path", String.class),
        new ElemToAtom("resource-bundle", String.class),
        new ElemToAtom("display-name", String.class),
        new ElemToAtom("display-name-resource", String.class),
        new ElemToAtom("description", String.class),
        new ElemToAtom("description-resource", String.class),
        new ElemToAtom("category", String.class),
        new ElemToAtom("category-resource", String.class),
        new ElemToAtom("icon-resource", String.class),
        new ElemToAtom("hidden", Boolean.class),
        new ElemToAtom("expert", Boolean.class),   

      
        //
        // Pipeline registry:
        //

        new ElemToBean("pipeline-registry-configuration", 
                       PipelineRegistryConfiguration.class,
                       new ElemToProperty[] { 
          new ElemToProperty("processor-registry", 
                             "processorRegistry"),
          new ElemToProperty("resource-bundle",
                             "resourceBundleName"), 
          new ElemToProperty("pipeline-manager-registry",
                             "pipelineManagerRegistry")
        }),

        //
        // Processor registry and descriptors:
        //

        new ElemToBean("processor-registry",
                       ProcessorRegistry.class,
                       new ElemToProperty[] {
          new ElemToProperty("processor", 
                             "processors")
        }),
        new ElemToBean("processor",
                       ProcessorDescriptor.class,
                       new ElemToProperty[] { 
          // general pipeline registry config attributes
          new ElemToProperty("nucleus-path", "name"),
          new ElemToProperty("resource-bundle", 
                             "resourceBundleName"),
          new ElemToProperty("display-name", 
                             "displayName"),
          new ElemToProperty("display-name-resource", 
                             "displayNameResource"),
          new ElemToProperty("description", 
                             "shortDescription"),        
          new ElemToProperty("description-resource", 
                             "shortDescriptionResource"),
          new ElemToProperty("category",
                             "processorCategory"),
          new ElemToProperty("category-resource",
                             "processorCategoryResource"),
          new ElemToProperty("icon-resource", 
                             "iconResourcePath"),
          new ElemToProperty("expert", 
                             "expert"),
          new ElemToProperty("hidden", 
                             "hidden")
        }),

        //
        // Pipeline manager registry and descriptors:
        //

          new ElemToBean("pipeline-manager-registry", 
                         PipelineManagerRegistry.class,
                         new ElemToProperty[] {
            new ElemToProperty("pipeline-manager", 
                               "pipelineManagers")
          }),
          new ElemToBean("pipeline-manager", 
                         PipelineManagerDescriptor.class,
                         new ElemToProperty[] { 
            // general pipeline registry config attributes
            new ElemToProperty("nucleus-path", "name"),

          })
      };
    }
    catch (IntrospectionException exc) {
      // A failure is only printed, and control falls through to the null return.
      exc.printStackTrace();
    }

    // Reached only after an introspection failure, in which case the public constructor passes
    // null on to the superclass.
    return null;
  }

}  // PipelineConfigurationTagProcessor
