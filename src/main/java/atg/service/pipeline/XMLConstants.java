/*
 * Collects the element and attribute names used in pipeline configuration XML as string constants;
 * interface fields are implicitly public, static and final, so every reader of that XML matches
 * against the same spellings.
 */
package atg.service.pipeline;

/**
 * Interface which holds the Pipeline specific XML tags.
 */
public interface XMLConstants
{
  //---------------------------------------
  /** Class version string */
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/XMLConstants.java#3 $$Change: 1174377 $";

  //---------------------------------------
  /** Tags and attributes possible in a pipeline config */
  //---------------------------------------
  final static String PIPELINEMANAGER ="pipelinemanager";

  final static String PIPELINECHAIN ="pipelinechain";

  final static String PIPELINELINK ="pipelinelink";

  final static String PREPENDPIPELINELINK ="prependpipelinelink";

  final static String PROCESSOR ="processor";

  final static String TRANSITION ="transition";
  
  final static String OLDHEADTRANSITION="oldheadtransition";

  /**
   * Attribute that TransitionConfiguration.parseAttributes reads into its return value.
   */
  final static String RETURNVALUE ="returnvalue";

  /**
   * Attribute that TransitionConfiguration.parseAttributes reads as the link a transition leads
   * to.
   */
  final static String LINK ="link";

  final static String TRANSACTIONMODE ="transaction";

  final static String NAME ="name";

  final static String HEADLINK ="headlink";

  final static String CLASSNAME ="classname";

  final static String RESULTCLASSNAME ="resultclassname";

  final static String CLASS ="class";

  final static String JNDI ="jndi";

  final static String ENABLED ="enabled";
}
