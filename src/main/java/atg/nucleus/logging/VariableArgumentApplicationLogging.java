package atg.nucleus.logging;

/**
 * An ApplicationLogging whose vlog methods take a message pattern and its
 * arguments, and format the message only when the level is on.  A pattern
 * names its arguments as {0}, {1} ..., or a property of an argument as
 * {0.name} or {1.session.id}.
 */
public interface VariableArgumentApplicationLogging extends TraceApplicationLogging {

  /** Logs an info message made from the pattern and arguments. */
  void vlogInfo(String pFormat, Object... pArgs);

  /** Logs an info message made from the pattern and arguments, with a Throwable. */
  void vlogInfo(Throwable pThrowable, String pFormat, Object... pArgs);

  /** Logs a warning message made from the pattern and arguments. */
  void vlogWarning(String pFormat, Object... pArgs);

  /** Logs a warning message made from the pattern and arguments, with a Throwable. */
  void vlogWarning(Throwable pThrowable, String pFormat, Object... pArgs);

  /** Logs a warning made from the pattern under the key of the bundle and the arguments. */
  void vlogWarning(java.util.ResourceBundle pBundle, String pKey, Object... pArgs);

  /** Logs an error message made from the pattern and arguments. */
  void vlogError(String pFormat, Object... pArgs);

  /** Logs an error message made from the pattern and arguments, with a Throwable. */
  void vlogError(Throwable pThrowable, String pFormat, Object... pArgs);

  /** Logs a debug message made from the pattern and arguments. */
  void vlogDebug(String pFormat, Object... pArgs);

  /** Logs a debug message made from the pattern and arguments, with a Throwable. */
  void vlogDebug(Throwable pThrowable, String pFormat, Object... pArgs);

  /** Logs a trace message made from the pattern and arguments. */
  void vlogTrace(String pFormat, Object... pArgs);

  /** Logs a trace message made from the pattern and arguments, with a Throwable. */
  void vlogTrace(Throwable pThrowable, String pFormat, Object... pArgs);
}
