package atg.nucleus;

import java.util.Hashtable;

/**
 * This table is used to hold the global services map to support naming of global services
 *
 */
public class ServiceMap<S> extends Hashtable<String, S>
{
  /**
   * Serializable value.
   */
  static final long serialVersionUID = -4362141370736063212L;

  /**
   * As a Hashtable, the map synchronizes each call and rejects null keys and values with
   * NullPointerException.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ServiceMap.java#4 $$Change: 1179550 $";
}
