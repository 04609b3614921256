package atg.security.proxy;

import atg.rmi.context.ContextualProxy;
import atg.rmi.context.DefaultSkeletonHandler;
import atg.security.ThreadSecurityManager;
import atg.security.User;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * Makes a remote proxy for a server object so that each call a client makes through it runs
 * as the user of the session that created it: on the server, the user that was bound to the
 * creating thread is bound to the thread of each call, and the thread's own user is put back
 * afterwards.
 */
public class UserSessionProxy extends DefaultSkeletonHandler {

  private final User mUser;

  private UserSessionProxy(User pUser) {
    mUser = pUser;
  }

  /**
   * Returns a proxy implementing the remote interfaces of the target, whose calls reach the
   * target (through its exported skeleton) as the current thread's user.
   */
  public static Object createProxy(Object pTarget) throws RemoteException {
    return ContextualProxy.createProxy(pTarget, null, new UserSessionProxy(ThreadSecurityManager.currentUser()));
  }

  /** Runs the call as the session's user. */
  @Override
  public Object invoke(Object pTargetInstance, Method pMethod, Object[] pArgs, Object pCallingContext) throws Throwable {
    User previous = ThreadSecurityManager.setThreadUser(mUser);
    try {
      return super.invoke(pTargetInstance, pMethod, pArgs, pCallingContext);
    }
    finally {
      ThreadSecurityManager.setThreadUser(previous);
    }
  }
}
