package atg.versionmanager;

/**
 * VersionID The domain ID type is generic just like the domain
 * object Its job is to assign a version number This is necessary since the
 * implementation of this is different depending on whether we are in
 * ResourceCheckout, ResoureCheckout with updates, or in a branch for example
 * in a branch thagt guarantees uniqueness across branches we have to make sure
 * that we maintain the same domain ID in between consecutive accesses
 */
public class VersionID {

	public static String CLASS_VERSION =
	 "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/VersionID.java#3 $" +
	 "$Change: 1174377 $";

	private String m_version;


	public VersionID(Object version) {
		// Any non-String argument throws ClassCastException. A null argument leaves the version
		// null.
		m_version = (String)version;
	}

	@Override
	public String toString() {
		return m_version;
	}

	public String getVersionAsString() {
		return m_version;
	}

	public int getVersionAsInt() {
		// Throws NumberFormatException when the version is null or not a decimal int. For example,
		// "12" gives 12.
		Integer i = new Integer(m_version);
		return i.intValue();
	}


}
