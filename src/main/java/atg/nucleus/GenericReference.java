package atg.nucleus;

/**
 * A component that stands for another one: resolving the name of a
 * GenericReference gives the component it refers to, the one at its
 * componentPath (subclasses may choose another path for each call).
 */
public class GenericReference extends GenericService {

  /** The name of the component referred to */
  String mComponentPath;

  /** @param pComponentPath the name of the component referred to */
  public void setComponentPath(String pComponentPath) {
    mComponentPath = pComponentPath;
  }

  /** @return the name of the component referred to */
  public String getComponentPath() {
    return mComponentPath;
  }

  /**
   * Checks the configuration on start.
   */
  @Override
  public void doStartService() throws ServiceException {
    checkComponentPath();
  }

  /**
   * Fails the start if no componentPath is set.
   * @exception ServiceException if componentPath is not set
   */
  protected void checkComponentPath() throws ServiceException {
    if (mComponentPath == null) throw new ServiceException("componentPath is not set in " + getAbsoluteName());
  }

  /** @return true if the reference can be resolved now: its componentPath is set */
  protected boolean canResolveName() {
    return mComponentPath != null;
  }

  /** @return the component referred to, or null */
  protected Object resolveName() {
    return resolveComponent(mComponentPath);
  }

  /**
   * Resolves a component name, relative to this reference's context.
   * @param pPath the name
   * @return the component, or null
   */
  protected Object resolveComponent(String pPath) {
    if (pPath == null) return null;
    Object component = resolveName(pPath);
    return component == this ? null : component;
  }

  /** @return the component referred to, or null if it cannot be resolved */
  public Object getReferencedComponent() {
    return canResolveName() ? resolveName() : null;
  }
}
