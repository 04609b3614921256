package atg.nucleus;

/**
 * This interface is implemented by classes that wish to be called by Nucleus at the point where
 * components are beginning their creation process, to control whether a component is created.
 */
public interface ConfigCreationFilter {
  //---------------------------------------
  /** CLASS VERSION **/
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigCreationFilter.java#3 $$Change: 1174377 $";

  //---------------------------------------
  //---------------------------------------
  // Methods

  //---------------------------------------
  /**
   * This method is called by Nucleus when a new component is being created. This method should
   * decide whether or not the component should be created.
   *
   * @param pConfiguration the configuration of the component.
   * @return true if the component should continue being created.
   */
  boolean shouldCreateComponent(Configuration pConfiguration);

  //---------------------------------------
  /**
   * Tells the filter about the Nucleus instance.
   *
   * @param pNucleus the global Nucleus instance.
   */
  void setNucleus(Nucleus pNucleus);

}
