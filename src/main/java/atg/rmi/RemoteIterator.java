package atg.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.NoSuchElementException;

/**
 * EXPORT
 * RemoteIterator objects represent a conventional
 * Iterator, but reside in a remote object.
 *
 */

public interface RemoteIterator
  extends Remote
{
  //--------------------------------------------------
  // constants
  //--------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/RemoteIterator.java#3 $$Change: 1174377 $";

  //--------------------------------------------------
  // public methods
  //--------------------------------------------------

  /**
   * Method hasNext
   *
   *
   * @return whether more elements remain
   *
   * @exception RemoteException
   */

  public boolean hasNext()
    throws RemoteException;

  /**
   * Method next
   *
   *
   * @return the next element
   *
   * @exception NoSuchElementException,RemoteException
   */

  public Object next()
    throws NoSuchElementException, RemoteException;

  /**
   * Method remove
   *
   *
   * @exception RemoteException
   */

  public void remove()
    throws RemoteException; 
}
