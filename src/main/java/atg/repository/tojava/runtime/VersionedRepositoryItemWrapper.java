package atg.repository.tojava.runtime;

/**
 * This adds no methods to RepositoryItemWrapper, only a distinct type.
 */
public interface VersionedRepositoryItemWrapper extends RepositoryItemWrapper
{
   /**
    * Class Version: Keeps track of the exact version of this file.
    */
   public static String CLASS_VERSION =
       "$Id: //product/DAS/version/11.2/Java/atg/repository/tojava/runtime/VersionedRepositoryItemWrapper.java#3 $$Change: 1174377 $";
   

}
