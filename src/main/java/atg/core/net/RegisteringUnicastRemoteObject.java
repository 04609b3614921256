package atg.core.net;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A UnicastRemoteObject that records itself when it is exported, so that
 * {@link #unexportAll} can unexport every such object still alive when the RMI server stops.
 */
public class RegisteringUnicastRemoteObject extends UnicastRemoteObject
{
  static final long serialVersionUID = 1L;

  /** The exported objects, held weakly. */
  static final Map<RegisteringUnicastRemoteObject, Boolean> sExported =
    Collections.synchronizedMap(new WeakHashMap<>());

  /**
   * Exports this object on an anonymous port and records it.
   * @throws RemoteException if exporting fails
   */
  protected RegisteringUnicastRemoteObject() throws RemoteException {
    super();
    sExported.put(this, Boolean.TRUE);
  }

  /**
   * Exports this object on the given port and records it.
   * @param pPort the port, 0 for an anonymous one
   * @throws RemoteException if exporting fails
   */
  protected RegisteringUnicastRemoteObject(int pPort) throws RemoteException {
    super(pPort);
    sExported.put(this, Boolean.TRUE);
  }

  /**
   * Forcibly unexports every recorded object and forgets them.
   */
  public static void unexportAll() {
    List<RegisteringUnicastRemoteObject> all;
    synchronized (sExported) {
      all = new ArrayList<>(sExported.keySet());
      sExported.clear();
    }
    for (RegisteringUnicastRemoteObject o : all) {
      try {
        UnicastRemoteObject.unexportObject(o, true);
      }
      catch (NoSuchObjectException exc) {
        // already unexported
      }
    }
  }
}
