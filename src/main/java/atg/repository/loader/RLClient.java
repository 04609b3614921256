package atg.repository.loader;

import atg.core.util.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import sun.net.util.IPAddressUtil;

/**
 * This program is a client to the RemoteManifestProcessorService, it processes a manifest file on
 * remote server.
 * 
 */
public class RLClient {
	
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/RLClient.java#4 $$Change: 1179550 $";

	/**
	 * Resource bundle to use for strings.
	 */
	static final String MY_RESOURCE_NAME = "atg.repository.loader.RLClientResources";

	/**
	 * Factory to use for resource access.
	 */
	static ResourceBundle sResourceBundle = ResourceBundle.getBundle (MY_RESOURCE_NAME, Locale.getDefault ());

	static final String MANIFEST_ARGUMENT = "-m manifestFile";
	static final String PROPFILE_ARGUMENT = "-p propertiesFile";
	static final String HOSTNAME_ARGUMENT = "-h hostName";

	File mManifestFile;
	String mManifestPath;
	Properties mProperties;
	static String mURL;

	RLClient(File pManifest, Properties pProps, String pHostName, String pRMIPort,
				String pRMIServiceName) {
		mManifestFile = pManifest;
		mProperties = pProps;
		String RMIServiceName = ResourceUtils.getMsgResource ("RMIServiceName", MY_RESOURCE_NAME,
				sResourceBundle);
		if (pRMIServiceName == null) {
			mURL = "rmi://" + getAddressForUrl(pHostName) + ":" + pRMIPort + RMIServiceName;
		}
		else {
			mURL = "rmi://" + getAddressForUrl(pHostName) + ":" + pRMIPort + pRMIServiceName;
		}
	}

	RLClient(String pManifestPath, Properties pProps, String pHostName, String pRMIPort,
				String pRMIServiceName) {
		mManifestPath = pManifestPath;
		mProperties = pProps;
		String RMIServiceName = ResourceUtils.getMsgResource ("RMIServiceName", MY_RESOURCE_NAME,
				sResourceBundle);
		if (pRMIServiceName == null) {
			mURL = "rmi://" + getAddressForUrl(pHostName) + ":" + pRMIPort + RMIServiceName;
		}
		else {
			mURL = "rmi://" + getAddressForUrl(pHostName) + ":" + pRMIPort + pRMIServiceName;
		}
	}

	/**
	 * Read contents of a properties file.
	 * 
	 * @param pPropertyFile
	 *            Property file to read.
	 * @throws IOException
	 *             If a problem occurs during i/o.
	 */
	static Properties readProperties(String pPropertyFile) throws IOException {
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(pPropertyFile);
			Properties p = new Properties();
			p.load(fin);
			return p;
		} finally {
			try {
				if (fin != null)
					fin.close();
			} catch (IOException exc) {
			}
		}
	}

	/**
	 * Processes the manifest on the remote server and waits for the job to finish.
	 * 
	 * @throws IOException
	 * @throws RemoteException
	 * @throws NotBoundException
	 */
	public void run() throws IOException, RemoteException, NotBoundException {

		String manifestPath;
		if (mManifestPath != null) {
			manifestPath = mManifestPath;
		} else {
			manifestPath = mManifestFile.getAbsolutePath();
		}
		Object[] args = { manifestPath, mProperties.toString(), mURL };
		String running = ResourceUtils.getMsgResource("running", RLClient.MY_RESOURCE_NAME,
				sResourceBundle, args);

		// Print out the arguments being used.
		System.out.println(running);

		// Get the RemoteManifestProcessor object from the RMI registry.
		RemoteManifestProcessor manifestProcessor = (RemoteManifestProcessor) Naming.lookup(mURL);

		// Process the manifest file and get the JobId.
		String jobIdString = manifestProcessor.processManifest(manifestPath, mProperties);

		Object[] moreArgs = { jobIdString };
		running = ResourceUtils.getMsgResource("reportJobId", RLClient.MY_RESOURCE_NAME,
				sResourceBundle, moreArgs);

		// Print out the jobId.
		System.out.println(running);

		// Wait while the job is still running
		while (manifestProcessor.isJobRunning(jobIdString)) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				String msg = ResourceUtils.getMsgResource("reportJobId", RLClient.MY_RESOURCE_NAME,
						sResourceBundle);
				System.err.println(msg + " " + e);
			}
		}
		// display any errors
		ArrayList<String> errors = manifestProcessor.getJobErrorMessages(jobIdString);
		Iterator<String> it = errors.iterator();

		while (it.hasNext()) {
			String ex = it.next();
			String msg = ResourceUtils.getMsgResource("errorOccurred", RLClient.MY_RESOURCE_NAME,
					sResourceBundle);
			System.err.println(msg + " " + ex);
		}

		String jobStatus = manifestProcessor.getJobStatus(jobIdString);
		if (null != jobStatus) {
			String localStatus = ResourceUtils.getMsgResource(jobStatus
				.toLowerCase(), RLClient.MY_RESOURCE_NAME, sResourceBundle);
			String msg = ResourceUtils.getMsgResource("jobStatus", RLClient.MY_RESOURCE_NAME,
					sResourceBundle);
			System.out.println(msg + " " + localStatus);
		}
	}

	/**
	 * Print usage message.
	 */
	static void badUsage() {
		String usage = ResourceUtils.getMsgResource ("usage", RLClient.MY_RESOURCE_NAME,
				sResourceBundle);
		System.err.println(usage);
	}
	
	/**
	 * @param pAddress
	 *            The hostname
	 * @return If the address needs to be wrapped in brackets then the wrapped
	 *         address is returned.
	 */
	public static String getAddressForUrl(String pAddress) {

		if (pAddress != null && needsIPv6Wrapper(pAddress)) {
			return "[" + pAddress + "]";
		}
		return pAddress;
	}

	/**
	 * @param pAddress
	 *            The address, hostname or IP
	 * @return false if the address is already wrapped in brackets, otherwise
	 *         whether it is a valid IPv6 address.
	 */
	public static boolean needsIPv6Wrapper(String pAddress) {
		if (pAddress.contains("[") && pAddress.contains("]")) {
			return false;
		}
		return isIPv6Address(pAddress);
	}

	/**
	 * @param pAddress
	 *            The address, used to determine if it is a valid IPv6 address.
	 * @return true if the address is valid for v6 IPs.
	 */
	@SuppressWarnings("check")
	public static boolean isIPv6Address(String pAddress) {
		String address = pAddress;
		if (IPAddressUtil.isIPv6LiteralAddress(address)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param args
	 *            The arguments
	 * @throws IOException
	 * @throws RemoteException
	 * @throws NotBoundException
	 */
	public static void main(String[] args) throws IOException,
			RemoteException, NotBoundException {
		String errorMsg = null;
		if (args.length < 4) {
			errorMsg = ResourceUtils.getMsgResource("missingArgs",
					MY_RESOURCE_NAME, sResourceBundle);
			System.err.println(errorMsg);
			badUsage();
			System.exit(-1);

		}
		int argNum = 0;
		String manifestPath = null;
		File manifest = null;
		File propFile = null;
		Properties props = new Properties();
		String RMIServiceName = null;
		String RMIPort = null;
		String hostName = null;

		while (argNum < args.length && args[argNum].startsWith("-")) {
			String arg = args[argNum++];
			if (argNum == args.length) {
				Object[] errs = { arg };
				errorMsg = ResourceUtils.getMsgResource("argRequired",
						MY_RESOURCE_NAME, sResourceBundle, errs);
				System.err.println(errorMsg);
				badUsage();
				System.exit(1);
			}
			String value = args[argNum++];
			if (value.length() == 0) {
				Object[] errs = { arg };
				errorMsg = ResourceUtils.getMsgResource("nonNullRequired",
						MY_RESOURCE_NAME, sResourceBundle, errs);
				System.err.println(errorMsg);
				System.exit(1);
			}

			if (arg.equals("-m")) {
				manifest = new File(value);
				if (!manifest.exists()) {
					Object[] errs = { value };
					errorMsg = ResourceUtils.getMsgResource("fileNotFound",
							MY_RESOURCE_NAME, sResourceBundle, errs);
					System.err.println(errorMsg);
					System.exit(1);
				}
				if (manifestPath != null) {
					errorMsg = ResourceUtils.getMsgResource(
							"multipleManifestsNotAllowed", MY_RESOURCE_NAME,
							sResourceBundle);
				}
			} else if (arg.equals("-mp")) {
				manifestPath = value;
				if (manifest != null) {
					errorMsg = ResourceUtils.getMsgResource(
							"multipleManifestsNotAllowed", MY_RESOURCE_NAME,
							sResourceBundle);
				}
			} else if (arg.equals("-r")) {
				int port = 0;
				try {
					port = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					Object[] errs = { arg };
					errorMsg = ResourceUtils.getMsgResource("numericRequired",
							MY_RESOURCE_NAME, sResourceBundle, errs);
					System.err.println(errorMsg);
					System.exit(1);
				}
				RMIPort = value;
			} else if (arg.equals("-p")) {
				propFile = new File(value);
				if (!propFile.exists()) {
					Object[] errs = { value };
					errorMsg = ResourceUtils.getMsgResource("fileNotFound",
							MY_RESOURCE_NAME, sResourceBundle, errs);
					System.err.println(errorMsg);
					System.exit(1);
				}
				props = readProperties(value);
			} else if (arg.equals("-h")) {
				hostName = value;
			} else if (arg.equals("-s")) {
				RMIServiceName = value;
			} else {
				Object[] errs = { arg };
				errorMsg = ResourceUtils.getMsgResource("invalidOption",
						MY_RESOURCE_NAME, sResourceBundle, errs);
				System.err.println(errorMsg);
				badUsage();
				System.exit(1);
			}
		} // end while

		// check for required arguments
		if (manifest == null && manifestPath == null) {
			Object[] errs = { MANIFEST_ARGUMENT };
			errorMsg = ResourceUtils.getMsgResource("missingArg",
					MY_RESOURCE_NAME, sResourceBundle, errs);
		}
		if (hostName == null) {
			Object[] errs = { HOSTNAME_ARGUMENT };
			errorMsg = ResourceUtils.getMsgResource("missingArg",
					MY_RESOURCE_NAME, sResourceBundle, errs);
		}
		if (errorMsg != null) {
			System.err.println(errorMsg);
			badUsage();
			System.exit(1);
		}

		// Turn off the resource bundle prefix
		ResourceUtils.setUseBundlePrefix(false);

		if (null == RMIPort) {
			RMIPort = ResourceUtils.getMsgResource("defaultRMIPort",
					MY_RESOURCE_NAME, sResourceBundle);
		}
		
		if (null == RMIServiceName) {
			RMIServiceName = ResourceUtils.getMsgResource("RMIServiceName",
					MY_RESOURCE_NAME, sResourceBundle);
		}

		// Construct a RLClient object that can be used to comminicate with
		// the RMI based GenericRepositoryLoader.
		RLClient gc = null;
		if (manifestPath != null) {
			gc = new RLClient(manifestPath, props, hostName, RMIPort, RMIServiceName);

		} else {
			gc = new RLClient(manifest, props, hostName, RMIPort, RMIServiceName);
		}

		// Turn on the resource bundle prefix
		ResourceUtils.setUseBundlePrefix(true);

		try {
			gc.run();
		} catch (java.rmi.RemoteException e) {
			System.err.println(e.toString());
		} catch (java.rmi.NotBoundException e) {
			Object[] errs = { mURL };
			errorMsg = ResourceUtils.getMsgResource("notBoundException",
					MY_RESOURCE_NAME, sResourceBundle, errs);
			System.err.println(errorMsg);
		}
	}
}
