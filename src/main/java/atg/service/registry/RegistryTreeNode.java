/*
 * Puts a RegistryTreeObject into a Swing tree node as its user object and forwards descriptor,
 * security, ordering, children-allowed and label queries to it. Most methods cast the user object
 * back, so it must be a non-null RegistryTreeObject before they are called. The populated flag
 * starts false and changes only when callers set it.
 */
package atg.service.registry;

import atg.security.AccessRight;

import javax.swing.tree.DefaultMutableTreeNode;

public class RegistryTreeNode extends DefaultMutableTreeNode
  implements Comparable
{
  // ---------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/RegistryTreeNode.java#3 $$Change: 1174377 $";

  static final long serialVersionUID = -6555752025066059045L;

  // instance variables
  boolean mPopulated = false;

  /**
   * Leaves the user object null; call setRegistryTreeObject before using any of the delegating
   * methods.
   */
  public RegistryTreeNode()
  {
    this(null);
  }

  public RegistryTreeNode(RegistryTreeObject object)
  {
    super(object);
  }

  public RegistryTreeObject getRegistryTreeObject()
  {
    return (RegistryTreeObject) getUserObject();
  }

  public void setRegistryTreeObject (RegistryTreeObject registryTreeObject)
  {
    setUserObject(registryTreeObject);
  }

  public Descriptor getDescriptor() 
  {
    RegistryTreeObject object = (RegistryTreeObject) getUserObject();
    return object.getDescriptor();
  }

  public boolean isPopulated() 
  {
    return mPopulated;
  }

  public void setPopulated(boolean pPopulated)
  {
    mPopulated = pPopulated;
  }

  public boolean isSecured()
  {
    return getRegistryTreeObject().isSecured();
  }

  public boolean isOwnerSupported()
  {
    return getRegistryTreeObject().isOwnerSupported();
  }

  public boolean isACLSupported()
  {
    return getRegistryTreeObject().isACLSupported();
  }

  public boolean doesAccessRightApply(AccessRight pRight)
  {
    return getRegistryTreeObject().doesAccessRightApply(pRight);
  }

  public boolean doesAccessRightApply(String pName)
  {
    return getRegistryTreeObject().doesAccessRightApply(pName);
  }

  public boolean hasAccess(AccessRight pRight)
  {
    return getRegistryTreeObject().hasAccess(pRight);
  }

  public boolean hasAccess(String pName)
  {
    return getRegistryTreeObject().hasAccess(pName);
  }
  
  /**
   * Compares the wrapped objects, so directories come first and names compare ignoring case; the
   * argument must be another RegistryTreeNode.
   */
  public int compareTo(Object compareObject)
  {
    RegistryTreeObject object = (RegistryTreeObject) getUserObject();
    return object.compareTo(((RegistryTreeNode)compareObject).getUserObject());
  }
  
  /**
   * Overrides the stored flag of DefaultMutableTreeNode, so only directory objects allow children.
   */
  public boolean getAllowsChildren()
  {
    RegistryTreeObject object = (RegistryTreeObject) getUserObject();
    return object.getAllowsChildren();
  }
  
  /**
   * Gives the name that a JTree's default renderer shows, since that renderer labels nodes with
   * toString.
   */
  public String toString() {
    return getRegistryTreeObject().toString();
  }

}
