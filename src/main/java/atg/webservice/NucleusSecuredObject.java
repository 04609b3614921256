package atg.webservice;

/**
 * A Nucleus component as the object a security policy is asked about, with the context of
 * the call being made on it.
 */
public class NucleusSecuredObject
{
  String mComponentName;
  Object mSecurityContext;

  /**
   * @param pComponentName the Nucleus name of the component
   * @param pSecurityContext the context of the call (a MethodSecurityContext for a method call)
   */
  public NucleusSecuredObject(String pComponentName, Object pSecurityContext) {
    mComponentName = pComponentName;
    mSecurityContext = pSecurityContext;
  }

  /** Returns the Nucleus name of the component */
  public String getComponentName() {
    return mComponentName;
  }

  /** Returns the context of the call */
  public Object getSecurityContext() {
    return mSecurityContext;
  }
}
