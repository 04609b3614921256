/*
 * Adapts a RemoteEnumeration to the local Enumeration interface so that callers never see a
 * RemoteException. When a remote call fails, the exception goes to notifyRemoteExceptionListeners,
 * inherited from RemoteExceptionManager, and the method then returns an end-of-data value. A null
 * remote enumeration, as left by the no-argument constructor, acts as an empty enumeration.
 */
package atg.rmi;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;

/**
 * EXPORT
 * This class converts a RemoteEnumeration object into a local
 * Enumeration. RemoteExceptions are propagated to listeners
 * registered via methods of
 * {@link RemoteExceptionManager RemoteExceptionManager}.
 */

public class ClientEnumeration
  extends RemoteExceptionManager
  implements Enumeration, Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/ClientEnumeration.java#3 $$Change: 1174377 $";
  //--------------------------------------------------
  // member variables
  //--------------------------------------------------
 
  private RemoteEnumeration mRemoteEnumeration;
 
  //--------------------------------------------------
  // constructors
  //--------------------------------------------------
 
  public ClientEnumeration()
  {
  }
 
  public ClientEnumeration (RemoteEnumeration pRemoteEnumeration)
  {
    mRemoteEnumeration = pRemoteEnumeration;
  }
  
  //--------------------------------------------------
  // public methods
  //--------------------------------------------------
 
  public boolean hasMoreElements()
  {
    try {
      // A null wrapped enumeration reports no elements instead of throwing a NullPointerException.
      return (mRemoteEnumeration == null) ? false :
	       mRemoteEnumeration.hasMoreElements();
    } catch (RemoteException re) {
      // Listeners run before the fallback return. Returning false makes a failed call look like
      // the end, so a hasMoreElements loop stops.
      notifyRemoteExceptionListeners(this, re);
      return false;
    }
  }
    
  public Object nextElement()
  {
    try {
      // Null comes back both when nothing is wrapped and after a remote failure. The caller cannot
      // tell these cases from a real null element by the return value alone.
      return (mRemoteEnumeration == null) ? null :
	       mRemoteEnumeration.nextElement();
    } catch (RemoteException re) {
      notifyRemoteExceptionListeners(this, re);
      return null;
    }
  }
  
}
