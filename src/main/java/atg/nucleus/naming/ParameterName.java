package atg.nucleus.naming;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A shared, pre-parsed name of a request parameter.
 */
public class ParameterName {

  static final ConcurrentHashMap<String, ParameterName> sNames = new ConcurrentHashMap<>();

  final String mName;

  /**
   * Creates a name.  Use getParameterName.
   * @param pName the parameter name
   */
  protected ParameterName(String pName) {
    mName = pName;
  }

  /**
   * Returns the shared ParameterName for the string.
   * @param pName the parameter name
   * @return the ParameterName, or null for a null name
   */
  public static ParameterName getParameterName(String pName) {
    if (pName == null) return null;
    return sNames.computeIfAbsent(pName, ParameterName::new);
  }

  /** @return the parameter name */
  public String getName() {
    return mName;
  }

  @Override
  public String toString() {
    return mName;
  }
}
