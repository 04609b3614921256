/*
 * Collects the shared string and int constants of the generic SQL adapter package: item descriptor
 * and property names for subscriber, dynamic-property and dynamic-type records, metadata keys,
 * descriptor attribute names, default component paths, full-text search language identifiers and
 * message keys. Two small enumerations are also encoded as int codes, each with a name array
 * indexed by those codes. The interface has no behavior, so other classes read these values by
 * qualified name or by implementing it. Fields with constant initializers are compile-time
 * constants, so Java copies their values into each class that uses them, and a changed value takes
 * effect only in classes recompiled afterwards.
 */
package atg.adapter.gsa;

/**
 * Every interface is implicitly abstract and every field in it implicitly public static final, so
 * a class that implements this interface can use each name below unqualified.
 */
public abstract interface Constants
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/Constants.java#4 $$Change: 1179550 $";
  /**
   * Only the string value is available here; how and where it is resolved is not shown, so a
   * rename must be matched wherever that name is resolved.
   */
  public static final String RESOURCE_BUNDLE_NAME = "atg.adapter.gsa.GSAResources";
  public static final String REPOSITORY_COMPONENT_NAME = "Generic SQL Adapter";
  /**
   * The descriptor name and the four property names after it form one group, and the same strings
   * must appear wherever such records are defined. Several constants across groups share a value,
   * such as "repository" here and in the dynamic-property and dynamic-type groups. They are still
   * separate fields, so changing one leaves the others untouched.
   */
  public static final String SUBSCRIBER_ITEM_DESCRIPTOR_NAME = "das_gsa_subscriber";
  public static final String SUBSCRIBER_ADDRESS_PROPERTY = "address";
  public static final String SUBSCRIBER_PORT_PROPERTY = "port";
  public static final String SUBSCRIBER_ITEM_DESCRIPTOR_PROPERTY = "itemdescriptor";
  public static final String SUBSCRIBER_REPOSITORY_PROPERTY = "repository";
  /**
   * Names for dynamic-property records, including their id, name, owning descriptor, repository,
   * data type, backing map and removed flag. The _TABLE, _KEY, _SEQ and _ORDER constants that
   * follow carry names for the enumeration, enumeration-order and attribute data tied to those
   * records.
   */
  public static final String DYNAMIC_PROPERTY_ITEM_DESCRIPTOR_NAME = "das_gsa_dynamic_prop";
  public static final String DYNAMIC_PROPERTY_ID_PROPERTY = "id";
  public static final String DYNAMIC_PROPERTY_NAME_PROPERTY = "property_name";
  public static final String DYNAMIC_PROPERTY_ITEM_DESCRIPTOR_PROPERTY = "item_descriptor";
  public static final String DYNAMIC_PROPERTY_REPOSITORY_PROPERTY = "repository";
  public static final String DYNAMIC_PROPERTY_TYPE_PROPERTY = "data_type";
  public static final String DYNAMIC_PROPERTY_BACKING_MAP_PROPERTY = "backing_map";
  public static final String DYNAMIC_PROPERTY_REMOVED_PROPERTY = "removed";
  /**
   * These values follow a different pattern from the property names around them, while the
   * property-name values beside them stay in plain lowercase form, so the two kinds must not be
   * swapped.
   */
  public static final String DYNAMIC_PROPERTY_ENUMERATION_TABLE = "das_gsa_dyn_prop_enum";
  public static final String DYNAMIC_PROPERTY_ENUMERATION_PROPERTY_KEY = "enumeration_values";
  public static final String DYNAMIC_PROPERTY_ENUMERATION_PROPERTY = "enumeration_value_num";
  public static final String DYNAMIC_PROPERTY_ENUMERATION_ORDER_TABLE = "das_gsa_dyn_prop_eorder";
  public static final String DYNAMIC_PROPERTY_ENUMERATION_ORDER_SEQ = "seq_num";
  public static final String DYNAMIC_PROPERTY_ENUMERATION_ORDER_PROPERTY = "enumeration_order";
  public static final String DYNAMIC_PROPERTY_ATTRIBUTE_TABLE = "das_gsa_dyn_prop_attr";
  public static final String DYNAMIC_PROPERTY_ATTRIBUTE_KEY_PROPERTY = "attribute_key";
  public static final String DYNAMIC_PROPERTY_ATTRIBUTE_VALUE_PROPERTY = "attribute_value";
  /**
   * Keys for property metadata, written in lower camel case. Each value differs from its constant
   * name, so code that matches stored keys must use the string, for example "displayNameResource"
   * rather than METADATA_DISPLAY_NAME_RESOURCE.
   */
  public static final String METADATA_PROPERTY_ID = "propertyId";
  public static final String METADATA_TYPE_ID = "typeId";
  public static final String METADATA_DISPLAY_NAME = "displayName";
  public static final String METADATA_DISPLAY_NAME_RESOURCE = "displayNameResource";
  public static final String METADATA_SHORT_DESCRIPTION = "shortDescription";
  public static final String METADATA_SHORT_DESCRIPTION_RESOURCE = "shortDescriptionResource";
  public static final String METADATA_EXPERT = "expert";
  public static final String METADATA_HIDDEN = "hidden";
  public static final String METADATA_READABLE = "readable";
  public static final String METADATA_WRITABLE = "writable";
  public static final String METADATA_QUERYABLE = "queryable";
  public static final String METADATA_REQUIRED = "required";
  public static final String METADATA_DEFAULT = "default";
  /**
   * Mirrors the dynamic-property group for dynamic types, adding root descriptor, sub-type value
   * and sub-type number fields. The id, repository, removed and attribute key/value strings equal
   * the dynamic-property ones, so both groups resolve to identical text for those fields.
   */
  public static final String DYNAMIC_TYPE_ITEM_DESCRIPTOR_NAME = "das_gsa_dynamic_type";
  public static final String DYNAMIC_TYPE_ID_PROPERTY = "id";
  public static final String DYNAMIC_TYPE_NAME_PROPERTY = "type_name";
  public static final String DYNAMIC_TYPE_ITEM_DESCRIPTOR_PROPERTY = "item_descriptor";
  public static final String DYNAMIC_TYPE_ROOT_ITEM_DESCRIPTOR_PROPERTY = "root_item_descriptor";
  public static final String DYNAMIC_TYPE_REPOSITORY_PROPERTY = "repository";
  public static final String DYNAMIC_TYPE_SUB_VALUE_PROPERTY = "sub_type_value";
  public static final String DYNAMIC_TYPE_SUB_NUM_PROPERTY = "sub_type_num";
  public static final String DYNAMIC_TYPE_REMOVED_PROPERTY = "removed";
  public static final String DYNAMIC_TYPE_ATTRIBUTE_TABLE = "das_gsa_dyn_type_attr";
  public static final String DYNAMIC_TYPE_ATTRIBUTE_KEY_PROPERTY = "attribute_key";
  public static final String DYNAMIC_TYPE_ATTRIBUTE_VALUE_PROPERTY = "attribute_value";
  /**
   * Attribute names, in lower camel case, that appear as plain strings. The allowed values for
   * some of them are defined further down, such as the cascade-delete order names and the three
   * loading-strategy strings.
   */
  public static final String ATTR_CSW_QUERIES = "cacheSwitchLoadQueries";
  public static final String ATTR_CSW_PROPERTIES = "cacheSwitchLoadProperties";
  public static final String ATTR_TEXT_INDEX_TABLE = "textIndexTable";
  public static final String ATTR_TEXT_HANDLE_COLUMN = "handleColumn";
  public static final String ATTR_CASCADE_DELETE_ORDER = "cascadeDeleteOrder";
  public static final String ATTR_SPLIT_QUERIES = "splitQueries";
  public static final String ATTR_UPDATE_LAST_MODIFIED = "updateLastModified";
  public static final String ATTR_LOADING_STRATEGY = "loadingStrategy";
  public static final String ATTR_HEAD_OF_LINE_CACHE_SIZE = "headOfLineCacheSize";
  public static final String ATTR_HEAD_OF_LINE_CACHE_TIMEOUT = "headOfLineCacheTimeout";
  public static final String ATTR_CURRENT_ITEM_CACHE_SIZE = "currentItemCacheSize";
  public static final String ATTR_CURRENT_ITEM_CACHE_TIMEOUT = "currentItemCacheTimeout";
  public static final String ATTR_SECURELOGGING = "secureLogging";
  public static final String ATTR_SECURELOGGING_FORMAT = "secureLoggingFormat";
  public static final String ATTR_SECURELOGGING_FORMATTER_CLASS = "secureLoggingFormatterClass";
  /**
   * Default component paths, each absolute and starting with a slash. The fields are only strings;
   * nothing here checks that a component exists at the path.
   */
  public static final String DEFAULT_EVENT_SERVER = "/atg/dynamo/server/SQLRepositoryEventServer";
  public static final String DEFAULT_INVALIDATOR_SERVICE = "/atg/dynamo/service/GSAInvalidatorService";
  public static final String DEFAULT_GSA_CACHE_CLIENT_MANAGER = "/atg/dynamo/service/GSACacheClientManager";
  /**
   * Six distinct identifiers for full-text search variants. Two separate MSSQL values exist,
   * "MSSQL_TSQL" and "MSSQL_TSQL_INLINE", so a test for one does not match the other.
   */
  public static final String FTS_LANG_ORACLE = "ORACLE_CONTEXT";
  public static final String FTS_LANG_SYBASE = "SYBASE_SDS";
  public static final String FTS_LANG_MSSQL = "MSSQL_TSQL";
  public static final String FTS_LANG_MSSQL_INLINE = "MSSQL_TSQL_INLINE";
  public static final String FTS_LANG_DB2 = "DB2_TEXT_EXT";
  public static final String FTS_LANG_MYSQL = "MYSQL_TEXT_SQL";
  /**
   * Codes 0, 1 and 2 double as indexes into CASCADE_DELETE_ORDER_NAMES. For example,
   * CASCADE_DELETE_LAST is 2, and index 2 of that array is "last". Any new code must equal the
   * array length before its name is appended, or codes and names fall out of step.
   */
  public static final int CASCADE_DELETE_FIRST = 0;
  public static final int CASCADE_DELETE_AFTER_AUX_BEFORE_PRI = 1;
  public static final int CASCADE_DELETE_LAST = 2;
  /**
   * An array is not a compile-time constant, so it is one shared object across all users. The
   * final modifier fixes the reference only, not the elements. Looking up a name from a code works
   * only for 0 through 2; any other int throws ArrayIndexOutOfBoundsException.
   */
  public static final String[] CASCADE_DELETE_ORDER_NAMES = { "first", "afterAuxiliaryBeforePrimary", "last" };
  /**
   * Loading strategies are plain strings with no index or array, unlike the cascade-delete and
   * isolation codes, so they are compared by text, for example "eager".
   */
  public static final String LOADING_STRATEGY_LAZY = "lazy";
  public static final String LOADING_STRATEGY_EAGER = "eager";
  public static final String LOADING_STRATEGY_DEFAULT = "default";
  /**
   * Message keys follow. For most of them the string equals the field name, such as ERR_NULL_ID
   * with the value "ERR_NULL_ID", but not for all, so consumers always receive the string value
   * and never the field name.
   */
  public static final String INFO_STARTUP_BEGIN = "INFO_STARTUP_BEGIN";
  public static final String INFO_STARTUP_END = "INFO_STARTUP_END";
  public static final String ERR_NULL_ID = "ERR_NULL_ID";
  public static final String ERR_NULL_ITEM = "ERR_NULL_ITEM";
  public static final String ERR_INVALID_ITEM = "ERR_INVALID_ITEM";
  public static final String ERR_ITEM_NOT_EXIST = "ERR_ITEM_NOT_EXIST";
  public static final String ERR_ADD_NON_TRANSIENT = "ERR_ADD_NON_TRANSIENT";
  public static final String ERR_ADD_MISSING_PROPERTIES = "ERR_ADD_MISSING_PROPERTIES";
  /**
   * Here the value drops the ERR_ prefix: ERR_NO_PRIMARY_TABLE holds "NO_PRIMARY_TABLE". The next
   * three constants follow the same pattern, so any data keyed by these strings must use the
   * shorter form.
   */
  public static final String ERR_NO_PRIMARY_TABLE = "NO_PRIMARY_TABLE";
  public static final String ERR_SUB_TYPE_PROPERTY_ON_NON_ROOT_TYPE = "SUB_TYPE_PROPERTY_ON_NON_ROOT_TYPE";
  public static final String ERR_CONTENT_PROPERTIES_NOT_DEFINED = "CONTENT_PROPERTIES_NOT_DEFINED";
  public static final String ERR_FOLDER_PROPERTIES_NOT_DEFINED = "FOLDER_PROPERTIES_NOT_DEFINED";
  public static final String ERR_INVALID_DATA_TYPE_NAME = "ERR_INVALID_DATA_TYPE_NAME";
  public static final String ERR_INVALID_ITEM_DESCRIPTOR_NAME = "ERR_INVALID_ITEM_DESCRIPTOR_NAME";
  public static final String ERR_NO_DATATYPE_FOR_PROPERTY = "ERR_NO_DATATYPE_FOR_PROPERTY";
  public static final String ERR_PARSING_TEMPLATE = "ERR_PARSING_TEMPLATE";
  public static final String ERR_UNABLE_TO_READ_TEMPLATE_FILE = "ERR_UNABLE_TO_READ_TEMPLATE_FILE";
  public static final String ERR_NO_TEMPLATE_FILES = "ERR_NO_TEMPLATE_FILES";
  public static final String ERR_NO_PARSER = "ERR_NO_PARSER";
  public static final String ERR_MISSING_ID_SPACE = "ERR_MISSING_ID_SPACE";
  public static final String ERR_INVALID_QUERY = "ERR_INVALID_QUERY";
  public static final String ERR_INVALID_QUERY_ELEMENT = "ERR_INVALID_QUERY_ELEMENT";
  public static final String ERR_NULL_ARGUMENT = "ERR_NULL_ARGUMENT";
  public static final String ERR_COMPARE_MULTI = "ERR_COMPARE_MULTI";
  public static final String ERR_COMPARE_NONCOMPARABLE = "ERR_COMPARE_NONCOMPARABLE";
  public static final String ERR_INVALID_COMPARISON_QUERY = "ERR_INVALID_COMPARISON_QUERY";
  public static final String ERR_NULL_QUERY_OPTIONS = "ERR_NULL_QUERY_OPTIONS";
  public static final String ERR_NO_LOWER_FUNCTION = "ERR_NO_LOWER_FUNCTION";
  public static final String ERR_INVALID_PROPERTY = "ERR_INVALID_PROPERTY";
  public static final String ERR_PROPERTY_NOT_QUERYABLE = "ERR_PROPERTY_NOT_QUERYABLE";
  public static final String ERR_NO_DEFAULT_SEARCH_PROPERTIES = "ERR_NO_DEFAULT_SEARCH_PROPERTIES";
  public static final String ERR_BAD_TABLE = "ERR_BAD_TABLE";
  public static final String ERR_NO_IDS = "ERR_NO_IDS";
  public static final String ERR_NO_SUB_PROPERTIES = "ERR_NO_SUB_PROPERTIES";
  public static final String ERR_NO_TRANSIENT_QUERIES = "ERR_NO_TRANSIENT_QUERIES";
  public static final String ERR_DS_PREPARE = "ERR_DS_PREPARE";
  public static final String ERR_DS_SWITCH = "ERR_DS_SWITCH";
  public static final String ERR_INITIALIZING_ID_GENERATOR = "ERR_INITIALIZING_ID_GENERATOR";
  public static final String ERR_TRANSACTION = "ERR_TRANSACTION";
  public static final String ERR_NO_TRANSACTION = "ERR_NO_TRANSACTION";
  public static final String ERR_INVALID_LIST_INDEX = "ERR_INVALID_LIST_INDEX";
  public static final String ERR_VERSION_PROPERTY_INVALID_TYPE = "ERR_VERSION_PROPERTY_INVALID_TYPE";
  public static final String ERR_UNKNOWN_EVENT_TYPE = "ERR_UNKNOWN_EVENT_TYPE";
  public static final String ERR_BAD_EVENT_DATA = "ERR_BAD_EVENT_DATA";
  public static final String ERR_NO_EVENT_SERVER = "ERR_NO_EVENT_SERVER";
  public static final String ERR_HANDLING_INVALIDATE_CACHE_ENTRY = "ERR_HANDLING_INVALIDATE_CACHE_ENTRY";
  public static final String ERR_NOT_DISTRIBUTED_MODE = "ERR_NOT_DISTRIBUTED_MODE";
  public static final String ERR_INVALID_TM_DS_COMBO = "ERR_INVALID_TM_DS_COMBO";
  public static final String ERR_NO_SUBSCRIBER_ITEM_DESCRIPTOR = "ERR_NO_SUBSCRIBER_ITEM_DESCRIPTOR";
  public static final String ERR_COULD_NOT_UNSUBSCRIBE = "ERR_COULD_NOT_UNSUBSCRIBE";
  public static final String ERR_NO_DATABASE_TABLE_INFO = "ERR_NO_DATABASE_TABLE_INFO";
  public static final String ERR_RQL_FILTER = "ERR_RQL_FILTER";
  public static final String ERR_LOAD_COLUMN_INFO = "ERR_LOAD_COLUMN_INFO";
  public static final String ERR_NO_SYB_TEXT_INDEX = "ERR_NO_SYB_TEXT_INDEX";
  public static final String ERR_NO_DB2_HANDLE = "ERR_NO_DB2_HANDLE";
  public static final String ERR_INVALID_KEY_ENCODING = "ERR_INVALID_KEY_ENCODING";
  public static final String ERR_ID_SPACE_CONFIGURATION = "ERR_ID_SPACE_CONFIGURATION";
  public static final String ERR_INVALID_KEY_VALUES = "ERR_INVALID_KEY_VALUES";
  public static final String ERR_TABLE_KEY_UNMATCHED = "ERR_TABLE_KEY_UNMATCHED";
  public static final String ERR_INVALID_PATTERNMATCH_QUERY = "ERR_INVALID_PATTERNMATCH_QUERY";
  public static final String ERR_INVALID_TEXT_SEARCH_QUERY = "ERR_INVALID_TEXT_SEARCH_QUERY";
  public static final String ERR_INVALID_KEY = "ERR_INVALID_KEY";
  public static final String ERR_INVALID_KEY_ELEMENT = "ERR_INVALID_KEY_ELEMENT";
  public static final String ERR_CIRCULAR_REFERENCE = "ERR_CIRCULAR_REFERENCE";
  /**
   * The field name says ILLEGAL but the value says INVALID. Code and data that use this string
   * receive "ERR_INVALID_PARAM_TYPE", so renaming the field changes nothing at run time, while
   * editing the value changes what every user sees.
   */
  public static final String ERR_ILLEGAL_PARAM_TYPE = "ERR_INVALID_PARAM_TYPE";
  public static final String ERR_NO_PARAMETER_EXPRESSION = "ERR_NO_PARAMETER_EXPRESSION";
  public static final String ERR_NO_ARGS_FOR_QUERY = "ERR_NO_ARGS_FOR_QUERY";
  public static final String ERR_WRONG_NUMBER_ARGS_FOR_QUERY = "ERR_WRONG_NUMBER_ARGS_FOR_QUERY";
  public static final String ERR_ARGS_FOR_NON_PARAMETER_QUERY = "ERR_ARGS_FOR_NON_PARAMETER_QUERY";
  public static final String ERR_INVALID_SORT_PROPERTY_IN_QUERY = "ERR_INVALID_SORT_PROPERTY_IN_QUERY";
  public static final String ERR_RETURN_PROP_NULL = "ERR_RETURN_PROP_NULL";
  public static final String ERR_RETURN_PROP_NOT_READ = "ERR_RETURN_PROP_NOT_READ";
  public static final String ERR_RETURN_PROP_NOT_GSA = "ERR_RETURN_PROP_NOT_GSA";
  public static final String ERR_RETURN_PROP_NOT_EXISTS = "ERR_RETURN_PROP_NOT_EXISTS";
  public static final String ERR_DEPENDENT_PROP_NULL = "ERR_DEPENDENT_PROP_NULL";
  public static final String ERR_DEPENDENT_PROP_NOT_EXISTS = "ERR_DEPENDENT_PROP_NOT_EXISTS";
  public static final String ERR_SQL_STRING_NULL = "ERR_SQL_STRING_NULL";
  public static final String ERR_VIEW_IS_TRANSIENT = "ERR_VIEW_IS_TRANSIENT";
  public static final String ERR_PROCEDURE_HELPER_INIT = "ERR_PROCEDURE_HELPER_INIT";
  public static final String ERR_TYPE_MATCHING = "ERR_TYPE_MATCHING";
  public static final String ERR_CLASS_NOT_FOUND = "ERR_CLASS_NOT_FOUND";
  public static final String ERR_DUPLICATES = "ERR_DUPLICATES";
  public static final String ERR_CACHE_LOCALITY_MODE_CONFLICT = "ERR_CACHE_LOCALITY_MODE_CONFLICT";
  public static final String ERR_STRING_LENGTH = "ERR_STRING_LENGTH";
  /**
   * Keys for dynamic-property operations, from enabling and loading through names, types,
   * defaults, enumeration values, storage and updates. The WARN_ entries mixed into this block
   * keep the same value-equals-name pattern as the ERR_ ones around them.
   */
  public static final String ERR_DYN_PROP_NOT_ENABLED = "ERR_DYN_PROP_NOT_ENABLED";
  public static final String ERR_DYN_PROP_LOAD_ERR = "ERR_DYN_PROP_LOAD_ERR";
  public static final String ERR_DYN_PROP_DUPLICATE = "ERR_DYN_PROP_DUPLICATE";
  public static final String ERR_DYN_PROP_BAD_NAME = "ERR_DYN_PROP_BAD_NAME";
  public static final String ERR_DYN_PROP_NULL_TYPE = "ERR_DYN_PROP_NULL_TYPE";
  public static final String ERR_DYN_PROP_BAD_TYPE = "ERR_DYN_PROP_BAD_TYPE";
  public static final String ERR_DYN_PROP_NO_BACKING_MAP = "ERR_DYN_PROP_NO_BACKING_MAP";
  public static final String ERR_DYN_PROP_NO_STORAGE = "ERR_DYN_PROP_NO_STORAGE";
  public static final String ERR_DYN_PROP_NO_DEFAULT_VALUE = "ERR_DYN_PROP_NO_DEFAULT_VALUE";
  public static final String ERR_DYN_PROP_BAD_DEFAULT_VALUE = "ERR_DYN_PROP_BAD_DEFAULT_VALUE";
  public static final String ERR_DYN_PROP_NO_ENUM_VALUES = "ERR_DYN_PROP_NO_ENUM_VALUES";
  public static final String ERR_DYN_PROP_DEFAULT_VALUE_NOT_IN_ENUM_VALUES = "ERR_DYN_PROP_DEFAULT_VALUE_NOT_IN_ENUM_VALUES";
  public static final String WARN_DYN_PROP_MULTIPLE_DEFS = "WARN_DYN_PROP_MULTIPLE_DEFS";
  public static final String ERR_DYN_PROP_DEF_LOAD = "ERR_DYN_PROP_DEF_LOAD";
  public static final String WARN_DYN_PROP_CONFLICTING_DEF = "WARN_DYN_PROP_CONFLICTING_DEF";
  public static final String ERR_DYN_PROP_NO_PROP = "ERR_DYN_PROP_NO_PROP";
  public static final String ERR_DYN_PROP_NULL_KEY = "ERR_DYN_PROP_NULL_KEY";
  public static final String ERR_DYN_PROP_NULL_VALUE = "ERR_DYN_PROP_NULL_VALUE";
  public static final String ERR_DYN_PROP_WRONG_DERIVATION = "ERR_DYN_PROP_WRONG_DERIVATION";
  public static final String ERR_DYN_PROP_NOT_ENUM = "ERR_DYN_PROP_NOT_ENUM";
  public static final String ERR_DYN_PROP_NO_ITEM = "ERR_DYN_PROP_NO_ITEM";
  public static final String ERR_DYN_TYPE_NOT_EXIST = "ERR_DYN_TYPE_NOT_EXIST";
  public static final String ERR_DYN_PROP_ITEM_NO_ENUM_VALUES = "ERR_DYN_PROP_ITEM_NO_ENUM_VALUES";
  public static final String ERR_DYN_PROP_INVALID_UPDATE = "ERR_DYN_PROP_INVALID_UPDATE";
  public static final String ERR_DYN_PROP_INVALID_ADD = "ERR_DYN_PROP_INVALID_ADD";
  /**
   * Keys for dynamic-type operations, mirroring the dynamic-property block. ERR_DYN_TYPE_NOT_EXIST
   * appears just above this block, not inside it, so a search by prefix alone finds it in a
   * different place.
   */
  public static final String ERR_DYN_TYPE_NOT_ENABLED = "ERR_DYN_TYPE_NOT_ENABLED";
  public static final String ERR_DYN_TYPE_DUPLICATE = "ERR_DYN_TYPE_DUPLICATE";
  public static final String ERR_DYN_TYPE_VAL_DUPLICATE = "ERR_DYN_TYPE_VAL_DUPLICATE";
  public static final String ERR_DYN_TYPE_NULL_NAME = "ERR_DYN_TYPE_NULL_NAME";
  public static final String ERR_DYN_TYPE_NULL_NAME_OR_TYPE = "ERR_DYN_TYPE_NULL_NAME_OR_TYPE";
  public static final String ERR_DYN_TYPE_NULL_KEY = "ERR_DYN_TYPE_NULL_KEY";
  public static final String ERR_DYN_TYPE_NULL_VALUE = "ERR_DYN_TYPE_NULL_VALUE";
  public static final String ERR_DYN_TYPE_LOAD_ERR = "ERR_DYN_TYPE_LOAD_ERR";
  public static final String ERR_DYN_TYPE_NO_STORAGE = "ERR_DYN_TYPE_NO_STORAGE";
  public static final String ERR_DYN_TYPE_NO_TYPE_PROP = "ERR_DYN_TYPE_NO_TYPE_PROP";
  public static final String ERR_DYN_TYPE_NOT_DYNAMICALLY_SUBTYPEABLE = "ERR_DYN_TYPE_NOT_DYNAMICALLY_SUBTYPEABLE";
  public static final String WARN_DYN_TYPE_MULTIPLE_DEFS = "WARN_DYN_TYPE_MULTIPLE_DEFS";
  public static final String ERR_DYN_TYPE_WRONG_REMOVAL = "ERR_DYN_TYPE_WRONG_REMOVAL";
  public static final String ERR_DYN_TYPE_WRONG_UPDATE = "ERR_DYN_TYPE_WRONG_UPDATE";
  public static final String ERR_DYN_TYPE_BAD_REPOSITORY = "ERR_DYN_TYPE_BAD_REPOSITORY";
  public static final String ERR_DYN_TYPE_BAD_PARENT = "ERR_DYN_TYPE_BAD_PARENT";
  public static final String ERR_DYN_TYPE_INVALID_UPDATE = "ERR_DYN_TYPE_INVALID_UPDATE";
  public static final String ERR_DYN_TYPE_INVALID_ADD = "ERR_DYN_TYPE_INVALID_ADD";
  public static final String ERR_DYN_PROP_REPO_INVALID = "ERR_DYN_PROP_REPO_INVALID";
  public static final String ERR_DYN_TYPE_REPO_INVALID = "ERR_DYN_TYPE_REPO_INVALID";
  public static final String ERR_DYN_TYPE_ASSETS_EXIST = "ERR_DYN_TYPE_ASSETS_EXIST";
  /**
   * Keys used when importing across several files, followed by three warnings for events and
   * return properties. These keep the value-equals-name pattern.
   */
  public static final String ERR_MULTI_IMPORT_LESS_FILES = "ERR_MULTI_IMPORT_LESS_FILES";
  public static final String ERR_MULTI_IMPORT_NO_REP_NAME = "ERR_MULTI_IMPORT_NO_REP_NAME";
  public static final String ERR_MULTI_IMPORT_NO_GSA_FOUND = "ERR_MULTI_IMPORT_NO_GSA_FOUND";
  public static final String ERR_MULTI_IMPORT_PARSE_ERROR = "ERR_MULTI_IMPORT_PARSE_ERROR";
  public static final String WARN_PROBLEM_SENDING_EVENT = "WARN_PROBLEM_SENDING_EVENT";
  public static final String WARN_RETURN_PROP_TRANSIENT = "WARN_RETURN_PROP_TRANSIENT";
  public static final String WARN_RETURN_PROP_MULTI = "WARN_RETURN_PROP_MULTI";
  /**
   * Codes 0, 1 and 2 are indexes into ISOLATION_LEVEL_NAMES; for example,
   * ISOLATION_LEVEL_NAMES[REPEATABLE_READ] is "repeatableRead". They are not the
   * java.sql.Connection TRANSACTION_ values, which are 2, 4 and 8, so the two sets cannot be used
   * in place of each other.
   */
  public static final int READ_COMMITTED = 0;
  public static final int REPEATABLE_READ = 1;
  public static final int SERIALIZABLE = 2;
  /**
   * Shares the rules of the cascade-delete name array: one shared instance whose final reference
   * does not freeze its elements, with valid indexes 0 to 2 only. Element order must stay matched
   * to READ_COMMITTED, REPEATABLE_READ and SERIALIZABLE.
   */
  public static final String[] ISOLATION_LEVEL_NAMES = { "readCommitted", "repeatableRead", "serializable" };
  /**
   * An attribute name like the ATTR_ group earlier, declared after the isolation codes, so a
   * search limited to that group misses it.
   */
  public static final String ATTR_DEFAULT_UNCACHED_ITEM_QUERIES = "defaultUncachedItemQueries";
}
