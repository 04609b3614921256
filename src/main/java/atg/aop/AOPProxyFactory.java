package atg.aop;

import atg.nucleus.ReloadableService;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.cglib.proxy.Callback;
import net.sf.cglib.proxy.CallbackFilter;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.NoOp;

/**
 *  Configuration of a component to be an AOP proxy
 */
public class AOPProxyFactory {
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/AOPProxyFactory.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Standard Constructor 
   */
  public AOPProxyFactory (Object pTarget) {
    mTarget = pTarget;
  }

  //-------------------------------------
  // properties
  //-------------------------------------

  /** Interfaces every proxy implements */

  public static final Class AOP_OBJECT_INTERFACE = AOPObject.class;

  /**
   * Added to the proxy only when getProxy is asked for a reloadable service.
   */
  public static final Class RELOADABLE_INTERFACE = ReloadableService.class;

  /**
   * AspectInvocationHandler compares invoked method names against these to answer the calls
   * itself, so they must match the interface method names.
   */
  public static final String RELOAD_METHOD = "reload";
  public static final String GET_ADVISORS_METHOD = "getAdvisors";
  public static final String GET_INVOCATION_HANDLER_METHOD = "getInvocationHandler";
  public static final String SET_ADVISORS_METHOD = "setAdvisors";
  
  //-------------------------------------
  /**
   * Advisors applied to the proxy
   * (defaults to empty list)
   */
  List mAdvisors = new ArrayList();

  public List getAdvisors () {
    return mAdvisors;
  }

  public void setAdvisors (List pAdvisors) {
    mAdvisors = pAdvisors;
  }

  //-------------------------------------
  /**
   * Object to proxy
   */
  public Object mTarget;
    
  //-------------------------------------
  /**
   * Class to proxy, if a class based proxy is wanted
   * (defaults to null)
   */
  public String mClassName;
    
  //-------------------------------------
  /**
   * The interfaces to proxy
   */
  String[] mInterfaceNames = null;

  public String[] getInterfaceNames () {
    return mInterfaceNames;
  }

  public void setInterfaceNames (String[] pInterfaceNames) {
    mInterfaceNames = pInterfaceNames;
  }
  
  //-------------------------------------
  /**
   * Resolves the named interfaces to classes
   */
  public Class[] getInterfaces (String[] pNames) throws ClassNotFoundException {
    ArrayList list = new ArrayList();

    // Null names give an empty array, so the proxy then implements only the interfaces added in
    // getProxy.
    if (pNames == null)
      return new Class[0];
        
    for (int i =0; i<pNames.length; i++) {

      // Resolved with this class's loader, not the one passed to getProxy; an unknown name throws
      // ClassNotFoundException.
      Class c = Class.forName(pNames[i]);
      if (c!=null) {
        list.add(c);
      }
    }
    return (Class [])list.toArray(new Class[0]);
  }
  
  //-------------------------------------
  /**
   * Invocation handler of the most recently created proxy
   */
  private AspectInvocationHandler mHandler = null;

  public Object getProxy() throws ClassNotFoundException {
    return this.getProxy(null, false);
  }

  /**
   * Constructs the proxy for this configuration 
   *
   * @param pClassLoader ClassLoader to use to create object if not Java proxy
   * @param pReloadable true to make the service reloadable
   * @return the bound proxy reference
   */
  public Object getProxy(ClassLoader pClassLoader, boolean pReloadable) throws ClassNotFoundException {

    // Each call makes a new handler and replaces mHandler, so configureProxy only reaches the most
    // recently created proxy.
    mHandler = new AspectInvocationHandler(mTarget, this.getAdvisors());
    mHandler.setServiceName (getServiceName());

    Class[] interfaces = getInterfaces(mInterfaceNames);
    List additionalInterfaces = new ArrayList();
    additionalInterfaces.add(AOP_OBJECT_INTERFACE);

    if (pReloadable) {
      additionalInterfaces.add(RELOADABLE_INTERFACE);
    }

    // Caller interfaces come first, then AOPObject, then ReloadableService if requested. Example:
    // two names and reloadable give four entries, with the added ones at indexes 2 and 3.
    Class[] allInterfaces = new Class[interfaces.length + additionalInterfaces.size()];

    System.arraycopy(interfaces, 0, allInterfaces, 0, interfaces.length);

    Iterator iter = additionalInterfaces.iterator();
    int index = allInterfaces.length - additionalInterfaces.size();
    while (iter.hasNext()) {
      allInterfaces[index] = (Class)iter.next();
      index++;
    }
      
    Object proxy = null;

    if (mClassName!=null) {
      // Class based proxy
      Class proxyClass = null;
      if (pClassLoader!=null) {
        // Only the class-based proxy uses pClassLoader; the JDK proxy below always uses this
        // class's loader.
        proxyClass = Class.forName (getClassName(), true, pClassLoader);
      } else {
        proxyClass = Class.forName (mClassName);
      }

      // Order matters: OBJECT_CALLBACK_FILTER always returns 0, so every method goes to mHandler
      // and the NoOp at index 1 is never selected.
      Callback[] callbacks = new Callback[] {
        mHandler
        ,new NoOpImpl()
      };

      proxy = Enhancer.create (proxyClass, allInterfaces, OBJECT_CALLBACK_FILTER, callbacks);
    } else {

      // Java proxy
      proxy = Proxy.newProxyInstance(getClass().getClassLoader(), allInterfaces, mHandler);
    }

    return proxy;

  }

  //-------------------------------------
  /**
   * No-op callback
   */
  public class NoOpImpl implements NoOp {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/AOPProxyFactory.java#3 $$Change: 1174377 $";
  }

  //-----------------------------------
  /**
   * CallbackFilter impl that routes every method to the first callback
   * (the invocation handler)
   */
  private static CallbackFilter OBJECT_CALLBACK_FILTER = new CallbackFilter() {
      public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/AOPProxyFactory.java#3 $$Change: 1174377 $";
      public int accept(Method pMethod){
        return 0;
      }
    };


  //-------------------------------------
  /**
   *  Reconfigures the advisors of the current proxy
   */
  public void configureProxy(List pAdvisors) {
    // Does nothing if no proxy has been created yet.
    if (mHandler==null) {
      return;
    }
    
    mHandler.setAdvisors(pAdvisors);
  }
  
  //-------------------------------------
  /**
   *  Effective service name under which this service was instantiated
   */
  public String mServiceName = null;
  
  public void setServiceName (String pName) {
    mServiceName = pName;
  }

  public String getServiceName () {
    return mServiceName;
  }

  public String getClassName () {
    return mClassName;
  }
  public void setClassName (String pClassName) {
    mClassName = pClassName;
  }
}; // end of class
