package atg.security;

/**
 * Keeps the {@link User} on whose behalf the current thread runs. Security checks that are
 * given no user ask this class for it.
 */
public class ThreadSecurityManager {

  private static final ThreadLocal<User> sThreadUser = new ThreadLocal<>();

  /** Returns the user bound to the current thread, or null. */
  public static User currentUser() {
    return sThreadUser.get();
  }

  /**
   * Binds a user to the current thread and returns the one bound before. A null user unbinds.
   */
  public static User setThreadUser(User pUser) {
    User previous = sThreadUser.get();
    if (pUser == null) sThreadUser.remove();
    else sThreadUser.set(pUser);
    return previous;
  }

  /** Unbinds the user of the current thread. */
  public static void clearThreadUser() {
    sThreadUser.remove();
  }
}
