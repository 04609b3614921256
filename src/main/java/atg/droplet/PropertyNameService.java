package atg.droplet;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

/**
 * The two properties are copied into static settings on PropertyName only when the service starts.
 * Changing them later has no effect until the next start.
 */
public class PropertyNameService extends GenericService {

  // ---------------  CLASS_VERSION ---------------

  /** Class version string        */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/droplet/PropertyNameService.java#2 $$Change: 1180345 $";

  // ---------------  PROPERTIES ---------------

  long mMaxIdleMilliseconds = 1 * 60 * 60 * 1000;

  /**
   * The number of milliseconds a PropertyName instance may stay idle,
   * handed to PropertyName when the service starts.
   */
  public long getMaxIdleMilliseconds(){
    return mMaxIdleMilliseconds;
  }
  
  /**
   * Set the number of milliseconds a PropertyName instance may stay idle,
   * handed to PropertyName when the service starts.
   */
  public void setMaxIdleMilliseconds(long pMaxIdleMilliseconds){
    mMaxIdleMilliseconds = pMaxIdleMilliseconds;
  }

  /**
   * 1 * 5 * 60 * 1000 = 300,000 ms, five minutes. The idle default above is 3,600,000 ms, one
   * hour.
   */
  long mEvictExpiredMilliseconds = 1 * 5 * 60 * 1000;

  /**
   * The number of milliseconds between eviction iterator for each
   * pool which will dispose of expired PropertyName instances.
   */
  public long getEvictExpiredMilliseconds(){
    return mEvictExpiredMilliseconds;
  }
  
  /**
   * The number of milliseconds between eviction iterator for each
   * pool which will dispose of expired PropertyName instances.
   */
  public void setEvictExpiredMilliseconds(long pEvictExpiredMilliseconds){
    mEvictExpiredMilliseconds = pEvictExpiredMilliseconds;
  }

  //-------------------------------------
  public PropertyNameService() { }


  // ---------------  SERVICE ---------------

  //-------------------------------------
  /**
   * Start service by passing the idle and eviction settings to PropertyName.
   * 
   * @exception ServiceException if a problem occurs and service cannot be started.
   */
  public void doStartService ()
    throws ServiceException
  {
    // The base start runs first. If it throws, PropertyName's settings are left untouched.
    super.doStartService();

    // These are static setters, so the values apply process-wide. With several instances, the last
    // one started wins.
    PropertyName.setMaxIdleMilliseconds(getMaxIdleMilliseconds());
    PropertyName.setEvictExpiredMilliseconds(getEvictExpiredMilliseconds());
  }

}
