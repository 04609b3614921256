package atg.repository.tojava.runtime;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * Common interface of repository bean objects.
 */
public interface RJObject 
{

  /**
   * Class Version: Keeps track of the exact version of this file.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/repository/tojava/runtime/RJObject.java#3 $$Change: 1174377 $";


  //---------------------------------------
  /**
   * Synchronizes the in-memory instance of this repository object
   * EJB with its back-end instance.
   */
  public void writeInstance() throws EJBException;

  //---------------------------------------
  /**
   * Prepares the instance so that it can be written
   * at a later time.
   */
  public void prepareInstanceForWrite () throws EJBException;

  //-------------------------------------
  /**
   * Removes this object from the database.
   */
  public void remove () throws RemoveException;

  //-------------------------------------
  /**
   * Convenience method to obtain a local home of this bean
   */
  public EJBLocalHome getEJBLocalHome ();

  /**
   * Local equivalent of isIdentical
   */
  public boolean isIdentical (EJBLocalObject pObject);

  /**
   * Returns the name of the item descriptor for this EJB
   */
  public String _getItemDescriptorName ();

  /**
   * Returns the class of the object interface the EJB represents
   */
  public Class _getObjectInterfaceClass ();
}
