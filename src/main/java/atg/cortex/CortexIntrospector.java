package atg.cortex;

/**
 * CortexIntrospector - sometimes a class doesn't directly implement
 * the needed Cortex interface (because for example we can't update
 * it).  Implementations handle a registry of these classes, and manage
 * looking up the Cortex instance for a given class.
 *
    * @beaninfo description: The CortexIntrospector an interface for a
    * class that determines the Cortex instance that you should use
    * for a given instance.
 *
 * 
 * @version $Id: //product/DAS/version/11.2/Java/atg/cortex/CortexIntrospector.java#3 $$Change: 1174377 $
 */
public interface CortexIntrospector {
  /**
   * getCortex may return null, so callers must check for it. After registerCortex, later getCortex
   * calls for that same class return the registered instance.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/CortexIntrospector.java#3 $$Change: 1174377 $";


  /**
   * getCortex - returns the Cortex instance corresponding to a class
   * of object.
   * 
   * The return value may be null if none is found.
   */
  public Cortex getCortex(Class pClass);




  /**
   * register - record that a Cortex instance needs to be used for
   * instances of a given class.
   */
  public void registerCortex(Class pClass, Cortex pCortex);
}
