package atg.adapter.secure;

/**
 * The utility methods in the SecuredVersionRepositoryUtils provide
 * support methods for repositories that are secured and
 * that can also function as a wrapper for a versioned repository.
 * <P>  
 *  They keep a per-thread flag that tells whether security checks
 *  are enabled when accessing the versioned repository.
 *  <P>
 */

public class SecuredVersionRepositoryUtils {
  //-------------------------------------
  // Class Constants
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/secure/SecuredVersionRepositoryUtils.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

  //-------------------------------------
  /**
   * The name of the property that is used to enable the security
   * of the secured repository when accessing the versioned repository.  
   **/
  public static final String CHECK_SECURE_VERSION_REPOSITORY_ACCESS =
      "checkSecureVersionRepositoryAccess";

  //-------------------------------------
  // member variables
  //-------------------------------------

  private static ThreadLocal mThreadSecurityCheck = new ThreadLocal() {
      public static final String CLASS_VERSION =
          "$Id: //product/DAS/version/11.2/Java/atg/adapter/secure/SecuredVersionRepositoryUtils.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

      @Override
      protected Object initialValue() {
        // Every thread starts with checks disabled.
        return Boolean.FALSE;
      }
    };
    
  //-------------------------------------
  /**
   * Returns whether security checks are enabled for the current thread
   * when accessing the versioned repository.
   */
  public static boolean checkSecuredVersionRepositorySecurity() {
    // Identity comparison is enough because this class only ever stores the Boolean.TRUE and
    // Boolean.FALSE constants.
    return mThreadSecurityCheck.get() == Boolean.TRUE;
  }
     
  //-------------------------------------
  /**
   * Enables security when calling the versioned repository
   */  
  public static void enableSecuredVersionRepositorySecurityCheck() {
    // The flag stays on for every later call on this thread, including a pooled thread reused for
    // other work, until disable is called.
    mThreadSecurityCheck.set(Boolean.TRUE);
  }  
  
  //-------------------------------------
  /**
   * Disables security when calling the versioned repository
   */  
  public static void disableSecuredVersionRepositorySecurityCheck() {
    mThreadSecurityCheck.set(Boolean.FALSE);
  }
}
