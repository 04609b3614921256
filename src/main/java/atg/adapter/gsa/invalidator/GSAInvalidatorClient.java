/*
 * Command-line tool that asks a remote GSAInvalidator to invalidate one repository, item
 * descriptor or item. The RMI URI comes from the atg.adapter.gsa.invalidator.uri property, and the
 * targets come from up to three positional arguments. One lookup and one invalidate call are made,
 * and every failure is printed to stderr rather than rethrown.
 */
package atg.adapter.gsa.invalidator;

import atg.nucleus.DynamoEnv;

import java.net.MalformedURLException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 *
 * <b>This API is intended for use by GSA and layered products and modules.</b>
 */
public class GSAInvalidatorClient {

	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/invalidator/GSAInvalidatorClient.java#3 $$Change: 1174377 $";

	/**
	 * This is the property key to which the RMI listener URL should be added.
	 */
	public static final String INVALIDATOR_SERVICE_URI = "atg.adapter.gsa.invalidator.uri";

	public static void main(String[] pArgs) {
		String repositoryName = null;
		String itemDescriptorName = null;
		String itemId = null;
		String serviceURI = DynamoEnv.getProperty(INVALIDATOR_SERVICE_URI);

		// Get command-line arguments.
		if (pArgs.length > 0) {
			// Missing trailing arguments stay null, which widens the scope on the receiving side.
			// For example, passing only a repository path and "product" leaves itemId null, so
			// that whole descriptor is invalidated.
			repositoryName = pArgs[0];
		}
		if (pArgs.length > 1) {
			itemDescriptorName = pArgs[1];
		}
		if (pArgs.length > 2) {
			itemId = pArgs[2];
		}

		// Without a repository path or a configured URI, only the usage text is printed and
		// nothing is contacted.
		if(repositoryName==null || serviceURI==null) {
			System.err.println("\nUsage: java "+GSAInvalidatorClient.class.getName()+" repositoryNucleusPath [itemDescriptorName [itemId]]");
			System.err.println("\nThe RMI service URI should be in the atg.adapter.gsa.invalidator.uri property.");						
		} else {
			try {
				System.out.println("[GSAInvalidatorClient] Looking up " + serviceURI);
				// Naming.lookup may throw NotBoundException, MalformedURLException or
				// RemoteException, and each is handled below.
				GSAInvalidator invalidator = (GSAInvalidator)Naming.lookup(serviceURI);

				System.out.println("[GSAInvalidatorClient] Calling invalidate(" + 
							   repositoryName +", " + 
							   itemDescriptorName + ", " + 
							   itemId + ")");
				invalidator.invalidate(repositoryName, itemDescriptorName, itemId);

				System.out.println("[GSAInvalidatorClient] Done.");
			} catch (NotBoundException nbe) {
				System.err.println("**** Error [GSAInvalidatorClient] Can't find - " + nbe.getMessage());
			} catch (ConnectException ce) {
				// ConnectException is a subclass of RemoteException, so its catch must come before
				// the RemoteException one or it would not compile.
				System.err.println("**** Error [GSAInvalidatorClient] Can't connect - " + ce.getMessage());
			} catch (MalformedURLException mue) {
				System.err.println("**** Error [GSAInvalidatorClient] Malformed URI - " + mue.getMessage());
			} catch (RemoteException re) {
				System.err.println("**** Error [GSAInvalidatorClient] Remote Error - " + re.getMessage());
			}
		}
	}
}
