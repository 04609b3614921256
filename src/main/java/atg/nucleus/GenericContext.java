package atg.nucleus;

import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingEventSource;
import atg.naming.NameContextBindingListener;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameContext;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A GenericService that is also a NameContext: it holds named elements,
 * tells each element (and its binding listeners) when it is bound and
 * unbound, and keeps the configuration locks of the components made in it.
 */
public class GenericContext extends GenericService
  implements NameContextBindingEventSource, ComponentNameContext, ConfigurationLockRegistry, Externalizable {

  static final long serialVersionUID = 1L;

  /** How the elements map is guarded */
  public enum ConcurrencyModel {
    /** a concurrent map, for contexts shared by many threads */
    CONCURRENT,
    /** a synchronized map */
    SYNCHRONIZED
  }

  /** The elements, by name */
  Map<String, Object> mElements;

  /** The binding listeners */
  final List<NameContextBindingListener> mBindingListeners = new CopyOnWriteArrayList<>();

  /** The configuration locks of the components made in this context */
  transient volatile ConfigurationLockRegistry mLockRegistry;

  /** Creates a context with a synchronized elements map. */
  public GenericContext() {
    this(ConcurrencyModel.SYNCHRONIZED);
  }

  /**
   * Creates a context with the given concurrency model.
   * @param pModel the model
   */
  public GenericContext(ConcurrencyModel pModel) {
    if (pModel == ConcurrencyModel.CONCURRENT)
      mElements = new ConcurrentHashMap<>();
    else
      mElements = Collections.synchronizedMap(new LinkedHashMap<>());
  }

  //-------------------------------------
  // NameContext

  @Override
  public Object getElement(String pName) {
    if (pName == null) return null;
    return mElements.get(pName);
  }

  @Override
  public Object getElement(ComponentName pName) {
    return getElement(pName.getName());
  }

  @Override
  public void putElement(String pName, Object pElement) {
    Object old = mElements.put(pName, pElement);
    if (old != null && old != pElement) sendUnbound(pName, old);
    if (old != pElement) sendBound(pName, pElement);
  }

  @Override
  public void removeElement(String pName) {
    Object old = mElements.remove(pName);
    if (old != null) sendUnbound(pName, old);
  }

  @Override
  public boolean isElementBound(String pName) {
    return pName != null && mElements.containsKey(pName);
  }

  @Override
  public Enumeration listElementNames() {
    return Collections.enumeration(new ArrayList<>(mElements.keySet()));
  }

  @Override
  public Enumeration listElements() {
    return Collections.enumeration(new ArrayList<>(mElements.values()));
  }

  /** @return the number of elements bound */
  public int size() {
    return mElements.size();
  }

  void sendBound(String pName, Object pElement) {
    NameContextBindingEvent ev = new NameContextBindingEvent(pName, pElement, this);
    if (pElement instanceof NameContextBindingListener)
      ((NameContextBindingListener) pElement).nameContextElementBound(ev);
    for (NameContextBindingListener l : mBindingListeners) l.nameContextElementBound(ev);
  }

  void sendUnbound(String pName, Object pElement) {
    NameContextBindingEvent ev = new NameContextBindingEvent(pName, pElement, this);
    if (pElement instanceof NameContextBindingListener)
      ((NameContextBindingListener) pElement).nameContextElementUnbound(ev);
    for (NameContextBindingListener l : mBindingListeners) l.nameContextElementUnbound(ev);
  }

  @Override
  public void addNameContextBindingListener(NameContextBindingListener pListener) {
    mBindingListeners.add(pListener);
  }

  @Override
  public void removeNameContextBindingListener(NameContextBindingListener pListener) {
    mBindingListeners.remove(pListener);
  }

  //-------------------------------------
  // ConfigurationLockRegistry

  ConfigurationLockRegistry getLockRegistry() {
    ConfigurationLockRegistry r = mLockRegistry;
    if (r == null) {
      synchronized (mBindingListeners) {
        if (mLockRegistry == null) mLockRegistry = new ConfigurationLockRegistryImpl();
        r = mLockRegistry;
      }
    }
    return r;
  }

  @Override
  public ConfigurationLock getConfigurationLock() {
    return getLockRegistry().getConfigurationLock();
  }

  @Override
  public ConfigurationLock getElementLock(ComponentName pName) {
    return getLockRegistry().getElementLock(pName);
  }

  @Override
  public void clearElementLock(ComponentName pName) {
    getLockRegistry().clearElementLock(pName);
  }

  @Override
  public Object getPendingElement(ComponentName pName) {
    return getLockRegistry().getPendingElement(pName);
  }

  @Override
  public void putPendingElement(ComponentName pName, Object pElement) {
    getLockRegistry().putPendingElement(pName, pElement);
  }

  @Override
  public void removePendingElement(ComponentName pName) {
    getLockRegistry().removePendingElement(pName);
  }

  //-------------------------------------
  // Externalizable: a context is written without its elements

  @Override
  public void writeExternal(ObjectOutput pOut) throws IOException {
  }

  @Override
  public void readExternal(ObjectInput pIn) throws IOException, ClassNotFoundException {
  }

  /**
   * Stops the running services bound in this context, then this context.
   */
  @Override
  public void doStopService() throws ServiceException {
    List<Object> elements = new ArrayList<>(mElements.values());
    Collections.reverse(elements);
    for (Object element : elements) {
      if (element instanceof Service && element != this && ((Service) element).isRunning()) {
        try {
          ((Service) element).stopService();
        }
        catch (ServiceException exc) {
          if (isLoggingError()) logError(exc);
        }
      }
    }
  }

  @Override
  public String toString() {
    String name = getAbsoluteName();
    return getClass().getName() + (name == null ? "" : "[" + name + "]");
  }
}
