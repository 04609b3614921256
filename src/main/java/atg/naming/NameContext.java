package atg.naming;

import java.util.Enumeration;

/**
 * <p>An interface representing a hierarchical namespace containing any number of entries,
 * each uniquely identified by a string name.  It is similar
 * to <code>javax.naming.Context</code> from J2EE, but without all of the complications
 * of that interface.
 *
 */
public interface NameContext extends NameContextElement {
  /**
   * Each name identifies at most one element within a context. Because a context is itself a
   * NameContextElement, it has its own name and parent context, which lets contexts nest into a
   * hierarchy.
   */
  static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/naming/NameContext.java#3 $$Change: 1174377 $";

  /**
   * Returns the object which is associated with the supplied name.
   *
   * @param pName used to retrieve the object
   * @return Object which is associated with the supplied name
   */
  public Object getElement(String pName);

  /**
   * Adds the supplied Object to this NameNode using the supplied name.
   *
   * @param pName used to uniquely identify the Object in this NameNode
   * @param pElement Object to be bound to the supplied name
   */
  public void putElement(String pName, Object pElement);

  /**
   * Removes object associated with the supplied name.
   *
   *
   * @param pName used to uniquely identify the Object in this NameNode
   */
  public void removeElement(String pName);

  /**
   * <p>Returns true if supplied name is assigned to an object within this NameNode
   *   and false is not.
   *
   * @param pName used to check if bound
   * @return true if supplied name is in use within this NameNode, otherwise
   * false, indicating the pName is unused.
   */
  public boolean isElementBound(String pName);

  /**
   * Retrieve the bound names within the context.
   *
   */
  public Enumeration listElementNames();

  /**
   * Retrieve the bound elements within the context.
   *
   */
  public Enumeration listElements();

}
