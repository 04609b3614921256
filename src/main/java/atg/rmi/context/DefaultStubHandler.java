package atg.rmi.context;

import java.lang.reflect.Method;

/**
 * A default stub handler that maintains no state. This handler blindly forwards the invocation
 * on to the actual remote reference, supplying a null value for the calling context.
 */
public class DefaultStubHandler
  implements ContextualStubHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/rmi/context/DefaultStubHandler.java#3 $$Change: 1174377 $";

  public Object invoke (ContextualStub pStub, Method pMethod, Object[] pArgs) throws Throwable
  {
    // The context is fetched on each call, so a subclass can return state that differs per call or
    // per thread.
    return pStub.invokeSkeleton(pMethod, pArgs, getCallingContext());
  }


  /**
   * Override this to get a calling context object from the client.
   */
  
  public Object getCallingContext () {
    // A null context matches what ContextualStub sends when it has no stub handler.
    return null;
  }
}
