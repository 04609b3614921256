package atg.repository.loader;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericRMIService;
import atg.nucleus.ServiceException;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This is an RMI based GenericRepositoryLoader. 
 * 
 */
public class RemoteManifestProcessorService extends GenericRMIService
		implements RemoteManifestProcessor {
	
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/RemoteManifestProcessorService.java#3 $$Change: 1174377 $";

	/**
	 * Resource bundle to use for strings.
	 */
	static final String MY_RESOURCE_NAME = "atg.repository.loader.Resources";
	
	/**
	 * Factory to use for resource access.
	 */
	static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, Locale.getDefault());

	/**
	 * The LoaderManager that is doing the loading.
	 */
	LoaderManager mLoaderManager;
	public void setLoaderManager(LoaderManager pLoaderManager) {
		mLoaderManager = pLoaderManager;
	}
	public LoaderManager getLoaderManager() {
		return mLoaderManager;
	}
	
	/**
	 * @throws RemoteException
	 */
	public RemoteManifestProcessorService() throws RemoteException {
	}

	/**
	 * @see atg.nucleus.GenericService#doStartService()
	 */
	@Override
	public void doStartService() throws ServiceException {
		LoaderManager loaderManager = getLoaderManager();

		if (loaderManager == null) {
			Object[] args = new Object[] { "LoaderManager" }; //$NON-NLS-1$
			String msg = ResourceUtils.getMsgResource(
					"RemoteManifestProcessService.requiredProperty", //$NON-NLS-1$
					RemoteManifestProcessorService.MY_RESOURCE_NAME,
					sResourceBundle, args);
			throw new ServiceException(msg);
		}
	}

	/**
	 * Process the given manifest and return the job id
	 * 
	 * @param pManifestFilePath
	 *            Full path of the manifest file
	 * @param pOptionProperties
	 *            The properties to process.(may be null)
	 * @return The job mId as a string.
	 * @throws RemoteException
	 *             If it can't complete successfully.
	 */
	@Override
	public String processManifest(String pManifestFilePath,
			Properties pOptionProperties) throws RemoteException {

		JobId jobId = null;
		
		if (isLoggingDebug()) {
			String msg = ResourceUtils.getMsgResource(
					"RemoteManifestProcessService.invoked", //$NON-NLS-1$
					RemoteManifestProcessorService.MY_RESOURCE_NAME, sResourceBundle);
			logDebug(msg);
		}

		LoaderManager loaderManager = getLoaderManager();

		try {
			File manifestFile = new File(pManifestFilePath);
			jobId = loaderManager.processManifest(manifestFile, pOptionProperties);
		} catch (Throwable t) {
			Object[] args = new Object[] { t.getLocalizedMessage() };

			String msg = ResourceUtils
					.getMsgResource(
							"RemoteManifestProcessorService.processException", //$NON-NLS-1$
							RemoteManifestProcessorService.MY_RESOURCE_NAME,
							sResourceBundle, args);

			throw new RemoteException(msg, t);
		}
		return jobId.idString();
	}

	/**
	 * Gets the JobStatus from the job id.
	 * 
	 * @param pJobId
	 *            The job id
	 * @return The status of the job 
	 * @throws RemoteException
	 *             If it can't complete successfully.
	 */
	@Override
	public String getJobStatus(String pJobId) throws RemoteException {
		String status = null;

		Job job = getJob(pJobId);

		if (null != job)
		{
			JobStatus jobStatus = job.getStatus();
			if (null != jobStatus)
			{
				status = jobStatus.getStatus();
			}
		}
		
		return status;
	}

	/**
	 * Gets the error messages of the job with the given job id.
	 * 
	 * @param pJobId
	 *            The job id
	 * @return The list of exception messages in the job 
	 * @throws RemoteException
	 *             If it can't complete successfully.
	 */
	@Override
	public ArrayList<String> getJobErrorMessages(String pJobId) throws RemoteException {

		ArrayList<String> exceptionMessageList = new ArrayList<String>();

		Job job = getJob(pJobId);

		if (null != job)
		{
			ErrorList errors = job.getErrorList();
			if (null != errors)
			{
				ArrayList errorList = (ArrayList) errors.getElements();
				for (Object error : errorList) {
					if (error instanceof Error) {
						Error e = (Error) error;
						if(null != e) {
							Exception ex = e.getException();
							exceptionMessageList.add(ex.getMessage());
						}
					}
				}
			}		
		}
		return exceptionMessageList;
	}

	/**
	 * Check whether the job is still running.
	 * 
	 * @param pJobID
	 *            the job id
	 * @return true if the job is running or pending
	 * @throws RemoteException
	 *             If it can't complete successfully.
	 */
	@Override
	public boolean isJobRunning(String pJobID) throws RemoteException {
		Job job = getJob(pJobID);
		
		if (null != job && (job.getStatus() == JobStatus.RUNNING || job.getStatus() == JobStatus.PENDING)) {
			return true;
		}
		return false;

	}

	/**
	 * @param pJobID
	 *            The job id of the job
	 * @return Job or null
	 */
	public Job getJob(String pJobID) {
		Job job = null;

		LoaderManager loaderManager = getLoaderManager();

		JobId jobId = new JobId(pJobID);

		if (null != loaderManager && null != jobId) {
			job = loaderManager.getJob(jobId);
		}

		return job;

	}
}
