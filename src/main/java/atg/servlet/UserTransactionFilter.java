package atg.servlet;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionUtil;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.naming.NamingException;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * This filter ensures that the nested filters and servlets in the
 * rest of the filter chain are executed in a UserTransaction.  If there
 * is no UserTransaction in progress a new UserTransaction will be started
 * before the rest of the filter chain is executed and committed after the
 * rest of filter chain has been executed.  If there is a UserTransaction
 * already in progress then the rest of the filter chain is executed under
 * that UserTransaction.
 *
 * This filter can only be used from within Dynamo.
 *
 * The property userTransactionName specifies the name of a bean property that should
 * contain a UserTransaction.  By default this property is null and is set to the
 * standard place in the jndi that conatins a user transaction.
 *
 *
 * @beaninfo
 *   description: This filter ensures that the nested filters and servlets in the
 *                rest of the filter chain are executed in a UserTransaction.
 */
public
class UserTransactionFilter
  extends GenericFilterService
{
  //-----------------------------------
  /** Class version string. */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/UserTransactionFilter.java#4 $" +
    "$Change: 1179550 $";

  //-------------------------------------
  // Static
  //-------------------------------------

  //----------------------------------------
  /**
   * The filter's resource bundle name
   */
  static final String sResourceBundleName =
    "atg.servlet.ServletResources";

  //----------------------------------------
  /**
   * The filter's resource bundle
   */
  static final ResourceBundle sResourceBundle =
    ResourceUtils.getBundle(sResourceBundleName);

  //-------------------------------------
  // Properties
  //-------------------------------------

  //----------------------------------------
  /**
   * Holds value of property userTransactionName
   */
  String mUserTransactionName = null;

  //----------------------------------------
  /**
   * Get the name of a property that should contain a UserTransaction.
   */
  public String getUserTransactionName() { return mUserTransactionName; }

  //----------------------------------------
  /**
   * Set the name of a property that should contain a UserTransaction.
   * If this property is null the default place in jndi from which a
   * user transaction can be obtained is used.
   */
  public void setUserTransactionName(String pUserTransactionName)
  {
    mUserTransactionName = pUserTransactionName;
  }


  //-------------------------------------
  // Member functions
  //-------------------------------------

  /**
   * Invoked to start the filter.  This implementation does nothing.
   */
  public void startService(FilterConfig pConfig) throws ServletException
  {
  } // startService()


  //----------------------------------------
  /**
   * Runs the rest of the filter chain inside a UserTransaction.
   */
  public void handleDoFilter(ServletRequest pReq,
			     ServletResponse pRes,
			     FilterChain pFilterChain)
    throws IOException, ServletException
  {
    try {
      boolean startedTransaction = false;

      String userTransactionName = getUserTransactionName(); 
      UserTransaction ut = null;

      // A non-empty userTransactionName is resolved through lookup, which can throw
      // NamingException. Null or empty falls back to ServletUtil.getUserTransaction.
      if(!StringUtils.isEmpty(userTransactionName)){
        ut = (UserTransaction) lookup(getUserTransactionName());
      }else{
        ut = ServletUtil.getUserTransaction();
      }

      try {
        int beginStatus = ut.getStatus();
        if (isLoggingDebug())
          logDebug("begin transaction: status = " + beginStatus);
        // A transaction is begun only when none is active. Otherwise the chain runs in the
        // existing transaction, and this filter neither commits nor rolls it back.
        if (beginStatus == Status.STATUS_NO_TRANSACTION) {
          ut.begin();
          // This flag is the only thing that lets the finally block end the transaction, so a
          // transaction begun outside this filter is never ended here.
          startedTransaction = true;
        }

        // Exceptions from the chain propagate to the caller after the finally block has ended any
        // transaction this filter began.
        pFilterChain.doFilter(pReq, pRes);
      } catch (NotSupportedException nse) {
        if (isLoggingError())
          logError(nse);
        throw new ServletException(nse);
      } catch (SystemException se) {
        if (isLoggingError())
          logError(se);
        throw new ServletException(se);
      } finally {
        try {
          // The status is read again because the chain may have committed or rolled back the
          // transaction, or marked it for rollback.
          int endStatus = ut.getStatus();
          if (isLoggingDebug())
            logDebug("end transaction: status = " + endStatus);
          if (endStatus == Status.STATUS_NO_TRANSACTION &&
              isLoggingWarning()) {
            logWarning("end transaction: status = STATUS_NO_TRANSACTION");
          }

          // The transaction is committed only if this filter began it, it is still active and it
          // is not in a rollback status. If it is in a rollback status it is rolled back instead.
          if ((endStatus != Status.STATUS_NO_TRANSACTION) &&
              !TransactionUtil.isRollbackStatus(endStatus) &&
              startedTransaction) {
            ut.commit();
          } else if ((endStatus != Status.STATUS_NO_TRANSACTION) &&
                     TransactionUtil.isRollbackStatus(endStatus) &&
                     startedTransaction) {
            ut.rollback();
          }
        } catch (RollbackException rbe) {
          if (isLoggingError())
            logError(rbe);
          throw new ServletException(rbe);
        } catch (HeuristicMixedException hme) {
          if (isLoggingError())
            logError(hme);
        } catch (HeuristicRollbackException hre) {
          if (isLoggingError())
            logError(hre);
          throw new ServletException(hre);
        } catch (SecurityException se) {
          if (isLoggingError())
            logError(se);
        } catch (IllegalStateException ise) {
          if (isLoggingError())
            logError(ise);
        } catch (SystemException se) {
          if (isLoggingError())
            logError(se);
        }
      }
    } catch (NamingException ne) {
      if (isLoggingError())
        logError(ne);
      throw new ServletException(ne);
    }
  } // handleDoFilter
}
