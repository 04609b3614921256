/*
 * Shared string constants for the repository test framework. They cover XML element and attribute
 * names, action tag names, GSA count and cache-dump options, date delimiters and special property
 * names. Action extends this interface, so action classes use these names without qualification.
 */
package atg.repository.test;

/**
 *
 * Constants used in ART
 *
 *
 */

public interface Constants {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/repository/test/Constants.java#3 $$Change: 1174377 $";
    
    /**
     * Being an ordinary string, this marker can appear where an attribute or property value is
     * expected, unlike a Java null.
     */
    public static final String NULL = "__NULL__";
    
    /**
     * Element and attribute names; the values must match the test XML exactly, including case and
     * hyphens.
     */
    public static final String SUITE = "suite";
    public static final String TEST = "test";
    public static final String NAME = "name";
    public static final String REPOSITORY = "repository";
    public static final String ITEM = "item";
    public static final String QUERY = "query";
    
    /**
     * Attribute names that identify a repository item by its id and its item descriptor.
     */
    public static final String ID = "id";
    public static final String ITEM_DESCRIPTOR = "item-descriptor";
    
    /**
     * Attribute names for query checks: existence, RQL text or a named query, expected results, a
     * count and how that count is taken.
     */
    public static final String EXISTS = "exists";
    public static final String RQL = "rql";
    public static final String QUERY_NAME = "named-query";
    public static final String QUERY_RESULT = "query-result";
    public static final String COUNT = "count";
    public static final String COUNT_METHOD = "count-method";
    
    public static final String PROPERTY = "property";
    public static final String VALUE = "value";
    
    public static final String ORDERED = "ordered";
    public static final String MATCH_ALL = "match-all";
    
    public static final String SETUP = "setup";
    public static final String CLEANUP = "cleanup";       
    public static final String GSA_ACTIONS = "gsa-fragment";   
    public static final String STRING_COMPARE = "stringcompare";
    
    public static final String ACTION = "action";
    public static final String PARAM = "param";
    public static final String TYPE = "type";
    public static final String METHOD = "method";
    public static final String SIGNATURE = "signature";
    public static final String INDEX = "index";
    
    public static final String EXPAND = "expand";
    /**
     * ActionImpl.construct reads this attribute into the action's tag.
     */
    public static final String TAG = "tag";
    
    public static final String NEWOBJECT = "newobject";
    public static final String CLASSNAME = "classname";
    
    public static final String READABLE = "readable";
    public static final String WRITABLE = "writable";
    public static final String REQUIRED = "required";
    public static final String MULTIVALUED = "multivalued";
    public static final String CASCADE_DELETE = "cascade-delete";
    public static final String CASCADE_UPDATE = "cascade-update";
    public static final String CASCADE_INSERT = "cascade-insert";
    public static final String CACHEABLE = "cacheable";
    public static final String DERIVED = "derived";
    public static final String COLLECTION_OR_MAP = "collection-or-map";
    public static final String ID_PROPERTY = "id-property";
    public static final String QUERYABLE = "queryable";
    public static final String DEFAULT_VALUE = "default-value";
    public static final String CLASS = "class";
    public static final String ACL = "acl";
    
    /**
     * Element names for the actions a setup or cleanup script can contain.
     */
    public static final String ADD_ITEM = "add-item";
    public static final String ADD_OR_UPDATE_ITEM = "add-or-update-item";
    public static final String UPDATE_ITEM = "update-item";
    public static final String REMOVE_ITEM = "remove-item";
    public static final String TRANSACTION = "transaction";
    public static final String ROLLBACK_TRANSACTION = "rollback-transaction";
    public static final String INVALIDATE_CACHE = "invalidate-cache";
    public static final String DUMP_CACHE = "dump-cache";
    public static final String DUMP_TYPE = "dump-type";
    public static final String SET_PROPERTY = "set-property";
    /**
     * CHANGE_USER and USER below share the value user, so the same text serves as an element name
     * here and as an attribute name in CheckinWorkspaceAction.
     */
    public static final String CHANGE_USER = "user";
    public static final String EXPECTED_EXCEPTION = "expected-exception";
    public static final String CHECKIN_WORKSPACE = "checkin-workspace";
    public static final String REVERT_WORKSPACE  = "revert-workspace";
    public static final String CREATE_SNAPSHOT = "create-snapshot";
    public static final String CREATE_BRANCH = "create-branch";
    public static final String CREATE_WORKSPACE = "create-workspace";
    /**
     * NAME, PARENT and BRANCH are the attributes read by the branch, snapshot and workspace
     * actions.
     */
    public static final String SNAPSHOT = "snapshot";
    public static final String BRANCH = "branch";
    public static final String COMMENT = "comment";
    public static final String USER = "user";
    public static final String PARENT = "parent";
    public static final String QUERY_PARAMETER_TAG = "queryparameter";
    
    // count methods (for GSA)
    public static final String COUNT_QUERY = "COUNT_QUERY";
    /**
     * Allowed count-method values for GSA repositories.
     */
    public static final String RESULTS_TOTAL = "RESULTS_TOTAL";
    public static final String DUAL_COUNT = "DUAL_COUNT";
    
    /**
     * The default reuses COUNT_QUERY's value, so changing that constant changes the default too.
     */
    public static final String DEFAULT_COUNT_METHOD = COUNT_QUERY;
    
    // debug and queries dump types (for GSA)
    public static final String DEBUG = "debug";
    /**
     * DumpCacheAction compares its dump-type with DEBUG, QUERIES and BOTH using equals, so
     * matching is case-sensitive.
     */
    public static final String QUERIES = "queries";
    // used for dumping both debug and queries
    public static final String BOTH = "both";
    
    // Mainly used for TestResult
    public static final String NEW_LINE = System.getProperty("line.separator");
    
    // delimiters used for creating date and timestamps in tests
    public final static String DATE_START_DELIMITER = "$date:";
    /**
     * Start and end delimiters around date and timestamp literals in test values; the date and
     * timestamp end delimiters have the same value.
     */
    public final static String DATE_END_DELIMITER = "$";
    public final static String TIMESTAMP_START_DELIMITER = "$time:";
    public final static String TIMESTAMP_END_DELIMITER = "$";
    
    /**
     * Names for ACL and owner entries; the surrounding underscores keep them apart from ordinary
     * property names.
     */
    public final static String ACL_PROPERTY = "_ACL_";
    public final static String OWNER_PROPERTY = "_OWNER_";
}
