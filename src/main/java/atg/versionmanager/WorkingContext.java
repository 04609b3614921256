package atg.versionmanager;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The development line that the current thread works in. Callers push a line before they read or
 * change versioned items and pop it when done; lines nest as a stack per thread.
 */
public class WorkingContext {

  private static final ThreadLocal<Deque<DevelopmentLine>> sLines =
    ThreadLocal.withInitial(ArrayDeque::new);

  /**
   * Make the given line the current one of this thread, keeping the previous one beneath it.
   */
  public static void pushDevelopmentLine(DevelopmentLine pLine) {
    sLines.get().push(pLine);
  }

  /**
   * Drop the current line of this thread and return it; the one beneath becomes current.
   * Returns null when no line was pushed.
   */
  public static DevelopmentLine popDevelopmentLine() {
    Deque<DevelopmentLine> lines = sLines.get();
    return lines.isEmpty() ? null : lines.pop();
  }

  /**
   * Return the current line of this thread, or null when none was pushed.
   */
  public static DevelopmentLine getCurrentDevelopmentLine() {
    return sLines.get().peek();
  }
}
