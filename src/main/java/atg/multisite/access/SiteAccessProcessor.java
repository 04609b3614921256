package atg.multisite.access;

/**
 * This interface identifies the methods implemented by a component which will
 * be used for processing info from either the profile repository or the
 * provider to identify all keys and access levels
 * 
 */
public interface SiteAccessProcessor
{
	// -------------------------------------
	/** Class version string */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/access/SiteAccessProcessor.java#4 $$Change: 1179550 $";


	/**
	 * This method processes site entries obtained from a given source.
	 * 
	 * @return the processed {@link SiteAccessInformation}
	 */
	public SiteAccessInformation processSites() throws Exception;

	/**
	 * Adds data to be processed by the {@link #processSites()} method.
	 * @param pUnprocessedSiteData the data to process.
	 * @throws Exception if failure occurs.
	 */
	public void populateUnprocessedSiteData(SiteAccessMap pUnprocessedSiteData) throws Exception;
}
