package atg.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * EXPORT
 * RemoteEnumeration objects represent a conventional
 * Enumeration, but reside in a remote object.
 */

public interface RemoteEnumeration
  extends Remote
{
  //--------------------------------------------------
  // constants
  //--------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/RemoteEnumeration.java#3 $$Change: 1174377 $";

  //--------------------------------------------------
  // public methods
  //--------------------------------------------------

  public boolean hasMoreElements()
    throws RemoteException;

  /**
   * Elements cross the wire, so they must be serializable or remote; hasMoreElements and
   * nextElement are separate calls that can fail independently.
   */
  public Object nextElement()
    throws RemoteException;
}
