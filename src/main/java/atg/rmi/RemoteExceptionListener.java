package atg.rmi;

/**
 * EXPORT
 * This interface is used to receive RemoteException
 * notifications, and is registered using the addRemoteExceptionListener
 * method defined in {@link RemoteExceptionManager RemoteExceptionManager}.
 */

public interface RemoteExceptionListener {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/RemoteExceptionListener.java#3 $$Change: 1174377 $";

  /**
   * Called on the thread whose remote call failed, while the manager's lock is held.
   */
  public void handleRemoteException (RemoteExceptionEvent pEvent);
}
