package atg.deployment;

//------------------------------------------------------------------------------
/**
 * A class to house deployment const values
 */
//------------------------------------------------------------------------------
public interface DeploymentConstants
{
  //----------------------------------------
  /**
   * Class version string
   */
  String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/DeploymentConstants.java#3 $$Change: 1174377 $";

  /**
   * The version for the deployment system - this is only used
   * as a description
   */
  String DEPLOYMENT_SYSTEM_VERSION = "2.0";

  // Types of deployment
  /**
   * deployment type FULL
   */
  int TYPE_FULL = 1;

  /**
   * deployment type INCREMENTAL
   */
  int TYPE_INCREMENTAL = 2;

  // Modes of deployment
/**
 * deployment mode ONLINE
 */
  int MODE_ONLINE = 10;

  /**
   * deployment mode SWITCH
   */
  int MODE_SWITCH = 11;

  // Jar manifest names
  /**
   * The version attribute for deployment manifest attributes
   */
  String JAR_ATTR_VERSION = "ATG-Deployment-Version";

  /**
   * The manifest id attribute for deployment manifest attributes
   */
  String JAR_ATTR_MAN_ID = "ATG-Deployment-Manifest-Id";

  /**
   * The manifest file attribute for deployment manifest attributes
   */
  String JAR_ATTR_MAN_FILE = "ATG-Deployment-Manifest-File";

  /**
   * The marker value for the hasA property in a deployment repository
   * DeployableItem definition
   */
  String PM_DEP = "Deployment";

  /**
   * The deploy attribute name for deployment manifests
   */
  String DEPLOYABLE_ATTRIBUTE_NAME = "deployable";

  /**
   * The references attribute name for deployment manifests
   */
  String REFERENCES_ATTRIBUTE_NAME = "references";

  /**
   * The export attribute name for deployment manifests
   */
  String EXPORT_ATTRIBUTE_NAME = "export";

  /**
   * The import attribute name for deployment manifests
   */
  String IMPORT_ATTRIBUTE_NAME = "import";

}
