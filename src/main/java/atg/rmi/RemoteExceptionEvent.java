/*
 * Carries a RemoteException to RemoteExceptionListener.handleRemoteException, with the object that
 * saw the failure as the source. notifyRemoteExceptionListeners builds one event per failure and
 * hands that same instance to each registered listener.
 */
package atg.rmi;

import java.rmi.RemoteException;
import java.util.EventObject;

/**
 * EXPORT
 * An event used to pass RemoteException objects to
 * listeners in the client.
 */

public class RemoteExceptionEvent
  extends EventObject
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/RemoteExceptionEvent.java#3 $$Change: 1174377 $";

  //--------------------------------------------------
  // member variables
  //--------------------------------------------------
  
  private RemoteException mRemoteException;

  //--------------------------------------------------
  // constructors
  //--------------------------------------------------

  public RemoteExceptionEvent(Object pSource, RemoteException pRemoteException)
  {
    // EventObject rejects a null source with IllegalArgumentException, so pSource must be
    // non-null.
    super(pSource);
    mRemoteException = pRemoteException;
  }

  //--------------------------------------------------
  // public methods
  //--------------------------------------------------

  public RemoteException getRemoteException ()
  {
    return mRemoteException;
  }

}
