/*
 * Declares a remote interface with a single call that returns a long and can fail with
 * RemoteException.
 */
package atg.server.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Test extends Remote {

    final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/server/rmi/Test.java#3 $$Change: 1174377 $";

    long getFreeMemory ()
	throws RemoteException;
}
