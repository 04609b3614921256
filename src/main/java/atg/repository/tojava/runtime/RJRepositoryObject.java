package atg.repository.tojava.runtime;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;

/**
 * RJRepositoryObject is implemented by repository
 * items' EJB classes.
 */

public interface RJRepositoryObject extends RJObject
{
   /**
    * Class Version: Keeps track of the exact version of this file.
    */
   public static String CLASS_VERSION =
       "$Id: //product/DAS/version/11.2/Java/atg/repository/tojava/runtime/RJRepositoryObject.java#3 $$Change: 1174377 $";


   /**
    * Convenience function to return the bean home
    * interface.
    */
   public EJBLocalHome _getBeanHome ();

   /**
    * Convenience function to return the primary key
    * of this item.
    */
   public Object getPrimaryKey ();

   /**
    * Boolean which indicates whether this item was deleted.
    */
   public boolean isRemoved () throws EJBException;
}
