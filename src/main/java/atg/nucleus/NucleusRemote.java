package atg.nucleus;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote control of a running Nucleus, used by NucleusRemoteClient.
 */
public interface NucleusRemote extends Remote {

  /**
   * Stops a component.
   * @param pName its name
   * @exception RemoteException if it cannot be stopped
   */
  public void stopService(String pName) throws RemoteException;

  /**
   * Stops the Nucleus and exits the program.
   * @param pExitCode the exit code of the program
   * @exception RemoteException if the call fails
   */
  public void stopNucleus(int pExitCode) throws RemoteException;

  /**
   * Removes a component from its context.
   * @param pName its name
   * @exception RemoteException if the call fails
   */
  public void removeComponent(String pName) throws RemoteException;

  /**
   * Resolves a component, creating it if needed.
   * @param pName its name
   * @return true if the name resolves
   * @exception RemoteException if the call fails
   */
  public boolean resolveComponent(String pName) throws RemoteException;
}
