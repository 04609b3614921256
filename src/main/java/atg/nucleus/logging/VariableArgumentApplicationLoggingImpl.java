/*
 * Implements the vlog methods once for any logger. Each one asks getLoggingForVlogging for the
 * target, checks that level on it, and only then builds the message with formatMessage and logs it
 * through the matching plain log method. formatMessage fills numbered placeholders from the
 * arguments and reads JavaBean property paths by reflection through readProperty. Trace messages
 * go out only when the target implements TraceApplicationLogging.
 */
package atg.nucleus.logging;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The vlog methods of VariableArgumentApplicationLogging, sent through the
 * ApplicationLogging that {@link #getLoggingForVlogging} returns.
 */
public abstract class VariableArgumentApplicationLoggingImpl implements VariableArgumentApplicationLogging {

  /** {N} or {N.prop.prop} in a pattern */
  static final Pattern sArgPattern = Pattern.compile("\\{(\\d+)((?:\\.[A-Za-z_][A-Za-z0-9_]*)*)\\}");

  /**
   * @return the logger that the vlog methods check and log through
   */
  protected abstract ApplicationLogging getLoggingForVlogging();

  /**
   * Formats a pattern: each {N} becomes the Nth argument, each {N.a.b} the
   * property path a.b of the Nth argument (null where a step is null or not
   * readable).
   * @param pFormat the pattern
   * @param pArgs the arguments
   * @return the message
   */
  public static String formatMessage(String pFormat, Object... pArgs) {
    if (pFormat == null) return null;
    Matcher m = sArgPattern.matcher(pFormat);
    StringBuffer sb = new StringBuffer();
    // For formatMessage("{0} has {1.name} {2}", "x", bean) where bean.getName() returns "b", the
    // result is "x has b {2}": {2} has no argument, so it stays as written. A null argument or
    // property prints as "null".
    while (m.find()) {
      // The digits are never negative, but a number too large for an int makes parseInt throw
      // NumberFormatException.
      int index = Integer.parseInt(m.group(1));
      Object value;
      if (pArgs == null || index >= pArgs.length) {
        value = m.group();
      }
      else {
        value = pArgs[index];
        String path = m.group(2);
        if (path.length() > 0) {
          for (String prop : path.substring(1).split("\\.")) {
            value = readProperty(value, prop);
          }
        }
      }
      // quoteReplacement stops a $ or \ in the value from being read as a group reference by
      // appendReplacement.
      m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(value)));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  static Object readProperty(Object pBean, String pName) {
    if (pBean == null) return null;
    // "class" is answered straight from getClass, without introspection.
    if ("class".equals(pName)) return pBean.getClass();
    try {
      for (PropertyDescriptor pd : Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors()) {
        if (pd.getName().equals(pName)) {
          Method read = pd.getReadMethod();
          if (read == null) return null;
          // setAccessible lets a public getter declared on a non-public class be invoked. Any
          // failure here or in introspection falls to the catch and yields null, and so does a
          // name that matches no property.
          read.setAccessible(true);
          return read.invoke(pBean);
        }
      }
    }
    catch (Exception e) {
      return null;
    }
    return null;
  }

  /** @return true if the vlogging target logs trace messages */
  boolean traceOn(ApplicationLogging pLog) {
    return (pLog instanceof TraceApplicationLogging) && ((TraceApplicationLogging) pLog).isLoggingTrace();
  }

  @Override
  public void vlogInfo(String pFormat, Object... pArgs) {
    vlogInfo(null, pFormat, pArgs);
  }

  @Override
  public void vlogInfo(Throwable pThrowable, String pFormat, Object... pArgs) {
    // The level is checked before formatMessage runs, so the cost of formatting and reflection is
    // paid only when the message will be logged.
    ApplicationLogging log = getLoggingForVlogging();
    if (log.isLoggingInfo()) log.logInfo(formatMessage(pFormat, pArgs), pThrowable);
  }

  @Override
  public void vlogWarning(String pFormat, Object... pArgs) {
    // The cast is needed because a bare null would match both this Throwable overload and the
    // ResourceBundle one, and the call would not compile.
    vlogWarning((Throwable) null, pFormat, pArgs);
  }

  @Override
  public void vlogWarning(Throwable pThrowable, String pFormat, Object... pArgs) {
    ApplicationLogging log = getLoggingForVlogging();
    if (log.isLoggingWarning()) log.logWarning(formatMessage(pFormat, pArgs), pThrowable);
  }

  @Override
  public void vlogWarning(java.util.ResourceBundle pBundle, String pKey, Object... pArgs) {
    ApplicationLogging log = getLoggingForVlogging();
    // The key is looked up only when warnings are on. A missing key makes getString throw
    // MissingResourceException.
    if (log.isLoggingWarning()) log.logWarning(formatMessage(pBundle.getString(pKey), pArgs));
  }

  @Override
  public void vlogError(String pFormat, Object... pArgs) {
    vlogError(null, pFormat, pArgs);
  }

  @Override
  public void vlogError(Throwable pThrowable, String pFormat, Object... pArgs) {
    ApplicationLogging log = getLoggingForVlogging();
    if (log.isLoggingError()) log.logError(formatMessage(pFormat, pArgs), pThrowable);
  }

  @Override
  public void vlogDebug(String pFormat, Object... pArgs) {
    vlogDebug(null, pFormat, pArgs);
  }

  @Override
  public void vlogDebug(Throwable pThrowable, String pFormat, Object... pArgs) {
    ApplicationLogging log = getLoggingForVlogging();
    if (log.isLoggingDebug()) log.logDebug(formatMessage(pFormat, pArgs), pThrowable);
  }

  @Override
  public void vlogTrace(String pFormat, Object... pArgs) {
    vlogTrace(null, pFormat, pArgs);
  }

  @Override
  public void vlogTrace(Throwable pThrowable, String pFormat, Object... pArgs) {
    ApplicationLogging log = getLoggingForVlogging();
    if (traceOn(log)) ((TraceApplicationLogging) log).logTrace(formatMessage(pFormat, pArgs), pThrowable);
  }
}
