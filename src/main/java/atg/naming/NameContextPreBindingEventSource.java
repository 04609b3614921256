package atg.naming;

/**
 * This class defines a NameContext which will notify PreBindingListeners when
 * its components are about to be bound or unbound.
 *
 */
public interface NameContextPreBindingEventSource extends NameContext {
  /**
   * Listeners here are told before an element is bound or unbound. Removal drops only the given
   * listener.
   */
  static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/naming/NameContextPreBindingEventSource.java#3 $$Change: 1174377 $";

  /**
   * Adds the specified pListener (PreBindingListener) to this NameContext, causing
   * NameContextBindingEvents to be fired when objects are about to be bound and unbound
   *
   *
   * @param pListener to be added
   */
  public void addNameContextPreBindingListener(NameContextPreBindingListener pListener);

  /**
   * Removes the specified pListener (PreBindingListener) from this NameContext,
   * causing it to cease receiving PreBindingEvents
   *
   *
   * @param pListener - the PreBindingListener to remove.
   */
  public void removeNameContextPreBindingListener(NameContextPreBindingListener pListener);
}
