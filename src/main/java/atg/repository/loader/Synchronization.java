package atg.repository.loader;

import java.io.File;

/**
 * Implementations of this interface are able to answer questions about the last modification
 * to files that have previously been imported into a Repository.  LastModifiedTime values are
 * used in an incremental update (if supported by an implementation) to detect files that
 * have been updated and need to be re-imported.
 */
public interface Synchronization
{
	/**
	 * The method below returns the recorded last-modified time. Incremental updates compare it
	 * with the file's current time to find files needing re-import.
	 */
	public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/Synchronization.java#3 $$Change: 1174377 $";

	/**
	 * Return the last modification time recorded for the file specified by pManifest.
	 */
	public long getSynchronization(File pManifest);
}
