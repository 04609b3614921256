package atg.naming;

/**
 * Components which implement this interface will receive notification when
 * they have been bound to a {@link NameContext} or unbound.  These components
 * also must provide access to the {@link NameContext} to which they need to be bound
 * and be able to supply their name to that {@link NameContext} for the purposes
 * of correct binding.
 *
 */
public interface NameContextElement extends NameContextBindingListener {
  /**
   * Every NameContext extends this, so contexts also receive binding callbacks and supply their
   * own name and parent.
   */
  static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/naming/NameContextElement.java#3 $$Change: 1174377 $";

  /**
   * Get the NameContext that this object would like to be bound to.
   *
   */
  public NameContext getNameContext();

  /**
   * Get the name under which this object should be bound to its NameContext.
   *
   */
  public String getName();
}
