package atg.repository;

/**
 * Membership contexts that are not one context: ALL means that items of every context are
 * visible, so no context filtering applies.
 */
public enum GlobalContextType
{
  /** every context */
  ALL
}
