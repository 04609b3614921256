package atg.repository;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;

/**
 * A context (such as a site) that repository items can belong to. The contexts of the
 * current thread are kept on a stack: queries of item descriptors with context membership
 * only see items of the contexts on top of it.
 */
public class MembershipContext
{
  static final Object ALL_FRAME = GlobalContextType.ALL;

  static final ThreadLocal<Deque<Object>> sStack = new ThreadLocal<Deque<Object>>() {
    protected Deque<Object> initialValue() { return new ArrayDeque<Object>(); }
  };

  String mContextId;

  /** Creates the context with the id. */
  public MembershipContext(String pContextId) {
    mContextId = pContextId;
  }

  public String getContextId() { return mContextId; }

  /** Pushes the contexts of the current thread. */
  public static void pushMembershipContexts(Collection<MembershipContext> pContexts) {
    sStack.get().push(Collections.unmodifiableCollection(pContexts));
  }

  /** Pushes a global context type: with ALL on top, nothing is filtered. */
  public static void pushMembershipContexts(GlobalContextType pType) {
    sStack.get().push(pType);
  }

  /** Pops the contexts pushed last; does nothing on an empty stack. */
  public static void popMembershipContexts() {
    Deque<Object> s = sStack.get();
    if (!s.isEmpty())
      s.pop();
  }

  /**
   * Returns the contexts on top of the current thread's stack, or null when there are none or
   * ALL is on top.
   */
  @SuppressWarnings("unchecked")
  public static Collection<MembershipContext> getCurrentMembershipContexts() {
    Object top = sStack.get().peek();
    return (top instanceof Collection) ? (Collection<MembershipContext>) top : null;
  }

  /** Returns the filtering rules of the current contexts, or null if nothing is filtered. */
  public static ContextFilteringRules toContextFilteringRules() {
    Collection<MembershipContext> c = getCurrentMembershipContexts();
    return c == null ? null : new ContextFilteringRules(c);
  }

  public boolean equals(Object pOther) {
    return pOther instanceof MembershipContext &&
      String.valueOf(mContextId).equals(String.valueOf(((MembershipContext) pOther).mContextId));
  }

  public int hashCode() {
    return String.valueOf(mContextId).hashCode();
  }

  public String toString() {
    return "MembershipContext[" + mContextId + "]";
  }
}
