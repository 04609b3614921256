package atg.security;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The standard access rights on secured objects, and a map of them by name.
 */
public class StandardAccessRights extends GenericAccessRight {

  /** Read the object. */
  public static final AccessRight READ = new StandardAccessRights("read");
  /** Change the object. */
  public static final AccessRight WRITE = new StandardAccessRights("write");
  /** Create objects in a container. */
  public static final AccessRight CREATE = new StandardAccessRights("create");
  /** Delete the object. */
  public static final AccessRight DELETE = new StandardAccessRights("delete");
  /** See that the object exists, e.g. in a listing. */
  public static final AccessRight LIST = new StandardAccessRights("list");
  /** Run (call) the object. */
  public static final AccessRight EXECUTE = new StandardAccessRights("execute");
  /** Read the access control list of the object. */
  public static final AccessRight READ_ACL = new StandardAccessRights("read_acl");
  /** Change the access control list of the object. */
  public static final AccessRight WRITE_ACL = new StandardAccessRights("write_acl");

  /** All the standard rights. */
  public static final AccessRight[] ALL = {
    READ, WRITE, CREATE, DELETE, LIST, EXECUTE, READ_ACL, WRITE_ACL
  };

  /** The standard rights keyed by name. */
  public static final Map MAP;
  static {
    Map<String, AccessRight> map = new LinkedHashMap<>();
    for (AccessRight right : ALL) map.put(right.getName(), right);
    MAP = Collections.unmodifiableMap(map);
  }

  private StandardAccessRights(String pName) {
    super(pName);
  }

  /** Returns the standard right of the given name, or null. */
  public static AccessRight getAccessRight(String pName) {
    return (AccessRight) MAP.get(pName);
  }
}
