package atg.rmi.context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An adapter class that performs the default behavior for a skeleton handler--i.e. simply call the method.
 */
public abstract class DefaultSkeletonHandler
  implements ContextualSkeletonHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/context/DefaultSkeletonHandler.java#3 $$Change: 1174377 $";

  /**
   * pCallingContext is ignored; subclasses override to use it. Unwrapping lets the skeleton wrap
   * the target's exception only once.
   */
  public Object invoke (Object pTargetInstance, Method pMethod, Object[] pArgs, 
                        Object pCallingContext) throws Throwable
  {
    try {
      return pMethod.invoke(pTargetInstance, pArgs);
    }
    catch (InvocationTargetException exc) {
      throw exc.getTargetException();
    }
  }
}
