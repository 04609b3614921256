package atg.service.actor;

import java.util.Set;

/**
 * A Model interface for Set-based models.
 */
public interface ModelSet extends Set<Object>, Model {

  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/actor/ModelSet.java#3 $$Change: 1174377 $";
  
}
