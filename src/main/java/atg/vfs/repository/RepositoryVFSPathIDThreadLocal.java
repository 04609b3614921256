package atg.vfs.repository;

/**
 * Provide a way to force the use of the file-path as ID.  The flag is
 * held per thread, is inherited by child threads and defaults to false.
 * <br>
 *  <code>
 *   RepositoryVFSPathIDThreadLocal.set( Boolean.TRUE );
 *   file.delete();
 *   RepositoryVFSPathIDThreadLocal.set( Boolean.FALSE );
 *  </code>
 * <br>
 * Setting the flag back to false should be done in a finally block.
 */
public class RepositoryVFSPathIDThreadLocal {
   public static String CLASS_VERSION = "$$Id: //product/DAS/version/11.2/Java/atg/vfs/repository/RepositoryVFSPathIDThreadLocal.java#2 $$$$Change: 1180345 $$";

   /**
    * Child threads copy the parent's value when they are created; later changes in either thread
    * are not shared.
    */
   private static ThreadLocal<Boolean> mUsePathForId = new InheritableThreadLocal<Boolean>() {
       protected Boolean initialValue() {
           return Boolean.FALSE;
       }
   };

   /**
    * Get state of threadLocal true when it is flagged, false otherwise
    */
   public static Boolean get() {
       // Returns FALSE until set is called; after set(null) it returns null.
       return mUsePathForId.get();
   }

   /**
    * Set state of threadLocal true when it is flagged, false otherwise
    */
   public static void set( Boolean pUsePathForId ) {
       mUsePathForId.set( pUsePathForId );
   }

   /**
    * Display info about this object
    */
   public String toString() {
       StringBuffer buf = new StringBuffer();
       buf.append( this.getClass().getName() );
       buf.append( '[' );
       // Appends the holder object itself, not the calling thread's flag value.
       buf.append( mUsePathForId );
       buf.append( ']' );
       return buf.toString();
   }
}
