package atg.aop;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Passed to each interceptor; every proceed call moves further down the shared chain, then runs
 * the advices and the target through the AdviceInvoker.
 */
public class ComponentMethodInvocation implements MethodInvocation {

  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/ComponentMethodInvocation.java#3 $$Change: 1174377 $";
  
  //-----------------------------------------
  /** 
   * MethodInterceptor Chain
   */
  InterceptorChain mChain;

  //-----------------------------------------
  /** 
   * MethodInterceptor AdviceInvoker
   */
  AdviceInvoker mAdviceInvoker;
  
  /*
   * Constructor
   */
  public ComponentMethodInvocation(InterceptorChain pChain,
                                   AdviceInvoker pAdviceInvoker
                                   ) {
    
    mChain = pChain;

    mAdviceInvoker = pAdviceInvoker;

  }

  //-----------------------------------------
  /** 
   * The invoked method
   */
  @Override
  public Method getMethod()
  {
    return mAdviceInvoker.mMethod;
  }

  //-----------------------------------------
  /** 
   * The invocation arguments
   */
  public Object[] getArguments()
  {
    return mAdviceInvoker.mArgs;
  }

  //-----------------------------------------
  /** 
   * Invokes the next applicable interceptor, then the advices
   */
  @Override
  public Object proceed()
    throws Throwable
  {
    // Each call advances the chain past the interceptor it returns.
    MethodInterceptor next = mChain.next();

    // The interceptor proceeds down the rest of the chain itself, so the target runs once.
    if (next!=null) {
      return next.invoke(this);
    }
      
    return mAdviceInvoker.invokeAdvices();
    
  }

  //-----------------------------------------
  /** 
   * The proxied target
   */
  @Override
  public Object getThis()
  {
    return mAdviceInvoker.mTarget;
  }

  //-----------------------------------------
  /** 
   * Always null
   */
  public AccessibleObject getStaticPart()
  {
    // No static part is tracked, so interceptors cannot rely on it.
    return null;
  }
  
}
