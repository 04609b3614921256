package atg.droplet;

import java.io.Serializable;

/**
 * Describes a parameter of a droplet (for its BeanInfo): its name, what it is for, the class
 * of its value, whether it may be left out, whether it is local to the droplet (such as an
 * open parameter), and for an open parameter the parameters set while it renders.
 */
public class ParamDescriptor implements Serializable
{
  private static final long serialVersionUID = 1L;

  String mName;
  String mDescription;
  Class mParamClass;
  boolean mOptional;
  boolean mLocal;
  ParamDescriptor[] mSubParams;

  /** Creates an empty descriptor */
  public ParamDescriptor() {
  }

  /** Creates a descriptor */
  public ParamDescriptor(String pName, String pDescription, Class pParamClass,
                         boolean pOptional, boolean pLocal) {
    this(pName, pDescription, pParamClass, pOptional, pLocal, null);
  }

  /** Creates a descriptor of an open parameter with the parameters set while it renders */
  public ParamDescriptor(String pName, String pDescription, Class pParamClass,
                         boolean pOptional, boolean pLocal, ParamDescriptor[] pSubParams) {
    mName = pName;
    mDescription = pDescription;
    mParamClass = pParamClass;
    mOptional = pOptional;
    mLocal = pLocal;
    mSubParams = pSubParams;
  }

  /** Returns the parameter's name */
  public String getName() { return mName; }
  /** Returns what the parameter is for */
  public String getDescription() { return mDescription; }
  /** Returns the class of the parameter's value */
  public Class getParamClass() { return mParamClass; }
  /** Returns whether the parameter may be left out */
  public boolean isOptional() { return mOptional; }
  /** Returns whether the parameter is local to the droplet */
  public boolean isLocal() { return mLocal; }
  /** Returns the parameters set while this open parameter renders, or null */
  public ParamDescriptor[] getSubParams() { return mSubParams; }

  @Override
  public String toString() {
    return "ParamDescriptor[" + mName + "]";
  }
}
