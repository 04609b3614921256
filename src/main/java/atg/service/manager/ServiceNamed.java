package atg.service.manager;

/**
 * An interface for getting an object's service name.
 */
public interface ServiceNamed {

  /**
   * NamedServiceManager uses this name in preference to Named.getName().
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/manager/ServiceNamed.java#1 $";

  /**
   * Returns the service's name.
   * 
   * @return the service's name
   */
  public String getServiceName();

}
