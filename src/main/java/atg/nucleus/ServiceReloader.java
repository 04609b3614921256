package atg.nucleus;

import atg.aop.AOPObject;
import atg.naming.NameContext;
import atg.nucleus.logging.ApplicationLogging;

/**
 * This class creates a new instance of a service from its current
 * configuration, configures it and starts it.
 * 
 */
public class ServiceReloader extends GenericService {

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ServiceReloader.java#3 $$Change: 1174377 $";

  /**
   * This method creates a replacement service for the given service from
   * the service's configuration, configures it and starts it.
   * 
   * @param pService This is the service currently in use. It is used for
   *   logging if it supports it and as the originator of the start event.
   * @param pServiceName This is the component path of the service to reload.
   *   It is used to find the configuration and the name context of the
   *   new service.
   * @return This is the target object of the newly created proxy.
   * @throws ServiceException When something goes wrong during starting of the
   *   new service.
   */
  public static Object reloadService(Object pService, String pServiceName)
  throws ServiceException
  {
    // STEP 0: setup
    ApplicationLogging log = Nucleus.getGlobalNucleus();
    // Log through the old service when it can log, otherwise through the global Nucleus.
    if (pService instanceof ApplicationLogging) {
      log = (ApplicationLogging) pService;
    }
    if (log.isLoggingInfo()) {
      log.logInfo("Reloading service " + pServiceName);
    }
    Nucleus n = Nucleus.getGlobalNucleus();
    if (pService instanceof GenericService) {
      ((GenericService) pService).getServiceConfiguration();
    }
    
    // STEP 1: create new service instance/proxy using new configuration
    // find the configuration
    ConfigurationFinder finder = Nucleus.getGlobalNucleus().getConfigurationFinder();
    Configuration config = finder.findConfiguration(pServiceName, false, pServiceName, log);
    // create a new instance
    Object newProxy = config.createNewInstance(log);
    // find the raw target object out of the proxy
    Object newTarget = ((AOPObject) newProxy).getInvocationHandler().getTarget();    
    // configure new instance
    NameContext nc = (NameContext) Nucleus.getGlobalNucleus().resolveName(getNameContextPath(pServiceName));    
    NucleusNameResolver r = new NucleusNameResolver(n, n, nc, true);
    
    // The raw target is configured and started, so property setting and startup bypass the proxy.
    // The target, not the proxy, is returned.
    config.configureService(newTarget, r, log);
    
    // STEP 2: start up the new service.
    if(newTarget instanceof ServiceListener) {
      // The old service is the event's originator and the new target is its service. A
      // ServiceException from startup propagates after configuration has already run.
      ServiceEvent ev = new ServiceEvent(pService, newTarget, n, config);
      ((ServiceListener) newTarget).startService(ev);
    }

    return newTarget;

  }

  // extract the name context path from the component name.
  private static String getNameContextPath(String pServiceName) {
    if(pServiceName == null) {
      return null;
    }
    
    // Drops the last element: "/atg/foo/Bar" gives "/atg/foo". The name must contain a '/',
    // otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
    int stop = pServiceName.lastIndexOf('/');

    return pServiceName.substring(0, stop);
  }
  
  // Returns the configuration updater of the default update file system.
  static ConfigurationUpdater getConfigurationUpdater () {
    // The updater is looked up by the name of the default update file system's descriptor.
    String fsname = Nucleus.getGlobalNucleus().getConfigurationFileSystems().getDefaultUpdateSystem()
      .getDescriptor().getName ();
    return Nucleus.getGlobalNucleus().getConfigurationUpdater(fsname);
  }
}
