package atg.rmi;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * EXPORT
 * This class is used to provide the services for
 * handling RemoteExceptionListeners in classes and objects which
 * use remote services to do their work. When no listener is registered,
 * RemoteExceptions are printed to the standard error stream.
 */

public class RemoteExceptionManager
  implements Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/RemoteExceptionManager.java#3 $$Change: 1174377 $";

  //--------------------------------------------------
  // member variables
  //--------------------------------------------------
  
  private transient Vector mListeners;

  //--------------------------------------------------
  // public methods
  //--------------------------------------------------
  
  public synchronized void addRemoteExceptionListener(RemoteExceptionListener pNewListener)
  {
    // The listener vector is transient, so a deserialized manager starts with none and prints to
    // standard error until one is added.
    if (mListeners == null)
      mListeners = new Vector(7);

    // Duplicates are not checked; a listener added twice is called twice for each exception.
    mListeners.addElement(pNewListener);
  }
  
  public synchronized void removeRemoteExceptionListener(RemoteExceptionListener pOldListener)
  {
    if (mListeners != null)
      {
	mListeners.removeElement(pOldListener);
	// Dropping the empty vector brings back the standard-error fallback.
	if (mListeners.size() == 0)
	  mListeners = null;
      }
  }
  
  public synchronized void notifyRemoteExceptionListeners(Object pSource, RemoteException pRemoteException)
  {
    if (mListeners == null)
      {
	System.err.println("java.rmi.RemoteException seen by " + pSource + ":");
	pRemoteException.printStackTrace();
      }
    else
      {
	// Only do this if there is something to call

	RemoteExceptionEvent rev = new RemoteExceptionEvent(pSource, pRemoteException);
	RemoteExceptionListener rel;
	
	// Listeners run in registration order under this object's lock, so adds and removes from other
	// threads wait until all have returned.
	Vector listeners = (Vector) mListeners.clone();
	for (int i = 0; i < listeners.size(); i++)
	  {
	    rel = (RemoteExceptionListener) listeners.elementAt(i);
	    rel.handleRemoteException(rev);
	  }
      }
  }
}
