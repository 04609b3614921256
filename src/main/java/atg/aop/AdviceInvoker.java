package atg.aop;

import atg.aop.advisor.PointcutAdvisor;
import atg.aop.advisor.StaticThrowsAdvice;
import atg.nucleus.Nucleus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import net.sf.cglib.proxy.MethodProxy;

import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;

/**
 *  AdviceInvoker
 */
public class AdviceInvoker {
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/AdviceInvoker.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Standard Constructor 
   */
  public AdviceInvoker (Method pMethod, Object[] pArgs, 
                        Object pTarget, SortedAdvisors pAdvices, 
                        MethodProxy pMethodProxy) {

    mMethod = pMethod;
    mArgs = pArgs;
    mTarget = pTarget;
    mAdvices = pAdvices;
    mMethodProxy = pMethodProxy;
  }

  //-------------------------------------
  /**
   * The invoked method
   */
  Method mMethod;

  //-------------------------------------
  /**
   * CGLIB method proxy (null for Java proxies)
   */
  MethodProxy mMethodProxy;

  //-------------------------------------
  /**
   * The invocation arguments
   */
  Object[] mArgs;

  //-------------------------------------
  /**
   * The proxied target
   */
  Object mTarget;

  //-------------------------------------
  /**
   * The sorted advisors
   */
  SortedAdvisors mAdvices;

  //-------------------------------------
  /**
   * invokeAdvices
   * Invokes the *effective* method 
   * which may involve adviced methods, then
   * discovery and invocation of the actual bean method
   */
  public Object invokeAdvices() throws Throwable  {
    // Order: before advice, then the target call, then after-returning advice; throws advice runs
    // only for exceptions that reach here wrapped by a reflective call.
    Object result = null;
    try {
      if (!mAdvices.isEmpty())
        invokeBeforeAdvice();

      // CGLIB Proxy MethodProxy
      if (mMethodProxy != null) {
        try { 
          // Targets implementing AOPObject are rejected
          if (mTarget instanceof AOPObject){
        	  throw new IllegalStateException("Target objects may not implement atg.aop.AOPObject");
          }
          result = mMethodProxy.invoke(mTarget, mArgs);
        }
        catch (ClassCastException c) {
          // A cast failure thrown by the target method's own code is passed on
          if (!isProxyCastFailure(c)) {
            throw c;
          }
          // CGLIB will not invoke methods on the class that
          // are implemented (override) on the proxy,
          // so use standard reflection to invoke them
          Method targetMethod = mTarget.getClass().getMethod(mMethod.getName(),mMethod.getParameterTypes());
          // Reflective path: the method is looked up on the target's class by name and parameter
          // types, so a missing method throws NoSuchMethodException.
          result = targetMethod.invoke(mTarget, mArgs);
        }
      } else {
        // Java Proxy
        result = mMethod.invoke(mTarget, mArgs);
      }
        
      // warn when the target itself leaks through the proxy
      if (result == mTarget) {
        // Identity comparison only; an equal but distinct object is not reported, and the target
        // is still returned to the caller.
        Nucleus.getGlobalNucleus().logWarning("Target object " + mTarget + " is being exposed via proxy.");
      }
      
      if (!mAdvices.isEmpty())
        invokeAfterReturningAdvice(result);

      return result;
      
    } catch (java.lang.reflect.InvocationTargetException e) {
      // Only reflective calls arrive wrapped like this; the unwrapped target exception is what
      // throws advice sees and what the caller receives.
      Throwable targetException =
        e.getTargetException();

      // If a throws advice itself throws, that exception replaces the target's.
      invokeThrowsAdvice(targetException);

      throw targetException;

    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * True when the cast failed inside the CGLIB dispatch rather than in the target method.
   */
  private boolean isProxyCastFailure(ClassCastException pException) {
    StackTraceElement[] trace = pException.getStackTrace();
    if (trace.length < 2) {
      return true;
    }
    String proxyClass = MethodProxy.class.getName();
    return proxyClass.equals(trace[0].getClassName()) || proxyClass.equals(trace[1].getClassName());
  }

  public void invokeBeforeAdvice() throws Throwable {
    if (mAdvices!=null && (mAdvices.mBeforeAdvisors!=null)) {
      Iterator iter = mAdvices.mBeforeAdvisors.iterator();
      while (iter.hasNext()) {
        Object o = iter.next();

        // Advice objects placed directly in the list run for every method; PointcutAdvisor entries
        // run only when applies(mMethod) is true; other entries are skipped.
        if (o instanceof MethodBeforeAdvice) {
          ((MethodBeforeAdvice)o).before(mMethod, mArgs, mTarget);

          continue; // Advisor and the Advice always apply
        }

        if (o instanceof PointcutAdvisor) {
          // Check applicability
          PointcutAdvisor pa = (PointcutAdvisor) o;
          if (pa.applies(mMethod)) {
            // The cast relies on sortAdvisors having filed only before advice in this list.
            MethodBeforeAdvice advice = (MethodBeforeAdvice)pa.getAdvice();
            advice.before(mMethod, mArgs, mTarget);
          }
        }
      } // iterator
    }
  }

  public void invokeAfterReturningAdvice(Object pReturnVal
                                          ) throws Throwable {
    if (mAdvices!=null && (mAdvices.mAfterReturningAdvisors!=null)) {
      Iterator iter = mAdvices.mAfterReturningAdvisors.iterator();
      while (iter.hasNext()) {
        Object o = iter.next();

        if (o instanceof AfterReturningAdvice) {
          ((AfterReturningAdvice)o).afterReturning(pReturnVal, mMethod, mArgs, mTarget);
          continue; // Advisor and the Advice always apply
        }

        if (o instanceof PointcutAdvisor) {
          // Check applicability
          PointcutAdvisor pa = (PointcutAdvisor) o;
          if (pa.applies(mMethod)) {
            AfterReturningAdvice advice = (AfterReturningAdvice)pa.getAdvice();
            advice.afterReturning(pReturnVal, mMethod, mArgs, mTarget);
          }
        }
      } // iterator
    }
  }

  public void invokeThrowsAdvice(Throwable pException
                                 ) throws Throwable {
    if (mAdvices!=null && (mAdvices.mAfterThrowingAdvisors!=null)) {
      Iterator iter = mAdvices.mAfterThrowingAdvisors.iterator();
      while (iter.hasNext()) {
        Object o = iter.next();

        if (o instanceof StaticThrowsAdvice) {
          ((StaticThrowsAdvice)o).afterThrowing(mMethod, mArgs, mTarget, pException);
          continue; // Advisor and the Advice always apply
        }

        if (o instanceof PointcutAdvisor) {
          // Check applicability
          PointcutAdvisor pa = (PointcutAdvisor) o;
          if (pa.applies(mMethod)) {
            StaticThrowsAdvice advice = (StaticThrowsAdvice)pa.getAdvice();
            advice.afterThrowing(mMethod, mArgs, mTarget, pException);
          }
        }
      } // iterator

    }
  }

}; // end of class
