package atg.cortex;

/**
 * CortexFactory - if your class's cortex is implemented by a different class
 * simply implement this interface and it will be used.
 *
 * 
 * @version $Id: //product/DAS/version/11.2/Java/atg/cortex/CortexFactory.java#3 $$Change: 1174377 $
 */
public interface CortexFactory {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/CortexFactory.java#3 $$Change: 1174377 $";

  /**
   * CortexIntrospectorImpl calls this on a new instance made with the no-arg constructor, and
   * caches the result for that class.
   */
  public Cortex createCortex();



}
