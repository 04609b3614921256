package atg.nucleus;

import java.rmi.RemoteException;

/**
 * This class implements the NucleusRemote RMI interface.
 */
public class NucleusRemoteImpl 
  extends GenericRMIService
  implements NucleusRemote, Runnable
{
  /**
   * Fixed so that serialized instances stay compatible across recompiles.
   */
  static final long serialVersionUID = -6989646488440131411L;

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/NucleusRemoteImpl.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * This is the exit code sent as a parameter to the System.exit
   * call in {@link #exit}.  This parameter is set in {@link
   * #stopNucleus}.
   **/
  int mExitCode;

  //-------------------------------------
  /**
   * Public constructor.
   **/
  public NucleusRemoteImpl ()
    throws RemoteException
  {
    super ();
  }

  //-------------------------------------
  /**
   * Stop the named service.
   **/
  public void stopService (String pName)
    throws RemoteException
  {
    logInfo ("Remote stopService called on " + pName);
    try {
      // Any failure here is wrapped, and the wrapper carries only the cause's text. That includes
      // a name that resolves to null or to a non-Service.
      ServiceListener service = (Service) getNucleus().resolveName (pName);
      service.stopService ();
    } catch (Throwable th) {
      throw new RemoteException (th.toString ());
    }
  }

  //-------------------------------------
  /**
   * Stop nucleus and exit.
   **/
  public synchronized void stopNucleus (int pExitCode)
    throws RemoteException
  {
    logInfo ("Remote stopNucleus called with exit code of " + pExitCode);
    // Failures while stopping Nucleus are ignored so that the process still exits.
    try {
      getNucleus().stopService ();
    } catch (Throwable th) {
    }
    // Read by exit() on another thread. Both methods hold this object's lock, so exit() waits
    // until this call has returned.
    mExitCode = pExitCode;

    //---------------------------------------
    // Can't exit in the same thread or it won't return to the remote call.
    // This will create a new thread to exit from.
    new Thread (this).start ();
  }

  //-------------------------------------
  /**
   * Remove named top-level nucleus component.
   **/
  public void removeComponent (String pName)
    throws RemoteException
  {
    logInfo ("Remote removeComponent called on " + pName);
    getNucleus().removeElement (pName);
  }

  //-------------------------------------
  /**
   * Check to see if component is resolvable through the nucleus.
   **/
  public boolean resolveComponent (String pName)
    throws RemoteException
  {
    logInfo ("Remote resolveComponent called on " + pName);
    // A null result means the name is not resolvable.
    Object obj = getNucleus().resolveName (pName);
    return obj != null;
  }

  //-------------------------------------
  /**
   * This runs in a separate thread to use the exit code set in 
   * stopNucleus.
   **/
  public void run ()
  {
    exit();
  }

  //-------------------------------------
  /**
   * This does a System.exit.
   **/
  synchronized void exit ()
  {
    // Synchronized with stopNucleus, so this runs only after that remote call has returned to its
    // caller.
    System.exit (mExitCode);
  }
}
