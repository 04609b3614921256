/*
 * As interface fields these constants are implicitly public, static and final, so implementing
 * classes can use them unqualified.
 */
package atg.deployment.file;

/******************************************************************
 *
 * Constants shared between the deployment client and agent.
 *
 * 
 */
public interface DeploymentConstants
{
  public final static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/file/DeploymentConstants.java#4 $$Change: 1179550 $";

  //---------------------------------------
  //
  // Constants: Specific types of deployment operations.
  //
  //---------------------------------------
  int DEPLOYMENT_FILE_OP_ADD = 100;
  /**
   * Each operation code is the previous one plus 100, giving ADD 100, UPDATE 200, DELETE 300 and
   * CHECKSUM 400.
   */
  int DEPLOYMENT_FILE_OP_UPDATE = DEPLOYMENT_FILE_OP_ADD + 100;
  int DEPLOYMENT_FILE_OP_DELETE = DEPLOYMENT_FILE_OP_UPDATE + 100;
  int DEPLOYMENT_FILE_OP_CHECKSUM = DEPLOYMENT_FILE_OP_DELETE + 100;

  //---------------------------------------
  //
  // Constants: Error levels
  //
  //---------------------------------------
  int ERROR_LEVEL_INFO = 1;
  int ERROR_LEVEL_DEBUG = 2;
  int ERROR_LEVEL_WARNING = 3;
  int ERROR_LEVEL_COMMAND_ERROR = 4;
  int ERROR_LEVEL_CONNECTION_ERROR = 5;
  /**
   * Deployment errors share code 5 with connection errors, so comparing the numbers cannot tell
   * the two apart; otherwise the levels rise from 1 to 5.
   */
  int ERROR_LEVEL_DEPLOYMENT_ERROR = ERROR_LEVEL_CONNECTION_ERROR;

  //---------------------------------------
  //
  // Constants: Component operations.
  //
  //---------------------------------------
  String COMPONENT_OP_START_DEPLOYMENT = "startDeployment";
  String COMPONENT_OP_CHECK_SWITCHABLE_VFS = "checkSwitchableVFS";
  String COMPONENT_OP_DELETE_ALL_IN_VFS = "deleteAllInVFS";
  String COMPONENT_OP_DELETE_UNTOUCHED_IN_VFS = "deleteUntouchedInVFS";
  String COMPONENT_OP_COPY_LIVE_TO_STAGING = "copyLiveToStaging";
  String COMPONENT_OP_CLEANUP_COMPONENT = "cleanupComponent";
  String COMPONENT_OP_CLEANUP_DEPLOYMENT = "cleanupDeployment";
  /**
   * These three strings match the prepareSwitch, revertPrepareSwitch and performSwitch method
   * names of Switchable.
   */
  String COMPONENT_OP_PREPARE_SWITCH = "prepareSwitch";
  String COMPONENT_OP_REVERT_PREPARE_SWITCH = "revertPrepareSwitch";
  String COMPONENT_OP_PERFORM_SWITCH = "performSwitch";
  String COMPONENT_OP_UPDATE_LISTENERS = "updateListeners";
  
}
