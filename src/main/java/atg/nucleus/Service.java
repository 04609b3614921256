package atg.nucleus;

/**
 * This is the interface implemented for a Nucleus Service.
 *
 * A Service is any component that wants to receive notification
 * that they have been started. As a convenience there is a GenericService
 * class that you can use as your base class when implementing a Nucleus
 * component.
 *
 * @see atg.nucleus.GenericService
 * @see Nucleus
 */
public interface Service extends ServiceListener
{

  /**
   * Being an interface field, it is static and final. Implementing classes inherit it, and a field
   * of the same name there hides it.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/Service.java#3 $$Change: 1174377 $";


  /**
   * This method returns the Nucleus this class was started by.
   */
  public Nucleus getNucleus();

  /**
   * This method returns the configuration this Service was started for.
   */
  public Configuration getServiceConfiguration();

  /**
   * This method returns whether the Service is currently running.
   * 
   * @return true if the Service is currently running. Otherwise false.
   */
  public boolean isRunning();
}
