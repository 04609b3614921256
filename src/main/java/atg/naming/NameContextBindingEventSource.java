package atg.naming;

/**
 * This class defines a NameContext which will notify BindingListeners when
 * its components are bound or unbound.
 *
 */
public interface NameContextBindingEventSource extends NameContext
{
  /**
   * Listeners registered here hear about a bind or unbind after it happens.
   * NameContextPreBindingEventSource is the counterpart for before.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/naming/NameContextBindingEventSource.java#3 $$Change: 1174377 $";

  /**
   * Adds the specified NameContextBindingListener to this NameContext, causing
   * NameContextBindingEvents to be fired when objects are bound and unbound
   *
   *
   * @param pListener - NameContextBindingListener to be added
   */
  public void addNameContextBindingListener(NameContextBindingListener pListener);

  /**
   * Removes the specified NameContextBindingListener from this NameContext,
   * causing it to cease receiving NameContextBindingEvents
   *
   *
   * @param pListener - the NameContextBindingListener to remove.
   */
  public void removeNameContextBindingListener(NameContextBindingListener pListener);
}
