package atg.repository.loader;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This is the interface implemented by RemoteManifestProcessorService which
 * is a RMI based GenericRepositoryLoader.
 * 
 */
public interface RemoteManifestProcessor extends Remote {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/RemoteManifestProcessor.java#4 $$Change: 1179550 $";

	/**
	 * Process the given manifest file with the given option properties and return 
	 * a job id.
	 * @param pManifestFilePath
	 *            The name of the data object file
	 * @param pOptionProperties
	 *            The properties to process(may be null)
	 * @return The job id of the loading thread
	 * @throws RemoteException
	 *             If it can't complete successfully.
	 */
	String processManifest(String pManifestFilePath,
			Properties pOptionProperties) throws RemoteException;

	/**
	 * @param pJobId
	 *            The job id 
	 * @return A string of the status of the Job
	 * @throws RemoteException
	 *             If it can't complete successfully.
	 */
	String getJobStatus(String pJobId) throws RemoteException;
	
	/**
	 * @param pJobId
	 *            The job id of the job
	 * @return An ArrayList of string of error messages
	 * @throws RemoteException
	 */
	public ArrayList<String> getJobErrorMessages(String pJobId) throws RemoteException;
	
	/**
	 * @param pJobId
	 *            The job id of the job
	 * @return a Boolean indicating if the job is running or not
	 * @throws RemoteException
	 */
	boolean isJobRunning(String pJobId) throws RemoteException;
}
