package atg.webservice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The context of a secured method call: the method's name and its arguments by parameter
 * name, for security policies that decide by argument values.
 */
public class MethodSecurityContext
{
  String mMethodName;
  Map<String, Object> mArgs;

  /**
   * @param pMethodName the method called
   * @param pArgs its arguments by parameter name
   */
  public MethodSecurityContext(String pMethodName, Map<String, Object> pArgs) {
    mMethodName = pMethodName;
    mArgs = (pArgs == null) ? new LinkedHashMap<String, Object>() : pArgs;
  }

  /** Returns the method called */
  public String getMethodName() {
    return mMethodName;
  }

  /** Returns the arguments by parameter name */
  public Map<String, Object> getArgs() {
    return mArgs;
  }
}
