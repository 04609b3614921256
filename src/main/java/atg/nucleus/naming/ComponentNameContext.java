package atg.nucleus.naming;

import atg.naming.NameContext;

/**
 * A NameContext that looks up its elements by ComponentName as well.
 */
public interface ComponentNameContext extends NameContext {

  /**
   * Returns the element bound under the name.
   * @param pName the name of the element
   * @return the element, or null
   */
  public Object getElement(ComponentName pName);
}
