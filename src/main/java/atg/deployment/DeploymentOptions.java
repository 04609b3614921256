package atg.deployment;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

//------------------------------------------------------------------------------
/**
 * object used for run-time specification of options to control deployment behavior.
 **/
//------------------------------------------------------------------------------
public class DeploymentOptions {

    //----------------------------------------
    // member variables
    //----------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/deployment/DeploymentOptions.java#4 $$Change: 1179550 $";

    /**
     * TO_SNAPSHOT_ID is the option that indicates the To Snapshot id of an incremental
     * deployment. It might (or might not) match the ids written into the manifests
     * or put into the repository.
     * This option is mutually exclusive with ADD_UPDATE_SOURCE_CONTEXT_LINE.
     * That is, these options can be set at run-time, but not both.
     */
    public static final String TO_SNAPSHOT_ID = "To Snapshot Id";

    /** FROM_SNAPSHOT_ID is the option that indicates the From Snapshot Id of an incremental deployment. */
    public static final String FROM_SNAPSHOT_ID = "From Snapshot Id";

    /** ADD_UPDATE_SOURCE_CONTEXT_LINE is an option that indicates that a
     * source record be written if an item is added or updated. This option is
     * mutually exclusive with TO_SNAPSHOT_ID. That is, these options can be
     * set at run-time, but not both.
     */
    public static final String ADD_UPDATE_SOURCE_CONTEXT_LINE = "ADD_UPDATE_SOURCE_CONTEXT_LINE";

    /**
     * DELETE_SOURCE_CONTEXT_LINE is an option that indicates that a
     * source record be deleted if an item is deleted. This option is
     * mutually exclusive with FROM_SNAPSHOT_ID. That is, these options can be
     * set at run-time, but not both.
     */
    public static final String DELETE_SOURCE_CONTEXT_LINE = "DELETE_SOURCE_CONTEXT_LINE";

    /**
     * The runtime value for the deployment type.
     */
    public static final String FULL_DEPLOYMENT = "Full Deployment";

    /**
     * The runtime value for the deployment mode.
     */
    public static final String SWITCHED_DEPLOYMENT = "Switched Deployment";

    /**
     * The runtime value for the deployment mode.
     */
    public static final String ROLLBACK_DEPLOYMENT =  "Rollback Deployment";

    public static final String DEPLOYMENT_APPLY_PHASE =  "Deployment Apply Phase";

    public static final String USE_DISTRIBUTED_DEPLOYMENT = "Use Distributed Deployment";

    public static final String APPLY_PHASE_VALUE_ONE = "Apply Phase Value One";

    public static final String APPLY_PHASE_VALUE_TWO = "Apply Phase Value Two";

    public static final String REMOTE_RMI_SERVICE_HOST = "Remote RMI Service Host";

    public static final String REMOTE_RMI_SERVICE_PORT = "Remote RMI Service Port";

    public static final String VALIDATE = "validate";
    

    public static final String CODE_STRICT_REPOSITORY_OPERATIONS = "strictRepositoryOperations";
    /* ID for the copy type property for the back agent */
    public static final String CODE_COPY_TYPE_PROPERTY = "copyTypeProperty";
    /* ID for the deployment startTime for the back agent */
    public static final String CODE_DEPLOYMENT_START_TIME = "deploymentStartTime";

    public static final String CODE_AGENT_SIDE_COPY = "agentSideCopy";

    // File Agent Configuration options

    /**
     * Option to determine whether the file agent only attempt to update the file contents
     * of modified files in non-add/delete mode.
     */
    public static String CODE_DEPLOY_ONLINE_ONLY = "deployOnlineOnly";

    /**
     * Option to determine whether the file agent allows operations on a writable
     * file system.
     */
    public static String CODE_STRICT_FILE_OPERATIONS = "strictFileOperations";

    /**
     * Option to determine whether the file agent preserve the file timestamps on
     * files copied from the staging directory to the online directory.
     */
    public static String CODE_PRESERVE_FILE_TIMESTAMPS = "preserveFileTimestamps";

    /**
     * Option to determine whether the file agent run a checksum after the copy
     * between the staging and live directory.
     */
    public static String CODE_NO_CHECKSUM_AFTER_COPY = "noChecksumAfterCopy";

    /**
     * Option to determine whether the file agent disregard the file size during
     * deploy compare operations.
     */
    public static String CODE_NO_FILE_SIZE_VERIFICATION = "noFileSizeVerification";

    /**
     * Option to determine whether the file agent disregard the timestamp during
     * deploy compare operations.
     */
    public static String CODE_NO_TIMESTAMP_VERIFICATION = "noTimestampVerification";

    /**
     * Option to determine whether the file agent disregard the checksum during
     * deploy compare operations.
     */
    public static String CODE_NO_VERIFICATION_BY_CHECKSUM = "noVerificationByChecksum";

    /**
     * Option to determine whether the file agent compute checksums during compare operations
     * rather than recording the live checksums in the staging directory and looking
     * them up during the comparison.
     */
    public static String CODE_NO_COPY_LIVE_TO_STAGING = "noCopyLiveToStaging";

    /**
     * Option to determine whether the file agent compute checksums during compare operations
     * if the file size on two files matches.
     */
    public static String CODE_DISTRUST_FILE_SIZE = "distrustFileSize";

    /**
     * General configuration options
     */
    public static String CONFIGURATION_SOURCE = "configurationSource";

     /**
     * option to pass the RMI hostname for the file agent
     */
    public static String CONNECT_FILE_AGENT_IP_ADDRESS = "fileAgentIpAddress";

    /**
     * option to pass the RMI port for the file agent
     */
    public static String CONNECT_FILE_AGENT_PORT = "fileAgentPort";

    /**
     * option to pass the RMI hostname for the file agent client
     */
    public static String CONNECT_FILE_CLIENT_IP_ADDRESS = "fileClientIpAddress";

    /**
     * option to pass the RMI port for the file agent client
     */
    public static String CONNECT_FILE_CLIENT_PORT = "fileClientPort";

    public static String CLUSTER_ID = "clusterId";

    /**
     * The properties particular to this object.
     */
    private Hashtable mOptions = new Hashtable(11);

    /**
     * returns the hashtable used to store the options for deployment.
     */
    public Map getOptions() {
        // Returns the live table, not a copy; entries put through it skip the checks in addOption.
        return mOptions;
    }

    /**
     * for key/value option pairs, add an option.
     */
    public void addOption(String pName, String pValue) {
        // Hashtable rejects null keys, so a null name is stopped here with a localized message
        // instead.
        if (pName == null)
            throw new NullPointerException(
                DeploymentResources.getString("DeploymentOptions.NameParamCannotBeNull"));
        // Names and values are limited to 255 characters: a 256-character name throws
        // IndexOutOfBoundsException before any other check runs.
        if (pName.length() > 255)
            throw new IndexOutOfBoundsException(
                DeploymentResources.getString("DeploymentOptions.NameParamNoMoreThan255Chars"));
        // A null value passes this check, but Hashtable.put below then throws
        // NullPointerException, so values must be non-null.
        if (pValue != null && pValue.length() > 255)
            throw new IndexOutOfBoundsException(
                DeploymentResources.getString("DeploymentOptions.ValueParamNoMoreThan255Chars"));

        // The exclusive pairs are TO_SNAPSHOT_ID with ADD_UPDATE_SOURCE_CONTEXT_LINE and
        // FROM_SNAPSHOT_ID with DELETE_SOURCE_CONTEXT_LINE. Each is checked from both sides, so
        // whichever of a pair is added second is rejected; presence of the key is enough, whatever
        // its value.
        if (TO_SNAPSHOT_ID.equals(pName)
            && (getOptions().get(ADD_UPDATE_SOURCE_CONTEXT_LINE) != null))
            throw new IllegalArgumentException(
                "Both ADD_UPDATE_SOURCE_CONTEXT_LINE and To Snapshot Id cannot be set.");

        if (FROM_SNAPSHOT_ID.equals(pName)
            && (getOptions().get(DELETE_SOURCE_CONTEXT_LINE) != null))
            throw new IllegalArgumentException(
                "Both DELETE_SOURCE_CONTEXT_LINE and From Snapshot Id cannot be set.");

        if (ADD_UPDATE_SOURCE_CONTEXT_LINE.equals(pName)
            && (getOptions().get(TO_SNAPSHOT_ID) != null))
            throw new IllegalArgumentException(
                "Both ADD_UPDATE_SOURCE_CONTEXT_LINE and To Snapshot Id cannot be set.");

        if (DELETE_SOURCE_CONTEXT_LINE.equals(pName)
            && (getOptions().get(FROM_SNAPSHOT_ID) != null))
            throw new IllegalArgumentException(
                "Both DELETE_SOURCE_CONTEXT_LINE and From Snapshot Id cannot be set.");

        // Re-adding a name overwrites its old value; repeating the same member of an exclusive
        // pair is allowed.
        getOptions().put(pName, pValue);
    }

    /**
     * getter for key/value option pairs.
     */
    public String getOption(String pName) {
        // Hashtable.get throws NullPointerException for a null name; an unset option returns null.
        return (String)getOptions().get(pName);
    }

    /**
     * A map for specifying mappings from repositories defined in the deployment
     * server to repositories to be mounted at the deployable servers.
     */
    private Map mRepositoryMappings = new HashMap(11);

    /**
     * Merges into the current mappings: keys missing from pValue are kept and equal keys are
     * overwritten. pValue must be non-null and keyed by Strings.
     */
    public void setRepositoryMappings(Map pValue) {
        if (mRepositoryMappings == null) {
            mRepositoryMappings = new HashMap(11);
        }

        for (Iterator iter = pValue.keySet().iterator(); iter.hasNext(); ) {
            String key = (String)iter.next();
            mRepositoryMappings.put(key, pValue.get(key));
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map getRepositoryMappings() {
      return mRepositoryMappings;
    }

    /**
     * persists the properties for this object. It writes into the
     * "deploymentOptions" and "repositoryMappings" properties of the item
     * specified in pDeploymentItem.
     */
    void persist(MutableRepositoryItem pDeploymentItem)
        throws RepositoryException {

        // Transient items are rejected the same way as null, with the same message.
        if (pDeploymentItem == null || pDeploymentItem.isTransient()) {
            throw new RepositoryException(
                DeploymentResources.getString("DeploymentOptions.DeploymentItemCannotBeNull"));
        }

        // Load the current deployment options
        Map options = ((Map)pDeploymentItem.getPropertyValue("deploymentOptions"));
        // put each of them into the repository
        for (Iterator iter = mOptions.keySet().iterator(); iter.hasNext(); ) {
            // Merge only: options already stored on the item but absent here are left in place.
            // The item's map property must be non-null.
            String key = (String)iter.next();
            options.put(key, (String)mOptions.get(key));
        }

        Map repositoryMappings = ((Map)pDeploymentItem.getPropertyValue("repositoryMappings"));
        // Same merge for the mappings; each value must be a String or the cast throws
        // ClassCastException.
        for (Iterator iter = mRepositoryMappings.keySet().iterator(); iter.hasNext(); ) {
            String key = (String)iter.next();
            repositoryMappings.put(key, (String)mRepositoryMappings.get(key));
        }
    }

    /**
     * adds an option to the object and the repository.
     */
    public void addOptionPersisted(String pName, String pValue, MutableRepositoryItem pDeploymentItem)
        throws RepositoryException {

        if (pDeploymentItem == null || pDeploymentItem.isTransient()) {
            throw new RepositoryException(
                DeploymentResources.getString("DeploymentOptions.DeploymentItemCannotBeNull"));
        }

        // Validated first, so a rejected option leaves both this object and the item unchanged.
        addOption(pName, pValue);

        Map options = ((Map)pDeploymentItem.getPropertyValue("deploymentOptions"));
        // Writes only this option, unlike persist, which copies all of them.
        options.put(pName, pValue);
    }

    /**
     * Load this options object's properties from the repository
     */
    void load(RepositoryItem pDeploymentItem)
        throws RepositoryException {

        // Loaded entries go straight into mOptions without addOption's length and exclusivity
        // checks, and are merged over what is already held rather than replacing it. A null
        // property is skipped.
        Map options = ((Map)pDeploymentItem.getPropertyValue("deploymentOptions"));
        if (options != null) {
            for (Iterator iter = options.keySet().iterator(); iter.hasNext(); ) {
                String key = (String)iter.next();
                mOptions.put(key, (String)options.get(key));
            }
        }
        // Same handling for mappings: a null property is skipped and entries are merged.
        Map repositoryMappings = ((Map)pDeploymentItem.getPropertyValue("repositoryMappings"));
        if (repositoryMappings != null) {
            for (Iterator iter = repositoryMappings.keySet().iterator(); iter.hasNext(); ) {
                String       key    = (String)iter.next();
                mRepositoryMappings.put(key, (String)repositoryMappings.get(key));
            }
        }
    }
}
