package atg.droplet;

/**
 * What is known of the type of a parameter or bean: its class name and, for a dynamic bean,
 * its bean info.
 */
public class ObjectTypeInfo
{
  String mTypeName;
  Object mBeanInfo;

  /** Creates the type info of a class name and bean info (which may be null) */
  public ObjectTypeInfo(String pTypeName, Object pBeanInfo) {
    mTypeName = pTypeName;
    mBeanInfo = pBeanInfo;
  }

  /** Returns the class name of the type */
  public String getTypeName() { return mTypeName; }

  /** Returns the bean info of the type, or null */
  public Object getBeanInfo() { return mBeanInfo; }
}
