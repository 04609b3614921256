package atg.cortex;

/**
 * CortexBean - interface for instances that manage a single database row.
 *
 * 
 * @version $Id: //product/DAS/version/11.2/Java/atg/cortex/CortexBean.java#3 $$Change: 1174377 $
 */
public interface CortexBean {


  /**
   * Marker interface: it declares no methods, only this version string.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/CortexBean.java#3 $$Change: 1174377 $";
}
