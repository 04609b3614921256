package atg.rmi.context;

import java.lang.reflect.Method;

/**
 * All we require of a skeleton handler is that it have a method which knows how
 * to take a calling context and use it in some manner when invoking the method on the object. 
 */
public interface ContextualSkeletonHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/context/ContextualSkeletonHandler.java#3 $$Change: 1174377 $";

  /**
   * pMethod comes from the target's Remote interfaces. Any Throwable except RemoteException is
   * wrapped by the skeleton in InvocationTargetException.
   */
  public Object invoke (Object pTargetInstance, Method pMethod, Object[] pArgs, 
                        Object pCallingContext) throws Throwable;
}
