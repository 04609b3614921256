package atg.security;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.List;

/**
 * @beaninfo
 * description: A default security policy object.  This
 * 		simple class implements a Page level IP address filter.
 */
public class IPSecurityPolicy extends StandardSecurityPolicy {

	/**
	 * @beaninfo 
	 * description: Class version string
	 * 
	 */
	public static String CLASS_VERSION =
	 "$Id: //product/DAS/version/11.2/Java/atg/security/IPSecurityPolicy.java#3 $$Change: 1174377 $";

	/**
	 * Off by default, so hasAccess grants every request until the filter is switched on.
	 */
	boolean mFilterEnabled = false;

	public void setFilterEnabled(boolean pFilterEnabled) {
		mFilterEnabled = pFilterEnabled;
	}

	public boolean isFilterEnabled() {
		return mFilterEnabled;
	}

	/**
	 * Matched by exact string equality against the request's remote address, so entries must use
	 * the same textual form the request reports.
	 */
	List<String> mTrustedAddresses;

	public void setTrustedAddresses(List<String> pTrustedAddresses) {
		mTrustedAddresses = pTrustedAddresses;
	}

	public List<String> getTrustedAddresses() {
		return mTrustedAddresses;
	}

	
	//-------------------------------------
	/**
	 * Returns true if the filter is disabled, or if the remote address
	 * of the current request is one of the trusted addresses.
	 * Throws a SecurityException if there is no current request.
	 **/
	@Override
	public boolean hasAccess(Object pObject, User pUser, AccessRight pRight)
			throws SecurityException {
		
		if (!mFilterEnabled) {
			return true;
		}

		DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
		if (request == null) {
			throw new SecurityException("Unable to get the current request.");
		}

		String address = request.getRemoteAddr();
		// With the filter on, a null or empty trusted list refuses every request.
		return (
			(mTrustedAddresses != null)
				&& (mTrustedAddresses.size() != 0)
				&& (mTrustedAddresses.contains(address)));
	}

}
