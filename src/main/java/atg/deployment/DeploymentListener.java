package atg.deployment;

//------------------------------------------------------------------------------
/**
 * The listener interface for receiving deployment notifications. The class that
 * is interested in processing the deployment event implements this interface.
 */
//------------------------------------------------------------------------------
public interface DeploymentListener
{
  /**
   * Class version string
   */
  String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/DeploymentListener.java#3 $$Change: 1174377 $";

  /**
   * Notifies the DeploymentListener that a deployment has completed
   * successfully.
   */
    void deploymentCompleted(String pMessage);

  /**
   * Notifies the DeploymentListener that a deployment has failed due to an
   * error.
   */
    void deploymentFailed(String pMessage);

  /**
   * Notifies the DeploymentListener that a deployment has been cancelled.
   */
    void deploymentCancelled(String pMessage);

  /**
   * Notifies the DeploymentListener that a deployment has deleted all in-progress data.
   */
    void deleteAllComplete(String pMessage);

}
