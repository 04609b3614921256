package atg.service.response.output;

import atg.core.i18n.LayeredResourceBundle;
import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalizable messages for this package.
 * 
 *
 */
//---------------------------------------------------------------------------
// class: Messages
//---------------------------------------------------------------------------

public class Messages {
	/** Standard version header. */
	public static String CLASS_VERSION = 
		"$Id: //product/DAS/version/11.2/Java/atg/service/response/output/Messages.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

	/**
	 * Derived from the version header, so it changes whenever that string changes.
	 */
	public static final long serialVersionUID = CLASS_VERSION.hashCode();
	//------------------------------------
	/**
	 * 
	 * The name of the resource bundle to use when loading resources
	 * for this component
	 */
	static final String MY_RESOURCE_NAME = "atg.service.response.output.Resources"; //$NON-NLS-1$

    /**
     * The resource bundle for this component.
     */
    static ResourceBundle sResourceBundle = LayeredResourceBundle.getBundle (MY_RESOURCE_NAME, LangLicense.getLicensedDefault ());

    //---------------------------------------
	/**
	 * No argument constructor
	 */
	private Messages () {
	}

	/**
	 * A missing key gives the key wrapped in exclamation marks instead of an exception, so "foo"
	 * yields "!foo!".
	 */
	public static String getString (String pKey) {
		try {
			return ResourceUtils.getMsgResource (pKey, MY_RESOURCE_NAME, sResourceBundle);
		} catch (MissingResourceException mre) {
			return '!' + pKey + '!';
		}
	}

	/**
	 * The same fallback applies here, and the message arguments are then not used.
	 */
	public static String getString (String pKey, Object msgArgs[]) {
		try {
			return ResourceUtils.getMsgResource (pKey, MY_RESOURCE_NAME, sResourceBundle, msgArgs);
		} catch (MissingResourceException mre) {
			return '!' + pKey + '!';
		}
	}
}
