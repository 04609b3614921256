package atg.service.manager;

import atg.core.util.Named;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Abstract class that simplifies the handling of a named service managed by a
 * NamedServiceManager.
 */
public abstract class NamedServiceImpl extends GenericService implements Named, ServiceNamed {
	/**
	 * Base for services kept by a NamedServiceManager. The manager keys each service by
	 * getServiceName(), so the name and display name here share the same fallback rules.
	 */
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/manager/NamedServiceImpl.java#1 $";

	/**
	 * This string is used as a mid-fix in the resource key for the display name.
	 */
	public static final String DISPLAY_NAME_RESOURCE_MID_FIX = "DisplayName_";

	/**
	 * Resource bundle for the service.
	 */
	ResourceBundle mResourceBundle;

	// ---------------------------------------------------------------------
	// property: ServiceName

	/**
	 * Holds value of property ServiceName.
	 */
	private String mServiceName;

	/**
	 * Set the name of the service. Derived classes can choose to set the name of
	 * the service. If no name is explicitly set, the component name is used as
	 * the service name.
	 * 
	 * @param pServiceName
	 */
	public void setServiceName(String pServiceName) {
		// Null clears the explicit name and restores the component-name fallback in
		// getServiceName(). An empty string is kept as a real name.
		mServiceName = pServiceName;
	}

	/**
	 * Get the name of the service.
	 * 
	 * @return the name of the service
	 */
	@Override
	public String getServiceName() {
		String strName = mServiceName;

		// If the service name is not set then use the component name.
		if (strName == null) {
			// Only null falls back to the component name. An empty service name is returned as is.
			strName = getName();
		}

		return strName;
	}

	// ---------------------------------------------------------------------
	// property: DisplayNameResourceName

	/**
	 * Holds value of property DisplayNameResourceName. The resource name for the
	 * display name of this service.
	 */
	private String mDisplayNameResourceName;

	/**
	 * Sets the resource name for the display name of this service. Although it
	 * is possible to set the resource name to any arbitrary value, it is
	 * recommended that you construct the name according to the following
	 * pattern:
	 * <p>
	 * [package prefix]+"DisplayName_"+[component name]
	 * <p>
	 * For example, for a component named mycomponent.abc.xyz which is a member
	 * of the mypackage.zzz package, the resource name should be
	 * "mypackage.zzzDisplayName_mycomponent.abc.xyz"
	 * <p>
	 * If a resource name is not explicitly set, this method will autogenerate a
	 * default resource name as described above.
	 * 
	 * @param pDisplayNameResourceName
	 *            The resource name
	 */
	public void setDisplayNameResourceName(String pDisplayNameResourceName) {
		mDisplayNameResourceName = pDisplayNameResourceName;
	}

	/**
	 * Gets the resource name for the display name of this service. Although
	 * this method will return arbitrary strings, it is recommended that you
	 * construct the resource name according to the following pattern:
	 * <p>
	 * [package prefix]+"DisplayName_"+[component name]
	 * <p>
	 * For example, for a component named mycomponent.abc.xyz which is a member
	 * of the mypackage.zzz package, the resource name should be
	 * "mypackage.zzzDisplayName_mycomponent.abc.xyz".
	 * <p>
	 * If no resource name has been set, this method will autogenerate a default
	 * resource name from getDefaultDisplayResourceNamePrefix() and the service
	 * name.
	 * 
	 * @return the resource name
	 */
	public String getDisplayNameResourceName() {
		if (mDisplayNameResourceName == null) {
			// Built fresh on each call, so it follows later changes to the service name. Example:
			// prefix "mypackage.zzz" and service name "abc" give "mypackage.zzzDisplayName_abc".
			return getDefaultDisplayResourceNamePrefix() + DISPLAY_NAME_RESOURCE_MID_FIX + getServiceName();
		}
		return mDisplayNameResourceName;
	}

	// ---------------------------------------------------------------------
	// property: ResourceBundleName

	/**
	 * Holds value of property ResourceBundleName.
	 */
	private String mResourceBundleName = getDefaultResourceBundleName();

	/**
	 * Sets the resource bundle name which contains the display name for this
	 * service and loads that bundle. If a name is not set, the name returned by
	 * getDefaultResourceBundleName() is used.
	 * 
	 * @param pResourceBundleName
	 */
	public void setResourceBundleName(String pResourceBundleName) {
		mResourceBundleName = pResourceBundleName;
		// Loads the bundle eagerly and replaces any cached one. getResourceBundle() then returns
		// this bundle rather than loading again.
		mResourceBundle = ResourceUtils.getBundle(pResourceBundleName);
	}

	/**
	 * Gets the resource bundle name which contains the display name for this
	 * service.
	 * 
	 * @return the name of the resource bundle
	 */
	public String getResourceBundleName() {
		// The initial value comes from getDefaultResourceBundleName(), which runs while this
		// object is still being constructed. A subclass implementation cannot rely on its own
		// instance fields at that point.
		return mResourceBundleName;
	}

	/**
	 * Gets the display name of the service for a particular locale. If the
	 * resource is missing for the locale, the error is logged and the service
	 * name is returned.
	 * 
	 * @param pLocale
	 *            the locale for which the display name is being requested.
	 * @return the display name from the bundle for the locale; the service name
	 *         if the resource is missing
	 */
	public String getDisplayNameForLocale(Locale pLocale) {
		if (pLocale == null) {
			// This path runs before the try below. A MissingResourceException from
			// getDisplayName() reaches the caller instead of falling back to the service name.
			return getDisplayName();
		}

		try {
			// The bundle may exist not only in the locale's own language, but also in other languages
			// That's why we should get the correct resource bundle first instead of passing null for Locale
			ResourceBundle bundle = ResourceUtils.getBundle(getResourceBundleName(), pLocale);
			// The locale-specific bundle is passed explicitly, so the lookup does not use the
			// cached default bundle.
			return ResourceUtils.getMsgResource(getDisplayNameResourceName(), getResourceBundleName(), bundle);

		} catch (MissingResourceException e) {
			if (isLoggingError()) {
				logError(e);
			}
			// A missing resource yields the service name, which may itself be the component name.
			return getServiceName();
		}
	}

	/**
	 * Get the display name of the service from the service's resource bundle.
	 * 
	 * @return the display name looked up in the bundle
	 */
	public String getDisplayName() {
		// Uses the cached bundle, not a per-locale one.
		return ResourceUtils.getMsgResource(getDisplayNameResourceName(), getResourceBundleName(), getResourceBundle());
	}

	/**
	 * Gets the resource bundle for a given locale.
	 * 
	 * @param pLocale
	 *            The locale for which the resource bundle is being requested.
	 * @return the ResourceBundle; the default bundle if the locale is null
	 */
	protected ResourceBundle getResourceBundleForLocale(Locale pLocale) {

		if (pLocale == null) {
			return getResourceBundle();
		}

		return ResourceUtils.getBundle(getResourceBundleName(), pLocale);
	}

	/**
	 * Returns the resource bundle for the display name for this service,
	 * loading it on first use. See setResourceBundleName() for more details
	 * about how the bundle name is derived when it is not explicitly set.
	 * 
	 * @return the ResourceBundle
	 */
	protected ResourceBundle getResourceBundle() {
		ResourceBundle bundle = mResourceBundle;
		if (bundle == null) {
			// Lazy load on first use, cached for later calls. The field is read once into a local
			// so the method returns the same bundle it tested.
			mResourceBundle = bundle = ResourceUtils.getBundle(getResourceBundleName());
		}
		return bundle;
	}

	// ---------------------------------------------------------------------

	/**
	 * Returns the default prefix of the display resource name for this service.
	 * 
	 * @return prefix of the display name of the service
	 */
	protected abstract String getDefaultDisplayResourceNamePrefix();

	/**
	 * Returns the name of the default resource bundle for this service.
	 * 
	 * @return name of the default resource bundle
	 */
	protected abstract String getDefaultResourceBundleName();

}
