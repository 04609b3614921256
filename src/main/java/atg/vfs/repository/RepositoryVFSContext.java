package atg.vfs.repository;

/**
 * Provide context to the RepositoryVFS items
 * For now it just provides hints on the mutable item-descriptor when
 * creating new items from files.
 *
 * Needs to be set to control the item-descriptor when creating new items.
 * Needs to be reset to allow use of the default item descriptor
 * Here is an example of how to use this object:
 *
 *     try {
 * 	    RepositoryVFSContext.setItemTypeContext( "itemType" );
         ...
 *     } finally {
 * 	    // reset here always
 *         RepositoryVFSContext.reset();
 *     }
 * 
 */
public class RepositoryVFSContext {
   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/repository/RepositoryVFSContext.java#3 $$Change: 1174377 $";

   /**
    * A plain ThreadLocal, so child threads do not see the parent's value. Null or blank means no
    * hint, and the file system's mutable item descriptor is used instead.
    */
   private static ThreadLocal mItemTypeContext = new ThreadLocal() {
       protected Object initialValue() {
           return null;
       }
   };

   private RepositoryVFSContext() {
   }

   public static void setItemTypeContext( String pType ) {
       mItemTypeContext.set( pType );
   }

   public static String getItemTypeContext() {
       return (String)mItemTypeContext.get();
   }

   /**
    * Call this in a finally block: pooled threads otherwise carry the type into unrelated
    * requests.
    */
   public static void reset() {
       mItemTypeContext.set( null );
   }
}
