package atg.aop;

import atg.aop.advisor.Advisor;
import atg.naming.NameContext;
import atg.nucleus.ServiceReloader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.aopalliance.aop.Advice;
import org.aopalliance.intercept.Interceptor;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.aop.ThrowsAdvice;

/**
 *  This class is the service reference for the proxy Aspect dispatcher
 */
public class AspectInvocationHandler implements InvocationHandler, MethodInterceptor {
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/AspectInvocationHandler.java#3 $$Change: 1174377 $";

  private Object mTarget;
  
  public volatile SortedAdvisors mSortedAdvisors = new SortedAdvisors();
  
  public String mServiceName;

  //-------------------------------------
  // Constants
  //-------------------------------------

  public static final String SERVICE_RELOADER_PATH =
    "/atg/dynamo/service/ServiceReloader";

  //-------------------------------------
  // Advisors Block
  //-------------------------------------

  //-------------------------------------
  /**
   * The advisors, as list and as cached array
   */
  private List<Advisor> mAdvisors;

  /**
   * Cache of mAdvisors returned by getAdvisors on the proxy; it must be cleared whenever mAdvisors
   * changes.
   */
  private Advisor[] mAdvisorsArray;

  public List getAdvisors() {
    return mAdvisors;
  }
  
  private Advisor[] getAdvisorsAsArray () {
    if (mAdvisorsArray==null) {
      // Built on first use from the current list.
      mAdvisorsArray = mAdvisors.toArray(new Advisor[0]);
    }

    return mAdvisorsArray;
  }

  //-------------------------------------
  /**
   * Sets and sorts the advisors
   */
  public void setAdvisors(List pAdvisors) {
    mAdvisors = pAdvisors;
    // Cleared so the next getAdvisors call rebuilds from the new list.
    mAdvisorsArray = null;
    sortAdvisors(pAdvisors);
  }

  //-------------------------------------
  /**
   * An advisor setter
   */
  public void setAdvisors(Advisor[] pAdvisors) {
    // A null array leaves the current advisors in place; otherwise the entries are copied into a
    // new list, so later writes to the array do not change it.
    if (pAdvisors==null)
      return;
    mAdvisorsArray = pAdvisors;
    List l = new ArrayList();
    for (int i = 0; i<pAdvisors.length; i++) {
      l.add(i,pAdvisors[i]);
    }
    setAdvisors(l);
  }

  //-------------------------------------
  /**
   * Standard Constructor 
   */
  public AspectInvocationHandler(Object pTarget, List pAdvisors) {
    mTarget = pTarget;
    mAdvisors = pAdvisors;
    // The target is replaced later only by a reload call.
    sortAdvisors(pAdvisors);
  }

  //-------------------------------------
  /**
   * Sorts the advisors by the kind of their advice
   */
  public void sortAdvisors(List<Advisor> pAdvisors) {
    Iterator iter;
    Advisor a;

    // A null list keeps the previous sorted advisors, because the replacement below is not reached.
    if (pAdvisors==null)
      return;

    iter = pAdvisors.iterator();
    SortedAdvisors sorted = new SortedAdvisors();
    while (iter.hasNext()) {
      a = (Advisor)iter.next();
      // A null entry ends the sort; advisors after it are not filed.
      if (a==null)
        break;

      Advice advice = a.getAdvice();
      
      // Checked in this order, so an advice of several kinds is filed once, under the first match,
      // with Interceptor taking precedence.
      if (advice instanceof Interceptor) {
        sorted.getInterceptors().add(a);
        continue;
      }
      
      if (advice instanceof MethodBeforeAdvice) {
        sorted.getBeforeAdvisors().add(a);
        continue;
      }

      if (advice instanceof AfterReturningAdvice) {
        sorted.getAfterReturningAdvisors().add(a);
        continue;
      }

      if (advice instanceof ThrowsAdvice) {
        sorted.getAfterThrowingAdvisors().add(a);
        continue;
      }

      // Advisors before the unknown one have already been filed in mSortedAdvisors when this is
      // thrown.
      mSortedAdvisors = sorted;
      throw new RuntimeException("Unknown Advice type " + advice + " for Advisor " + a);
    }
    mSortedAdvisors = sorted;
      
  }

  //-------------------------------------
  // Proxy callbacks
  //-------------------------------------

  /**
   * CGLIB method interceptor callback
   * 
   * @see net.sf.cglib.proxy.MethodInterceptor
   */
  public Object intercept(Object pObject, Method pMethod, Object[] pArgs, MethodProxy pProxy) throws Throwable {
    return handleInvocation(pMethod, pArgs, pProxy);
  }
  
  //-------------------------------------
  /**
   * AdviceInvoker state (not set by this class)
   */
  AdviceInvoker mAdviceInvoker = null;

  //-------------------------------------
  /**
   * JDK proxy invocation callback
   * 
   * @see java.lang.reflect.InvocationHandler
   */
  @Override
  public Object invoke(Object proxy, Method pMethod, Object[] pArgs) throws Throwable {
    return handleInvocation(pMethod, pArgs, null);
  }

  /**
   * Handles the AOPObject and reload methods itself, and runs
   * everything else through the interceptor chain
   */
  private Object handleInvocation(Method pMethod, Object[] pArgs, MethodProxy pMethodProxy) throws Throwable {

    // AOPObject and reload calls are answered here and never reach the target or any advice; other
    // methods of these interfaces fall through to the chain.
    if (pMethod.getDeclaringClass().equals(AOPProxyFactory.AOP_OBJECT_INTERFACE)) {
      if (AOPProxyFactory.GET_ADVISORS_METHOD.equals(pMethod.getName())) {
        return getAdvisorsAsArray();
      }
      
      if (AOPProxyFactory.GET_INVOCATION_HANDLER_METHOD.equals(pMethod.getName())) {
        return this;
      }
      
      if (AOPProxyFactory.SET_ADVISORS_METHOD.equals(pMethod.getName())) {
        setAdvisors ((Advisor[])pArgs[0]);
        return null;
      }

    } else if (pMethod.getDeclaringClass().equals(AOPProxyFactory.RELOADABLE_INTERFACE)) {
      // Reloading replaces the target
      if (AOPProxyFactory.RELOAD_METHOD.equals(pMethod.getName())) {
        // Later calls use the new target; advisors are kept, and calls already in progress keep
        // the old target captured by their AdviceInvoker.
        mTarget = ServiceReloader.reloadService(mTarget, getServiceName());
        return null;
      }
    }

    Object result = null;

    // A new invoker and chain per call, so the chain position is not shared between calls, while
    // the sorted advisors are.
    SortedAdvisors sortedAdvisors = mSortedAdvisors;
    AdviceInvoker adviceInvoker = new AdviceInvoker(pMethod, pArgs, mTarget, sortedAdvisors, pMethodProxy);

    InterceptorChain c = new InterceptorChain(
                                              sortedAdvisors.mInterceptors, adviceInvoker, pMethod);

    // Traverse the method Interceptors
    result = c.start();

    return result;
  }

  //-------------------------------------
  /**
   *  Effective service name under which this service was instantiated
   */
  public String getServiceName () {
    return mServiceName;
  }
  
  public void setServiceName (String pServiceName) {
    mServiceName = pServiceName;
  }

  //-------------------------------------
  /**
   *  Name context
   */
  NameContext mNameContext = null;

  public NameContext getNameContext () {
    return mNameContext;
  }
  
  /**
   *  Name context
   */
  public void setNameContext (NameContext pNameContext) {
    mNameContext = pNameContext;
  }

  /**
   * Returns the proxied target
   */
  public Object getTarget() {
    return mTarget;
  }

}; // end of class
