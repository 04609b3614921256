/*
 * Mutable bean holding the two values a ComponentCommand exposes, the operation name and the
 * component path. They are set through either the two-argument constructor or the setters, and
 * both start as null with the no-argument constructor.
 */
package atg.deployment.file;

/**
 *  Simple bean implementation of the ComponentCommand interface.
 */
public class ComponentCommandImpl
  implements ComponentCommand
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/file/ComponentCommandImpl.java#3 $$Change: 1174377 $";
  
  //-------------------------------
  /**
   *  Class constructor.
   */
  public ComponentCommandImpl() {
  }

  //---------------------------------------
  /**
   *  Class constructor.
   */
  public ComponentCommandImpl(String pOperation, String pComponentPath)
  {
    // Argument order is operation first, then path, the reverse of the field order below, so
    // swapping them still compiles but stores each value in the other property.
    mOperation = pOperation;
    mComponentPath = pComponentPath;
  }

  //---------------------------------------
  //
  // Property: componentPath
  //
  //---------------------------------------
  String mComponentPath = null;

  public void setComponentPath(String pComponentPath)
  {
    mComponentPath = pComponentPath;
  }

  public String getComponentPath()
  {
    return mComponentPath;
  }

  //---------------------------------------
  //
  // Property: operation
  //
  //---------------------------------------
  String mOperation = null;

  public void setOperation(String pOperation)
  {
    mOperation = pOperation;
  }

  public String getOperation()
  {
    return mOperation;
  }

  /**
   * Null fields print as "null"; for example, operation "performSwitch" with path "/a/B" gives
   * ComponentCommandImpl[operation=performSwitch,componentPath=/a/B].
   */
  public String toString(){
    return "ComponentCommandImpl[" +
      "operation=" + mOperation +
      ",componentPath=" + mComponentPath +
      "]";
  }
  
}
