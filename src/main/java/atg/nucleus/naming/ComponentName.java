package atg.nucleus.naming;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A parsed component name such as "/atg/dynamo/Configuration".  Instances
 * are shared: getComponentName returns the same object for the same string,
 * so names can be compared by identity and used as map keys cheaply.
 */
public class ComponentName {

  /** All names made so far */
  static final ConcurrentHashMap<String, ComponentName> sNames = new ConcurrentHashMap<>();

  /** The name as given */
  final String mName;

  /** The segments of the name, made on first use */
  volatile ComponentName[] mSubNames;

  /**
   * Creates a name.  Use getComponentName.
   * @param pName the name
   */
  protected ComponentName(String pName) {
    mName = pName;
  }

  /**
   * Returns the shared ComponentName for the given string.
   * @param pName the name, such as "/atg/Foo" or "bar/Baz"
   * @return the ComponentName, or null for a null name
   */
  public static ComponentName getComponentName(String pName) {
    if (pName == null) return null;
    ComponentName name = sNames.get(pName);
    if (name == null) {
      ComponentName created = new ComponentName(pName);
      name = sNames.putIfAbsent(pName, created);
      if (name == null) name = created;
    }
    return name;
  }

  /** @return the name as given */
  public String getName() {
    return mName;
  }

  /** @return true if the name starts with "/" */
  public boolean isAbsolute() {
    return mName.startsWith("/");
  }

  /**
   * Returns the segments of the name, each as a ComponentName: "/a/b/c"
   * gives a, b and c; "/" gives an empty array.
   * @return the segments
   */
  public ComponentName[] getSubNames() {
    ComponentName[] subNames = mSubNames;
    if (subNames == null) {
      List<ComponentName> list = new ArrayList<>();
      for (String part : mName.split("/")) {
        if (part.length() > 0) list.add(getComponentName(part));
      }
      mSubNames = subNames = list.toArray(new ComponentName[list.size()]);
    }
    return subNames;
  }

  @Override
  public String toString() {
    return mName;
  }
}
