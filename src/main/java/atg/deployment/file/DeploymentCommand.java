package atg.deployment.file;

/**
 *  A marker interface implemented by all supported deployment commands,
 * such as ComponentCommand.
 */
public interface DeploymentCommand
{
  /**
   * Has no methods; commands are told apart by their concrete type, such as ComponentCommand.
   */
  public final static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/file/DeploymentCommand.java#3 $$Change: 1174377 $";

  // No methods.
};
