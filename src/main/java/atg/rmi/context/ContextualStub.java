package atg.rmi.context;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * This class implements the InvocationHandler interface that is associated with the Proxy
 * class. The ContextualSkeleton that is defined generically here
 * is typed dynamically to the specific interface for the remoted object.
 *
 * This class is designed to handle a simple pass through of the calling context.
 */
public class ContextualStub
  implements InvocationHandler, Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/context/ContextualStub.java#3 $$Change: 1174377 $";

  private Object mProxy;
  private ContextualStubHandler mStubHandler;
  private ContextualSkeleton mSkeleton;
  
  public ContextualStub (Object pTarget, ContextualStubHandler pStubHandler, 
                         ContextualSkeletonHandler pSkeletonHandler) throws RemoteException
  {
    // The skeleton is created here around the target. The stub keeps it, not the target.
    mSkeleton = new ContextualSkeletonImpl(pTarget, pSkeletonHandler);
    mStubHandler = pStubHandler;
  }

  /**
   * Methods declared by Object are handled by this stub; all others go through
   * the stub handler, or straight to the skeleton if there is none.
   */

  public Object invoke (Object proxy, Method method, Object[] args) throws java.lang.Throwable
  {
    if (method.getDeclaringClass() == Object.class) {
      // equals, hashCode and toString run on this stub rather than on the remote target.
      return method.invoke(this, args);
    } else if (mStubHandler != null) {
      // Give the stub handler a crack at it.
      return mStubHandler.invoke(this, method, args);
    }
  
    // by default call the skeleton directly with no added context object
    return invokeSkeleton(method, args, null);
  }


  public Object invokeSkeleton (Method method, Object[] args, Object context) throws Throwable 
  {
    try {
      // The key is rebuilt from the interface Method, so it matches the skeleton's table entry for
      // that same interface method.
      return mSkeleton.invoke(ContextualSkeletonImpl.getMethodKey(method), args, context);
    }
    catch (InvocationTargetException exc) {
      // Unwrapped so the proxy's caller sees the target's own exception; a checked one that the
      // interface method does not declare arrives as UndeclaredThrowableException.
      throw exc.getTargetException();
    }
  }

  public boolean isRemoteStub () {
  
    // Locally, mSkeleton is the ContextualSkeletonImpl built in the constructor; any other
    // ContextualSkeleton, such as one received after deserialization, counts as remote.
    if (mSkeleton instanceof ContextualSkeletonImpl) {
      return false;
    } else
      return true;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer("ContextualProxy(");
    // Requires setProxy to have run, which createProxy does before returning the proxy.
    Class[] intf = mProxy.getClass().getInterfaces();
    for (int i = 0; i < intf.length; i++) {
      if (i > 0)
        sb.append(',');
      sb.append(intf[i].getName());
    }
    sb.append(") [");
    sb.append(mSkeleton.toString());
    sb.append("]");
    return sb.toString();
  }
  
  public int hashCode()
  {
    // Hash and equality follow the skeleton, so proxies sharing one skeleton are equal and hash
    // alike.
    return mSkeleton.hashCode();
  }
  
  public boolean equals(Object pObject)
  {
    try {
      // getStub throws for non-proxies and for other handlers; both are read as unequal.
      return mSkeleton.equals(ContextualProxy.getStub(pObject).mSkeleton);
    } 
    catch (IllegalArgumentException exc) {
      return false;
    }
  }
  
  public Object getProxy()
  {
    return mProxy;
  }
  
  public ContextualStubHandler getStubHandler()
  {
    return mStubHandler;
  }
  
  /**
   * Set up the stub backpointer to the proxy.
   */
   
  void setProxy(Object pProxy)
  {
    mProxy = pProxy;
  }

}
