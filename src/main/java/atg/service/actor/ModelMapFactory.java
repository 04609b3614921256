package atg.service.actor;

/**
 * A factory for ModelMap instances.
 */
public interface ModelMapFactory {
  
  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/actor/ModelMapFactory.java#4 $$Change: 1179550 $";

  /**
   * Creates a new ModelMap.
   *
   * @return a top-level map object implementing the ModelMap interface
   */
  public ModelMap createModelMap();
}
