package atg.rmi;

import atg.core.net.RegisteringUnicastRemoteObject;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * EXPORT
 * This is the implementation of the RemoteIterator interface.
 * The server wraps an ordinary Iterator in a RemoteIterator.
 *
 */

public class RemoteIteratorImpl
  extends RegisteringUnicastRemoteObject
  implements RemoteIterator
{
  //--------------------------------------------------
  // constants
  //--------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/RemoteIteratorImpl.java#3 $$Change: 1174377 $";

  //--------------------------------------------------
  // member variables
  //--------------------------------------------------

  private Iterator mIterator;

  //--------------------------------------------------
  // constructors
  //--------------------------------------------------

  /**
   * Constructor RemoteIteratorImpl
   *
   *
   * @param pIterator the iterator to wrap
   *
   */

  public RemoteIteratorImpl(Iterator pIterator)
    throws RemoteException
  {
    // The iterator is held, not copied, so remote callers move the same cursor as any local holder
    // of it.
    mIterator = pIterator;
  }

  //--------------------------------------------------
  // public methods
  //--------------------------------------------------

  /**
   * Method hasNext
   *
   *
   * @return value of hasNext method call
   *
   */

  public boolean hasNext()
  {
	return mIterator.hasNext();
  }

  /**
   * Method next
   *
   *
   * @return value of next method call
   *
   * @exception NoSuchElementException
   *
   */

  public Object next()
    throws NoSuchElementException
  {
    // An exhausted iterator throws NoSuchElementException, which RemoteIterator declares;
    // ClientIterator does not catch it.
    Object transfer = mIterator.next();
    return transfer;
  }

  /**
   * Method remove
   *
   *
   */

  public void remove()
  {
	// Throws whatever the wrapped iterator throws for an unsupported or out-of-order remove; these
	// are not RemoteExceptions.
	mIterator.remove();
  }
}
