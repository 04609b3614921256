package atg.rmi;

import java.util.Enumeration;

/**
 * EXPORT
 * This is the implementation of the RemoteEnumeration interface.
 * The server wraps an ordinary Enumeration in a RemoteEnumeration.
 */

public class RemoteEnumerationImpl
  implements RemoteEnumeration
{
  //--------------------------------------------------
  // constants
  //--------------------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/RemoteEnumerationImpl.java#3 $$Change: 1174377 $";

  //--------------------------------------------------
  // member variables
  //--------------------------------------------------

  private Enumeration mEnumeration;

  //--------------------------------------------------
  // constructors
  //--------------------------------------------------

  public RemoteEnumerationImpl(Enumeration pEnumeration)
  {
    // The enumeration is held, not copied, so remote callers advance the same cursor as any local
    // holder of it.
    mEnumeration = pEnumeration;
  }

  //--------------------------------------------------
  // public methods
  //--------------------------------------------------

  public boolean hasMoreElements()
  {
    return mEnumeration.hasMoreElements();
  }

  public Object nextElement()
  {
    // An exhausted enumeration throws NoSuchElementException, which is unchecked and so needs no
    // declaration on RemoteEnumeration.
    return mEnumeration.nextElement();
  }
}
