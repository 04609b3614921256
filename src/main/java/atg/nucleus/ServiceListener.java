package atg.nucleus;

import java.util.EventListener;

/**
 * Any Nucleus component can you this interface if they want to be notified when they start and stop.
 *
 */
public interface ServiceListener extends EventListener
{

  /**
   * Static and final as an interface field. Service extends this interface and declares its own
   * CLASS_VERSION, which hides this one.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ServiceListener.java#3 $$Change: 1174377 $";


  /**
   * This method is called by the class that started this Service
   * @param pEvent contains the service, its configuration and the Nucleus instance that
   * started this service.
   * @exception ServiceException if the service has a problem starting
   */
  void startService (ServiceEvent pEvent) 
    throws ServiceException;

  /**
   * This method is used to stop the service.
   */
  void stopService ()
    throws ServiceException;

}
