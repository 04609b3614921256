package atg.repository.tojava.runtime;

import javax.ejb.EJBLocalHome;

/**
 * This adds to RJObject a way to reach the local home of this object's repository bean.
 */
public interface RJBeanObject extends RJObject 
{
  /**
   * Class Version: Keeps track of the exact version of this file.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/repository/tojava/runtime/RJBeanObject.java#3 $$Change: 1174377 $";


  /**
   * Returns a local home for this object's repository bean.
   */
  public EJBLocalHome _getRepositoryHome ();
}
