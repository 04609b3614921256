package atg.rmi.context;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * This is the stub handler for the ContextualStub class, which in turn assumes
 * we are doing the dynamic Proxy, and using java.lang.reflect.InvocationHandler
 */
public interface ContextualStubHandler
  extends Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/context/ContextualStubHandler.java#3 $$Change: 1174377 $";

  /**
   * Object methods never reach here. DefaultStubHandler forwards through pStub.invokeSkeleton with
   * its calling context.
   */
  public Object invoke (ContextualStub pStub, Method pMethod, Object[] pArgs) throws Throwable;
}
