/*
 * Declares one callback, updateService, through which an implementing service receives a
 * ServiceEvent and may fail with a ServiceException.
 */
package atg.service.configuration;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

public interface UpdateableService
{

  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/configuration/UpdateableService.java#3 $$Change: 1174377 $";

    public abstract void updateService(ServiceEvent serviceevent) throws ServiceException;

}
