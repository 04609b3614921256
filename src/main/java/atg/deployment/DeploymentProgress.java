package atg.deployment;

import atg.adapter.gsa.GSAItem;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryItem;

//------------------------------------------------------------------------------
/**
 * This class represents information about the current status of a deployment.
 **/
//------------------------------------------------------------------------------
public class DeploymentProgress
{
  //----------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/DeploymentProgress.java#3 $$Change: 1174377 $";

    /**
     * mMessage of type String. Provide a description of the progress.
     */
    private String mMessage = null;

    /**
     * gets mMessage (String) property.
     */
    public String getMessage()  {
        return (mMessage);
    }

    /**
     * sets mMessage (String) property.
     */
    public void setMessage(String pMessage)     {
        mMessage = pMessage;
    }

    /**
     * mWorkCompleted of type long. Indicates the amount of the deployment work that has completed.
     */
    private long mWorkCompleted = 0;

    /**
     * gets mWorkCompleted (long) property.
     */
    public long getWorkCompleted()   {
        return (mWorkCompleted);
    }

    /**
     * sets mWorkCompleted (long) property.
     */
    public void setWorkCompleted(long pWorkCompleted)     {
        mWorkCompleted = pWorkCompleted;
    }

    /**
     * mTotalWork of type long. The total work for this deployment.
     */
    private long mTotalWork = 0;

    /**
     * gets mTotalWork (long) property.
     */
    public long getTotalWork()   {
        return (mTotalWork);
    }

  /**
   * sets mTotalWork (long) property.
   */
    public void setTotalWork(long pTotalWork)     {
        mTotalWork = pTotalWork;
    }

   /**
   * Initializes new DeploymentProgress.
   **/
    public DeploymentProgress(RepositoryItem pDeploymentProgressItem,
                              String pMessage) {
        // The item must be a GSAItem. A null item yields 0 of 1 work done, a removed item yields 1
        // of 1, which is complete, and otherwise both counts are read from the item.
        if (pDeploymentProgressItem == null
            || ((GSAItem)pDeploymentProgressItem).isRemoved() != false ) {
            if (pDeploymentProgressItem != null
                && ((GSAItem)pDeploymentProgressItem).isRemoved() == true ) {
                    markAsComplete();
            }
            else {
                setTotalWork(1);
            }
        }
        else {
            try {
                // Both properties must be non-null Longs, or unboxing throws NullPointerException
                // or the cast fails.
                Long workCompleted =
                    (Long)pDeploymentProgressItem.getPropertyValue("workCompleted");
                setWorkCompleted(workCompleted.longValue());

                Long totalWork = (Long)pDeploymentProgressItem.getPropertyValue("totalWork");
                setTotalWork(totalWork.longValue());
            }
            catch (RemovedItemException removedItemException) {
                    // An item removed after the check above is treated the same as one already
                    // removed.
                    markAsComplete();
            }
        }

        // Set on every path, including null and removed items.
        setMessage(pMessage);
    }

    /**
     * 1 of 1 reads as finished, whatever the real totals were.
     */
    private void markAsComplete() {
        setWorkCompleted(1);
        setTotalWork(1);
    }

}
