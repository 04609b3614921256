package atg.repository.loader;

/**
 * Interface implemented by any component that can handle a StreamingManifest.
 */
public interface StreamingManifestHandler
{
    /** The class version string. */
	public static String CLASS_VERSION =
	    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/StreamingManifestHandler.java#3 $$Change: 1174377 $";

	/**
	 * Get the manifest (or simulated manifest) size.
	 */
	public int getManifestSize();
}
