package atg.deployment.file;

/**
 * The outcome of a file operation on the deployment target: whether the
 * target wants the file's content sent, and the error, if any.
 */
public class FileOperationReturn
{
  boolean mTransferNeeded;
  FileDeploymentError mError;

  public FileOperationReturn(boolean pTransferNeeded, FileDeploymentError pError)
  {
    mTransferNeeded = pTransferNeeded;
    mError = pError;
  }

  public boolean isTransferNeeded()
  {
    return mTransferNeeded;
  }

  public FileDeploymentError getError()
  {
    return mError;
  }
}
