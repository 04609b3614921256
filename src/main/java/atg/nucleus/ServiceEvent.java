package atg.nucleus;

import java.util.EventObject;

/**
 * This class is passed to each Service when it is started.
 *
 */
public class ServiceEvent extends EventObject
{
  /**
   * Serializable value.
   */
  static final long serialVersionUID = -8248269931995858767L;

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ServiceEvent.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Constructors
  //-------------------------------------
  /**
   * This constructor is used to communicate the Nucleus instance and configuration
   * to the Service being started.
   */
  public ServiceEvent (Object pOriginator, Object pService, Nucleus pNucleus, Configuration pServiceConfiguration)
  {
    // The event source is the originator, not the service: ServiceReloader passes the old service
    // as originator and the new instance as service. EventObject rejects a null originator with
    // IllegalArgumentException.
    super (pOriginator);
    // EventObject's source is transient, so getSource returns null after deserialization, while
    // these three fields are serialized with the event.
    mService = pService;
    mNucleus = pNucleus;
    mServiceConfiguration = pServiceConfiguration;
  }

  //-------------------------------------
  // Properties
  //-------------------------------------

  //-------------------------------------
  // property: Service
  Object mService;
  /**
   * Returns the service.
   */
  public Object getService ()
  {
    return mService;
  }

  //-------------------------------------
  // property: Nucleus
  Nucleus mNucleus;
  /**
   * This method returns the Nucleus this class was started by.
   */
  public Nucleus getNucleus ()
  {
    return mNucleus;
  }

  //-------------------------------------
  // property: Configuration
  Configuration mServiceConfiguration;
  /**
   * This method returns the configuration this Service was started for.
   */
  public Configuration getServiceConfiguration()
  {
    return mServiceConfiguration;
  }
}
