package atg.nucleus;

/**
 * 
 * <p>This interface marks components that contain service configuration information.
 * It permits nucleus to determine a component's configuration information.
 *  
 */
public interface Configured {  
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/Configured.java#3 $$Change: 1174377 $";
  
  /**
   * Returns the Configuration object for this instance of the class
   */
  public Configuration getServiceConfiguration();
  
}
