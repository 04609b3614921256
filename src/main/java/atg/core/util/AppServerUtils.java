package atg.core.util;

import java.lang.reflect.Method;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;

/**
 * Checks of how components are wired to the program's services.
 */
public class AppServerUtils
{
  /** Not instantiated. */
  private AppServerUtils() {}

  /**
   * Checks that a data source that takes part in transactions does so with the given
   * transaction manager: if the data source has a transactionManager property that is set, it
   * must be the same manager (or wrap it, or be wrapped by it).
   * @param pTransactionManager the manager a component uses
   * @param pDataSource the data source it uses
   * @throws IllegalStateException if they use different managers
   */
  public static void checkForTransactionManagerMismatch(TransactionManager pTransactionManager,
                                                        DataSource pDataSource) {
    if (pTransactionManager == null || pDataSource == null) return;
    Object dsManager = call(pDataSource, "getTransactionManager");
    if (!(dsManager instanceof TransactionManager)) return;
    if (!related((TransactionManager) dsManager, pTransactionManager))
      throw new IllegalStateException("Transaction manager " + pTransactionManager +
                                      " differs from " + dsManager + " of data source " +
                                      pDataSource);
  }

  static boolean related(TransactionManager pA, TransactionManager pB) {
    for (TransactionManager a = pA; a != null; a = inner(a)) {
      for (TransactionManager b = pB; b != null; b = inner(b)) {
        if (a == b) return true;
      }
    }
    return false;
  }

  static TransactionManager inner(TransactionManager pManager) {
    Object o = call(pManager, "getTransactionManager");
    return o instanceof TransactionManager && o != pManager ? (TransactionManager) o : null;
  }

  static Object call(Object pTarget, String pMethod) {
    try {
      Method m = pTarget.getClass().getMethod(pMethod);
      return m.invoke(pTarget);
    }
    catch (ReflectiveOperationException | RuntimeException exc) {
      return null;
    }
  }
}
