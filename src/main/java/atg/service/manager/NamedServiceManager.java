package atg.service.manager;

import atg.core.util.Named;
import atg.nucleus.GenericService;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract class that simplifies the handling of shared services looked up
 * by name.
 * 
 * @param <S>
 *            The component type for the service.
 */
public abstract class NamedServiceManager<S extends Named> extends GenericService {
	/**
	 * Looks services up by name. The map is rebuilt only in setServices(), and readers see either
	 * the old map or the complete new one.
	 */
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/manager/NamedServiceManager.java#1 $";

	// ---------------------------------------------------------------------
	// property: Services

	volatile Map<String, S> mNameToService;

	/**
	 * Holds value of property Services.
	 */
	private S[] mServices;

	/**
	 * Set the array of services managed by this manager and rebuild the
	 * name-to-service map.
	 * 
	 * @param pServices
	 *            the services to set
	 */
	public synchronized void setServices(S[] pServices) {

		mServices = pServices;

		if (pServices == null) {

			mNameToService = null;
		} else {

			// The new map is filled completely before it is published through the volatile field,
			// so getServiceByName() never sees a partly built map.
			Map<String, S> mapNew = new HashMap<>();

			for (S service : pServices) {

				String strName;
				if (service instanceof ServiceNamed) {
					strName = ((ServiceNamed)service).getServiceName();
				} else {
					strName = service.getName();
				}

				S serviceExisting = mapNew.get(strName);

				// The same object listed twice is not warned about. For distinct objects with one
				// name, the later entry replaces the earlier one.
				if (serviceExisting != null && serviceExisting != service) {
					vlogWarning("Found two services with name " + strName);
				}

				mapNew.put(strName, service);
			}

			mNameToService = mapNew;
		}

	}

	/**
	 * Get the array of services managed by this manager. Each service is
	 * a Named.
	 * 
	 * @return the services
	 */
	public S[] getServices() {
		return mServices;
	}

	// ---------------------------------------------------------------------

	/**
	 * Answers with the manager's contained service with a given name.
	 * 
	 * @param pServiceName
	 *            the name for which a service is for which to search.
	 * @return a contained service if found; null otherwise
	 */
	protected S getServiceByName(String pServiceName) {

		Map<String, S> map = mNameToService;

		if (map == null) {

			// With no services set, every lookup returns null.
			return null;
		} else {

			return map.get(pServiceName);
		}

	}

	// ---------------------------------------------------------------------

}
