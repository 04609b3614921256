package atg.nucleus;

/**
 * Marker for the global Nucleus-resolution scope.
 *
 */
public interface GlobalScope {


  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/GlobalScope.java#3 $$Change: 1174377 $";




} // end of GlobalScope class
