package atg.xcl;

import atg.naming.NameResolver;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects bound from an XCL document, by name, with the actions it says to run. A name the
 * context does not hold is handed to the parent resolver, if one is set.
 */
public class XclContext implements NameResolver, Serializable
{
  static final long serialVersionUID = 1L;

  final LinkedHashMap<String, Object> mElements = new LinkedHashMap<>();
  final List<XclAction> mActions = new ArrayList<>();
  /** Assignments waiting for a named object that is not bound yet. */
  final List<Runnable> mPending = new ArrayList<>();
  transient NameResolver mParentResolver;

  /** @param pParentResolver resolves names the context does not hold, e.g. Nucleus */
  public void setParentResolver(NameResolver pParentResolver) {
    mParentResolver = pParentResolver;
  }

  /**
   * Binds an object to a name.
   * @param pName the name
   * @param pElement the object
   */
  public void putElement(String pName, Object pElement) {
    mElements.put(pName, pElement);
  }

  /**
   * @param pName a name
   * @return the object bound to it here, or null
   */
  public Object getElement(String pName) {
    return mElements.get(pName);
  }

  /** @return the bound objects by name */
  public Map<String, Object> getElements() {
    return mElements;
  }

  /**
   * @param pName a name
   * @return the object bound to it here, else the parent resolver's, else null
   */
  public Object resolveName(String pName) {
    Object o = mElements.get(pName);
    if (o == null && mParentResolver != null) o = mParentResolver.resolveName(pName);
    return o;
  }

  /** @param pAction an action to run by {@link #runActions} */
  public void addAction(XclAction pAction) {
    mActions.add(pAction);
  }

  /** @return the actions */
  public List<XclAction> getActions() {
    return mActions;
  }

  /** Runs the actions in document order. */
  public void runActions() {
    for (XclAction a : mActions) a.doAction(this);
  }

  /** @param pAssignment an assignment to retry once more objects are bound */
  void addPending(Runnable pAssignment) {
    mPending.add(pAssignment);
  }

  /**
   * Completes the assignments that waited for objects bound later in the document.
   * @throws XclException if a referenced object is still missing
   */
  public void resolve() throws XclException {
    List<Runnable> pending = new ArrayList<>(mPending);
    mPending.clear();
    for (Runnable r : pending) r.run();
  }

  /**
   * Copies this context's objects and actions into another context.
   * @param pOther the other context
   */
  public void mergeInto(XclContext pOther) {
    pOther.mElements.putAll(mElements);
    pOther.mActions.addAll(mActions);
    pOther.mPending.addAll(mPending);
  }
}
