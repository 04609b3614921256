package atg.aop;

import atg.aop.advisor.PointcutAdvisor;

import java.lang.reflect.Method;
import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;

/**
 * Linked list of Interceptors
 */
public class InterceptorChain {
  
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/InterceptorChain.java#3 $$Change: 1174377 $";
  
  /* List of Interceptors */
  public List mInterceptors;
  
  /* Pointer to current Interceptor in chain list */
  private int mCurrentIndex = 0;
  
  /* AdviceInvoker to invoke when Interceptors exhausted */
  AdviceInvoker mAdviceInvoker;
  
  /* The method, used to determine if specific Advisors apply */
  Method mMethod = null;
  
  /*
   * Constructor.  Initialize instance variables.
   */  
  public InterceptorChain(List pInterceptors,
                              AdviceInvoker pAdviceInvoker,
                              Method pMethod) {
    mInterceptors = pInterceptors;
    mAdviceInvoker = pAdviceInvoker;
    mMethod = pMethod;
  }
  
  
  /*
   * Start recursive Interceptors invocation via creation 
   * of MethodInvocation and proceeding
   */  
  public Object start()
    throws Throwable {

    ComponentMethodInvocation invocation =
      new ComponentMethodInvocation(this, mAdviceInvoker);
    
    return invocation.proceed();
  }
  
  /*
   * Returns the next Interceptor that applies to the method,
   * or null if there is none
   */  
  public MethodInterceptor next() {
    // Scans from the current position for the next advisor whose pointcut applies, and moves the
    // position just past it. Example: of three interceptors only index 2 applies; the first call
    // returns it and sets the position to 3, so the next call returns null.
    if (mInterceptors.size()>mCurrentIndex) {
      MethodInterceptor mi = null;
      for (int i = mCurrentIndex; i<mInterceptors.size(); i++) {
        // Every entry must be a PointcutAdvisor with a MethodInterceptor advice, or these casts
        // fail.
        PointcutAdvisor a = (PointcutAdvisor) mInterceptors.get(i);
        if (a.applies(mMethod)) {
          mi = (MethodInterceptor) a.getAdvice();
          mCurrentIndex=(i+1);
          break;
        }
      }
      return mi;
    }
    
    return null;
  }
}
