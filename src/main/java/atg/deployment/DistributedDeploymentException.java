/*
 * Checked exception for deployment errors, built on ContainerException. Its four constructors pass
 * their message and cause straight to the matching superclass constructor. DeploymentReporter and
 * FailureInfo throw it with a message for a missing VFS, or wrap a RepositoryException in it.
 */
package atg.deployment;

import atg.core.exception.ContainerException;

//--------------------------------------------------------------------------------------------------
/**
 * This exception is used for any deployment related problems.
 */
//--------------------------------------------------------------------------------------------------
public class DistributedDeploymentException extends ContainerException
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/DistributedDeploymentException.java#3 $$Change: 1174377 $";

  //----------------------------------------
  public DistributedDeploymentException()
  {
    super();
  }

  //----------------------------------------
  public DistributedDeploymentException(String pStr)
  {
    super(pStr);
  }

  //----------------------------------------
  public DistributedDeploymentException(Throwable pSourceException)
  {
    // Used to wrap a RepositoryException caught while querying markers or failure items, so that
    // callers only have to handle this one type.
    super(pSourceException);
  }

  //----------------------------------------
  public DistributedDeploymentException(String pStr, Throwable pSourceException)
  {
    super(pStr, pSourceException);
  }

} // end of class
