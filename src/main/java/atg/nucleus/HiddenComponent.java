package atg.nucleus;

/**
 * Marker interface for hidden Nucleus components.
 *
 */
public interface HiddenComponent {


  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/HiddenComponent.java#3 $$Change: 1174377 $";

} // end of HiddenComponent class
