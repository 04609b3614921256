package atg.rmi;

import java.rmi.RemoteException;
import java.util.Iterator;

/**
 * EXPORT
 * This class converts a RemoteIterator object into a local
 * Iterator. RemoteExceptions are propagated to listeners
 * registered via methods of
 * {@link RemoteExceptionManager RemoteExceptionManager}.
 */

public class ClientIterator
  extends RemoteExceptionManager
  implements Iterator
{

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/rmi/ClientIterator.java#3 $$Change: 1174377 $";

  //--------------------------------------------------
  // member variables
  //--------------------------------------------------

  private RemoteIterator mRemoteIterator;

  //--------------------------------------------------
  // constructors
  //--------------------------------------------------

  public ClientIterator(RemoteIterator pRemoteIterator)
  {
    // Must not be null: every method below calls it without a check.
    mRemoteIterator = pRemoteIterator;
  }

  //--------------------------------------------------
  // public methods
  //--------------------------------------------------

  /**
   * Method hasNext
   *
   *
   * @return boolean
   *
   * @see java.util.Iterator#hasNext()
   */

  public boolean hasNext()
  {
    try {
      return mRemoteIterator.hasNext();
    }
    catch (RemoteException re)
    {
      // Iterator methods cannot throw the checked RemoteException, so the failure goes to the
      // listeners and a loop sees false and stops.
      notifyRemoteExceptionListeners(this, re);
      return false;
    }
  }

  /**
   * Method next
   *
   *
   * @return Object
   *
   * @see java.util.Iterator#next()
   */

  public Object next()
  {
    try {
      return mRemoteIterator.next();
    }
    catch (RemoteException re) {
      // A null returned here cannot be told apart from a null element of the remote iterator.
      notifyRemoteExceptionListeners(this, re);
      return null;
    }
  }

  /**
   * Method remove
   *
   *
   * @see java.util.Iterator#remove()
   */

  public void remove()
  {
    try {
      mRemoteIterator.remove();
    }
    catch (RemoteException re) {
      // A failed remove is only reported; the caller gets no sign of whether the element was
      // removed.
      notifyRemoteExceptionListeners(this, re);
    }
  }

}
