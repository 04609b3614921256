package atg.naming;

import java.util.EventListener;

/**
 * Components which implement this interface will receive notification when
 * they will be bound to a NameContext or unbound.
 */
public interface NameContextPreBindingListener extends EventListener {
  /**
   * Both callbacks run before the change, so the element is not yet bound, or still bound, when
   * they are called.
   */
  static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/naming/NameContextPreBindingListener.java#3 $$Change: 1174377 $";

  /**
   * Called prior to binding of object to the NameContext.
   *
   *
   * @param pEvent - event containing information about the operation
   */
  public void nameContextElementPreBound(NameContextBindingEvent pEvent);

  /**
   * Called prior to the removal of object from the NameContext.
   *
   *
   * @param pEvent - NameContextBindingEvent representing the event
   */
  public void nameContextElementPreUnbound(NameContextBindingEvent pEvent);
}
