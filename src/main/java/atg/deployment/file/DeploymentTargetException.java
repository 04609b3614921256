package atg.deployment.file;

/**
 * Thrown by a DeploymentReceiverActor when the deployment target refuses
 * the deployment information or cannot open a transfer.
 */
public class DeploymentTargetException
  extends Exception
{
  public DeploymentTargetException(String pMessage)
  {
    super(pMessage);
  }

  public DeploymentTargetException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }
}
