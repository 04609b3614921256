package atg.adapter.gsa.invalidator;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
*
*<b>This API is intended for use by GSA and layered products and modules.</b>
*/
public interface GSAInvalidator
  extends Remote
{

	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/invalidator/GSAInvalidator.java#3 $$Change: 1174377 $";

	/**
	 * This is the remote invalidation call.
	 */
	public void invalidate(String pRepositoryName, String pItemDescriptorName, String pItemId)
	  throws RemoteException;


}
