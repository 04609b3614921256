package atg.repository.test;

/**
 * Thrown by an action that cannot run in the current setting; the script goes on and records
 * the warning as the action's result.
 */
public class Warning extends Exception
{
  /** Creates the warning with its message. */
  public Warning(String pMessage) {
    super(pMessage);
  }
}
