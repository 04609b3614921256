package atg.rmi.context;

import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface extends the Remote interface. It defines
 * a single generic method.
 */

public interface ContextualSkeleton
  extends Remote
{
  /**
   * Every remote method goes through the one invoke below, keyed by name and parameter descriptors
   * as built by ContextualSkeletonImpl.getMethodKey.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/context/ContextualSkeleton.java#3 $$Change: 1174377 $";

  /**
   *
   * @param pMethodKey the key passed to this generic method must
   *                   represent one of the remote methods defined
   *                   for the remoted object.
   * @param pArgs the set of arguments for the method
   * @param pCallingContext a context object passed in from the client
   */
  public Object invoke (String pMethodKey, Object[] pArgs, Object pCallingContext) 
      throws InvocationTargetException, RemoteException;
}
