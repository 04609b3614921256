package atg.deployment.file;

/**
 *  An interface implemented by commands to execute Dynamo components
 * during deployment.  The use in this interface is to call a method
 * on a component just as if it has been invoked from the nucleus.
 */
public interface ComponentCommand extends DeploymentCommand
{
  /**
   * An implementation pairs an operation name, such as a COMPONENT_OP_ constant from
   * DeploymentConstants, with a Nucleus component path.
   */
  public final static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/file/ComponentCommand.java#3 $$Change: 1174377 $";

  /**
   * Get the Nucleus path of the deployment component.
   */
  public String getComponentPath();

  /**
   * Get the operation to be applied to the component.
   */
  public String getOperation();
};
