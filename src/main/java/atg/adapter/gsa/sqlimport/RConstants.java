package atg.adapter.gsa.sqlimport;

/**
 * Resource constants.
 */
public interface RConstants {

    //-------------------------------------
    // class version string
    //-------------------------------------

    /**  Class version string. */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/RConstants.java#4 $$Change: 1179550 $";

    // --------------------------------------------
    // fatals
    // --------------------------------------------

    /**  Error creating temp file */
    static String SQLIM_CREATE_TEMP_FILE
        = ResourceUtil.getStringResource ( "SQLIM_CREATE_TEMP_FILE" );

    /**  Import is trying to run outside of Nucleus. */
    static String SQLIM_NO_NUCLEUS
        = ResourceUtil.getStringResource ( "SQLIM_NO_NUCLEUS" );

    /**  No message manager */
    static String SQLIM_NO_MM
        = ResourceUtil.getStringResource ( "SQLIM_NO_MM" );

    /**  No transaction manager */
    static String SQLIM_NO_TM
        = ResourceUtil.getStringResource ( "SQLIM_NO_TM" );

    /**  No class loader manager */
    static String SQLIM_NO_CLM
        = ResourceUtil.getStringResource ( "SQLIM_NO_CLM" );

    /**  VersionManager service is needed */
    static String SQLIM_NO_VM
        = ResourceUtil.getStringResource ( "SQLIM_NO_VM" );

    /**  No repository registry */
    static String SQLIM_NO_REPO_REG
        = ResourceUtil.getStringResource ( "SQLIM_NO_REPO_REG" );

    /**  No top level repository */
    static String SQLIM_NO_REPO
        = ResourceUtil.getStringResource ( "SQLIM_NO_REPO" );

    // --------------------------------------------
    // Argument
    // --------------------------------------------

    /**  Invalid item upper limit */
    static String SQLIM_INVALID_END_IDX
        = ResourceUtil.getStringResource ( "SQLIM_INVALID_END_IDX" );

    /**  Invalid batch size */
    static String SQLIM_INVALID_BATCH_SIZE
        = ResourceUtil.getStringResource ( "SQLIM_INVALID_BATCH_SIZE" );

    /**  Invalid import queue size */
    static String SQLIM_INVALID_QUEUE_SIZE
        = ResourceUtil.getStringResource ( "SQLIM_INVALID_QUEUE_SIZE" );

    /**  Invalid thread count */
    static String SQLIM_INVALID_THREAD_COUNT_SIZE
        = ResourceUtil.getStringResource ( "SQLIM_INVALID_THREAD_COUNT_SIZE" );

    /**  Invalid checkout thread count */
    static String SQLIM_INVALID_CHECKOUT_THREAD_COUNT
        = ResourceUtil.getStringResource ( "SQLIM_INVALID_CHECKOUT_THREAD_COUNT" );

    /**  Invalid add/update thread count */
    static String SQLIM_INVALID_ADD_UPDATE_THREAD_COUNT
        = ResourceUtil.getStringResource ( "SQLIM_INVALID_ADD_UPDATE_THREAD_COUNT" );

    /**  Unrecognized argument */
    static String SQLIM_ARG_UNRECOGNIZED
        = ResourceUtil.getStringResource ( "SQLIM_ARG_UNRECOGNIZED" );

    /**  Missing data file */
    static String SQLIM_SPECIFY_DATA_FILE
        = ResourceUtil.getStringResource ( "SQLIM_SPECIFY_DATA_FILE" );

    /**  No processProject or processWorkspace specified */
    static String SQLIM_MUST_SPECIFY_PROCESS_PROJECT_OR_WORKSPACE
        = ResourceUtil.getStringResource ( "SQLIM_MUST_SPECIFY_PROCESS_PROJECT_OR_WORKSPACE" );

    /**  Missing repository name parameter */
    static String SQLIM_SPECIFY_REPOSITORY
        = ResourceUtil.getStringResource ( "SQLIM_SPECIFY_REPOSITORY" );

    /**  Data file not found */
    static String SQLIM_DATA_FILE_MISSING
        = ResourceUtil.getStringResource ( "SQLIM_DATA_FILE_MISSING" );

    /** Unable to access data file */
    static String SQLIM_DATA_FILE_UNREADABLE
        = ResourceUtil.getStringResource ( "SQLIM_DATA_FILE_UNREADABLE" );

    /**  Listener component not found */
    static String SQLIM_LISTENER_COMPONENT_NOT_FOUND
        = ResourceUtil.getStringResource ( "SQLIM_LISTENER_COMPONENT_NOT_FOUND" );

    /**  Listener component not correct type */
    static String SQLIM_LISTENER_COMPONENT_NOT_CORRECT_TYPE
        = ResourceUtil.getStringResource ( "SQLIM_LISTENER_COMPONENT_NOT_CORRECT_TYPE" );

    /** Log file exists and is not writable */
    static String SQLIM_DATA_FILE_UNWRITABLE
        = ResourceUtil.getStringResource ( "SQLIM_DATA_FILE_UNWRITABLE" );

    /** Log file is not a file */
    static String SQLIM_DATA_FILE_INVALID
        = ResourceUtil.getStringResource ( "SQLIM_DATA_FILE_INVALID" );

    /** Invalid argument value */
    static String SQLIM_ARG_VALUE_INVALID
        = ResourceUtil.getStringResource ( "SQLIM_ARG_VALUE_INVALID" );

    /**  ExternalIdSpace mismatch */
    static String SQLIM_ID_SPACE_MISMATCH
        = ResourceUtil.getStringResource ( "SQLIM_ID_SPACE_MISMATCH" );

    /** Cannot use arguments together */
    static String SQLIM_CANNOT_USE_ARGUMENTS_TOGETHER
        = ResourceUtil.getStringResource ( "SQLIM_CANNOT_USE_ARGUMENTS_TOGETHER" );

    /** Must use arguments together */
    static String SQLIM_MUST_USE_ARGUMENTS_TOGETHER
        = ResourceUtil.getStringResource ( "SQLIM_MUST_USE_ARGUMENTS_TOGETHER" );

    /** Workspace checked in */
    static String SQLIM_WORKSPACE_CHECKED_IN
        = ResourceUtil.getStringResource ( "SQLIM_WORKSPACE_CHECKED_IN" );

    /** Cannot acquire exclusive lock */
    static String SQLIM_CANNOT_ACQUIRE_EXCLUSIVE_LOCK
        = ResourceUtil.getStringResource ( "SQLIM_CANNOT_ACQUIRE_EXCLUSIVE_LOCK" );

    // -------------------------------------------
    // END OF PUBLIC CONSTANTS
    // -------------------------------------------

} // end of interface
