/*
 * Wraps a target in a dynamic proxy whose invocation handler is a ContextualStub, which builds a
 * ContextualSkeletonImpl around the target. The proxy implements only the Remote-extending
 * interfaces that the target's class declares. isProxy and getStub recognise such proxies by the
 * type of their handler.
 */
package atg.rmi.context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class maintains the fact that a Dynamic Proxy class is being used to implement the interface
 *
 */
public class ContextualProxy
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/context/ContextualProxy.java#3 $$Change: 1174377 $";

  public static Object createProxy (Object pTarget, ContextualStubHandler pStubHandler, 
                                    ContextualSkeletonHandler pSkeletonHandler) throws RemoteException
  {
    ContextualStub stub = new ContextualStub(pTarget, pStubHandler, pSkeletonHandler);
    Class cl = pTarget.getClass();
    // getInterfaces lists only interfaces declared by this exact class, not by its superclasses.
    // For example, if Foo extends Base and Base implements a Remote interface, the proxy for a Foo
    // omits that interface.
    Class[] interfaces = cl.getInterfaces();

    List remoteList = new ArrayList();
    
    for (int i = 0; i < interfaces.length; i++) {
      if (Remote.class.isAssignableFrom(interfaces[i])) {
        remoteList.add(interfaces[i]);
      }
    }

    Class[] remotes = new Class[remoteList.size()];
    remoteList.toArray(remotes);
    
    // The proxy is defined in the target's class loader, so every selected interface must be
    // visible from that loader.
    Object proxy = Proxy.newProxyInstance(cl.getClassLoader(), remotes, stub);
    // The back-pointer can only be set after newProxyInstance returns. ContextualStub.toString
    // reads it through mProxy.
    stub.setProxy(proxy);
    return proxy;
  }


  public static boolean isProxy (Object pObject)
  {
    // The isProxyClass test comes first because getInvocationHandler throws
    // IllegalArgumentException for non-proxy objects. A null pObject fails here with a
    // NullPointerException.
    if (Proxy.isProxyClass(pObject.getClass()))
      try {
        if (Proxy.getInvocationHandler(pObject)
                                   instanceof ContextualStub) {
          return true;
        } else {
          return false;
        }
      } catch (IllegalArgumentException exc) {
        return false;
      }
    else
      return false;
  }

  /**
   * shorthand for a cast
   */

  public static ContextualStub getStub (Object pProxy) throws IllegalArgumentException
  {
    // For a non-proxy argument, getInvocationHandler itself throws IllegalArgumentException, so
    // both failure cases reach callers as the same exception. ContextualStub.equals relies on this
    // to return false.
    InvocationHandler stub = Proxy.getInvocationHandler(pProxy);
    if (!(stub instanceof ContextualStub)) {
      throw new IllegalArgumentException("not a ContextualStub");
    } else {
      return (ContextualStub) stub;
    }
  }

}
