package atg.repository.tojava.runtime;

import atg.repository.RepositoryItem;

import javax.ejb.EJBException;

/**
 * The <code>RepositoryItemWrapper</code> is an interface which defines methods
 * RepositoryItem Java-to-Repository wrappers are supposed to have on
 * top of a regular bean's interface.
 * <p>
 * In particular, this interface gives its implementors a way to access the
 * repository item it's a wrapper of and provides a way to access their
 * properties polymorphically.
 */

public interface RepositoryItemWrapper {

  /**
   * Class Version: Keeps track of the exact version of this file.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/repository/tojava/runtime/RepositoryItemWrapper.java#3 $$Change: 1174377 $";

  /** 
   * Being a wrapper, this object must have a RepositoryItem to wrap.
   * The underlying item is returned by calling this method.
   */
  public RepositoryItem _getRepositoryItem ();

  /**
   * This method gets a property by its name,
   * which means that just like getX() for property x of an item,
   * this method has become one to access the underlying RepositoryItem's
   * property pName in a polymorphic way.
   */
  public Object getPropertyValue (String pName);

  /**
   * Again, just like setX() sets the property x of an item,
   * this method has become one to set the underlying RepositoryItem's
   * property pName in a polymorphic way.
   */
  public void setPropertyValue (String pName, Object arg) throws EJBException;

}
