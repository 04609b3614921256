package atg.nucleus;

import atg.core.util.WeakIdentityHashMap;
import atg.naming.AbsoluteNameable;
import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingEventSource;
import atg.naming.NameContextBindingListener;
import atg.naming.NameUnresolver;
import atg.servlet.sessiontracking.DynamoSessionManager;

import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is normally considered an internal interface to the Nucleus class.
 * This class provides registration of components within a Nucleus instance, and
 * acts as the name unresolver for the Nucleus.
 */
public class ComponentRegistry
  implements NameUnresolver,
	     NameContextBindingListener
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentRegistry.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Registered paths, keyed by component identity */
  WeakIdentityHashMap<Object, String> mPathsByIdentity = new WeakIdentityHashMap<Object, String>();


  /** List of registered listeners */
  volatile List<ComponentListener> mComponentListeners = null;


  /**
   * If true, name contexts of type RequestScopeManager are registered,
   * otherwise their child objects are ignored in this registry.
   */
  boolean mRegisterRequestComponents = false;

  /**
   * If true, name contexts of type WindowScopeManager are registered,
   * otherwise their child objects are ignored in this registry.
   */
  boolean mRegisterWindowComponents = false;

  
  /**
   * If true, components hosted in DynamoSessionManager contexts are registered,
   * otherwise their child objects are ignored in this registry.
   */
  boolean mRegisterSessionComponents = false;


  //-------------------------------------
  // Member constructors
  //-------------------------------------

  /**
   * Creates a new registry and registers the given Nucleus instance.
   * @param pNucleus a Nucleus instance
   */
  public ComponentRegistry (Nucleus pNucleus)
  {
    // Register the Nucleus as the root "/"
    register (pNucleus, "/");
  }
  
  
  //-------------------------------------
  /**
   * Creates a new registry, registers the given Nucleus instance, and sets the register*Components
   * properties to the values of the corresponding parameters.
   */
  public ComponentRegistry (Nucleus pNucleus,
			    boolean pRegisterSessionComponents,
			    boolean pRegisterRequestComponents)
  {
    // Window-scoped components are not registered when this constructor is used.
    this (pNucleus, pRegisterSessionComponents, pRegisterRequestComponents, false);
  }


  //-------------------------------------
  /**
   * Creates a new registry, registers the given Nucleus instance, and sets the register*Components
   * properties to the values of the corresponding parameters.
   */
  public ComponentRegistry (Nucleus pNucleus,
			    boolean pRegisterSessionComponents,
			    boolean pRegisterRequestComponents,
			    boolean pRegisterWindowComponents)
  {
    // These flags are set before the root is registered, so session, request or window managers
    // already in the tree are handled according to them during that first pass.
    mRegisterSessionComponents = pRegisterSessionComponents;
    mRegisterRequestComponents = pRegisterRequestComponents;
    mRegisterWindowComponents = pRegisterWindowComponents;

    // Register the Nucleus as the root "/"
    register (pNucleus, "/");
  }


  //-------------------------------------
  // Member functions
  //-------------------------------------

  /**
   * Getter for RegisterSessionComponents property.
   *
   * @beaninfo description: If true, contexts containing one or more Dynamo component objects
   * that are instances of the DynamoSessionManager interface are registered,
   * otherwise their child objects are ignored in this registry.
   */
  public boolean getRegisterSessionComponents()
  {
    return mRegisterSessionComponents;
  }
  
  
  //-------------------------------------
  /**
   * Setter for RegisterSessionComponents property.
   *
   * @beaninfo description: If true, contexts containing one or more Dynamo component objects
   * that are instances of the DynamoSessionManager interface are registered,
   * otherwise their child objects are ignored in this registry.
   */
  public void setRegisterSessionComponents (boolean pRegisterSessionComponents)
  {
    mRegisterSessionComponents = pRegisterSessionComponents;
  }
    

  //-------------------------------------
  /**
   * Getter for RegisterRequestComponents property.
   *
   * @beaninfo description: If true, contexts containing one or more Dynamo component objects
   * that are instances of the RequestScopeManager interface are registered,
   * otherwise their child objects are ignored in this registry.
   */
  public boolean getRegisterRequestComponents()
  {
    return mRegisterRequestComponents;
  }
  
  
  //-------------------------------------
  /**
   * Setter for RegisterRequestComponents property.
   *
   * @beaninfo description: If true, contexts containing one or more Dynamo component objects
   * that are instances of the RequestScopeManager interface are registered,
   * otherwise their child objects are ignored in this registry.
   */
  public void setRegisterRequestComponents (boolean pRegisterRequestComponents)
  {
    mRegisterRequestComponents = pRegisterRequestComponents;
  }
    

  //-------------------------------------
  /**
   * Getter for RegisterWindowComponents property.
   *
   * @beaninfo description: If true, contexts containing one or more Dynamo component objects
   * that are instances of the WindowScopeManager interface are registered,
   * otherwise their child objects are ignored in this registry.
   */
  public boolean getRegisterWindowComponents()
  {
    return mRegisterWindowComponents;
  }
  
  
  //-------------------------------------
  /**
   * Setter for RegisterWindowComponents property.
   *
   * @beaninfo description: If true, contexts containing one or more Dynamo component objects
   * that are instances of the WindowScopeManager interface are registered,
   * otherwise their child objects are ignored in this registry.
   */
  public void setRegisterWindowComponents (boolean pRegisterWindowComponents)
  {
    mRegisterWindowComponents = pRegisterWindowComponents;
  }
    

  //-------------------------------------
  /**
   * Registers the given object along with its name context tree.
   * @param pObject the object to register
   * @param pName the name to associate with the object
   */
  public void register (Object pObject, String pName)
  {
    // strip off leading "//"s
    while (pName.startsWith("//"))
      pName = pName.substring(1);
    
    // did we register before ?
    if (mPathsByIdentity.containsKey (pObject))
      return;
    
    // The binding listener is attached only where children may be registered, so elements bound
    // later into a disallowed manager are never seen.
    if (pObject instanceof NameContextBindingEventSource &&
	okToRegisterChildren (pObject))
      ((NameContextBindingEventSource)pObject).addNameContextBindingListener(this);

    // The path is stored before recursing, so a context reachable from its own children stops at
    // the containsKey check instead of looping. Lookup is by identity, so an object bound under a
    // second name keeps its first path. Weak keys let entries vanish when a component is
    // collected, with no deactivation event.
    mPathsByIdentity.put(pObject, pName);
    
    // Inform listeners
    if (mComponentListeners != null)
      fireComponentActivated (new ComponentEvent (this, pObject, ComponentEvent.ACTIVATED, pName));
    
    // Go through name context
    if (pObject instanceof NameContext &&
	okToRegisterChildren (pObject))
    {
      // Child paths are pName + "/" + name; from the root "/" that gives "//atg", which the
      // leading-"//" strip turns into "/atg", then "/atg/dynamo".
      NameContext context = (NameContext)pObject;
      Enumeration e = context.listElementNames();
      while (e.hasMoreElements()) {
	String name = (String)e.nextElement();
	register (context.getElement(name), pName + "/" + name);
      }
    }
  }



  //-------------------------------------
  /**
   * Determines if it is ok to register children of the given object.
   *
   * @param pObject an object that is being registered.
   *
   * @return false if the object is a NameContext and there is a member variable
   * to disable its child contexts. Otherwise returns true.
   */
  public boolean okToRegisterChildren (Object pObject)
  {
    // The order of these checks decides an object that implements several manager types: the first
    // match wins. Every other object may register its children.
    if (pObject instanceof RequestScopeManager)
      return mRegisterRequestComponents;

    if (pObject instanceof DynamoSessionManager)
      return mRegisterSessionComponents;

    if (pObject instanceof WindowScopeManager)
      return mRegisterWindowComponents;

    return true;
  }



  //-------------------------------------
  /**
   * Unregisters the given object and its context tree.
   * @param pObject the object to unregister
   * @param pName the name with which the object was registered
   */
  public void unregister (Object pObject, String pName)
  {
    // strip off leading "//"s
    while (pName.startsWith("//"))
      pName = pName.substring(1);
    
    // Was it registered ?
    String registeredPath = mPathsByIdentity.get(pObject);
    // The object is unregistered only under the path it was registered with, so an unbind under
    // another name is ignored and leaves its children registered.
    if (registeredPath == null ||
        !registeredPath.equals (pName))
      return;
    
    // Go through name context
    if (pObject instanceof NameContext)
    {
      // Children are removed before the parent. Those skipped by okToRegisterChildren have no
      // entry and return at the path check.
      NameContext context = (NameContext)pObject;
      Enumeration e = context.listElementNames();
      while (e.hasMoreElements()) {
	String name = (String)e.nextElement();
	unregister (context.getElement(name), pName + "/" + name);
      }
    }
    // This is called even when register did not add the listener because children were disallowed.
    if (pObject instanceof NameContextBindingEventSource)
      ((NameContextBindingEventSource)pObject).removeNameContextBindingListener(this);

    // The entry is removed before listeners run, so during deactivation unresolveName no longer
    // finds this path in the map.
    mPathsByIdentity.remove(pObject);
    
    // Inform listeners
    if (mComponentListeners != null)
      fireComponentDeactivated (new ComponentEvent (this, pObject, ComponentEvent.DEACTIVATED, pName));
  }
  

  //-------------------------------------
  /**
   * @return the path of the given object, or null if not known.
   */
  public String unresolveName (Object pObject)
  {
    // AbsoluteNameable objects answer with their own name even if never registered; the map is
    // consulted only for other objects.
    if (pObject instanceof AbsoluteNameable)
      return ((AbsoluteNameable)pObject).getAbsoluteName();
    
    return mPathsByIdentity.get(pObject);
  }
  
  //-------------------------------------
  // Registers an element bound into a registered context.
  public void nameContextElementBound (NameContextBindingEvent pEvent)
  {
    // Bindings in contexts with no known path are ignored, so nothing is registered under a
    // partial path.
    String contextPath = unresolveName (pEvent.getNameContext());
    if (contextPath != null)
      register (pEvent.getElement(), contextPath + "/" + pEvent.getName());
  }
  
  //-------------------------------------
  // Unregisters an element unbound from a registered context.
  public void nameContextElementUnbound (NameContextBindingEvent pEvent)
  {
    String contextPath = unresolveName (pEvent.getNameContext());
    if (contextPath != null)
      unregister (pEvent.getElement(), contextPath + "/" + pEvent.getName());
  }
 
  /**
   * Adds the given component listener to this instance.
   *
   * @param      l component listener.
   */
  public synchronized void addComponentListener(ComponentListener l) {
    // The list is created lazily; while it is null, register and unregister skip building events.
    // Copy-on-write lets the fire methods iterate a snapshot while listeners are added or removed,
    // even from inside a callback.
    if (mComponentListeners == null)
      mComponentListeners = new CopyOnWriteArrayList<ComponentListener>();
    // Duplicates are ignored so each listener is notified once per event.
    if (! mComponentListeners.contains(l))
      mComponentListeners.add(l);
  }

  /**
   * Removes the specified component listener so that it no longer
   * receives component events from this instance. 
   */
  public void removeComponentListener(ComponentListener l) {
    if (mComponentListeners != null)
      mComponentListeners.remove(l);
  }

  /**
   * An exception from a listener stops the remaining listeners and propagates out of register,
   * after the map entry is stored but before any children are registered.
   */
  void fireComponentActivated(ComponentEvent evt) {
    if (mComponentListeners != null) {
      for(ComponentListener cl : mComponentListeners) {
	cl.componentActivated(evt);
      }
    }
  }

  /**
   * An exception from a listener stops the remaining listeners and propagates out of unregister,
   * after the entry and its children are already removed.
   */
  void fireComponentDeactivated(ComponentEvent evt) {
    if (mComponentListeners != null) {
      for(ComponentListener cl : mComponentListeners) {
	cl.componentDeactivated(evt);
      }
    }
  }

}
