package atg.deployment.file;

/**
 * An error reported by the deployment target for one command, with one of
 * the ERROR_LEVEL_ constants of DeploymentConstants.
 */
public class FileDeploymentError
  implements DeploymentConstants
{
  int mLevel;
  String mMessage;

  public FileDeploymentError(int pLevel, String pMessage)
  {
    mLevel = pLevel;
    mMessage = pMessage;
  }

  public int getLevel()
  {
    return mLevel;
  }

  public String getMessage()
  {
    return mMessage;
  }

  /** True for command, connection and deployment errors. */
  public boolean isError()
  {
    return mLevel >= ERROR_LEVEL_COMMAND_ERROR;
  }

  public String toString()
  {
    return "FileDeploymentError[level=" + mLevel + ",message=" + mMessage + "]";
  }
}
