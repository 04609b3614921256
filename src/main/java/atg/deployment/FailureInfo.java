package atg.deployment;

import atg.adapter.gsa.GSARepository;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RemovedItemException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;

import java.util.ArrayList;
import java.util.Date;

//--------------------------------------------------------------------------------------------------
/**
 * Utility class to save failure repository items out to the
 * deployment repository, or to get failures out of the repository by id.
 */
//--------------------------------------------------------------------------------------------------
public class FailureInfo
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/FailureInfo.java#4 $$Change: 1179550 $";

  private static ApplicationLogging   mLogger =
    ClassLoggingFactory.getFactory().getLoggerForClass(FailureInfo.class);


  //-------------------------------------
  /**
   * Gets the nucleus logger
   */
  //-------------------------------------
  private ApplicationLogging getLogger()
  {
    return FailureInfo.mLogger;
  }

  //----------------------------------------
  /**
   * Persists a failure to the deployment repository.
   * @param pFailure the failure
   * @param pDeployment the deployment the failure belongs to
   */
  //----------------------------------------
  public void addFailure(DeploymentFailure pFailure, Deployment pDeployment)
  {
    try
    {
      // Repository and transaction errors are logged and not rethrown. A failure that cannot be
      // saved is lost, and the array overload goes on to the next one.
      persistDeploymentFailure(pFailure, pDeployment);
    }
    catch (RepositoryException e)
    {
      if (this.getLogger().isLoggingError())
      {
        this.getLogger().logError("DeploymentFailure could not be saved", e);
      }
    }
    catch (TransactionDemarcationException e)
    {
      if (this.getLogger().isLoggingError())
      {
        this.getLogger().logError("DeploymentFailure could not be saved", e);
      }
    }
  }

  /**
   * gets all failure items for a particular deployment id.
   * @param pId the deployment id to grab failure items for
   * @return the array of failures
   * @throws DistributedDeploymentException
   */
  public DeploymentFailure[] getFailures(String pId) throws DistributedDeploymentException
  {
    try
    {
      // The deployment property of failureInfo items is matched against the id passed as parameter
      // ?0.
      RqlStatement statement = RqlStatement.parseRqlStatement("deployment = ?0", true);
      String[] args = new String[]{pId};
      RepositoryItem[] items = statement.executeQuery(mDeploymentRepository.getView("failureInfo"), args);
      return failureItemsToObjects(items);
    }
    catch (RepositoryException e)
    {
      throw new DistributedDeploymentException(e);
    }
  }

  /**
   * Turns all the repository failure items into real objects that are more useful for the client
   * @param pFailure the failures item array
   * @return the array of failure objects
   */
  private DeploymentFailure[] failureItemsToObjects(RepositoryItem[] pFailure)
  {
    // A null query result gives null, not an empty array, so callers of getFailures must check for
    // null.
    if (null == pFailure)
    {
      return null;
    }

    ArrayList  allItems = new ArrayList();

    for (int i = 0; i < pFailure.length; i++)
    {
      DeploymentFailure df = failureItemToObject(pFailure[i]);

      // Items whose conversion hit a RemovedItemException come back as null and are dropped, so
      // the result can be shorter than the query result.
      if (df != null)
      {
        allItems.add(df);
      }
    }

    return (DeploymentFailure[]) allItems.toArray(new DeploymentFailure[0]);
  }

  /**
   * Turns a repository failure item into a real objects that is more useful for the client
   * @param pItem the repository item
   * @return the failure object
   */
  private DeploymentFailure failureItemToObject(RepositoryItem pItem)
  {
    DeploymentFailure df = null;
    try
    {
      String severity = (String) pItem.getPropertyValue("severity");
      String message = (String) pItem.getPropertyValue("message");
      Date time = (Date) pItem.getPropertyValue("time");
      String errorCode = (String) pItem.getPropertyValue("errorCode");
      RepositoryItem marker = (RepositoryItem) pItem.getPropertyValue("marker");
      String cause = (String) pItem.getPropertyValue("cause");

      // The exception argument is null. The stored stack trace text is restored from the cause
      // property instead.
      df = new DeploymentFailure(DeploymentFailure.fromString(severity), marker, message, null, time, errorCode);
      df.setStackTrace(cause);
    }
    catch (RemovedItemException e)
    {
      if (this.getLogger().isLoggingError())
      {
        this.getLogger().logError("DeploymentFailure object creation failed", e);
      }
    }

    return df;
  }

  /**
   * Persists an array of failures to the deployment repository.
   * @param pFailures all of the failures that have occurred.
   */
  public void addFailure(DeploymentFailure[] pFailures, Deployment pDeployment)
  {
    // A null array is ignored. Each element is saved in its own transaction, so earlier ones stay
    // saved if a later one fails.
    if (null == pFailures)
    {
      return;
    }

    for (int i = 0; i < pFailures.length; i++)
    {
      addFailure(pFailures[i], pDeployment);
    }
  }

  //-----------------------------------------
  /**
   * persists a deployment failure (repository item)
   * @param pFailure the failure to persist
   * @param pDeployment the deployment of the failure
   * @throws RepositoryException
   * @throws TransactionDemarcationException
   */
    public void persistDeploymentFailure(DeploymentFailure pFailure, Deployment pDeployment)
      throws RepositoryException, TransactionDemarcationException
    {
    TransactionDemarcation td = new TransactionDemarcation();
    // The flag starts true so that any exception before addItem completes makes td.end roll the
    // transaction back.
    boolean rollback = true;
    try
    {
      // The deployment repository must be a GSARepository, or this cast throws before a
      // transaction is begun.
      td.begin(((GSARepository)mDeploymentRepository).getTransactionManager());

      MutableRepositoryItem mr = ((MutableRepository) mDeploymentRepository).createItem("failureInfo");
      mr.setPropertyValue("severity", pFailure.mSeverity.toString());
      mr.setPropertyValue("message", pFailure.mMessage);
      mr.setPropertyValue("time", pFailure.mFailureTime);
      mr.setPropertyValue("errorCode", pFailure.mErrorCode);
      mr.setPropertyValue("marker", pFailure.mSubject);
      // The failure is linked to the deployment item, which is what getFailures later queries by
      // id.
      mr.setPropertyValue("deployment", pDeployment.getDeploymentItem());
      mr.setPropertyValue("cause", pFailure.getStackTrace());

      ((MutableRepository) mDeploymentRepository).addItem(mr);
      // This is cleared only after addItem returns, so only a fully added item is committed.
      rollback = false;
    }
    finally
    {
      // This always ends the demarcation, committing when rollback is false and rolling back
      // otherwise.
      td.end(rollback);
    }
  }

  // ========================================
  // property: DeploymentRepository

  public Repository mDeploymentRepository = null;

  /**
   * Gets property DeploymentRepository
   **/
  public Repository getDeploymentRepository()
  {
    return mDeploymentRepository;
  }

  public void setDeploymentRepository(Repository pDeploymentRepository)
  {
    mDeploymentRepository = pDeploymentRepository;
  }

} // end of class
