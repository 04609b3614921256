/*
 * Declares a single operation that applies a Configuration to a service object, given a Nucleus
 * name resolver, a name context, a boolean flag and a logger.
 */
package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.logging.ApplicationLogging;

public interface ServiceConfigurator
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ServiceConfigurator.java#3 $$Change: 1174377 $";

  /**
   * Returns nothing and declares no checked exceptions, so a caller gets neither a result value
   * nor a checked failure back from configuring pService.
   */
  public void configureService(NucleusNameResolver pResolver,
                               Object pService,
                               Configuration pConfiguration,
                               NameContext pContext,
                               boolean pAllResolvers,
                               ApplicationLogging pLogger) ;
}
