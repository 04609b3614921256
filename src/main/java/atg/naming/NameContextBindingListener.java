package atg.naming;

import java.util.EventListener;

/**
 * Components which implement this interface will receive notification when
 * they have been bound to a {@link NameContext} or unbound
 *
 */
public interface NameContextBindingListener extends EventListener
{
  /**
   * Both callbacks report a completed change; NameContextPreBindingListener covers the moment
   * before it.
   */
  static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/naming/NameContextBindingListener.java#3 $$Change: 1174377 $";

  /**
   * This method is called when an object is bound to a NameContext.
   *
   *
   * @param pEvent - the NameContextBindingEvent representing the event
   */
  public void nameContextElementBound(NameContextBindingEvent pEvent);

  /**
   *
   * This method is called when an object is removed this NameContext.
   *
   *
   * @param pEvent - NameContextBindingEvent representing the event
   */
  public void nameContextElementUnbound(NameContextBindingEvent pEvent);
}
